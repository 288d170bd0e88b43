/*
 * Drives the whole program on Robolectric's main looper, and each step that posts work is followed
 * by idle() so that work runs before the next step. The link server is started first on port 18080
 * and stopped in finally, so a failed step still frees the port. A listener records every code
 * MARSDK reports to the game. The wait for CODE_REP polls up to 100 rounds of 50 ms, about five
 * seconds, and then goes on either way.
 */
package com.alrinix.cozykitchen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.group.StandInAdView;
import com.taptap.sdk.rep.server.RepLinkServer;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.MARUserAdapter;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.IMgg;
import com.torlavio.sdk.plugin.MARSpecialInterface;
import com.torlavio.sdk.taptap.DirichletSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start command, not a test (README): runs the program under Robolectric with the link
 * service's replacement on the settings' address, and prints the log. The launcher's splash ad
 * shows and is closed, the game activity comes up, then the game's part is played: it signs in and
 * makes the channel's calls, and shows each kind of ad, clicking or closing it as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /**
     * Runs the main looper's pending messages, so posted callbacks happen before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the whole window for the tag StandInAdView puts on a shown ad. findViewWithTag
     * gives null when no ad is shown, and then close or a banner click throws.
     */
    private static View ad(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(StandInAdView.TAG_AD);
    }

    /**
     * Clicks the close view inside the shown ad, then lets the looper handle the close.
     */
    private static void close(Activity activity) {
        ad(activity).findViewWithTag(StandInAdView.TAG_CLOSE).performClick();
        idle();
    }

    @Test
    public void run() throws Exception {
        // The link server is keyed by the TapTap_Client_Id read from MARSDK's settings.
        RepLinkServer linkServer = new RepLinkServer(MARSDK.getInstance().getSDKParams().getString("TapTap_Client_Id"));
        linkServer.start(18080);
        try {
            // setup() takes the splash through create, start and resume. Closing its ad is
            // followed by reading the activity it started.
            DirichletSplashActivity splash = Robolectric.buildActivity(DirichletSplashActivity.class).setup().get();
            idle();
            close(splash);
            // Builds the game activity from the intent the splash started, as the launcher flow
            // would.
            Activity game = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            idle();
            // A copy-on-write list lets the listener add codes while the poll below reads them,
            // even from another thread.
            List<Integer> heard = new CopyOnWriteArrayList<>();
            MARSDK.getInstance().setListener((code, msg) -> {
                heard.add(code);
                System.out.println("game heard: " + code + " " + msg);
            });

            MARUserAdapter user = MARSDK.getInstance().getUser();
            // Login leaves a dialog, and its positive button is pressed as a player would before
            // the looper runs again.
            user.login();
            idle();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            user.realNameRegister();
            user.queryAntiAddiction();
            user.updateApk();
            // A null params object is passed straight through to the channel handler.
            MARSpecialInterface.getInstance().callSpecailFunc(game, "openReview", null);
            MARSpecialInterface.getInstance().callSpecailFunc(game, "opneRep",
                    new SDKParams(Collections.singletonMap("openUrl", "https://example.com/cozykitchen/news")));
            // Stops polling as soon as CODE_REP is heard; otherwise it gives up after 100 rounds.
            for (int i = 0; i < 100 && !heard.contains(MARSDK.CODE_REP); i++) {
                Thread.sleep(50);
                idle();
            }
            // getNextStartedActivity removes what it returns, so the loop prints each started
            // intent's URL once and ends at null.
            for (Intent opened; (opened = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("opened: " + opened.getDataString());
            }
            user.logout();

            IMgg ad = MARSDK.getInstance().getAd();
            // The banner is shown with mode 0, clicked through its tagged view and then hidden.
            ad.showBanner(0);
            idle();
            ad(game).performClick();
            idle();
            ad.hideBanner();
            idle();
            // The interstitial and the video are each dismissed through their close view before
            // the next ad is shown.
            ad.showInters();
            idle();
            close(game);
            ad.showVideo();
            idle();
            close(game);
            ad.showNativeInters();
            idle();
            // The native interstitial is dismissed by clicking its background view rather than a
            // close view.
            game.findViewById(R.id.mar_inters_laybrg).performClick();
            idle();
        } finally {
            // Runs on success or failure, so the port is released.
            linkServer.stop();
        }
    }
}
