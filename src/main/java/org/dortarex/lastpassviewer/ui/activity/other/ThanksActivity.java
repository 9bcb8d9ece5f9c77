/*
 * Hosts a thanks screen with an up-enabled toolbar and two cards that form a hidden tap sequence.
 * Exactly twelve taps on the first card followed by seven on the second show a short toast. Any
 * other order resets both counters to zero.
 */
package org.dortarex.lastpassviewer.ui.activity.other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import org.dortarex.lastpassviewer.R;

public class ThanksActivity extends AppCompatActivity implements View.OnClickListener {

    private CardView firstCard;
    private CardView secondCard;
    /**
     * Taps on the first card since the last reset, ranging from 0 to 12.
     */
    private int firstClick;
    /**
     * Taps on the second card, counted only while firstClick is 12, so it ranges from 0 to 6
     * between resets.
     */
    private int secondClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);
        secondClick = 0;
        firstClick = 0;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstCard = findViewById(R.id.firstCard);
        secondCard = findViewById(R.id.secondCard);

        firstCard.setOnClickListener(this);
        secondCard.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (Objects.equals(view, firstCard)) {
            // A thirteenth tap on the first card resets both counters, so the sequence needs
            // exactly twelve.
            if (firstClick < 12) {
                firstClick++;
            } else {
                firstClick = 0;
                secondClick = 0;
            }
        } else if (Objects.equals(view, secondCard)) {
            // Second-card taps count only once the first card has reached twelve, and any earlier
            // tap starts over. Example: 12 first taps then 7 second taps show the toast and set
            // both counters back to 0.
            if (firstClick == 12) {
                if (secondClick < 7) {
                    secondClick++;
                    if (secondClick == 7) {
                        Toast.makeText(this, "Ben seni seviyorum Ayla", Toast.LENGTH_SHORT).show();
                        firstClick = 0;
                        secondClick = 0;
                    }
                }
            } else {
                firstClick = 0;
                secondClick = 0;
            }
        }
    }
}
