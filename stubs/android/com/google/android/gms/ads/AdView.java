// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a banner that takes a request and
// shows nothing, since no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** True once an ad was asked for: none ever arrives. */
    public boolean isLoading() {
        return request != null;
    }
}
