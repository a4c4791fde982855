/*
 * The user id that a bind leaves the visitor with.
 */
package com.dravitia.sdklibs.server.protols;

public class ServedBindResult {
    public String openId;
}
