/*
 * Drives the game's sign-in calls through MARUserAdapter with a MainActivity built under
 * Robolectric. The SDK listener records each message as "code:msg" in heard, which the tests read
 * and pop. Sign-in shows an alert dialog posted to the main thread, so answerDialog idles and then
 * clicks a button. Other tests cover real-name and anti-addiction state, which methods the adapter
 * reports as supported, the special-function calls openReview and opneRep, and update checks
 * against a stub UpdateService.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alrinix.cozykitchen.BuildConfig;
import com.alrinix.cozykitchen.MainActivity;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.server.RepLinkServer;
import com.taptap.stub.update.UpdateService;
import com.torlavio.sdk.plugin.MARSpecialInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's sign-in calls from the start, through TapTapUser and TapTapSDK. */
@RunWith(RobolectricTestRunner.class)
public class TapTapSignInTest {

    /**
     * A synchronized list, because the opneRep test polls it while its answer arrives
     * asynchronously.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private MainActivity activity;
    private MARUserAdapter user;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        user = MARSDK.getInstance().getUser();
        // Each test starts signed out.
        user.logout();
        // Later tests rely on this listener's "code:msg" format when they split and compare
        // messages.
        MARSDK.getInstance().setListener((code, msg) -> heard.add(code + ":" + msg));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the sign-in dialog now showing; returns what the game heard. */
    private String answerDialog(int button) {
        // Uses the most recent dialog Robolectric has recorded, and first checks that it is still
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
        // The dialog's answer is the last message heard, and it is removed so later reads start
        // clean.
        return heard.remove(heard.size() - 1);
    }

    private String signIn() {
        user.login();
        idle();
        String result = answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(result, result.startsWith(MARSDK.CODE_LOGIN_SUCCESS + ":"));
        // substring(2) drops a one-character code and its colon, so this relies on
        // CODE_LOGIN_SUCCESS being a single digit.
        return result.substring(2);
    }

    @Test
    public void loginGivesUserIdOrReportsCancel() {
        user.login();
        // login only posts the dialog, so none exists until the main looper runs.
        assertNull("posted to the main thread", ShadowAlertDialog.getLatestDialog());
        idle();
        String id = answerDialog(AlertDialog.BUTTON_POSITIVE).substring(2);
        assertFalse(id.isEmpty());
        assertEquals(id, MARSDK.getInstance().getSDKUserID());

        user.logout();
        heard.clear();
        user.login();
        idle();
        // The negative button reports the failure code with message "cancel" and leaves no user
        // id.
        assertEquals(MARSDK.CODE_LOGIN_FAIL + ":cancel", answerDialog(AlertDialog.BUTTON_NEGATIVE));
        assertNull(MARSDK.getInstance().getSDKUserID());
    }

    @Test
    public void switchLoginLogsOutThenIn() {
        String id = signIn();
        user.switchLogin();
        // switchLogin first reports the logout, then shows the sign-in dialog again. Answering it
        // yields the same id as before.
        assertEquals(MARSDK.CODE_LOGOUT + ":", heard.remove(0));
        assertNull(MARSDK.getInstance().getSDKUserID());
        assertEquals(MARSDK.CODE_LOGIN_SUCCESS + ":" + id, answerDialog(AlertDialog.BUTTON_POSITIVE));
        assertEquals(id, MARSDK.getInstance().getSDKUserID());
    }

    @Test
    public void logoutIsHeardAndUserIdGone() {
        signIn();
        user.logout();
        assertEquals(MARSDK.CODE_LOGOUT + ":", heard.remove(0));
        assertNull(MARSDK.getInstance().getSDKUserID());
    }

    @Test
    public void realNameAndAntiAddictionNeedSignedInUser() {
        user.queryAntiAddiction();
        user.realNameRegister();
        // Signed out, anti-addiction answers "refused" and real-name registration answers "0".
        assertEquals(List.of(MARSDK.CODE_ANTI_ADDICTION + ":refused", MARSDK.CODE_REAL_NAME + ":0"), heard);
        heard.clear();
        signIn();
        user.queryAntiAddiction();
        user.realNameRegister();
        user.queryAntiAddiction();
        // Signed in, the first anti-addiction query answers "unverified"; after registration,
        // which answers "1", it answers "verified".
        assertEquals(List.of(MARSDK.CODE_ANTI_ADDICTION + ":unverified", MARSDK.CODE_REAL_NAME + ":1",
                MARSDK.CODE_ANTI_ADDICTION + ":verified"), heard);
    }

    @Test
    public void supportsOnlyLoginSwitchLoginAndUpdate() {
        assertTrue(user.isSupportMethod("login"));
        assertTrue(user.isSupportMethod("switchLogin"));
        assertTrue(user.isSupportMethod("updateApk"));
        // logout works but is not reported as supported, and a null name returns false.
        assertFalse(user.isSupportMethod("logout"));
        assertFalse(user.isSupportMethod("queryAntiAddiction"));
        assertFalse(user.isSupportMethod(null));
    }

    @Test
    public void openReviewStartsReviewPageAndEmptyOrUnknownNamesAreIgnored() {
        MARSpecialInterface special = MARSpecialInterface.getInstance();
        // Empty, null and unknown names start nothing and send nothing to the listener.
        special.callSpecailFunc(activity, "", null);
        special.callSpecailFunc(activity, null, null);
        special.callSpecailFunc(activity, "openMoment", null);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(heard.isEmpty());

        // openReview starts a VIEW intent that carries the client id as a query parameter.
        special.callSpecailFunc(activity, "openReview", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("cozykitchen", intent.getData().getQueryParameter("client_id"));
    }

    @Test
    public void opneRepOpensLinkThroughLinkService() throws Exception {
        RepLinkServer server = new RepLinkServer("cozykitchen");
        server.start(0);
        try {
            TapTapRep.init(activity.getApplication(), "cozykitchen", server.getBaseUrl());
            Map<String, String> values = new HashMap<>();
            values.put("openUrl", "https://example.com/cozykitchen/event");
            MARSpecialInterface.getInstance().callSpecailFunc(activity, "opneRep", new SDKParams(values));
            // The result arrives asynchronously; the loop waits up to about 10 seconds, 1000 steps
            // of 10 ms, for it.
            for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
                idle();
                Thread.sleep(10);
            }
        } finally {
            server.stop();
        }
        assertEquals(List.of(MARSDK.CODE_REP + ":1"), heard);
        // The intent is started on the application, not on the activity, and its data is the
        // openUrl value itself.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/cozykitchen/event", intent.getData().toString());
    }

    @Test
    public void updateApkAnswersWhetherNewerVersionIsKnown() {
        String pkg = activity.getPackageName();
        // Withdrawing before and after keeps the published version from leaking into other tests.
        UpdateService.withdraw(pkg);
        try {
            UpdateService.publish(pkg, BuildConfig.VERSION_CODE);
            user.updateApk();
            UpdateService.publish(pkg, BuildConfig.VERSION_CODE + 1);
            user.updateApk();
        } finally {
            UpdateService.withdraw(pkg);
        }
        // The same version answers "0"; a version one higher answers "1".
        assertEquals(List.of(MARSDK.CODE_UPDATE + ":0", MARSDK.CODE_UPDATE + ":1"), heard);
    }
}
