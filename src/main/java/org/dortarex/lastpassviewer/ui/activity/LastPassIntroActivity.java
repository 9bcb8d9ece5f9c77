/*
 * Intro screen built on the material-intro library. It shows one custom fragment slide followed by
 * three titled slides, each with an image and scrollable text. When the activity is destroyed, it
 * records in the app's private preferences that the intro need not be shown again.
 */
package org.dortarex.lastpassviewer.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import org.dortarex.lastpassviewer.R;

public class LastPassIntroActivity extends IntroActivity {

    public static final String SHOW_INTRO = "SHOW_INTRO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the fullscreen choice is already in place when the base
        // class sets up the activity.
        setFullscreen(true);
        super.onCreate(savedInstanceState);

        setButtonBackFunction(1);
        setButtonNextFunction(2);

        // The first slide inflates the intro_slide layout instead of using title, description and
        // image fields.
        addSlide(new FragmentSlide.Builder()
                .fragment(R.layout.intro_slide)
                .background(R.color.grey)
                .backgroundDark(R.color.grey2)
                .build());

        // The three screenshot slides share the same background colours and differ only in their
        // text and image.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.intro_screen1_title)
                .description(R.string.intro_screen1)
                .image(R.drawable.screen1)
                .background(R.color.grey2)
                .backgroundDark(R.color.colorPrimaryDark)
                .scrollable(true)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.intro_screen2_title)
                .description(R.string.intro_screen2)
                .image(R.drawable.screen2)
                .background(R.color.grey2)
                .backgroundDark(R.color.colorPrimaryDark)
                .scrollable(true)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.intro_screen3_title)
                .description(R.string.intro_screen3)
                .image(R.drawable.screen3)
                .background(R.color.grey2)
                .backgroundDark(R.color.colorPrimaryDark)
                .scrollable(true)
                .build());
    }

    /**
     * This runs on every destroy, whether the user finished the intro or left it part-way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag goes into the preferences file named by app_preferences. commit writes it
        // synchronously, so the value is stored before onDestroy returns.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHOW_INTRO, false);
        editor.commit();
    }

}
