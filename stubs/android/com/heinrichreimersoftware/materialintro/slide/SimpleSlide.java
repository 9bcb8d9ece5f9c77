// Stand-in for the material-intro library: a slide with a title, a text and an image.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SimpleSlide extends Slide {

    private final int title, description, image;
    private final boolean scrollable;

    private SimpleSlide(Builder builder) {
        super(builder);
        title = builder.title;
        description = builder.description;
        image = builder.image;
        scrollable = builder.scrollable;
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(image);
        layout.addView(imageView);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(24);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        for (TextView text : new TextView[] {titleView, descriptionView}) {
            // Text is always opaque white here, whatever the background, while the library picks
            // dark or light text from the background's brightness.
            text.setTextColor(0xFFFFFFFF);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        if (!scrollable) return layout;
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.addView(layout);
        return scrollView;
    }

    public static class Builder extends Slide.Builder<Builder> {
        private int title, description, image;
        private boolean scrollable;

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder description(int description) {
            this.description = description;
            return this;
        }

        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        /**
         * Nothing is checked here, while the library's build throws when no background was set.
         */
        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
