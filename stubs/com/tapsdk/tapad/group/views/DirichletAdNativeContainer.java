// Stand-in for the ad SDK: the container a feed ad is drawn in (used in layouts); the feed ad's
// show is reported once it is on screen.
package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DirichletAdNativeContainer extends FrameLayout {

    public DirichletAdNativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
