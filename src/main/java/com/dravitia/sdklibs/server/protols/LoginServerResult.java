/*
 * A login's outcome: the server's answer (serverData, and rawData as it came), and the record the
 * plugin keeps on the device (recordData).
 */
package com.dravitia.sdklibs.server.protols;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class LoginServerResult {
    public ServerData serverData;
    public RecordData recordData;
    public JSONObject rawData;

    /**
     * The user as the server answers it for every login and bind.
     */
    public static class ServerData extends ServedBindResult {
        public String token;
        public String gametoken;
        public long userId;
        public String account;
        public String phone;
        public long createTime;
        public boolean verified;
        public VerifiedInfo verifiedInfo;
        public ArrayList<BindInfo> bindingInfo;
        public Map<String, String> shareSwitch;
    }

    /**
     * The login record a plugin stores for the next silent login.
     */
    public static class RecordData {
        public String type;
        public String accountName;
        public String account;
        public String openId;
        public String token;
        public String gameUserId;
        public long gameRegDate;
        public ArrayList<BindInfo> bindingInfo;
    }

    /**
     * One way the user can log in besides the visitor id: 6 phone, 7 account.
     */
    public static class BindInfo {
        public int type;
    }

    public static class VerifiedInfo {
        public int age;
        public String name;
        public String idCard;
        public String birthday;
    }
}
