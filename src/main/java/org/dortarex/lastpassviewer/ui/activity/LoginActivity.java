/*
 * Collects a username and password, runs the login on a background LoginTask through the LastPass
 * library, and on success puts the fetched passwords into the DataHelper singleton before opening
 * MainActivity. The form is locked with setEditable(false) before each task starts. It is unlocked
 * again after a reported failure, after the second-factor dialog is cancelled, and in every
 * onStart. The username checkbox state is kept in the app preferences under SAVED_USERNAME, and
 * updateUser reads it back when the screen starts. When the server asks for a second factor, a
 * dialog collects the code and a fresh LoginTask is run with it as its only argument.
 */
package org.dortarex.lastpassviewer.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bhargavms.dotloader.DotLoader;
import com.sylelio.lastpass.GoogleAuthenticatorRequired;
import com.sylelio.lastpass.LastPass;
import com.sylelio.lastpass.LastPassFactory;
import com.sylelio.lastpass.PasswordStore;
import com.sylelio.lastpass.impl.ErrorResponseException;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.Objects;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.service.AES256Cipher;
import org.dortarex.lastpassviewer.service.DataHelper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Preference key for the remembered username. After a successful login it holds the Base64
     * text of AES256Cipher.encrypt output, or "X" if the checkbox was cleared.
     */
    private final String SAVED_USERNAME = "SAVED_USERNAME";

    private DotLoader mDotLoader;
    private TextInputEditText mPasswordView;
    private TextInputEditText mUserView;
    private CheckBox mSaveUserView;
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Change title font
        try {
            // Reads the Toolbar's private title view through reflection to apply the asset font;
            // if the field is missing or inaccessible the exception is swallowed and the default
            // font stays.
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView appTitleView = (TextView) titleField.get(toolbar);
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/ArchitectsDaughter.ttf");
            appTitleView.setTypeface(customFont);
        } catch (NoSuchFieldException | IllegalAccessException e) {}

        mDotLoader = findViewById(R.id.dot_loader);
        mPasswordView = findViewById(R.id.password);
        mUserView = findViewById(R.id.username);
        mSaveUserView = findViewById(R.id.saveUserView);
        mLoginButton = findViewById(R.id.button_go);
        mLoginButton.setOnClickListener(this);
        mPasswordView.setOnEditorActionListener(this);

        // Show intro screen
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
        // The default is true, so the intro opens on top of this screen at each creation until
        // something stores false under SHOW_INTRO.
        boolean showIntro = preferences.getBoolean(LastPassIntroActivity.SHOW_INTRO, true);
        if (showIntro) {
            Intent introIntent = new Intent(this, LastPassIntroActivity.class);
            startActivity(introIntent);
        }
    }

    @Override
    protected void onStart() {
        // onStart also runs when the user comes back from MainActivity or the intro, so the form
        // is unlocked and the username reloaded each time.
        super.onStart();
        //Reset view
        setEditable(true);
        updateUser();
    }

    /**
     * A single switch for the whole form: false locks every input and shows the dot loader while a
     * LoginTask runs, and true reverses both.
     */
    private void setEditable(boolean editable) {
        mUserView.setEnabled(editable);
        mPasswordView.setEnabled(editable);
        mSaveUserView.setEnabled(editable);

        mLoginButton.setClickable(editable);
        if (editable)
            mDotLoader.setVisibility(View.INVISIBLE);
        else
            mDotLoader.setVisibility(View.VISIBLE);
    }

    /**
     * There are three cases. With no stored value (no successful login yet), the checkbox is
     * checked and the field is left alone. With "X", the checkbox is cleared. Any other value is
     * decoded, decrypted into the username field, and focus moves to the password.
     */
    private void updateUser() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
        String username = sharedPref.getString(SAVED_USERNAME, null);

        if (username == null){
            mSaveUserView.setChecked(true);
        } else if (Objects.equals(username, "X")) {
            mSaveUserView.setChecked(false);
        } else {
            // The Base64 flag must match the one used in saveUsername, or the stored bytes will
            // not decode back.
            byte[] aesUser = Base64.decode(username, Base64.DEFAULT);
            mUserView.setText(AES256Cipher.decrypt(aesUser));
            mSaveUserView.setChecked(true);
            mPasswordView.requestFocus();
        }
    }

    /**
     * Called only from onPostExecute after a successful login. commit writes synchronously, so the
     * value is stored before MainActivity starts.
     */
    private void saveUsername(boolean save) {
        String encryptedUser;

        if (save) {
            // Stores the field text as typed, not the trimmed value that LoginTask sends.
            byte[] aesUser = AES256Cipher.encrypt(mUserView.getText().toString());
            encryptedUser = Base64.encodeToString(aesUser, Base64.DEFAULT);
        } else {
             encryptedUser = "X";
        }

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SAVED_USERNAME, encryptedUser);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the login button is registered with this listener; the check keeps any other view
        // from starting a login.
        if (Objects.equals(v, mLoginButton)) {
            // Locking first means the button is unclickable while this task runs, so a second tap
            // cannot start a parallel login.
            setEditable(false);

            String username = mUserView.getText().toString();
            String password = mPasswordView.getText().toString();
            // Calling execute with no arguments leaves otp empty in doInBackground, which selects
            // the attempt without a second factor.
            new LoginTask(username, password).execute();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Done on the password keyboard goes through performClick, so it takes the same locking
        // path as a tap. Returning true consumes the action, and any other action falls through to
        // the default handling.
        if (Objects.equals(textView, mPasswordView) && id == EditorInfo.IME_ACTION_DONE) {
            mLoginButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * The result is the exception thrown by the login, or null on success, so onPostExecute can
     * choose the outcome on the UI thread. The credentials are captured at construction, which
     * lets a retry reuse them.
     */
    private class LoginTask extends AsyncTask<String, Void, Exception> {
        private String username, password;

        public LoginTask(String username, String password) {
            // Only the username is trimmed; the password is sent as typed.
            this.username = username.trim();
            this.password = password;
        }

        /**
         * Launches the installed app if it has a launcher intent. Otherwise it opens its store
         * page with the market: scheme, falling back to the web URL when no app handles market
         * links.
         */
        private void openApp(Context context, String packageName) {
            PackageManager manager = context.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } else {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(launchIntent);
            }
        }

        @Override
        protected Exception doInBackground(String... otp) {
            Exception e = null;

            LastPass lastPass = LastPassFactory.getLastPass();
            LastPass.PasswordStoreBuilder passwordStoreBuilder = lastPass.getPasswordStoreBuilder(username, password, "LastPassViewer Android");
            try {
                PasswordStore store;
                if (otp.length == 0) {
                    store = passwordStoreBuilder.getPasswordStore(null);
                } else {
                    store = passwordStoreBuilder.getPasswordStore(otp[0], null, null);
                }

                DataHelper.getInstance().setLastPassData(store.getPasswords());
            } catch (Exception ex) {
                e = ex;
            }

            return e;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e == null) {
                // The checkbox is read when the login completes, not when Go was tapped.
                saveUsername(mSaveUserView.isChecked());

                // start main activity
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    Explode explode = new Explode();
                    explode.setDuration(500);

                    LoginActivity.this.getWindow().setExitTransition(explode);
                    LoginActivity.this.getWindow().setEnterTransition(explode);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    LoginActivity.this.startActivity(intent, options.toBundle());
                }else{
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    LoginActivity.this.startActivity(intent);
                }
            } else {
                // The form stays locked here, unless the dialog is cancelled. The retry reuses the
                // same credentials and reports its own outcome.
                if (e instanceof GoogleAuthenticatorRequired) {
                    //Prompt for OTP
                    final EditText inputView = new EditText(LoginActivity.this);
                    // There is no negative button, so back or an outside tap triggers the cancel
                    // listener. Go passes the typed code as the single execute argument, which
                    // takes the otp[0] branch in doInBackground.
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(getString(R.string.second_factor))
                            .setMessage(getString(R.string.second_factor_message))
                            .setView(inputView)
                            .setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    final String otp = inputView.getText().toString();
                                    new LoginTask(username, password).execute(otp);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    setEditable(true);
                                }
                            }).show();

                    //Open Authenticator2 app for the user, if available
                    openApp(LoginActivity.this, "com.google.android.apps.authenticator2");
                } else {
                    // Server errors are sorted by message substrings, and other exceptions by
                    // their cause. Each case ends with a long toast and an unlocked form.
                    String info = "";
                    if (e instanceof ErrorResponseException) {
                        // The order matters. A message containing both "device" and "Google
                        // Authenticator" reports the unknown-device text, because "device" is
                        // tested first.
                        if (e.getMessage().contains("device")) {
                            info = getString(R.string.toast_unknown_device);
                        } else if (e.getMessage().contains("Google Authenticator")) {
                            info = getString(R.string.toast_wrong_google_code);
                        } else {
                            info = getString(R.string.toast_unsuccessful_login);
                        }
                    } else if (e.getCause() instanceof UnknownHostException) {
                        info = getString(R.string.toast_not_connected);
                    } else if (e.getCause() instanceof IllegalStateException) {
                        info = getString(R.string.toast_not_filled);
                    } else {
                        info = getString(R.string.toast_unknown_error);
                    }
                    Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
                    setEditable(true);
                }
            }
        }
    }

}
