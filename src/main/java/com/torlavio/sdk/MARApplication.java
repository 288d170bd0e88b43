package com.torlavio.sdk;

import android.app.Application;

import com.lorradex.common.AppContextHolder;

/**
 * The application class named in the manifest.
 */
public class MARApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        MARSDK.getInstance().onAppCreate(this);
    }
}
