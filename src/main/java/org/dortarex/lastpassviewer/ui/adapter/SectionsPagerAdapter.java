/*
 * Supplies the two tabs of a ViewPager, with the websites list at position 0 and the notes list at
 * position 1, and titles from string resources. Each getItem call creates a new fragment and
 * remembers it. The getters therefore return the most recently created fragment, or null if none
 * has been created for that position.
 */
package org.dortarex.lastpassviewer.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.ui.fragment.NoticesFragment;
import org.dortarex.lastpassviewer.ui.fragment.WebsitesFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Only getItem assigns these fields. If the FragmentManager already holds a fragment for a
     * position, FragmentPagerAdapter reuses it without calling getItem, which leaves the field
     * unset.
     */
    private WebsitesFragment websitesFragment;
    private NoticesFragment noticesFragment;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                websitesFragment = new WebsitesFragment();
                return websitesFragment;
            case 1:
                noticesFragment = new NoticesFragment();
                return noticesFragment;
        }
        // Positions other than 0 and 1 yield null, and getCount keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.nav_websites);
            case 1:
                return context.getString(R.string.nav_notices);
        }
        return null;
    }

    public WebsitesFragment getWebsitesFragment() {
        return websitesFragment;
    }

    public NoticesFragment getNoticesFragment() {
        return noticesFragment;
    }

}
