// Stand-in for the material-intro library: a slide that shows a layout.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class FragmentSlide extends Slide {

    private final int layout;

    private FragmentSlide(Builder builder) {
        super(builder);
        layout = builder.layout;
    }

    /**
     * The layout is inflated directly with no parent here, while the library wraps it in a
     * Fragment.
     */
    @Override
    public View createView(Context context) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static class Builder extends Slide.Builder<Builder> {
        private int layout;

        public Builder fragment(int layout) {
            this.layout = layout;
            return this;
        }

        public FragmentSlide build() {
            return new FragmentSlide(this);
        }
    }
}
