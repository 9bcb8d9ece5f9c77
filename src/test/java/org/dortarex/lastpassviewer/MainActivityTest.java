/*
 * Checks the main screen after a real login. It covers tab titles, sorted website and note lists,
 * search filtering of both lists, copy buttons, detail screens, the show-password setting and the
 * menu entries. Each test starts from a fresh login in logInToMain. The list helpers lay out a
 * fragment's RecyclerView by hand, so its rows exist as child views that can be read and clicked.
 */
package org.dortarex.lastpassviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.dortarex.lastpassviewer.ui.activity.DetailActivity;
import org.dortarex.lastpassviewer.ui.activity.LastPassIntroActivity;
import org.dortarex.lastpassviewer.ui.activity.LoginActivity;
import org.dortarex.lastpassviewer.ui.activity.MainActivity;
import org.dortarex.lastpassviewer.ui.activity.other.ContactActivity;
import org.dortarex.lastpassviewer.ui.activity.other.SettingsActivity;
import org.dortarex.lastpassviewer.ui.activity.other.ThanksActivity;
import org.dortarex.lastpassviewer.ui.fragment.NoticesFragment;
import org.dortarex.lastpassviewer.ui.fragment.WebsitesFragment;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private MainActivity main;

    @Before
    public void logInToMain() throws Exception {
        serve();
        LoginActivity login = launch();
        logIn(login, EMAIL, PASSWORD);
        // MainActivity is built from the intent that the login queued, so it gets whatever extras
        // LoginActivity put there.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
        // Idling lets work that the main screen posted during setup run before any test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the first attached fragment of the given class. It throws AssertionError when there is
     * none.
     */
    private RecyclerView list(Class<? extends Fragment> fragment) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isInstance(f)) continue;
            RecyclerView list = f.getView().findViewById(R.id.recycler_view);
            // Without this measure and layout pass, the RecyclerView creates no child views. Only
            // rows that fit in the 480 by 2000 pixel box become children.
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return list;
        }
        throw new AssertionError(fragment);
    }

    /**
     * Reads the name of each laid-out row, in display order.
     */
    private List<String> names(Class<? extends Fragment> fragment) {
        RecyclerView list = list(fragment);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Fails unless the intent targets the expected activity, then builds and shows that activity.
     */
    private <T extends Activity> T open(Intent intent, Class<T> activity) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().visible().get();
    }

    private <T extends Activity> T menu(int item, Class<T> activity) {
        shadowOf(main).clickMenuItem(item);
        return open(shadowOf(main).getNextStartedActivity(), activity);
    }

    /**
     * Clicks the row at the position and opens the detail screen. It waits until the AdView
     * reports loading before returning the screen.
     */
    private DetailActivity details(Class<? extends Fragment> fragment, int position) {
        list(fragment).getChildAt(position).performClick();
        DetailActivity detail = open(shadowOf(main).getNextStartedActivity(), DetailActivity.class);
        waitFor(((AdView) detail.findViewById(R.id.adView))::isLoading);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWebsitesAndNotesSorted() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Websites", tabs.getTabAt(0).getText());
        assertEquals("Notes", tabs.getTabAt(1).getText());
        // Websites appear sorted by name, and notes are listed separately.
        assertEquals(List.of("Bank", "Example Mail", "GitHub"), names(WebsitesFragment.class));
        assertEquals(List.of("Wi-Fi at home"), names(NoticesFragment.class));
    }

    @Test
    public void searchFiltersBothLists() {
        View fab = main.findViewById(R.id.fab);
        // Tapping the button hides it until the search is collapsed again.
        fab.performClick();
        assertEquals(View.GONE, fab.getVisibility());
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        SearchView search = (SearchView) item.getActionView();

        search.setQuery("I", false);
        assertEquals(List.of("Example Mail", "GitHub"), names(WebsitesFragment.class));
        assertEquals(List.of("Wi-Fi at home"), names(NoticesFragment.class));
        search.setQuery("bank", false);
        assertEquals(List.of("Bank"), names(WebsitesFragment.class));
        // A query with no note match leaves the notes list empty, while the websites list still
        // shows its match.
        assertEquals(List.of(), names(NoticesFragment.class));
        // An empty query brings back every entry.
        search.setQuery("", false);
        assertEquals(List.of("Bank", "Example Mail", "GitHub"), names(WebsitesFragment.class));

        item.collapseActionView();
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void copyButtonsFillClipboard() {
        // The first card is Bank, because the list is sorted by name.
        View card = list(WebsitesFragment.class).getChildAt(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // Each copy button puts the value into the clipboard's primary clip and confirms with a
        // toast.
        card.findViewById(R.id.button_copy_user).performClick();
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Username copied", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.button_copy_password).performClick();
        assertEquals("B4nk#2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Password copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowEntry() {
        // Position 1 is Example Mail in the sorted list.
        DetailActivity website = details(WebsitesFragment.class, 1);
        assertEquals("Example Mail", website.getTitle());
        assertEquals("demo@example.com", text(website, R.id.username));
        assertEquals("m@il secret ü", text(website, R.id.password));
        // By default the password is masked.
        assertTrue(((EditText) website.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("https://mail.example.com", text(website, R.id.textarea));

        DetailActivity note = details(NoticesFragment.class, 0);
        assertEquals("Wi-Fi at home", note.getTitle());
        // A note hides the username and password fields and shows its text in the text area.
        assertEquals(View.GONE, note.findViewById(R.id.username_layout).getVisibility());
        assertEquals(View.GONE, note.findViewById(R.id.password_layout).getVisibility());
        assertEquals("SSID: demo-net\nKey: purple-monkey-dishwasher", text(note, R.id.textarea));
    }

    @Test
    public void settingsShowPasswords() {
        SettingsActivity settings = menu(R.id.settings, SettingsActivity.class);
        // The settings screen holds only the general fragment, so it is the first one in the list.
        SettingsActivity.GeneralPreferenceFragment general = (SettingsActivity.GeneralPreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ((SwitchPreference) general.findPreference("show_password")).setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_password", false));

        DetailActivity website = details(WebsitesFragment.class, 0);
        // With show_password on, the detail screen shows the password unmasked.
        assertTrue(((EditText) website.findViewById(R.id.password)).getTransformationMethod() instanceof SingleLineTransformationMethod);
    }

    @Test
    public void contactAndHelpOpen() {
        ContactActivity contact = menu(R.id.contact, ContactActivity.class);
        assertEquals("Contact", contact.getTitle());
        // The help entry opens the intro screen again.
        menu(R.id.help, LastPassIntroActivity.class);
    }

    @Test
    public void thanksTapsShowToast() {
        ThanksActivity thanks = menu(R.id.thanks, ThanksActivity.class);
        View first = thanks.findViewById(R.id.firstCard), second = thanks.findViewById(R.id.secondCard);
        for (int i = 0; i < 11; i++) first.performClick();
        for (int i = 0; i < 7; i++) second.performClick();
        // After 11 taps on the first card and 7 on the second, no toast has appeared.
        assertEquals(0, ShadowToast.shownToastCount());
        for (int i = 0; i < 12; i++) first.performClick();
        for (int i = 0; i < 7; i++) second.performClick();
        // At 23 taps on the first card and 14 on the second, exactly one toast has been shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
