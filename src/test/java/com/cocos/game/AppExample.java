/*
 * Starts the app as the launcher does and plays the Cocos engine's part: it calls the game
 * script's bridges and ShadowAppActivity prints each JSON the app hands back. Start the server
 * stand-in first (see the README).
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public class AppExample {
    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("version " + AppActivity.getVersionName() + " (" + AppActivity.getVersionCode() + ")");
        AppActivity.loadAdUnit("reward");
        AppActivity.showAdUnit("reward");
        AppActivity.showAdUnit("reward");
        AppActivity.querySkuDetails("{\"skuList\":[\"101\"]}");
        AppActivity.pay("{\"goodsId\":1,\"title\":\"gems\",\"price\":6,\"productId\":\"101\"}");
        AppActivity.logTrackEvent("level_up", "{\"level\":2}");
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
