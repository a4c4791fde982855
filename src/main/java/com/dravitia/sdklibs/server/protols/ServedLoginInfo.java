/*
 * What the game passes to a login.
 */
package com.dravitia.sdklibs.server.protols;

public class ServedLoginInfo {
    public String loginNode;
}
