/*
 * Shows one account entry from the intent extras keyed by DataHelper constants. A WEBSITE entry
 * fills the username, password and notes fields. Any other type shows only the notes area,
 * stretched to the screen edges. After the views are set, a banner ad is loaded through a
 * background task that hands the load back to the UI thread.
 */
package org.dortarex.lastpassviewer.ui.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Objects;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.bean.AccountDataType;
import org.dortarex.lastpassviewer.service.DataHelper;

public class DetailActivity extends AppCompatActivity {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views
        TextInputLayout usernameLayout = findViewById(R.id.username_layout);
        TextInputLayout passwordLayout = findViewById(R.id.password_layout);
        TextInputEditText usernameView = findViewById(R.id.username);
        TextInputEditText passwordView = findViewById(R.id.password);
        EditText textAreaView = findViewById(R.id.textarea);
        mAdView = findViewById(R.id.adView);

        // Values
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString(DataHelper.NAME));
        // DATA_TYPE is compared as a string against the enum name, so the sender must pass the
        // name, for example "WEBSITE". A missing or different value, including NOTICE, falls to
        // the notes-only branch.
        if (Objects.equals(extras.get(DataHelper.DATA_TYPE), AccountDataType.WEBSITE.toString())) {
            usernameView.setText(extras.getString(DataHelper.USERNAME));
            passwordView.setText(extras.getString(DataHelper.PASSWORD));
            textAreaView.setText(extras.getString(DataHelper.NOTICE));

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showPassword = pref.getBoolean("show_password", false);
            // The "show_password" preference defaults to false. When it is on, the single-line
            // transformation replaces the password mask so the text is readable.
            if (showPassword) passwordView.setTransformationMethod(new SingleLineTransformationMethod());
        } else {
            usernameLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            textAreaView.setText(extras.getString(DataHelper.NOTICE));

            // The cast assumes the text area sits inside a RelativeLayout. Clearing its margins
            // lets the notes fill the space left by the hidden fields.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textAreaView.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            textAreaView.setLayoutParams(p);
        }

        // The ad is started last, so the entry is on screen whatever the ad does.
        new AdLoadingTask().execute();
    }

    /**
     * Initialises the Mobile Ads SDK and builds the request off the main thread.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {

        private AdRequest adRequest;

        @Override
        protected Void doInBackground(Void... voids) {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            adRequest = new AdRequest.Builder().build();
            // Views may only be touched on the UI thread, so loadAd is posted there. adRequest is
            // assigned before the runnable is posted, so the runnable reads the built request.
            DetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdView.loadAd(adRequest);
                }
            });
            return null;
        }
    }

}
