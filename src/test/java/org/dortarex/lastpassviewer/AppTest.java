/*
 * Base class for the Robolectric app tests. It runs a local LastPassServer on a copy of the
 * bundled account file and points the client library at it through the lastpass.url property. It
 * also offers helpers that launch LoginActivity past the intro, submit the form and poll until the
 * login settles. A test may call serve several times, and each call replaces the running server.
 */
package org.dortarex.lastpassviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lastpass.LastPassServer;

import org.dortarex.lastpassviewer.ui.activity.LoginActivity;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the LastPass server stand-in on the ship-along account. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String EMAIL = "demo@example.com";
    static final String PASSWORD = "correct horse";
    static final String SECRET = "JBFHX9CSUMMI2IFV";

    private HttpServer server;

    /** Starts the server on the ship-along account file, with these header lines added. */
    void serve(String... headers) throws Exception {
        // Stops a server started earlier in the same test, so that tests which change the header
        // lines can call serve again.
        after();
        // The header lines go in front of the account file's lines, in the copy that the server
        // reads.
        List<String> lines = new ArrayList<>(List.of(headers));
        lines.addAll(Files.readAllLines(Path.of("stubs/server/account.txt")));
        Path file = Files.createTempFile("account", ".txt");
        Files.write(file, lines);
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        server = LastPassServer.start(0, file);
        System.setProperty("lastpass.url", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void after() {
        if (server != null) server.stop(0);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** A later launch of the app, once the intro was seen. */
    static LoginActivity launch() {
        // commit writes synchronously, so the activity already sees the intro as seen when it is
        // created.
        prefs().edit().putBoolean("SHOW_INTRO", false).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
    }

    /** Fills in the form and taps Go; returns once the form is unlocked or another screen asked for. */
    static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_go).performClick();
        awaitLogin(login);
    }

    static void awaitLogin(LoginActivity login) {
        View loader = login.findViewById(R.id.dot_loader);
        // The login counts as settled once the loading indicator is hidden or the activity has
        // asked to start another screen.
        waitFor(() -> loader.getVisibility() != View.VISIBLE || shadowOf(login).peekNextStartedActivity() != null);
    }

    static void waitFor(BooleanSupplier done) {
        // Polls with a 10-second deadline. Each round sleeps 10 ms and then idles the main looper,
        // so callbacks posted by the background login run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
