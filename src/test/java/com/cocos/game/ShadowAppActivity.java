/*
 * Plays the Cocos engine's native side under Robolectric: receives the JSON that AppActivity hands
 * to the game's native callbacks, prints it and keeps it, by callback name.
 */
package com.cocos.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    public static final List<String> received = new ArrayList<>();

    private static synchronized void receive(String callback, String json) {
        System.out.println(callback + " " + json);
        received.add(callback + " " + json);
    }

    @Implementation
    protected static void onJNICallback(String data) {
        receive("onJNICallback", data);
    }

    @Implementation
    protected static void onLoadAdCallback(String jsonStr) {
        receive("onLoadAdCallback", jsonStr);
    }

    @Implementation
    protected static void onShowAdCallback(String jsonStr) {
        receive("onShowAdCallback", jsonStr);
    }

    @Implementation
    protected static void onQueryCallback(String jsonStr) {
        receive("onQueryCallback", jsonStr);
    }
}
