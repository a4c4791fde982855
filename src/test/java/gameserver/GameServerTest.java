/*
 * The rules of the stand-in game server that the account and pay jobs rest on, checked over HTTP
 * on a free loopback port.
 */
package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

public class GameServerTest {
    private GameServer server;
    private final HttpClient http = HttpClient.newHttpClient();

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0, Map.of("real_name_verifies", "1"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject send(HttpRequest.Builder builder) throws Exception {
        return JSON.parseObject(http.send(builder.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    private JSONObject post(String path, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/" + path))
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())));
    }

    private JSONObject realName(String userId, String idCardNo) throws Exception {
        return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort()
                + "/user/realNameAuth?userId=" + userId + "&appId=10001&idCardNo=" + idCardNo + "&name=Li")));
    }

    private JSONObject register(String account) throws Exception {
        return post("user/loginAccount", "account", account, "password", "secret1", "type", 2);
    }

    @Test
    public void refusesWrongPasswordAndUnknownUser() throws Exception {
        assertTrue(register("player_one").getBooleanValue("ok"));
        assertFalse(post("user/loginAccount", "account", "player_one", "password", "wrong", "type", 1).getBooleanValue("ok"));
        assertFalse(post("user/loginAccount", "account", "nobody_here", "password", "secret1", "type", 1).getBooleanValue("ok"));
        JSONObject login = post("user/loginAccount", "account", "player_one", "password", "secret1", "type", 1);
        assertTrue(login.getBooleanValue("ok"));
        assertEquals("1", login.getJSONObject("r").getJSONObject("shareSwitch").getString("real_name_verifies"));
    }

    @Test
    public void refusesTakenName() throws Exception {
        assertTrue(register("player_one").getBooleanValue("ok"));
        JSONObject again = register("player_one");
        assertFalse(again.getBooleanValue("ok"));
        assertFalse(again.getString("m").isEmpty());
        String openId = register("player_two").getJSONObject("r").getString("openId");
        assertFalse(post("user/bindingAccount", "visitorOpenId", openId, "type", 7,
                "account", "player_one", "password", "x").getBooleanValue("ok"));
    }

    @Test
    public void refusesWrongSmsCodeAndUsedCode() throws Exception {
        assertTrue(post("user/sendPhoneCode", "phone", "13800000000").getBooleanValue("ok"));
        String code = server.lastCode("13800000000");
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertFalse(post("user/loginPhone", "phone", "13800000000", "code", wrong).getBooleanValue("ok"));
        assertTrue(post("user/loginPhone", "phone", "13800000000", "code", code).getBooleanValue("ok"));
        assertFalse(post("user/loginPhone", "phone", "13800000000", "code", code).getBooleanValue("ok"));
    }

    @Test
    public void refusesMalformedIdNumber() throws Exception {
        String userId = register("player_one").getJSONObject("r").getString("userId");
        assertFalse(realName(userId, "11010519900307123A").getBooleanValue("ok"));
        assertFalse(realName(userId, "1101051990030712").getBooleanValue("ok"));
        assertFalse(realName(userId, "11010519900230123X").getBooleanValue("ok"));
        assertFalse(realName(userId, "110105" + LocalDate.now().plusDays(1).toString().replace("-", "") + "1234").getBooleanValue("ok"));

        JSONObject ok = realName(userId, "11010519900307123X");
        assertTrue(ok.getBooleanValue("ok"));
        assertEquals("1990-03-07", ok.getJSONObject("r").getString("birthday"));
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), ok.getJSONObject("r").getIntValue("age"));
        JSONObject again = post("user/loginAccount", "account", "player_one", "password", "secret1", "type", 1);
        assertTrue(again.getJSONObject("r").getBooleanValue("verified"));
    }

    @Test
    public void refusesOrderWithoutValidToken() throws Exception {
        JSONObject user = register("player_one").getJSONObject("r");
        assertFalse(post("order/createOrder", "itemId", 101).getBooleanValue("ok"));
        post("user/loginByOpenId", "openId", user.getString("openId"));
        assertFalse(post("order/createOrder", "token", user.getString("token"), "itemId", 101).getBooleanValue("ok"));
    }

    @Test
    public void synchronizeVerifiesThePurchase() throws Exception {
        String token = register("player_one").getJSONObject("r").getString("token");
        JSONObject order = post("order/createOrder", "token", token, "itemId", 101, "goodsId", 7);
        assertTrue(order.getBooleanValue("ok"));
        String no = order.getJSONObject("r").getString("outTradeNo");
        String sync = "order/gg/synchronizeGGOrder";

        assertEquals(-1, post(sync, "outTradeNo", no, "payWay", "GooglePay").getIntValue("r"));
        assertEquals(0, post(sync, "outTradeNo", no, "goodsId", 7, "state", 1).getIntValue("r"));
        assertEquals(2, post(sync, "outTradeNo", no, "goodsId", 7, "state", 1,
                "purchaseData", "{\"productId\":\"102\"}", "signature", "sig").getIntValue("r"));
        assertEquals(1, post(sync, "outTradeNo", no, "goodsId", 7, "state", 1,
                "purchaseData", "{\"productId\":\"101\"}", "signature", "sig").getIntValue("r"));
        assertEquals(1, post(sync, "outTradeNo", no, "payWay", "GooglePay").getIntValue("r"));
        assertFalse(post(sync, "outTradeNo", "nope", "state", 1).getBooleanValue("ok"));
    }
}
