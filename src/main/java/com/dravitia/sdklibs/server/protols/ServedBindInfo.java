/*
 * What a bind needs: the visitor to bind to and the server data of its login.
 */
package com.dravitia.sdklibs.server.protols;

public class ServedBindInfo extends ServedLoginInfo {
    public String visitorOpenId;
    public LoginServerResult.ServerData serverData;
}
