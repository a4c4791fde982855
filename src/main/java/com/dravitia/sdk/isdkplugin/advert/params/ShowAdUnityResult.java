/*
 * Result of showing an ad: whether the player earned its reward.
 */
package com.dravitia.sdk.isdkplugin.advert.params;

public class ShowAdUnityResult {
    public boolean couldReward;
}
