/*
 * An order as the server creates it.
 */
package com.dravitia.sdklibs.server.protols;

public class ServerOrderInfo {
    public String outTradeNo;
    public long createTime;
    public String payWay;
}
