// Stand-in for the DotLoader library (com.bhargavms.dotloader), which no registry here serves:
// an indeterminate ProgressBar shows that something is loading.
package com.bhargavms.dotloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DotLoader extends ProgressBar {

    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
