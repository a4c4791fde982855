/*
 * Result of the SDK's exit.
 */
package com.dravitia.sdk.isdkplugin.sdksystem.params;

public class SDKExitInfo {
}
