/*
 * Tests a reward session loaded through TapGDTNativeLoader from start to finish. The session is
 * bound into a host layout, clicked, driven through an app download by status updates, muted,
 * played to the end and destroyed. A recording sink collects every event for one ordered check at
 * the end. An interstitial session from the same stock checks the binding rules on a second
 * session. The looper and sink helpers come from TapGDTNativeSplashSessionTest.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import static com.tapsdk.tapad.lib_gdtadapter.TapGDTNativeSplashSessionTest.idle;
import static com.tapsdk.tapad.lib_gdtadapter.TapGDTNativeSplashSessionTest.into;
import static com.tapsdk.tapad.lib_gdtadapter.TapGDTNativeSplashSessionTest.recordingSink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapGDTNativeFullscreenSessionTest {

    /** The host's layout of the ad activity: root, media slot (with a placeholder) and a button. */
    private static AdapterNativeFullscreenBinding hostLayout(FrameLayout root, View button) {
        // The slot starts with a placeholder child, so the test can see bind replace it:
        // afterwards the slot holds only the MediaView.
        FrameLayout slot = new FrameLayout(root.getContext());
        slot.addView(new View(root.getContext()));
        root.addView(slot);
        root.addView(button);
        return new AdapterNativeFullscreenBinding() {
            @Override
            public FrameLayout getHostRoot() {
                return root;
            }

            @Override
            public ViewGroup getMediaSlot() {
                return slot;
            }

            @Override
            public FrameLayout.LayoutParams createProviderAttributionLayoutParams(int widthDp, int heightDp) {
                // This fake host takes the dp sizes as pixels, with no conversion.
                return new FrameLayout.LayoutParams(widthDp, heightDp);
            }

            @Override
            public List<View> getClickViews() {
                return Collections.singletonList(button);
            }

            @Override
            public List<View> getCreativeViews() {
                return Collections.emptyList();
            }

            // The attribution view is accepted and not placed anywhere.
            @Override
            public void attachProviderAttributionView(FrameLayout.LayoutParams params) {
            }
        };
    }

    /**
     * Builds an app ad with a 30-second video and a 2,000,000-byte app. Its -1 width reads back as
     * 0 below.
     */
    private static NativeUnifiedADData videoAppAd(String title) {
        return new NativeUnifiedADData(title, "desc", "icon.png", 80)
            .setImages("main.png", -1, 1920, Collections.singletonList("more.png"))
            .setVideo(30_000)
            .setAppMiitInfo(new NativeUnifiedADAppMiitInfo("Tappy", "Dev", "1.2", 2_000_000L, "p", "m", "d"));
    }

    @Test
    public void fullscreenSessionServesTheHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeUnifiedADData ad = videoAppAd("Reward");
        NativeUnifiedADData other = videoAppAd("Inters");
        // Two ads are stocked under placement 2002, and the reward load, made first, gets the one
        // titled Reward.
        NativeUnifiedAD.stock("2002", ad, other);
        List<AdapterNativeRewardSession> rewards = new ArrayList<>();
        List<AdapterNativeInterstitialSession> inters = new ArrayList<>();
        TapGDTNativeLoader.loadReward(activity, "2002", 1, into(rewards));
        TapGDTNativeLoader.loadInterstitial(activity, "2002", 1, into(inters));
        // Runs the looper with no time advance, so both loads deliver their sessions.
        idle(Duration.ZERO);
        AdapterNativeFullscreenSession session = rewards.get(0);
        assertEquals("Reward", session.getTitle());
        // The -1 width reads back as 0. more.png adds no separate image, so only one image comes
        // back.
        assertEquals("main.png 0x1920", session.getImages().get(0).getUrl() + " "
            + session.getImages().get(0).getWidth() + "x" + session.getImages().get(0).getHeight());
        assertEquals(1, session.getImages().size());
        List<String> events = new ArrayList<>();
        session.setEventSink(recordingSink(events));

        // The root must come from createActivityRoot; the second session below shows that a
        // foreign root is refused.
        FrameLayout root = session.createActivityRoot(activity);
        root.setTag("root");
        activity.setContentView(root);
        TextView button = new TextView(activity);
        button.setTag("button");
        AdapterNativeFullscreenBinding binding = hostLayout(root, button);
        session.bind(activity, binding);
        ViewGroup slot = binding.getMediaSlot();
        assertEquals(1, slot.getChildCount());
        MediaView media = (MediaView) slot.getChildAt(0);
        // Binding the same session again throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> session.bind(activity, binding));
        idle(Duration.ZERO);

        button.performClick();          // no confirm listener: the provider starts the download
        // 37 percent of 2,000,000 bytes gives the 740000 in the progress and pause events, and 40
        // percent gives 800000.
        ad.updateAppStatus(4, 37);
        ad.updateAppStatus(32, 37);
        ad.updateAppStatus(4, 40);
        ad.updateAppStatus(8, 100);
        ad.updateAppStatus(1, 100);
        TextView card = new TextView(activity);
        card.setTag("card");
        // Creative views can be replaced after bind, and true means they were taken; the card's
        // click then appears as onClick[card].
        assertTrue(session.updateFullscreenCreativeViews(Collections.singletonList(card)));
        card.performClick();
        // Sound is on until setVideoMuted(true), and isVideoMutedByDefault answers true.
        assertFalse(media.isMuted());
        session.setVideoMuted(true);
        assertTrue(media.isMuted());
        assertTrue(session.isVideoMutedByDefault());
        // 31 seconds of looper time pass the 30-second video, so onVideoComplete reports 30000.
        idle(Duration.ofSeconds(31));
        // The expected order is: acquire and show on bind, video prepare and start, the button
        // click and download run, then the card click and video end.
        assertEquals(Arrays.asList(
            "onViewAcquired[MediaView]", "onShow[root]", "onVideoPrepared[]", "onVideoStart[]",
            "onClick[button]", "onDownloadStart[2000000, Tappy, ]",
            "onDownloadProgress[2000000, 2000000, 0, Tappy, ]",
            "onDownloadProgress[2000000, 2000000, 740000, Tappy, ]",
            "onDownloadPause[2000000, 2000000, 740000, Tappy, ]",
            "onDownloadStart[2000000, Tappy, ]",
            "onDownloadProgress[2000000, 2000000, 800000, Tappy, ]",
            "onDownloadComplete[2000000, 2000000, Tappy, ]",
            "onInstalled[2000000, Tappy, ]",
            "onClick[card]", "onVideoComplete[30000]"), events);

        // Another root than createActivityRoot's is refused, and the session stays bindable.
        AdapterNativeFullscreenSession second = inters.get(0);
        // Before it is bound, the second session refuses creative views.
        assertFalse(second.updateFullscreenCreativeViews(Collections.singletonList(card)));
        assertThrows(IllegalStateException.class,
            () -> second.bind(activity, hostLayout(new FrameLayout(activity), new View(activity))));
        second.bind(activity, hostLayout(second.createActivityRoot(activity), new View(activity)));

        session.destroy();
        // destroy empties the slot and leaves the session invalid, with an empty title and
        // creative-view updates refused.
        assertEquals(0, slot.getChildCount());
        assertFalse(session.isValid());
        assertEquals("", session.getTitle());
        assertFalse(session.updateFullscreenCreativeViews(Collections.singletonList(card)));
        session.sendWin(1, 2, "x");
        // sendWin after destroy leaves the ad without a win notice.
        assertEquals(null, ad.getWinNotice());
    }
}
