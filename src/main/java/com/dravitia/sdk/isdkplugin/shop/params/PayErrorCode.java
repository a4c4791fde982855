/*
 * Outcomes of a purchase; their ordinals are the codes the game receives.
 */
package com.dravitia.sdk.isdkplugin.shop.params;

public enum PayErrorCode {
    PAY_SUCCEED,
    PAY_FAILED,
    PAY_CANCELLED,
    PAY_RESULT_UNKNOWN,
    NO_BIND_USER
}
