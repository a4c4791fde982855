/*
 * Stand-in for the Cocos engine's helper. With no engine there is no game thread, so work for the
 * game runs at once on the calling thread.
 */
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
