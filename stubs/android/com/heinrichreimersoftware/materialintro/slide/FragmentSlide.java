// Stand-in for the material-intro library: a slide that shows a layout.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class FragmentSlide extends Slide {

    private final int layout;

    private FragmentSlide(Builder builder) {
        super(builder.background, builder.backgroundDark);
        layout = builder.layout;
    }

    @Override
    public View createView(Context context) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static class Builder {
        private int layout, background, backgroundDark;

        public Builder fragment(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder background(int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public FragmentSlide build() {
            return new FragmentSlide(this);
        }
    }
}
