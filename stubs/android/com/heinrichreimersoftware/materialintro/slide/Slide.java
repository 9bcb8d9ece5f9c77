// Stand-in for the material-intro library: what every slide gives IntroActivity.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.View;

public abstract class Slide {

    public final int background;
    public final int backgroundDark;

    Slide(int background, int backgroundDark) {
        this.background = background;
        this.backgroundDark = backgroundDark;
    }

    public abstract View createView(Context context);
}
