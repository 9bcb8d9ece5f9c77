/*
 * Shows the account data loaded at login in tabbed fragments from SectionsPagerAdapter and filters
 * it live from a search action view in the toolbar. Each change to the search text adds and
 * removes entries in DataHelper's filtered website and notice lists, sorts them, and tells the
 * matching fragment to refresh. The floating button expands the search, and it stays hidden while
 * the search is open. The options menu opens the settings, contact, thanks and intro screens.
 */
package org.dortarex.lastpassviewer.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sylelio.lastpass.impl.AccountData;

import java.lang.reflect.Field;
import java.util.Collections;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.service.DataHelper;
import org.dortarex.lastpassviewer.ui.activity.other.ContactActivity;
import org.dortarex.lastpassviewer.ui.activity.other.SettingsActivity;
import org.dortarex.lastpassviewer.ui.activity.other.ThanksActivity;
import org.dortarex.lastpassviewer.ui.adapter.SectionsPagerAdapter;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Kept as a field so onQueryTextChange can reach the websites and notices fragments.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Assigned in onCreateOptionsMenu. The FAB click handler in onCreate uses it, so it depends on
     * the menu having been created.
     */
    private MenuItem mSearchMenuItem;
    private FloatingActionButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Change title font
        try {
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView appTitleView = (TextView) titleField.get(toolbar);
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/ArchitectsDaughter.ttf");
            appTitleView.setTypeface(customFont);
        } catch (NoSuchFieldException | IllegalAccessException e) {}

        // Matches the explode transition LoginActivity sets before starting this screen, so both
        // windows animate alike on Lollipop and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Explode explode = new Explode();
            explode.setDuration(500);

            getWindow().setExitTransition(explode);
            getWindow().setEnterTransition(explode);
        }

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(MainActivity.this, getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Builds one tab per adapter page and keeps the tab selection and the pager in step.
        tabLayout.setupWithViewPager(mViewPager);

        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding the search also fires the expand listener, which hides this button.
                mSearchMenuItem.expandActionView();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Find the search item and hide the FAB while it is expanded
        mSearchMenuItem = menu.findItem(R.id.search);

        // Both callbacks return true so the expand or collapse goes ahead. The FAB is GONE while
        // searching and visible again after collapse.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mFab.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mFab.setVisibility(View.GONE);
                return true;
            }
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        // Every keystroke in the search field reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // These extras open the general preferences fragment directly, without the header
                // list.
                settingsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
                settingsIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(settingsIntent);
                return true;
            case R.id.contact:
                Intent contactIntent = new Intent(this, ContactActivity.class);
                startActivity(contactIntent);
                return true;
            case R.id.thanks:
                Intent thanksIntent = new Intent(this, ThanksActivity.class);
                startActivity(thanksIntent);
                return true;
            // Help always reopens the intro, whatever SHOW_INTRO holds.
            case R.id.help:
                Intent helpIntent = new Intent(this, LastPassIntroActivity.class);
                startActivity(helpIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String filter) {
        // Returning false leaves submit to the SearchView default; filtering has already happened
        // on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String filter) {
        // The filtered lists are updated in place. An account is added when its name contains the
        // filter, ignoring case, and it is not yet present. It is removed when it no longer
        // matches and is present. For example, "ma" keeps "Gmail", but "max" then removes it. An
        // empty filter matches every name, so clearing the search restores all accounts.
        DataHelper dataHelper = DataHelper.getInstance();
        //Filter websites
        for (AccountData account : dataHelper.getWebsiteList()) {
            if (account.getName().toLowerCase().contains(filter.toLowerCase()) && !dataHelper.getFilteredWebsiteList().contains(account))
                dataHelper.getFilteredWebsiteList().add(account);

            if (!account.getName().toLowerCase().contains(filter.toLowerCase()) && dataHelper.getFilteredWebsiteList().contains(account))
                dataHelper.getFilteredWebsiteList().remove(account);
        }
        // Added accounts are appended at the end, so the list is re-sorted using AccountData's
        // natural ordering.
        Collections.sort(dataHelper.getFilteredWebsiteList());
        mSectionsPagerAdapter.getWebsitesFragment().notifyDataChange();

        //Filter notices
        for (AccountData account : dataHelper.getNoticeList()) {
            // Applies the same add and remove rules to the notice list.
            if (account.getName().toLowerCase().contains(filter.toLowerCase()) && !dataHelper.getFilteredNoticeList().contains(account))
                dataHelper.getFilteredNoticeList().add(account);

            if (!account.getName().toLowerCase().contains(filter.toLowerCase()) && dataHelper.getFilteredNoticeList().contains(account))
                dataHelper.getFilteredNoticeList().remove(account);
        }
        Collections.sort(dataHelper.getFilteredNoticeList());
        mSectionsPagerAdapter.getNoticesFragment().notifyDataChange();

        // Returning true marks the text change as handled.
        return true;
    }
}
