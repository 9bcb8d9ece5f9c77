// Stand-in for the material-intro library (com.heinrichreimersoftware.materialintro), which no
// registry here serves: shows the added slides one at a time with back and next, finishing after
// the last.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides change only through the back and next buttons here, unlike the library's intro, which
 * also lets the user swipe between slides.
 */
public class IntroActivity extends AppCompatActivity {

    private final List<Slide> slides = new ArrayList<>();
    private int position;
    private FrameLayout frame;
    private Button back;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frame = new FrameLayout(this);
        back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(v -> show(position - 1));
        next = new Button(this);
        next.setOnClickListener(v -> show(position + 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(back, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(next, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        show(0);
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The stand-in's back button always goes one slide back. */
    public void setButtonBackFunction(int function) {
    }

    /** The stand-in's next button always goes one slide on, and finishes after the last. */
    public void setButtonNextFunction(int function) {
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
    }

    private void show(int newPosition) {
        if (newPosition >= slides.size()) {
            finish();
            return;
        }
        position = newPosition;
        Slide slide = slides.get(position);
        View view = slide.createView(this);
        frame.removeAllViews();
        frame.addView(view, -1, -1);
        frame.setBackgroundColor(ContextCompat.getColor(this, slide.background));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.backgroundDark));
        back.setEnabled(position > 0);
        next.setText(position == slides.size() - 1 ? "Done" : "Next");
    }
}
