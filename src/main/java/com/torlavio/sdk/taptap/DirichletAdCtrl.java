/*
 * Holds the Dirichlet ad settings and chooses the ad implementations for the AdCtrl base class.
 * parseParams reads the media id, name and key, auto mode and slot ids from SDKParams, splitting
 * semicolon lists into the base class id lists. The media values set before initTapAd are the ones
 * passed to DirichletSdk.init. genAd picks the manual or Auto ad classes by isAuto. One eagerly
 * built instance is shared through Inst(), and isinit records a completed SDK init.
 */
package com.torlavio.sdk.taptap;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.AdCtrl;
import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.taptap.ad.AutoBannerAd;
import com.torlavio.sdk.taptap.ad.AutoInterstitalAd;
import com.torlavio.sdk.taptap.ad.AutoRewardAd;
import com.torlavio.sdk.taptap.ad.BannerAd;
import com.torlavio.sdk.taptap.ad.InterstitalAd;
import com.torlavio.sdk.taptap.ad.NativeIntersAd;
import com.torlavio.sdk.taptap.ad.RewardAd;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletSdk;

public class DirichletAdCtrl extends AdCtrl {
    private static final DirichletAdCtrl inst = new DirichletAdCtrl();
    protected static final String TAG = "MARSDK-DirichletCtrl";
    private String splashId;
    private long mediaId;
    private String medianame;
    private String mediakey;
    /**
     * Stays false until parseParams finds Dirichlet_Auto_Ad. When true, genAd returns the Auto
     * variants and DirichletAd reports video as ready.
     */
    public boolean isAuto = false;
    /**
     * Set true only in onInitSuccess. From then on initTapAd skips DirichletSdk.init.
     */
    boolean isinit = false;

    public static DirichletAdCtrl Inst() {
        return inst;
    }

    public void parseParams(SDKParams params) {
        if (params == null) {
            Log.d(TAG, "DirichletAdCtrl -- parseParams() SDKParams is null");
            return ;
        }
        // Each call overwrites every media field, resetting a missing key to 0, "" or false.
        this.mediaId = params.contains("Dirichlet_Media_Id") ? params.getLong("Dirichlet_Media_Id") : 0;
        this.medianame = params.contains("Dirichlet_Media_Name") ? params.getString("Dirichlet_Media_Name") : "";
        this.mediakey = params.contains("Dirichlet_Media_Key") ? params.getString("Dirichlet_Media_Key") : "";
        this.isAuto = params.contains("Dirichlet_Auto_Ad") ? params.getBoolean("Dirichlet_Auto_Ad") : false;
        this.splashId = params.contains("Dirichlet_Splash_Id") ? params.getString("Dirichlet_Splash_Id") : "";
        // In contrast, an id list is replaced only when its value is non-empty, so a missing or
        // empty key keeps the list already held.
        String bannerId = params.contains("Dirichlet_Banner_Id") ? params.getString("Dirichlet_Banner_Id") : "";
        if (!(bannerId == null || bannerId.compareTo("") == 0)) {
            // For example, "101;102" gives {"101","102"}. A trailing ";" adds no entry because
            // split drops trailing empty strings, but "101;;102" keeps an empty middle entry.
            this.bannerIdList = bannerId.split(";");
        }
        String intersId = params.contains("Dirichlet_Inters_Id") ? params.getString("Dirichlet_Inters_Id") : "";
        if (!(intersId == null || intersId.compareTo("") == 0)) {
            this.intersIdList = intersId.split(";");
        }
        String videoId = params.contains("Dirichlet_Reward_Id") ? params.getString("Dirichlet_Reward_Id") : "";
        if (!(videoId == null || videoId.compareTo("") == 0)) {
            this.videoIdList = videoId.split(";");
        }
        String nativeintersId = params.contains("Dirichlet_Native_IntersId") ? params.getString("Dirichlet_Native_IntersId") : "";
        if (!(nativeintersId == null || nativeintersId.compareTo("") == 0)) {
            this.nativeIntersIdList = nativeintersId.split(";");
        }
    }

    /**
     * Returns "" until parseParams sees Dirichlet_Splash_Id. DirichletSplashActivity parses the
     * result as an int.
     */
    public String getSplashId() {
        return splashId;
    }

    /**
     * Does nothing here. DirichletAd.showSplash starts DirichletSplashActivity instead.
     */
    @Override
    public void showSplash() {
    }

    @Override
    protected AdInst genAd(AdEvent.InstType type) {
        // nativeInters has no Auto variant. video returns a shared getInstance() object rather
        // than a new one. Any type without a case yields null.
        switch (type) {
            case nativeInters:
                return new NativeIntersAd();
            case banner:
                return this.isAuto ? new AutoBannerAd() : new BannerAd();
            case inters:
                return this.isAuto ? new AutoInterstitalAd() : new InterstitalAd();
            case video:
                return this.isAuto ? AutoRewardAd.getInstance() : RewardAd.getInstance();
        }
        return null;
    }

    public void initTapAd(Activity activity, final DirichletSdkCallBack callBack) {
        // isinit is set only on success. A failed or still pending init lets the next call start
        // init again. Once init has succeeded, the ads are set up for the current game activity and
        // callBack hears success at once.
        if (this.isinit) {
            // initAd is posted to the main thread, so callBack may hear success before initAd has
            // run.
            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    initAd();
                }
            });
            if (callBack != null) {
                callBack.init(true);
            }
        } else {
            // Init runs on the Application with debug off. The custom controller denies location,
            // phone state, wifi state and external-write use, returns null for IMEI and OAID,
            // allows Android ID, and answers alist with false.
            DirichletSdk.init(MARSDK.getInstance().getApplication(), new DirichletAdConfig.Builder().withMediaId(this.mediaId).withMediaName(this.medianame).withMediaKey(this.mediakey).enableDebug(false).withCustomController(new DirichletAdCustomController() {
                @Override
                public boolean alist() {
                    return false;
                }

                @Override
                public boolean isCanUseLocation() {
                    return false;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public String getDevImei() {
                    return null;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return false;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return false;
                }

                @Override
                public String getDevOaid() {
                    return null;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return true;
                }
            }).build(), new DirichletSdk.InitListener() {
                @Override
                public void onInitSuccess() {
                    Log.d(TAG, "初始化成功");
                    // isinit is set before initAd is posted, so any initTapAd call after this
                    // point takes the already-initialised branch.
                    isinit = true;
                    MARSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initAd();
                        }
                    });
                    if (callBack != null) {
                        callBack.init(true);
                    }
                }

                @Override
                public void onInitFail(int code, String msg) {
                    Log.d(TAG, "初始化失败: " + code + ", " + msg);
                    if (callBack != null) {
                        callBack.init(false);
                    }
                }
            });
        }
    }

    /**
     * Receives true after a successful init, whether immediate or later, and false on failure. The
     * thread it runs on is up to DirichletSdk's listener.
     */
    public interface DirichletSdkCallBack {
        void init(boolean success);
    }

}
