/* Stand-in for the ad provider (plain replacement, not the provider's code): the layout that holds a bound native ad's views; the ad watches it being attached to count the exposure. */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
