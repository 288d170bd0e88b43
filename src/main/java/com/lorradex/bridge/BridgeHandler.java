/*
 * Routes calls that arrive through a generic Function interface to SDK services. apply takes a
 * SparseArray whose key 0 holds an Integer code and whose keys 1 and up hold the arguments, casts
 * them, and calls the matching BridgeApi method. Almost every method forwards straight to static
 * SdkCore, Validator or SoftDecTool calls, or to the UserSession, Analytics and RemoteConfig
 * singletons, so the handler itself keeps no state. Constructing it starts an ad load whose
 * progress and events are relayed to the progress callback from the InitConfig. Any throwable
 * raised while dispatching leaves apply unchanged, checked ones included.
 */
package com.lorradex.bridge;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.byakv.z.SoftDecTool;
import com.lorradex.annotation.MethodCodes;
import com.lorradex.api.BridgeApi;
import com.lorradex.api.FunctionCallbackAdapter;
import com.lorradex.common.AppContextHolder;
import com.lorradex.common.DeviceUtils;
import com.lorradex.config.InitConfig;
import com.lorradex.constants.Constants;
import com.lorradex.core.AdListener;
import com.lorradex.core.SdkCore;
import com.lorradex.core.Validator;
import com.lorradex.core.request.AdRequestBuilder;
import com.lorradex.state.Analytics;
import com.lorradex.state.RemoteConfig;
import com.lorradex.state.UserSession;

import java.util.function.Function;

import org.json.JSONObject;

@MethodCodes(codes = {0, 1, 14, 121})
public class BridgeHandler implements BridgeApi, Function{
    // Dispatches a call encoded as [code, arg1, arg2, ...] to the matching method
    @Override
    public Object apply(Object o) {
        try {
            // The input must be a SparseArray holding an Integer at key 0. A wrong type fails the
            // cast, and a missing key 0 fails on unboxing null; both errors go through rethrow.
            SparseArray args = (SparseArray) o;
            // Cases for methods with results return them directly. Cases for void methods break
            // out and fall through to return null, as does any code with no case, such as 0 or 2.
            switch ((Integer) args.get(0)) {
                case -1:
                    exit();
                    break;
                case 1:
                    return getChannel();
                case 3:
                    return verifyCredentials((String) args.get(1), (String) args.get(2));
                case 4:
                    return verifyToken((String) args.get(1));
                case 5:
                    reportTouch((MotionEvent) args.get(1));
                    break;
                case 6:
                    // Argument 2 must be a Long, 3 an Integer and 4 a Boolean. A null in any of
                    // them throws NullPointerException on unboxing.
                    return buildRequest((String) args.get(1), (Long) args.get(2), (Integer) args.get(3),
                            (Boolean) args.get(4));
                case 7:
                    scheduleTask((Long) args.get(1), (Integer) args.get(2));
                    break;
                case 8:
                    return queryValue((String) args.get(1), (String) args.get(2));
                case 9:
                    return getAppContext();
                case 10:
                    return getDeviceId();
                case 11:
                    softDecide((Double) args.get(1), (Long) args.get(2));
                    break;
                case 12: {
                    Object callback = args.get(1);
                    // A Function passed as argument 1 is wrapped in FunctionCallbackAdapter so it
                    // can serve as a ResultCallback. A null is passed on as is, and
                    // registerCallback then ignores it.
                    registerCallback((BridgeApi.ResultCallback) (callback != null
                            ? new FunctionCallbackAdapter((Function) callback) : callback));
                    break;
                }
                case 13:
                    return isReady();
                case 14:
                    logEvent((String) args.get(1));
                    break;
                case 15:
                    reportLevel((Integer) args.get(1));
                    break;
                case 16:
                    submitData((JSONObject) args.get(1));
                    break;
                case 17:
                    return shouldShowAd((Integer) args.get(1));
                default:
                    break;
            }
            return null;
        } catch (Throwable t) {
            // rethrow always throws, so this outer throw is never reached. It only lets the
            // compiler accept the catch block as ending the method.
            throw rethrow(t);
        }
    }

    // The ad load starts during construction, so AppContextHolder must already hold a context. The
    // listener calls the progress callback without a null check, so config must supply a non-null
    // one.
    public BridgeHandler(InitConfig config) {
        loadAd(config.getProgressCallback());
    }

