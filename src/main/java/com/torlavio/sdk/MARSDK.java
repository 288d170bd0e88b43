package com.torlavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.gg.IMgg;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.taptap.DirichletAd;
import com.torlavio.sdk.taptap.DirichletAdCtrl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's entry: keeps the application and the game activity, holds the channel's plug-ins and
 * hands their results to the listener the game sets.
 */
public class MARSDK {

    /** The settings file, an asset of key=value lines. */
    public static final String CONFIG_FILE = "mar_developer_config.properties";

    // Result codes the game's listener hears; the reward video's outcome comes as 100 ("1" or "0").
    public static final int CODE_LOGIN_SUCCESS = 1;
    public static final int CODE_LOGIN_FAIL = 2;
    public static final int CODE_LOGOUT = 3;
    public static final int CODE_REAL_NAME = 4;
    public static final int CODE_ANTI_ADDICTION = 5;
    public static final int CODE_UPDATE = 6;
    public static final int CODE_REP = 7;

    private static final String TAG = "MARSDK";
    private static final MARSDK instance = new MARSDK();

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private MARUserAdapter user;
    private IMgg ad;
    private String sdkUserID;
    private ResultListener listener;

    public interface ResultListener {
        void onResult(int code, String msg);
    }

    public static MARSDK getInstance() {
        return instance;
    }

    /**
     * Keeps the application, loads the settings file and hands it to the ad controller before any
     * ad init runs.
     */
    public void onAppCreate(Application app) {
        this.application = app;
        this.sdkParams = loadParams(app);
        DirichletAdCtrl.Inst().parseParams(sdkParams);
        Log.d(TAG, "onAppCreate, settings loaded");
    }

    /**
     * Called by the game activity: keeps it as the context and creates the channel's plug-ins with it.
     */
    public void init(Activity activity) {
        this.context = activity;
        this.user = new TapTapUser(activity);
        Log.d(TAG, "init: user plug-in TapTapUser created");
        this.ad = new DirichletAd(activity);
        Log.d(TAG, "init: ad plug-in DirichletAd created");
    }

    private static SDKParams loadParams(Application app) {
        Map<String, String> values = new HashMap<>();
        try (InputStream in = app.getAssets().open(CONFIG_FILE)) {
            Properties properties = new Properties();
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            Log.e(TAG, "settings file " + CONFIG_FILE + " not read: " + e);
        }
        return new SDKParams(values);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public MARUserAdapter getUser() {
        return user;
    }

    public IMgg getAd() {
        return ad;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public void onLoginResult(String userId) {
        this.sdkUserID = userId;
        onResult(CODE_LOGIN_SUCCESS, userId);
    }

    public void onLogout() {
        this.sdkUserID = null;
        onResult(CODE_LOGOUT, "");
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult code=" + code + " msg=" + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
