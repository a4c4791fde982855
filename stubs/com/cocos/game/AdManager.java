/*
 * Stand-in for the ad network (no ad network can be reached here). Loading an ad type makes one
 * unit of it ready; showing a ready unit uses it up and rewards the player; showing a type with
 * no ready unit fails.
 */
package com.cocos.game;

import com.dravitia.sdk.isdkplugin.advert.params.ShowAdUnityResult;
import com.dravitia.sdklibs.common.AnyResult;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;

import java.util.HashSet;
import java.util.Set;

public class AdManager {
    private static final Set<String> ready = new HashSet<>();

    public static synchronized boolean isAdUnitReady(String advertType) {
        return ready.contains(advertType);
    }

    public static void loadAdUnit(String advertType, TaskCallback<AnyResult> callback) {
        if (advertType == null || advertType.isEmpty()) {
            callback.onFailed(new ErrorInfo("no ad type"));
            return;
        }
        synchronized (AdManager.class) {
            ready.add(advertType);
        }
        callback.onSuccess(new AnyResult());
    }

    public static void showAdUnit(String advertType, TaskCallback<ShowAdUnityResult> callback) {
        boolean shown;
        synchronized (AdManager.class) {
            shown = ready.remove(advertType);
        }
        if (!shown) {
            callback.onFailed(new ErrorInfo("ad not loaded: " + advertType));
            return;
        }
        ShowAdUnityResult result = new ShowAdUnityResult();
        result.couldReward = true;
        callback.onSuccess(result);
    }
}
