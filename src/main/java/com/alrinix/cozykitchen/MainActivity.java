package com.alrinix.cozykitchen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torlavio.sdk.MARSDK;

/**
 * The game activity. The game's engine is not here: it would draw into this activity and make its
 * calls on the plug-ins that MARSDK holds.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        MARSDK.getInstance().init(this);
    }
}
