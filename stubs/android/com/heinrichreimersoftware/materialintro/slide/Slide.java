// Stand-in for the material-intro library: what every slide gives IntroActivity.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.View;

public abstract class Slide {

    public final int background;
    public final int backgroundDark;

    Slide(Builder<?> builder) {
        background = builder.background;
        backgroundDark = builder.backgroundDark;
    }

    /**
     * Slides give a plain View here, while the library's slides hand the intro a Fragment.
     */
    public abstract View createView(Context context);

    @SuppressWarnings("unchecked")
    abstract static class Builder<B extends Builder<B>> {
        private int background, backgroundDark;

        public B background(int background) {
            this.background = background;
            return (B) this;
        }

        public B backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return (B) this;
        }
    }
}
