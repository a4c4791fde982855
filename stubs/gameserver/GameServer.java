/*
 * Stand-in for the game's account and order server, which cannot be had here. A small JDK
 * HttpServer on 127.0.0.1 that keeps everything in memory and does the real work: accounts with
 * passwords, SMS codes (printed on the console instead of sent), logins with fresh random tokens,
 * account and phone binding, real-name checks from the ID number's birth date, orders and their
 * states, the SDK's event records and the crash reporter's uploads. Every JSON answer is
 * {ok, m, r}; a refusal is ok false with the message m. shareSwitch is what it was started with.
 * Run: java gameserver.GameServer [port] [key=value ...]
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private final HttpServer server;
    private final Map<String, String> shareSwitch;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byOpenId = new HashMap<>();
    private final Map<Long, User> byUserId = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    private final List<String> crashUploads = new ArrayList<>();
    private long nextUserId = 100001;
    private long nextOrder = 1;

    static class User {
        long userId;
        String openId, account, phone, token, gametoken;
        long createTime;
        boolean verified;
        JSONObject verifiedInfo;
    }

    public GameServer(int port, Map<String, String> shareSwitch) throws IOException {
        this.shareSwitch = shareSwitch;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<JSONObject> events(String kind) {
        return new ArrayList<>(events.getOrDefault(kind, List.of()));
    }

    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<String> crashUploads() {
        return new ArrayList<>(crashUploads);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/crash")) {
            crashUploads.add(ex.getRequestURI().toString() + " (" + in.length + " bytes)");
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        JSONObject answer;
        try {
            JSONObject body = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
            answer = answer(path, body == null ? new JSONObject() : body, ex.getRequestURI().getRawQuery());
        } catch (RuntimeException e) {
            answer = fail("请求格式错误: " + e.getMessage());
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject body, String query) {
        switch (path) {
            case "/user/loginAccount":
                return loginAccount(body);
            case "/user/sendPhoneCode": {
                String phone = body.getString("phone");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return fail("手机号码格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[GameServer] SMS to " + phone + ": code " + code);
                return ok(null);
            }
            case "/user/loginPhone": {
                String phone = body.getString("phone");
                if (!takeCode(phone, body.getString("code"))) {
                    return fail("验证码错误");
                }
                User user = byPhone.get(phone);
                if (user == null) {
                    user = newUser();
                    user.phone = phone;
                    byPhone.put(phone, user);
                }
                return ok(login(user));
            }
            case "/user/loginByOpenId": {
                User user = byOpenId.get(body.getString("openId"));
                return user == null ? fail("用户不存在") : ok(login(user));
            }
            case "/user/bindingAccount":
                return bind(body);
            case "/user/realNameAuth":
                return realNameAuth(query(query));
            case "/order/createOrder": {
                User user = byToken.get(body.getString("token"));
                if (user == null) {
                    return fail("token无效，请重新登录");
                }
                JSONObject order = new JSONObject(body);
                order.put("outTradeNo", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%08d", nextOrder++));
                order.put("createTime", System.currentTimeMillis());
                order.put("userId", user.userId);
                order.put("state", -1);
                orders.put(order.getString("outTradeNo"), order);
                return ok(new JSONObject(Map.of("outTradeNo", order.get("outTradeNo"), "createTime", order.get("createTime"))));
            }
            case "/order/gg/synchronizeGGOrder":
                return synchronizeOrder(body);
            case "/log/customEvent":
            case "/log/trackEvent":
            case "/log/trackUserSet": {
                if (blank(body.getString("key"))) {
                    return fail("缺少事件key");
                }
                events.computeIfAbsent(path.substring("/log/".length()), k -> new ArrayList<>()).add(body);
                return ok(null);
            }
            default:
                return fail("未知接口 " + path);
        }
    }

    private JSONObject loginAccount(JSONObject body) {
        String account = body.getString("account");
        String password = body.getString("password");
        if (blank(account) || blank(password)) {
            return fail("请输入账号和密码");
        }
        int type = body.getIntValue("type");
        if (type == 2) {
            if (byAccount.containsKey(account)) {
                return fail("账号已存在");
            }
            User user = newUser();
            user.account = account;
            byAccount.put(account, user);
            passwords.put(account, password);
            return ok(login(user));
        }
        if (type == 1) {
            if (!byAccount.containsKey(account)) {
                return fail("账号不存在");
            }
            if (!passwords.get(account).equals(password)) {
                return fail("密码错误");
            }
            return ok(login(byAccount.get(account)));
        }
        return fail("不支持的登录类型 " + type);
    }

    private JSONObject bind(JSONObject body) {
        User user = byOpenId.get(body.getString("visitorOpenId"));
        if (user == null) {
            return fail("用户不存在");
        }
        int type = body.getIntValue("type");
        if (type == 7) {
            String account = body.getString("account");
            String password = body.getString("password");
            if (blank(account) || blank(password)) {
                return fail("请输入账号和密码");
            }
            if (byAccount.containsKey(account) && byAccount.get(account) != user) {
                return fail("账号已存在");
            }
            user.account = account;
            byAccount.put(account, user);
            passwords.put(account, password);
        } else if (type == 6) {
            String phone = body.getString("phone");
            if (byPhone.containsKey(phone) && byPhone.get(phone) != user) {
                return fail("手机号已被绑定");
            }
            if (!takeCode(phone, body.getString("code"))) {
                return fail("验证码错误");
            }
            user.phone = phone;
            byPhone.put(phone, user);
        } else {
            return fail("不支持的绑定类型 " + type);
        }
        return ok(serverData(user));
    }

    private JSONObject realNameAuth(Map<String, String> q) {
        User user;
        try {
            user = byUserId.get(Long.parseLong(q.getOrDefault("userId", "")));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null) {
            return fail("用户不存在");
        }
        String idCard = q.getOrDefault("idCardNo", "");
        String name = q.getOrDefault("name", "");
        if (blank(name)) {
            return fail("请输入真实姓名");
        }
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return fail("身份证号码格式错误");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idCard.substring(6, 14), BIRTH);
        } catch (DateTimeParseException e) {
            return fail("身份证号码的出生日期无效");
        }
        if (birth.isAfter(LocalDate.now())) {
            return fail("身份证号码的出生日期无效");
        }
        JSONObject info = new JSONObject();
        info.put("age", Period.between(birth, LocalDate.now()).getYears());
        info.put("name", name);
        info.put("idCard", idCard);
        info.put("birthday", birth.toString());
        user.verified = true;
        user.verifiedInfo = info;
        return ok(new JSONObject(Map.of("age", info.get("age"), "birthday", info.get("birthday"))));
    }

    /**
     * A report carries a state, an error code, the goods or the purchase; a query (order number
     * alone) only reads the stored state.
     */
    private JSONObject synchronizeOrder(JSONObject body) {
        JSONObject order = orders.get(body.getString("outTradeNo"));
        if (order == null) {
            return fail("订单不存在");
        }
        int state = body.getIntValue("state");
        String purchaseData = body.getString("purchaseData");
        String signature = body.getString("signature");
        boolean report = state != 0 || body.getIntValue("errCode") != 0 || body.getIntValue("goodsId") != 0
                || purchaseData != null || signature != null;
        if (report) {
            if (state == 1) {
                if (blank(purchaseData) || blank(signature)) {
                    state = 0;
                } else {
                    String productId;
                    try {
                        productId = JSON.parseObject(purchaseData).getString("productId");
                    } catch (RuntimeException e) {
                        productId = null;
                    }
                    state = productId != null && productId.equals(order.getString("itemId")) ? 1 : 2;
                }
            }
            order.put("state", state);
        }
        return ok(order.getIntValue("state"));
    }

    private User newUser() {
        User user = new User();
        user.userId = nextUserId++;
        user.openId = randomHex(16);
        user.createTime = System.currentTimeMillis();
        byUserId.put(user.userId, user);
        byOpenId.put(user.openId, user);
        return user;
    }

    /**
     * A fresh token each time; the old one stops working. Answers the user's ServerData.
     */
    private JSONObject login(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
        }
        user.token = randomHex(16);
        user.gametoken = randomHex(16);
        byToken.put(user.token, user);
        return serverData(user);
    }

    private JSONObject serverData(User user) {
        JSONObject d = new JSONObject();
        d.put("token", user.token);
        d.put("gametoken", user.gametoken);
        d.put("userId", user.userId);
        d.put("openId", user.openId);
        d.put("account", user.account);
        d.put("phone", user.phone);
        d.put("createTime", user.createTime);
        d.put("verified", user.verified);
        d.put("verifiedInfo", user.verifiedInfo);
        JSONArray binding = new JSONArray();
        if (user.phone != null) {
            binding.add(new JSONObject(Map.of("type", 6)));
        }
        if (user.account != null) {
            binding.add(new JSONObject(Map.of("type", 7)));
        }
        d.put("bindingInfo", binding);
        d.put("shareSwitch", shareSwitch);
        return d;
    }

    /**
     * A code is used up once accepted.
     */
    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject ok(Object r) {
        JSONObject a = new JSONObject();
        a.put("ok", true);
        a.put("m", "ok");
        a.put("r", r);
        return a;
    }

    private static JSONObject fail(String m) {
        JSONObject a = new JSONObject();
        a.put("ok", false);
        a.put("m", m);
        return a;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        Map<String, String> shareSwitch = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            shareSwitch.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        GameServer server = new GameServer(port, shareSwitch);
        server.start();
        System.out.println("[GameServer] listening on http://127.0.0.1:" + server.getPort() + " shareSwitch=" + shareSwitch);
    }
}
