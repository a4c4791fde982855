/*
 * The game as the host describes it; the version goes with every login's system info.
 */
package com.dravitia.sdklibs.utils;

public class GameInfo {
    public static final GameInfo inst = new GameInfo();

    public String version;

    public void setVersion(String version) {
        this.version = version;
    }
}
