/*
 * Checks the ad integration from a fresh start: settings parsing, the launcher splash, the game
 * activity, and the game's banner, interstitial, reward and native interstitial calls. Before each
 * test, freshProcess resets the SDK singletons and installs a listener that collects reward
 * messages. settings reparses the shipped config with chosen values replaced. start runs the
 * splash into MainActivity. Ads appear as tagged views whose content description names the space
 * id that served them, and tests close them by clicking their close tag.
 */
package com.torlavio.sdk.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrinix.cozykitchen.MainActivity;
import com.alrinix.cozykitchen.R;
import com.tapsdk.tapad.group.StandInAdView;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.TapTapUser;
import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.IMgg;
import com.torlavio.sdk.taptap.ad.AutoBannerAd;
import com.torlavio.sdk.taptap.ad.AutoInterstitalAd;
import com.torlavio.sdk.taptap.ad.AutoRewardAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The ad calls, each from the start: settings, launcher splash, game activity, the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class DirichletAdTest {

    /**
     * Reward messages from the listener, in arrival order.
     */
    private final List<String> rewards = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // The singletons outlive a test: no SDK init and no game activity yet, as in a new process.
        DirichletAdCtrl.Inst().isinit = false;
        // Clears the SDK's stored context by reflection so that start sees no game activity, as in
        // a new process.
        Field context = MARSDK.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(MARSDK.getInstance(), null);
        // Only messages with code 100 are kept, in the list the reward tests read.
        MARSDK.getInstance().setListener((code, msg) -> {
            if (code == 100) {
                rewards.add(msg);
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Parses the shipped settings again, with some values replaced. */
    private static void settings(String... replaced) throws Exception {
        // Loads the config shipped in the app's assets, then replaces values from key/value pairs
        // and hands the result to parseParams.
        Properties file = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(MARSDK.CONFIG_FILE)) {
            file.load(in);
        }
        Map<String, String> values = new HashMap<>();
        for (String key : file.stringPropertyNames()) {
            values.put(key, file.getProperty(key));
        }
        // Arguments are read as pairs, key then value, so an odd count would index past the array.
        for (int i = 0; i < replaced.length; i += 2) {
            values.put(replaced[i], replaced[i + 1]);
        }
        DirichletAdCtrl.Inst().parseParams(new SDKParams(values));
    }

    private static View ad(Activity activity) {
        // Searches the whole window for the ad tag, so it finds ads added anywhere in the decor
        // view.
        return activity.getWindow().getDecorView().findViewWithTag(StandInAdView.TAG_AD);
    }

    private static void close(View ad) {
        ad.findViewWithTag(StandInAdView.TAG_CLOSE).performClick();
        idle();
    }

    private static int dock(View banner) {
        // Reads the gravity of the banner's container, which must use FrameLayout layout params.
        return ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity;
    }

    /** Launches the splash, closes its ad and starts the game activity it opens. */
    private static Activity start() {
        // The splash shows space 2001 from the shipped settings. Closing it finishes the splash
        // and starts the game activity from the intent it fired.
        DirichletSplashActivity splash = Robolectric.buildActivity(DirichletSplashActivity.class).setup().get();
        idle();
        View ad = ad(splash);
        assertEquals("AD 2001", ad.getContentDescription());
        close(ad);
        assertTrue(splash.isFinishing());
        Intent game = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
        idle();
        // Creating MainActivity is what sets the SDK context and the user and ad implementations.
        assertEquals(main, MARSDK.getInstance().getContext());
        assertTrue(MARSDK.getInstance().getUser() instanceof TapTapUser);
        assertTrue(MARSDK.getInstance().getAd() instanceof DirichletAd);
        return main;
    }

    @Test
    public void startLoadsEveryTypeOnceTheGameActivityExists() {
        start();
        IMgg ad = MARSDK.getInstance().getAd();
        // With the shipped settings, auto ads are off, and every ad type has loaded by the time
        // start returns.
        assertFalse(DirichletAdCtrl.Inst().isAuto);
        assertTrue(ad.getIntersFlag());
        assertTrue(ad.getVideoFlag());
        assertTrue(ad.getNativeIntersFlag());
    }

    @Test
    public void bannerDocksByModeHidesAndIsLoadedAgain() {
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        ad.showBanner(0);
        idle();
        View bottom = ad(main);
        assertEquals("AD 2002", bottom.getContentDescription());
        assertEquals(Gravity.BOTTOM, dock(bottom));
        ad.showBanner(0);
        idle();
        // A second showBanner with the same mode keeps one banner in the container instead of
        // adding another.
        assertEquals(1, ((FrameLayout) bottom.getParent()).getChildCount());
        ad.hideBanner();
        // hideBanner detaches the banner view from its container.
        assertNull(bottom.getParent());
        // Shown while it loads again, then hidden: it must not appear once loaded.
        ad.showBanner(0);
        ad.hideBanner();
        idle();
        assertNull(ad(main));
        // Mode 1 docks the banner at the top, where mode 0 docked it at the bottom.
        ad.showBanner(1);
        idle();
        View top = ad(main);
        assertEquals(Gravity.TOP, dock(top));
        close(top);
        assertNull(ad(main));
        // After a close, the banner loads again and can be shown.
        ad.showBanner(1);
        idle();
        assertNotNull(ad(main));
    }

    @Test
    public void bannerServesFirstLoadedIdInEitherDock() throws Exception {
        // Space id 0 does not load, so 3102 serves in both docks; mode 1 still moves it to the
        // top.
        settings("Dirichlet_Banner_Id", "0;3102");
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        ad.showBanner(0);
        idle();
        assertEquals("AD 3102", ad(main).getContentDescription());
        ad.showBanner(1);
        idle();
        assertEquals("AD 3102", ad(main).getContentDescription());
        assertEquals(Gravity.TOP, dock(ad(main)));
    }

    @Test
    public void interstitialFromSecondIdShowsOnceAndReloadsOnClose() throws Exception {
        // "0;2013;" is two ids; the SDK refuses space id 0, so the second one serves.
        settings("Dirichlet_Inters_Id", "0;2013;");
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        assertTrue(ad.getIntersFlag());
        ad.showInters();
        idle();
        View inters = ad(main);
        assertEquals("AD 2013", inters.getContentDescription());
        // The flag drops while the ad is shown and returns after close, because closing loads the
        // next one.
        assertFalse(ad.getIntersFlag());
        close(inters);
        assertNull(inters.getParent());
        assertTrue(ad.getIntersFlag());
    }

    @Test
    public void rewardReachesGameOnCloseAndNoRewardWhenShowFails() {
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        assertTrue(ad.getVideoFlag());
        ad.showVideo();
        idle();
        View video = ad(main);
        assertEquals("AD 2004", video.getContentDescription());
        // No reward is given while the video is showing; the "1" comes only on close.
        assertTrue(rewards.isEmpty());
        close(video);
        assertEquals(Arrays.asList("1"), rewards);
        assertTrue(ad.getVideoFlag());
        // The game activity is going away: the video cannot show, the game hears "0".
        main.finish();
        // Once the activity is finishing, the video cannot show and the game receives "0" instead.
        ad.showVideo();
        idle();
        assertEquals(Arrays.asList("1", "0"), rewards);
    }

    @Test
    public void sharedVideoKeepsFirstIdAndNothingLoadedAnswersNoReward() throws Exception {
        // With two ids, the first one, 3304, serves the video.
        settings("Dirichlet_Reward_Id", "3304;0");
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        assertTrue(ad.getVideoFlag());
        ad.showVideo();
        idle();
        assertEquals("AD 3304", ad(main).getContentDescription());
        close(ad(main));
        assertEquals(Arrays.asList("1"), rewards);

        settings("Dirichlet_Reward_Id", "0");
        start();
        // With only id 0, nothing loads, so the flag stays false and showing answers "0".
        assertFalse(ad.getVideoFlag());
        MARSDK.getInstance().getAd().showVideo();
        idle();
        assertEquals(Arrays.asList("1", "0"), rewards);
    }

    @Test
    public void nativeInterstitialFillsLayoutClosesAndReportsClick() {
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        assertTrue(ad.getNativeIntersFlag());
        // The load is logged exactly once, so the native interstitial is not loaded twice during
        // start.
        assertEquals(1, ShadowLog.getLogsForTag("MARSDK-AD").stream().filter(l -> l.msg.equals("nativeInters 2005 onLoad true")).count());
        ad.showNativeInters();
        idle();
        assertEquals("AD 2005", ((TextView) main.findViewById(R.id.mar_inters_title)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.mar_inters_desc)).getText().toString().contains("CozyKitchen"));
        // The close button removes the layout at once, before the looper runs.
        main.findViewById(R.id.mar_inters_close).performClick();
        assertNull(main.findViewById(R.id.mar_inters_title));
        idle();
        ad.showNativeInters();
        idle();
        // A click on the layout background also closes it, and the click is logged.
        main.findViewById(R.id.mar_inters_laybrg).performClick();
        idle();
        assertNull(main.findViewById(R.id.mar_inters_title));
        assertTrue(ShadowLog.getLogsForTag("MARSDK-AD").stream().anyMatch(l -> l.msg.equals("nativeInters 2005 onClick")));
    }

    @Test
    public void splashSkipsAdOnInitFailureAndFromGameReturnsToIt() throws Exception {
        // Media id 0 fails SDK init: the splash shows no ad and goes straight to MainActivity.
        settings("Dirichlet_Media_Id", "0");
        DirichletSplashActivity failed = Robolectric.buildActivity(DirichletSplashActivity.class).setup().get();
        idle();
        assertNull(ad(failed));
        assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        // With no arguments, settings restores the shipped values.
        settings();
        Activity main = start();
        MARSDK.getInstance().getAd().showSplash();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DirichletSplashActivity splash = Robolectric.buildActivity(DirichletSplashActivity.class, intent).setup().get();
        idle();
        close(ad(splash));
        assertTrue(splash.isFinishing());
        // A splash opened from the game only finishes on close; it starts no new activity and
        // returns to the game.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void autoAdsServeBannerIntersAndReward() throws Exception {
        settings("Dirichlet_Auto_Ad", "true", "Dirichlet_Reward_Id", "3304;0");
        // With auto ads on, genAd returns the Auto ad classes for banner, inters and video.
        assertTrue(DirichletAdCtrl.Inst().genAd(AdEvent.InstType.banner) instanceof AutoBannerAd);
        assertTrue(DirichletAdCtrl.Inst().genAd(AdEvent.InstType.inters) instanceof AutoInterstitalAd);
        assertTrue(DirichletAdCtrl.Inst().genAd(AdEvent.InstType.video) instanceof AutoRewardAd);
        Activity main = start();
        IMgg ad = MARSDK.getInstance().getAd();
        ad.showBanner(0);
        idle();
        assertEquals("AD 2002", ad(main).getContentDescription());
        close(ad(main));
        ad.showInters();
        idle();
        assertEquals("AD 2003", ad(main).getContentDescription());
        close(ad(main));
        ad.showVideo();
        idle();
        assertEquals("AD 3304", ad(main).getContentDescription());
        close(ad(main));
        // Only the rewarded video reports a reward, once, on close.
        assertEquals(Arrays.asList("1"), rewards);
    }
}
