/*
 * Drives LoginActivity end to end against the local server. It covers the intro on first launch, a
 * successful login with the remembered user name, the second-factor dialog and each failure toast.
 * It also has the client library decrypt the vault directly. The helpers read the next started
 * activity and answer the code dialog.
 */
package org.dortarex.lastpassviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sylelio.lastpass.LastPassFactory;
import com.sylelio.lastpass.impl.AccountData;

import java.util.HashMap;
import java.util.Map;

import lastpass.LastPassServer;

import org.dortarex.lastpassviewer.service.DataHelper;
import org.dortarex.lastpassviewer.ui.activity.LastPassIntroActivity;
import org.dortarex.lastpassviewer.ui.activity.LoginActivity;
import org.dortarex.lastpassviewer.ui.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Consumes the queued start request. It throws NullPointerException if no activity was
     * started.
     */
    private static String started(LoginActivity login) {
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void introShowsOnFirstLaunchUntilLeft() {
        // On a first launch, with no intro flag stored yet, the intro screen is started.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(LastPassIntroActivity.class.getName(), intro.getComponent().getClassName());
        // Running the intro through to destroy stores the flag, so a second LoginActivity starts
        // nothing.
        Robolectric.buildActivity(LastPassIntroActivity.class, intro).setup().pause().stop().destroy();

        assertFalse(prefs().getBoolean("SHOW_INTRO", true));
        assertNull(shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void logInOpensVaultAndKeepsUser() throws Exception {
        serve();
        // Seeds the saved user name with a value the app does not accept as one, so the field
        // below stays empty instead of showing it.
        prefs().edit().putString("SAVED_USERNAME", "bm90IGEgY2lwaGVy").commit();
        LoginActivity login = launch();
        assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());
        logIn(login, EMAIL, PASSWORD);
        assertEquals(MainActivity.class.getName(), started(login));
        // The bundled account holds three website entries.
        assertEquals(3, DataHelper.getInstance().getWebsiteList().size());
        // The user name is remembered, but the stored value does not contain it as plain text.
        assertFalse(prefs().getString("SAVED_USERNAME", "").contains(EMAIL));

        LoginActivity again = launch();
        assertEquals(EMAIL, ((TextView) again.findViewById(R.id.username)).getText().toString());
        // A later launch fills in the user name and puts focus on the password.
        assertTrue(again.findViewById(R.id.password).isFocused());

        ((CheckBox) again.findViewById(R.id.saveUserView)).setChecked(false);
        EditText password = again.findViewById(R.id.password);
        password.setText(PASSWORD);
        // This time the login is submitted through the keyboard's done action instead of the Go
        // button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitLogin(again);
        assertEquals(MainActivity.class.getName(), started(again));
        // With the box unchecked, the saved value becomes the single character X, and the next
        // launch shows the box unchecked.
        assertEquals("X", prefs().getString("SAVED_USERNAME", null));
        assertFalse(((CheckBox) launch().findViewById(R.id.saveUserView)).isChecked());
    }

    private static void secondFactor(LoginActivity login, String code) {
        // Asking for a code also opens the authenticator's app-store page.
        assertEquals("market://details?id=com.google.android.apps.authenticator2", shadowOf(login).getNextStartedActivity().getDataString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLogin(login);
    }

    @Test
    public void secondFactorRetriesWithCode() throws Exception {
        // This header makes the server require a time-based code for the account.
        serve("totp: " + SECRET);
        LoginActivity login = launch();
        logIn(login, EMAIL, PASSWORD);
        // Cancelling the first dialog must give the form back. The started activities are then
        // cleared so that secondFactor checks the intent from the second attempt.
        ShadowDialog.getLatestDialog().cancel();
        waitFor(() -> login.findViewById(R.id.username).isEnabled());
        shadowOf(login).clearNextStartedActivities();
        logIn(login, EMAIL, PASSWORD);
        // The code is computed from the same secret for the current 30-second step, so it matches
        // what the server expects.
        secondFactor(login, LastPassServer.totp(LastPassServer.base32(SECRET), System.currentTimeMillis() / 30000));
        assertEquals(MainActivity.class.getName(), started(login));
    }

    private void assertFails(String user, String password, int toast) {
        LoginActivity login = launch();
        logIn(login, user, password);
        // When the server asks for a code, a malformed one is entered so that the login still
        // fails.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) secondFactor(login, "000000x");
        assertEquals(RuntimeEnvironment.getApplication().getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.username).isEnabled());
    }

    @Test
    public void failuresToastAndUnlockForm() throws Exception {
        serve();
        // Each case must end with its own toast and an unlocked form. A wrong password fails, and
        // a blank user name counts as not filled in.
        assertFails(EMAIL, "wrong", R.string.toast_unsuccessful_login);
        assertFails(" ", PASSWORD, R.string.toast_not_filled);
        // The devices header makes the server reject this device name.
        serve("devices: phone");
        assertFails(EMAIL, PASSWORD, R.string.toast_unknown_device);
        serve("totp: " + SECRET);
        assertFails(EMAIL, PASSWORD, R.string.toast_wrong_google_code);
        // Nothing listens on port 1, so the connection is refused and the unknown-error toast is
        // expected.
        System.setProperty("lastpass.url", "http://localhost:1");
        assertFails(EMAIL, PASSWORD, R.string.toast_unknown_error);
        // A host name that never resolves is expected to give the not-connected toast.
        System.setProperty("lastpass.url", "http://host.invalid");
        assertFails(EMAIL, PASSWORD, R.string.toast_not_connected);
    }

    @Test
    public void clientDecryptsVault() throws Exception {
        serve();
        Map<String, AccountData> vault = new HashMap<>();
        // Calls the library directly, with a null code so that no otp field is sent. Entries are
        // keyed by name, so equal names would overwrite each other.
        for (AccountData a : LastPassFactory.getLastPass().getPasswordStoreBuilder(EMAIL, PASSWORD, "test").getPasswordStore(null).getPasswords()) {
            vault.put(a.getName(), a);
        }
        AccountData mail = vault.get("Example Mail");
        // Checks hex URL decoding and UTF-8 decryption of a password with a non-ASCII character.
        assertEquals("https://mail.example.com|demo@example.com|m@il secret ü|IMAP: imap.example.com",
                String.join("|", mail.getUrl(), mail.getUsername(), mail.getPassword(), mail.getExtra()));
        assertEquals("http://sn", vault.get("Wi-Fi at home").getUrl());
        // The note's text keeps its line break, and even an entry with an empty name is returned.
        assertEquals("SSID: demo-net\nKey: purple-monkey-dishwasher", vault.get("Wi-Fi at home").getExtra());
        assertEquals("http://group", vault.get("").getUrl());
    }
}
