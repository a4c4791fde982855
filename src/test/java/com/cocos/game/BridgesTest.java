/*
 * Ads, analytics, event logs, crash reports and device reads, as the game script calls them.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.sdkglobal.AppAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * Each test calls AppActivity's static bridge methods as the game script would, then checks the
 * JSON replies that ShadowAppActivity keeps by callback name, or what the test server recorded.
 */
public class BridgesTest extends AppTestBase {
    @Test
    public void loadedAdShowsOnceWithReward() {
        // Nothing has been loaded yet, so AdManager's ready set has no "reward" entry and the show
        // below must reply "fail".
        assertFalse(AppActivity.isAdUnitReady("reward"));
        AppActivity.showAdUnit("reward");
        assertEquals("fail", next("onShowAdCallback").getString("result"));

        // One load adds the type to AdManager's ready set, which makes exactly one show possible,
        // because the entry is a set member and not a count.
        AppActivity.loadAdUnit("reward");
        assertEquals("success", next("onLoadAdCallback").getString("result"));
        assertTrue(AppActivity.isAdUnitReady("reward"));
        AppActivity.showAdUnit("reward");
        JSONObject shown = next("onShowAdCallback");
        assertEquals("success", shown.getString("result"));
        assertTrue(shown.getBooleanValue("canReward"));
        // The successful show removed "reward" from the ready set, so the unit is used up until
        // the next load.
        assertFalse(AppActivity.isAdUnitReady("reward"));
    }

    @Test
    public void eventsReachTheServerAndTheAnalytics() throws Exception {
        AppActivity.logTrackEvent("level_up", "{\"level\":2}");
        AppActivity.logTrackUserSet("vip", "3");
        AppActivity.logCustomEvent("tutorial", "done");
        // The three logs reach the server asynchronously, so the test polls until each endpoint
        // holds exactly one event instead of asserting at once.
        waitFor(() -> server.events("trackEvent").size() == 1 && server.events("trackUserSet").size() == 1
                && server.events("customEvent").size() == 1);
        assertEquals("level_up", server.events("trackEvent").get(0).getString("key"));
        assertEquals("3", server.events("trackUserSet").get(0).getString("data"));

        // AppAnalytics.events is static and outlives a single test, so it is cleared first so that
        // index 0 holds this test's event.
        AppAnalytics.events.clear();
        AppActivity.logEventFirebase("purchase", "gems");
        waitFor(() -> !AppAnalytics.events.isEmpty());
        assertArrayEquals(new String[] { "purchase", "gems" }, AppAnalytics.events.get(0));

        // with no analytics, as after a failed setup, an event is dropped
        Field analytics = AppActivity.class.getDeclaredField("mAppAnalytics");
        // The field is static, so it is written with a null target object.
        analytics.setAccessible(true);
        analytics.set(null, null);
        AppActivity.logEventFirebase("purchase", "gems");
        // Draining the main looper runs any work the call posted; the test has no assertion and
        // passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exceptionReachesTheCrashReporter() {
        // a stack of random text that no compression shrinks, to tell the report by its size
        StringBuilder stack = new StringBuilder();
        java.util.Random random = new java.util.Random();
        // Long.toHexString gives up to 16 characters per value, with no leading zeros, so the loop
        // stops at the first length of 8000 or more.
        while (stack.length() < 8000) {
            stack.append(Long.toHexString(random.nextLong()));
        }
        AppActivity.postException(4, "TypeError", "x is undefined", stack.toString());
        // the reporter's own start-up report is far smaller
        waitFor(() -> server.crashUploads().stream()
                .anyMatch(upload -> Integer.parseInt(upload.replaceAll(".*\\((\\d+) bytes\\)", "$1")) > 8000));
    }

    @Test
    public void deviceReads() {
        assertEquals("10001", AppActivity.getStringParameter("appId"));
        // The delta of 0f makes this an exact comparison of the four safe-area values.
        assertArrayEquals(new float[] { 0, 0, 0, 0 }, AppActivity.getSafeArea(), 0f);
        assertEquals("1.2.0", AppActivity.getVersionName());
        assertEquals(12, AppActivity.getVersionCode());
    }
}
