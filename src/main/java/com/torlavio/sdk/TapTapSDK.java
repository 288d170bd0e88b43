package com.torlavio.sdk;

import android.app.Application;

import com.alrinix.cozykitchen.BuildConfig;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.internal.TapRepResultCallback;
import com.taptap.stub.compliance.ComplianceService;
import com.taptap.stub.login.LoginService;
import com.taptap.stub.review.ReviewService;
import com.taptap.stub.update.UpdateService;
import com.torlavio.sdk.log.Log;

/**
 * The channel's SDK wrapper behind TapTapUser: sign-in, real name / anti-addiction, review, link
 * open and update. Every outcome reaches the game through MARSDK: login as onLoginResult (the user
 * id) or CODE_LOGIN_FAIL ("cancel" or the reason), logout as onLogout, CODE_REAL_NAME and CODE_REP
 * as "1" (done) or "0" (failed), CODE_ANTI_ADDICTION as "verified", "unverified" or "refused"
 * (nobody signed in), CODE_UPDATE as "1" (a newer version is known) or "0".
 */
public class TapTapSDK {

    private static final String TAG = "MARSDK-TapTapSDK";

    private static final String KEY_CLIENT_ID = "TapTap_Client_Id";
    private static final String KEY_CLIENT_TOKEN = "TapTap_Client_Token";
    private static final String KEY_REP_SERVER = "TapTap_Rep_Server";
    private static final String KEY_OPEN_URL = "openUrl";

    private static final TapTapSDK instance = new TapTapSDK();

    private LoginService loginService;
    private ComplianceService complianceService;
    private ReviewService reviewService;
    private UpdateService updateService;

    public static TapTapSDK getInstance() {
        return instance;
    }

    /**
     * Reads the client id, token and link server from the settings MARSDK loaded and starts the
     * services with them.
     */
    public void initTap() {
        Application application = MARSDK.getInstance().getApplication();
        SDKParams params = MARSDK.getInstance().getSDKParams();
        String clientId = param(params, KEY_CLIENT_ID);
        loginService = new LoginService(application, clientId, param(params, KEY_CLIENT_TOKEN));
        complianceService = new ComplianceService(application);
        reviewService = new ReviewService(clientId);
        updateService = new UpdateService(application.getPackageName());
        TapTapRep.init(application, clientId, param(params, KEY_REP_SERVER));
        Log.d(TAG, "initTap, client id " + clientId);
    }

    private static String param(SDKParams params, String key) {
        String value = params == null ? null : params.getString(key);
        return value == null ? "" : value.trim();
    }

    /** A signed-in user is handed back at once; otherwise the sign-in service asks the player. */
    public void login() {
        String userId = loginService.getCurrentUser();
        if (userId != null) {
            MARSDK.getInstance().onLoginResult(userId);
            return;
        }
        loginService.login(MARSDK.getInstance().getContext(), new LoginService.Callback() {
            @Override
            public void onSuccess(String userId) {
                Log.d(TAG, "login success " + userId);
                MARSDK.getInstance().onLoginResult(userId);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login cancelled");
                MARSDK.getInstance().onResult(MARSDK.CODE_LOGIN_FAIL, "cancel");
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "login fail: " + message);
                MARSDK.getInstance().onResult(MARSDK.CODE_LOGIN_FAIL, message);
            }
        });
    }

    public void logout() {
        loginService.logout();
        MARSDK.getInstance().onLogout();
    }

    public void realNameRegister() {
        boolean done = complianceService.register(loginService.getCurrentUser());
        MARSDK.getInstance().onResult(MARSDK.CODE_REAL_NAME, done ? "1" : "0");
    }

    public void queryAntiAddiction() {
        MARSDK.getInstance().onResult(MARSDK.CODE_ANTI_ADDICTION,
                complianceService.query(loginService.getCurrentUser()));
    }

    public void openReview() {
        if (!reviewService.open(MARSDK.getInstance().getContext())) {
            Log.e(TAG, "open review fail");
        }
    }

    /** Opens the link named under "openUrl" in the given params; the outcome is CODE_REP. */
    public void opneRep(SDKParams sdkParams) {
        String openUrl = param(sdkParams, KEY_OPEN_URL);
        TapTapRep.open(openUrl, new TapRepResultCallback() {
            @Override
            public void onRepSuccess() {
                Log.d(TAG, "open rep success " + openUrl);
                onRepResult("1");
            }

            @Override
            public void onRepFail(int errorCode, String errorMessage) {
                Log.e(TAG, "open rep fail " + errorCode + " " + errorMessage);
                onRepResult("0");
            }
        });
    }

    private void onRepResult(final String msg) {
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MARSDK.getInstance().onResult(MARSDK.CODE_REP, msg);
            }
        });
    }

    public void updataApk() {
        int newer = updateService.newerThan(BuildConfig.VERSION_CODE);
        Log.d(TAG, "update check: " + (newer > 0 ? "version " + newer + " known" : "up to date"));
        MARSDK.getInstance().onResult(MARSDK.CODE_UPDATE, newer > 0 ? "1" : "0");
    }
}
