/*
 * Tests BridgeHandler, whose apply takes a SparseArray of arguments with an int code at key 0 and
 * answers by code. The codes cover settings, app and device lookups, password and token checks
 * that open a session, request building, ad decisions, and a repeating ad load. The load reports
 * its steps and events to the InitConfig's callback. Each test starts from reset singletons and an
 * exited SdkCore. It also runs the main looper, so the load the constructor starts has finished
 * before the test body.
 */
package com.lorradex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.byakv.z.SoftDecTool;
import com.lorradex.api.BridgeApi;
import com.lorradex.config.InitConfig;
import com.lorradex.core.SdkCore;
import com.lorradex.state.Analytics;
import com.lorradex.state.RemoteConfig;
import com.lorradex.state.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class BridgeHandlerTest {

    /**
     * Records each progress step and event. Its total of 100 makes a load report quarters: 25, 50,
     * 75 and 100.
     */
    static class Progress implements BridgeApi.ProgressCallback {
        final List<Long> steps = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        final List<JSONObject> params = new ArrayList<>();

        @Override
        public void onProgress(long progress, boolean isSuccess) {
            // A progress step reported as failed fails the test at once.
            assertTrue(isSuccess);
            steps.add(progress);
        }

        @Override
        public void onEvent(String eventId, JSONObject p) {
            events.add(eventId);
            params.add(p);
        }

        @Override
        public long getTotal() {
            return 100;
        }
    }

    private Progress progress;
    private BridgeHandler handler;

    @Before
    public void setUp() throws Exception {
        // Clears each of the three singletons' static instance field by reflection, so no session,
        // analytics or config state carries over between tests.
        for (Class<?> c : new Class<?>[]{UserSession.class, Analytics.class, RemoteConfig.class}) {
            resetSingleton(c);
        }
        // Every handler starts against a freshly exited core, and tearDown exits it again after
        // the test.
        SdkCore.exit();
        progress = new Progress();
        handler = new BridgeHandler(new InitConfig(progress));
        idle();
    }

    @After
    public void tearDown() {
        SdkCore.exit();
    }

    private static void resetSingleton(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the arguments at keys 0, 1, 2 and so on. For example, call(3, "a", "b") puts 3 at key
     * 0, "a" at key 1 and "b" at key 2.
     */
    private Object call(Object... args) {
        SparseArray<Object> a = new SparseArray<>();
        for (int i = 0; i < args.length; i++) {
            a.put(i, args[i]);
        }
        return handler.apply(a);
    }

    /**
     * Builds a three-part dotted token: fixed first and last parts around the payload, encoded as
     * URL-safe Base64 without padding or line breaks.
     */
    private static String token(String payload) {
        int f = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(payload.getBytes(), f) + ".c2ln";
    }

    @Test
    public void constructorLoadsAndSecondLoadComesFromCache() throws Exception {
        // A total of 100 in quarters gives four steps. The second event's params show the ad came
        // from a load for placement 7714.
        assertEquals(List.of(25L, 50L, 75L, 100L), progress.steps);
        assertEquals(List.of("ad_load_start", "ad_loaded"), progress.events);
        JSONObject first = progress.params.get(1);
        assertEquals("load", first.getString("source"));
        assertEquals("7714", first.getJSONObject("ad").getString("placement_id"));

        // A second handler is served from cache: one step straight to 100, and the same ad id as
        // the first load.
        Progress again = new Progress();
        new BridgeHandler(new InitConfig(again));
        idle();
        assertEquals(List.of(100L), again.steps);
        assertEquals("cache", again.params.get(0).getString("source"));
        assertEquals(first.getJSONObject("ad").getString("id"),
                again.params.get(0).getJSONObject("ad").getString("id"));
    }

    @Test
    public void applyAnswersFromSettingsAndDevice() {
        assertEquals("taptap", call(1));
        // Code 8 reads a setting with a fallback: a known key gives its value, and a missing key
        // gives the third argument.
        assertEquals("taptap", call(8, "MAR_Channel", "none"));
        assertEquals("none", call(8, "MAR_Missing", "none"));
        // Code 9 returns the running application object itself.
        assertSame(RuntimeEnvironment.getApplication(), call(9));
        String id = (String) call(10);
        assertFalse(id.isEmpty());
        assertEquals(id, handler.getDeviceId());
        // Codes without an answer, such as 2 and the unknown 999, return null.
        assertNull(call(2));
        assertNull(call(999));
        // Code 11 stores its two values in SoftDecTool's static acs and act fields.
        call(11, 0.75, 1234L);
        assertEquals(0.75, SoftDecTool.acs, 0);
        assertEquals(1234L, SoftDecTool.act);
    }

    @Test
    public void applyFaults() {
        try {
            // Anything other than a SparseArray fails with ClassCastException.
            handler.apply("not an array");
            fail();
        } catch (ClassCastException expected) {
        }
        try {
            // A null code throws NullPointerException rather than returning null.
            call(null, "x");
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // Code 6 with a null timeout also throws NullPointerException.
            call(6, "p", null, 1, true);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void passingCheckEstablishesSessionAndCallbacksHearIt() throws Exception {
        List<JSONObject> heard = new ArrayList<>();
        // Code 12 without a function is accepted without throwing.
        call(12);
        call(12, (Function<Object, Object>) o -> heard.add((JSONObject) o));
        // Code 13 reports whether a session exists: false before the password check, true after
        // it.
        assertEquals(false, call(13));
        assertEquals(true, call(3, "chef_ann", "s3cret!"));
        assertEquals(true, call(13));
        assertEquals(1, heard.size());
        assertEquals("chef_ann", heard.get(0).getString("user"));
        assertEquals("password", heard.get(0).getString("method"));

        // A token whose payload has a sub and an exp one hour ahead passes, and the callback hears
        // user u42 with method token.
        assertEquals(true, call(4, token("{\"sub\":\"u42\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}")));
        assertEquals("u42", heard.get(1).getString("user"));
        assertEquals("token", heard.get(1).getString("method"));
    }

    @Test
    public void failingChecksLeaveNoSession() throws Exception {
        List<JSONObject> heard = new ArrayList<>();
        handler.registerCallback(heard::add);
        // Each pair breaks one rule: the user name is empty, null, two characters long or has a
        // space, or the password is empty, null, five characters long or has a space.
        for (String[] c : new String[][]{{"", "s3cret!"}, {"chef_ann", ""}, {"ab", "s3cret!"},
                {"chef ann", "s3cret!"}, {"chef_ann", "short"}, {"chef_ann", "has space"},
                {null, "s3cret!"}, {"chef_ann", null}}) {
            assertEquals(false, call(3, c[0], c[1]));
        }
        long past = System.currentTimeMillis() / 1000 - 10;
        // Each token fails: it is empty, has too few parts, has an empty or unreadable middle
        // part, carries a payload that is not an object, lacks a sub, or has an exp ten seconds
        // past.
        for (String t : new String[]{"", "abc", "a.b", "a..c", "a.!!!.c", token("[1]"),
                token("{\"exp\":9999999999}"), token("{\"sub\":\"u\",\"exp\":" + past + "}")}) {
            assertEquals(t, false, call(4, t));
        }
        // None of the failures opened a session or reached the callback.
        assertEquals(false, call(13));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void buildRequestCarriesTouchLevelAndEvents() throws Exception {
        // Code 5 takes the touch, and its 12, 34 position reappears as the request's touch x and
        // y.
        call(5, MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        call(14, "open_menu");
        call(15, 7);
        call(3, "chef_ann", "s3cret!");
        JSONObject req = new JSONObject((String) call(6, "feed_1", 3000L, 2, true));
        assertEquals("feed_1", req.getString("placement_id"));
        assertEquals(3000L, req.getLong("timeout"));
        assertEquals(2, req.getInt("retry"));
        assertTrue(req.getBoolean("cache"));
        assertEquals(12.0, req.getJSONObject("touch").getDouble("x"), 0);
        assertEquals(34.0, req.getJSONObject("touch").getDouble("y"), 0);
        assertEquals(7, req.getInt("level"));
        // One code-14 event was logged before the build, and the request counts 1.
        assertEquals(1, req.getInt("events"));
        assertEquals("chef_ann", req.getString("user"));
        assertEquals(handler.getDeviceId(), req.getString("device_id"));
    }

    @Test
    public void scheduleRepeatsLoadUntilExit() {
        progress.steps.clear();
        // The first run comes at exactly 1000 ms: nothing after 999 ms, then one step after the
        // next millisecond.
        call(7, 1000L, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(progress.steps.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The step is a single 100 because the constructor's load had already filled the cache.
        assertEquals(List.of(100L), progress.steps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, progress.steps.size());
        // Code -1 exits and returns null, and five more seconds bring no further load.
        assertNull(call(-1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, progress.steps.size());
    }

    @Test
    public void exitFromProgressCallbackStopsLoadAndCachesNothing() throws Exception {
        SdkCore.exit();
        BridgeHandler[] bridge = new BridgeHandler[1];
        // Exits from inside the first progress callback. With a total of 40, that first step is
        // 10.
        Progress stopping = new Progress() {
            @Override
            public void onProgress(long p, boolean isSuccess) {
                super.onProgress(p, isSuccess);
                bridge[0].exit();
            }

            @Override
            public long getTotal() {
                return 40;
            }
        };
        bridge[0] = new BridgeHandler(new InitConfig(stopping));
        idle();
        // The load stopped after that step, with no later steps and no ad_loaded event.
        assertEquals(List.of(10L), stopping.steps);
        assertEquals(List.of("ad_load_start"), stopping.events);

        Progress again = new Progress();
        new BridgeHandler(new InitConfig(again));
        idle();
        // The next handler loads afresh, so the stopped load left nothing in the cache.
        assertEquals("load", again.params.get(1).getString("source"));
    }

    @Test
    public void shouldShowAdFollowsSwitchStepIntervalAndPaying() throws Exception {
        // With switch 1, step 3 and a 60000 interval, value 4 gets an ad and value 5 does not.
        call(16, new JSONObject("{\"switch\":1,\"step\":3,\"interval\":60000}"));
        assertEquals(true, call(17, 4));
        assertEquals(false, call(17, 5));
        // A false switch gives false for 4 as well.
        call(16, new JSONObject("{\"switch\":false,\"step\":0}"));
        assertEquals(false, call(17, 4));
        call(16, new JSONObject("{\"switch\":true}"));
        assertEquals(true, call(17, 7));
        // After an ad_show event the answer turns false. Resetting UserSession brings back true,
        // so that event is kept in the session.
        call(14, "ad_show");
        assertEquals(false, call(17, 7));
        resetSingleton(UserSession.class);
        assertEquals(true, call(17, 7));
        // A pay event also turns the answer false.
        call(14, "pay");
        assertEquals(false, call(17, 7));
    }
}
