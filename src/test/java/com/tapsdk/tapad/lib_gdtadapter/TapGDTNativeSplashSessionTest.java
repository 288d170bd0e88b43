/*
 * Runs one native splash ad through the adapter from load to destroy under Robolectric. A stocked
 * provider ad is loaded for placement "1001" and its session is read for content and media sizing.
 * The session is then bound into a host layout and driven through clicks, download status changes,
 * video visibility and expiry, bid notices and teardown. A dynamic-proxy sink records each host
 * event as a string, so the whole sequence is checked in one assertion. Work the adapter posts
 * runs only when the test advances the main looper with idle().
 */
package com.tapsdk.tapad.lib_gdtadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapGDTNativeSplashSessionTest {

    /** The host's event sink: records "event[args]", views by their tag (else their class). */
    static AdapterAdEventSink recordingSink(List<String> events) {
        // The proxy implements every sink method with one handler, so new sink methods are
        // recorded without changing the test. Each call becomes the method name followed by its
        // argument list, with views replaced by their tags so the expected strings stay readable.
        return (AdapterAdEventSink) Proxy.newProxyInstance(AdapterAdEventSink.class.getClassLoader(),
            new Class<?>[]{AdapterAdEventSink.class}, (proxy, method, args) -> {
                List<Object> shown = new ArrayList<>();
                // Reflection passes a null argument array for methods without parameters, so those
                // calls record as "name[]", for example "onVideoPrepared[]".
                for (Object arg : args == null ? new Object[0] : args) {
                    shown.add(!(arg instanceof View) ? arg
                        : ((View) arg).getTag() != null ? ((View) arg).getTag() : arg.getClass().getSimpleName());
                }
                events.add(method.getName() + shown);
                // Returning null fits only void or object-returning sink methods; a primitive
                // return type would fail when the proxy unboxes the null.
                return null;
            });
    }

    /**
     * Collects loaded sessions into the caller's list. Any error callback throws, so a failed load
     * fails the test at the point of the callback.
     */
    static <S> TapGDTNativeLoader.Callback<S> into(List<S> sessions) {
        return new TapGDTNativeLoader.Callback<S>() {
            @Override
            public void onLoaded(List<S> loaded) {
                sessions.addAll(loaded);
            }

            @Override
            public void onError(int code, String message) {
                // The AssertionError carries the provider's code and message into the test report.
                throw new AssertionError(code + " " + message);
            }
        };
    }

    static void idle(Duration duration) {
        // Advances the main looper's clock by the given time and runs every task that falls due.
        // Duration.ZERO runs only work that is already pending.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void splashSessionServesTheHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> extra = Collections.singletonMap("requestId", "r-7");
        NativeUnifiedADData ad = new NativeUnifiedADData("Soup Day", "Cook it all", "icon.png", 150)
            .setImages("main.png", 720, 1280, Arrays.asList("a.png", "", null, "a.png"))
            .setVideo(15_000)
            .setAppMiitInfo(new NativeUnifiedADAppMiitInfo("Tappy", "Dev", "1.2", 2_000_000L, "p", "m", "d"))
            .setExtraInfo(extra);
        // Registers the ad under placement "1001", the same id the loader is asked for below.
        NativeUnifiedAD.stock("1001", ad);
        List<AdapterNativeSplashSession> loaded = new ArrayList<>();
        // The image size is unset, so the common width is used and the height falls to the screen's
        // shorter side (orientation 1).
        AdapterSplashLoadRequest request = new AdapterSplashLoadRequest(new AdapterSplashLoadRequest.Common(640, 0),
            0, 0, 1, false);
        // The loaded callback is posted, so idle(Duration.ZERO) must run before loaded.get(0) or
        // the list is still empty.
        TapGDTNativeLoader.loadSplash(activity, "1001", 1, request, into(loaded));
        idle(Duration.ZERO);
        AdapterNativeSplashSession session = loaded.get(0);
        List<String> events = new ArrayList<>();
        session.setEventSink(recordingSink(events));

        assertEquals(extra, session.getMetadata());
        assertEquals("Soup Day", session.getTitle());
        assertEquals("Cook it all", session.getDescription());
        assertEquals("icon.png", session.getIconUrl());
        List<String> images = new ArrayList<>();
        for (AdapterNativeImage image : session.getImages()) {
            images.add(image.getUrl() + " " + image.getWidth() + "x" + image.getHeight());
        }
        // The main image keeps its 720x1280 size. From the extra list, the empty string and null
        // are dropped, while both "a.png" entries are kept as 0x0, so duplicates are not merged.
        assertEquals(Arrays.asList("main.png 720x1280", "a.png 0x0", "a.png 0x0"), images);
        assertEquals(2, session.getImageMode());
        assertEquals(1, session.getInteractionType());
        assertEquals("Tappy", session.getComplianceInfo().getAppName());
        assertEquals(2_000_000L, session.getApkSizeBytes());

        View media = session.getMediaView(activity);
        media.setTag("media");
        // A second call returns the same view even with a null context, so the media view is
        // created once and then cached.
        assertSame(media, session.getMediaView(null));
        int screenShort = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
            activity.getResources().getDisplayMetrics().heightPixels);
        // Width comes straight from the request's common width of 640, and height from the shorter
        // screen side, as the request above sets up.
        assertEquals(640, media.getLayoutParams().width);
        assertEquals(screenShort, media.getLayoutParams().height);

        FrameLayout host = new FrameLayout(activity);
        host.setTag("host");
        activity.setContentView(host);
        TextView button = new TextView(activity);
        button.setTag("button");
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(40, 20);
        List<Object> attributions = new ArrayList<>();
        // The host-side binding: the adapter hands it the provider container to place, and asks it
        // for the host container, click views, creative views and logo layout.
        AdapterNativeSplashBinding binding = new AdapterNativeSplashBinding() {
            @Override
            public void installProviderContainer(FrameLayout container) {
                host.addView(container);
                container.addView(media);
                container.addView(button);
            }

            @Override
            public FrameLayout getHostContainer() {
                return host;
            }

            @Override
            public List<View> getClickViews() {
                return Collections.singletonList(button);
            }

            @Override
            public List<View> getCreativeViews() {
                return Collections.emptyList();
            }

            @Override
            public FrameLayout.LayoutParams getAdLogoLayoutParams() {
                return logoParams;
            }

            @Override
            public void attachProviderAttributionView(FrameLayout.LayoutParams params) {
                attributions.add(params);
            }
        };
        // bind posts its setup. After idling, the first child of host is the provider's container,
        // which must now also be the parent of the media view added in installProviderContainer.
        session.bind(activity, binding);
        idle(Duration.ZERO);
        NativeAdContainer container = (NativeAdContainer) host.getChildAt(0);
        assertSame(container, media.getParent());
        // The adapter passes the host's logo params through unchanged, exactly once.
        assertEquals(Collections.singletonList(logoParams), attributions);

        button.performClick();          // the provider asks the confirm: no download runs, so it starts
        ad.updateAppStatus(4, 37);      // still the same download: no second start
        button.performClick();          // a download runs: the confirm cancels, progress stays
        // The second click cancelled at the confirm step, so progress stays at the 37 set before
        // it.
        assertEquals(37, ad.getProgress());
        // In the expected list, each of the following status updates lines up in order with one
        // download event. Byte counts are the progress percent of the 2,000,000-byte apk size: 50
        // gives 1,000,000 and 60 gives 1,200,000.
        ad.updateAppStatus(32, 50);
        ad.updateAppStatus(4, 50);
        ad.updateAppStatus(16, 60);
        ad.updateAppStatus(8, 100);
        ad.updateAppStatus(1, 100);
        container.removeView(media);    // the video pauses while off screen and resumes
        container.addView(media);
        // Twenty seconds passes the 15,000 ms video length set on the ad, which yields the
        // onVideoComplete event.
        idle(Duration.ofSeconds(20));
        // Past the provider's valid time a shown container is a render failure.
        idle(Duration.ofMinutes(31));
        host.removeView(container);
        host.addView(container);
        idle(Duration.ZERO);
        // The two "onClick[button]" entries show that the host hears both clicks, including the
        // one whose download the confirm cancelled.
        assertEquals(Arrays.asList(
            "onShow[host]", "onVideoPrepared[]", "onVideoStart[]",
            "onClick[button]", "onDownloadStart[2000000, Tappy, ]",
            "onClick[button]",
            "onDownloadPause[2000000, 2000000, 1000000, Tappy, ]",
            "onDownloadStart[2000000, Tappy, ]",
            "onDownloadFailure[2000000, 2000000, 1200000, Tappy, , -1, ]",
            "onDownloadComplete[2000000, 2000000, Tappy, ]",
            "onInstalled[2000000, Tappy, ]",
            "onVideoPause[]", "onVideoResume[]", "onVideoComplete[0]",
            "onRenderFailure[host, 5001, the ad has expired]"), events);

        // The first argument arrives as secondPrice and the second as winPrice; the bidder name is
        // not part of the win notice.
        session.sendWin(90, 150, "other");
        assertEquals(Map.of("winPrice", 150L, "secondPrice", 90L), ad.getWinNotice());
        // A loss carries the winning price, the reason code and the winning bidder name into the
        // notice.
        session.sendLoss(200, "1", "rival");
        assertEquals(Map.of("winPrice", 200L, "lossReason", "1", "winBidder", "rival"), ad.getLossNotice());

        // Events are cleared after destroy, so the checks below see only what reaches the sink
        // once the session is gone.
        session.destroy();
        events.clear();
        ad.updateAppStatus(32, 10);     // the download outlives the ad
        button.performClick();
        idle(Duration.ZERO);
        assertTrue(events.isEmpty());
        assertEquals("", session.getTitle());
        // A destroyed session refuses to bind again, and its title reads as empty.
        assertThrows(IllegalStateException.class, () -> session.bind(activity, binding));
    }
}