    @Override
    public String getChannel() {
        return SdkCore.getConfigString(Constants.CHANNEL_KEY);
    }

    @Override
    public boolean verifyCredentials(String username, String password) throws Exception {
        return Validator.validate(username, password);
    }

    @Override
    public boolean verifyToken(String token) {
        return Validator.validate(token);
    }

    @Override
    public void reportTouch(MotionEvent event) {
        SdkCore.onTouch(event);
    }

    @Override
    public String buildRequest(String placementId, long timeout, int retry, boolean flag) {
        return SdkCore.createRequest(placementId, timeout, retry, flag);
    }

    @Override
    public void scheduleTask(long delay, int count) {
        SdkCore.schedule(delay, count);
    }

    @Override
    public String queryValue(String key, String defaultValue) {
        return SdkCore.getValue(key, defaultValue);
    }

    @Override
    public Context getAppContext() {
        return SdkCore.getContext();
    }

    @Override
    public String getDeviceId() {
        return SdkCore.getDeviceId();
    }

    @Override
    public void softDecide(double value, long time) {
        SoftDecTool.ua(value, time);
        Object[] logArgs = {"predict probability ", SoftDecTool.acs};
    }

    // Each call with a callback registers a new listener object with the session; a null one
    // registers nothing.
    @Override
    public void registerCallback(BridgeApi.ResultCallback callback) {
        if (callback == null) {
            return;
        }
        UserSession.getInstance().addListener(new UserSession.Listener() {
            @Override
            public void onResult(JSONObject data) {
                callback.onResult(data);
            }
        });
    }

    @Override
    public boolean isReady() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * 加载广告
     */
    private void loadAd(BridgeApi.ProgressCallback callback) {
        Context ctx = AppContextHolder.getContext();
        // The request uses the app id from DeviceUtils and the fixed slot string "7714", with
        // caching on. The listener is set before build() so the request handed to SdkCore.loadAd
        // carries it.
        AdRequestBuilder builder = new AdRequestBuilder(ctx, DeviceUtils.getAppId(), "7714")
                .enableCache(true);
        builder.setListener(new AdListener() {
                    @Override
                    public void onProgress(long progress, boolean isSuccess) {
                        callback.onProgress(progress, isSuccess);
                    }

                    @Override
                    public void onEvent(String eventId, JSONObject params) {
                        callback.onEvent(eventId, params);
                    }

                    @Override
                    public long getTotal() {
                        return callback.getTotal();
                    }
                });
        SdkCore.loadAd(builder.build());
    }

    public void exit() {
        SdkCore.exit();
    }

    @Override
    public void logEvent(String eventName) {
        Analytics.getInstance().log(eventName);
    }

    @Override
    public void reportLevel(int level) {
        Analytics.getInstance().reportLevel(level);
    }

    @Override
    public void submitData(JSONObject data) {
        RemoteConfig.getInstance().update(data);
    }

    @Override
    public boolean shouldShowAd(int currentLevel) {
        // All four checks must hold: the remote switch is on, the level falls on the step, more
        // than the interval has passed since the last show (measured against
        // System.currentTimeMillis), and the user is not paying.
        long now = System.currentTimeMillis();
        boolean enable = RemoteConfig.getInstance().isSwitchOn();
        // With step 3, levels 1, 4 and 7 pass because (1-1)%3 and (4-1)%3 are 0, while level 2
        // gives 1 and fails. Level 0 gives -1 in Java and fails. A step of 0 throws
        // ArithmeticException.
        boolean levelOk = (currentLevel - 1) % RemoteConfig.getInstance().getStep() == 0;
        // For example, with an interval of 30000 and a last show 20000 before now, 20000 > 30000
        // is false and no ad is shown.
        boolean intervalOk = now - UserSession.getInstance().getLastShowTime() > RemoteConfig.getInstance().getInterval();
        boolean isPayer = UserSession.getInstance().isPaying();
        RemoteConfig.getInstance();
        RemoteConfig.getInstance();
        RemoteConfig.getInstance();
        RemoteConfig.getInstance();
        double trialProb = SoftDecTool.acs;
        long trialExpire = SoftDecTool.act;
        return levelOk && intervalOk && enable && !isPayer;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast is not checked at run time and the original throwable is
        // thrown as it is. The RuntimeException return type only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }
}
