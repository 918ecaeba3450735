/*
 * Stand-in for the SDK's backend (the ".../v3/..." HTTP endpoints the SDK posts to, and the web pages
 * its init reply links to). A JDK HTTP server on 127.0.0.1 with in-memory accounts, started by the
 * example and the tests. It checks each request's sign and uses the SDK's AES scheme for passwords.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {
    private static final String TOKEN_MSG = "登录已失效，请重新登录";
    private static final Set<String> PATHS = new HashSet<String>(Arrays.asList(
            "/v3/game/init", "/v3/user/login", "/v3/user/register", "/v3/user/quickreg", "/v3/user/sms",
            "/v3/user/smsnologin", "/v3/user/setphone", "/v3/user/resetpassnologin", "/v3/user/resetpass",
            "/v3/user/setinfo", "/v3/user/setidcard", "/v3/user/checkdatastate", "/v3/user/deviceuser",
            "/v3/user/playerinfo", "/v3/user/user_logout", "/v3/pay/fcm/identify", "/v3/pay/fcm/money",
            "/v3/pay/paylist", "/v3/pay/payinit"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String appKey, signKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private int nextUserId = 10001, nextOrder = 100001;
    private HttpServer server;
    private ExecutorService executor;
    private String origin;

    // init reply, settable
    public int initErrno = 1;
    public String initMsg = "服务器维护中";
    public int update = 0, updateVersion = 0, hideLtd = 0;
    public String updateNotice = "";
    /** null: origin() + "/download/game.apk". */
    public String updateUrl;
    public final List<String> deviceAccounts = new ArrayList<String>();
    public int recommandTime, lastNews, lastGift, lastMessage, lastServiceMessage;
    /** Rows {pay_type, pay_name, desc, status}. */
    public final List<String[]> payList = new ArrayList<String[]>(Arrays.asList(
            new String[] {"alipay", "支付宝", "推荐", "1"}, new String[] {"wft", "微信支付", "", "1"},
            new String[] {"yeepay", "银行卡", "", "1"}, new String[] {"unionpay", "银联", "", "1"},
            new String[] {"zwx", "微信扫码", "", "0"}));
    /** Every request seen: {path without query, body}. */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());

    public static class Account {
        public int userid;
        public String name, password, phone = "", qq = "", token;
        public int isPayUser, identifyAsk = 1, identifyStatus, payIdentifyAsk = 1, moneyAsk = 1;
        public String identifyMsg = "根据国家规定，游戏用户需进行实名认证", payIdentifyMsg = "支付前请先完成实名认证",
                moneyMsg = "未成年人单笔充值不得超过50元";
        public String trueName, idCard, roleJson;
    }

    public BackendStandIn(String appKey, String signKey) {
        this.appKey = appKey;
        this.signKey = signKey;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        return origin;
    }

    public synchronized String origin() { return origin; }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    public String lastBody(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i)[0].equals(path)) return requests.get(i)[1];
            }
        }
        return null;
    }

    public synchronized Account addAccount(String name, String password) {
        if (accounts.containsKey(name)) throw new IllegalArgumentException("account exists: " + name);
        Account a = new Account();
        a.userid = nextUserId++;
        a.name = name;
        a.password = password;
        accounts.put(name, a);
        return a;
    }

    public synchronized Account account(String name) { return accounts.get(name); }

    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** Forgets all tokens: every later token check answers errno 2. */
    public synchronized void expireTokens() { tokens.clear(); }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            requests.add(new String[] {path, body});
            if (path.startsWith("/web/")) {
                String name = path.replaceAll("/+$", "");
                name = name.substring(name.lastIndexOf('/') + 1).replace("&", "&amp;").replace("<", "&lt;");
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><head><title>" + name + "</title></head><body>" + name + "</body></html>");
            } else if (!PATHS.contains(path)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else {
                JsonObject reply = signOk(ex.getRequestURI().getRawQuery(), body) ? handle(path, body) : msg(0, "签名错误");
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
            }
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private boolean signOk(String rawQuery, String body) {
        if (rawQuery == null) return false;
        try {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("sign=")) {
                    String given = URLDecoder.decode(pair.substring(5), "UTF-8");
                    Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
                    byte[] key = Arrays.copyOf(signKey.getBytes(StandardCharsets.UTF_8), 8);
                    des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
                    return hex(des.doFinal(md5hex(body).getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(given);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // ---- endpoints ----

    private synchronized JsonObject handle(String path, String text) {
        try {
            JsonElement parsed = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            return route(path, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
        } catch (Exception e) {
            return msg(0, "参数错误");
        }
    }

    private JsonObject route(String path, JsonObject b) throws Exception {
        JsonObject r = msg(1, "成功"), d = r.getAsJsonObject("data");
        if (path.equals("/v3/game/init")) {
            if (initErrno != 1) return msg(initErrno, initMsg);
            d.addProperty("update", update);
            d.addProperty("update_version", updateVersion);
            d.addProperty("update_url", updateUrl != null ? updateUrl : origin + "/download/game.apk");
            d.addProperty("update_notice", updateNotice);
            d.addProperty("recommend_game_url", origin + "/web/recommend");
            d.addProperty("tel", "400-000-0000");
            d.addProperty("qq", "800000001");
            d.addProperty("platform_service_qq", "800000002");
            d.addProperty("gift_url", origin + "/web/gift");
            d.addProperty("activity_url", origin + "/web/activity");
            d.addProperty("bbs_url", origin + "/web/bbs");
            d.addProperty("service_center_url", origin + "/web/service");
            d.addProperty("agreement_url", origin + "/web/agreement");
            d.addProperty("message_center_url", origin + "/web/message");
            d.addProperty("last_message_url", origin + "/web/lastmessage/");
            d.addProperty("hide_ltd", hideLtd);
            return r;
        }
        if (path.equals("/v3/user/login")) {
            Account a = accounts.get(str(b, "username"));
            if (a == null || !a.password.equals(decrypt(str(b, "password")))) return msg(0, "用户名或密码错误");
            return userReply(a);
        }
        if (path.equals("/v3/user/register")) {
            String name = str(b, "username"), password = decrypt(str(b, "password"));
            if (name.isEmpty() || password.isEmpty()) return msg(0, "参数错误");
            if (accounts.containsKey(name)) return msg(0, "用户名已存在");
            return userReply(addAccount(name, password));
        }
        if (path.equals("/v3/user/quickreg")) {
            String name;
            do { name = "sq" + randomText("0123456789", 6); } while (accounts.containsKey(name));
            d.addProperty("username", name);
            d.addProperty("password", encrypt(randomText("abcdefghijklmnopqrstuvwxyz0123456789", 8)));
            return r;
        }
        if (path.equals("/v3/user/smsnologin")) {
            String phone = str(b, "phone");
            if (phone.isEmpty() || byPhone(phone) == null) return msg(0, "该手机号未绑定帐号");
            smsCodes.put(phone, randomText("0123456789", 6));
            r.addProperty("msg", "发送成功");
            return r;
        }
        if (path.equals("/v3/user/resetpassnologin")) {
            String phone = str(b, "phone");
            if (!str(b, "sms_code").equals(smsCodes.get(phone))) return msg(0, "验证码错误");
            Account a = byPhone(phone);
            if (a == null) return msg(0, "该手机号未绑定帐号");
            a.password = decrypt(str(b, "new_password"));
            d.addProperty("username", a.name);
            return r;
        }
        if (path.equals("/v3/user/deviceuser")) {
            JsonArray list = new JsonArray();
            for (String name : deviceAccounts) list.add(name);
            d.add("accounts_list", list);
            return r;
        }
        // everything below needs a known token
        Account a = tokens.get(str(b, "token"));
        if (a == null) return msg(2, TOKEN_MSG);
        if (path.equals("/v3/user/sms")) {
            String phone = num(b, "type") == 3 ? a.phone : str(b, "phone");
            if (phone.isEmpty()) return msg(0, "手机号错误");
            smsCodes.put(phone, randomText("0123456789", 6));
            r.addProperty("msg", "发送成功");
        } else if (path.equals("/v3/user/setphone")) {
            int type = num(b, "type");
            String phone = type == 2 && str(b, "phone").isEmpty() ? a.phone : str(b, "phone");
            if (!str(b, "sms_code").equals(smsCodes.get(phone))) return msg(0, "验证码错误");
            a.phone = type == 2 ? "" : phone;
        } else if (path.equals("/v3/user/resetpass")) {
            if (!a.password.equals(decrypt(str(b, "old_password")))) return msg(0, "原密码错误");
            a.password = decrypt(str(b, "new_password"));
        } else if (path.equals("/v3/user/setinfo")) {
            a.qq = str(b, "qq");
        } else if (path.equals("/v3/user/setidcard")) {
            if (str(b, "true_name").isEmpty() || str(b, "id_card").isEmpty()) return msg(0, "信息不完整");
            a.trueName = str(b, "true_name");
            a.idCard = str(b, "id_card");
            a.identifyStatus = 1;
        } else if (path.equals("/v3/user/checkdatastate")) {
            d.addProperty("recommand_time", recommandTime);
            d.addProperty("last_news", lastNews);
            d.addProperty("last_gift", lastGift);
            d.addProperty("last_message", lastMessage);
            d.addProperty("last_service_message", lastServiceMessage);
        } else if (path.equals("/v3/user/playerinfo")) {
            a.roleJson = b.toString();
        } else if (path.equals("/v3/user/user_logout")) {
            tokens.remove(str(b, "token"));
        } else if (path.equals("/v3/pay/fcm/identify")) {
            d.addProperty("identify_ask", a.payIdentifyAsk);
            d.addProperty("identify_msg", a.payIdentifyMsg);
        } else if (path.equals("/v3/pay/fcm/money")) {
            d.addProperty("money_ask", a.moneyAsk);
            d.addProperty("money_msg", a.moneyMsg);
        } else if (path.equals("/v3/pay/paylist")) {
            JsonArray list = new JsonArray();
            for (String[] row : payList) {
                JsonObject item = new JsonObject();
                item.addProperty("pay_type", row[0]);
                item.addProperty("pay_name", row[1]);
                item.addProperty("desc", row[2]);
                item.addProperty("status", Integer.parseInt(row[3]));
                list.add(item);
            }
            d.add("pay_list", list);
        } else if (path.equals("/v3/pay/payinit")) {
            int amount = num(b, "amount");
            if (amount <= 0) return msg(0, "金额错误");
            String type = str(b, "pay_type"), id = "SQ" + nextOrder;
            if (type.equals("alipay")) {
                String content = "out_trade_no=" + id + "&total_fee=" + amount / 100.0 + "&subject=" + str(b, "item_name");
                d.addProperty("alipay_content", content);
                d.addProperty("alipay_sign", md5hex(content));
            } else if (type.equals("wft")) {
                d.addProperty("wft_token_id", randomText("0123456789abcdef", 32));
            } else if (type.equals("yeepay")) {
                d.addProperty("yeepay_url", origin + "/web/yeepay?order=" + id);
            } else if (type.equals("unionpay")) {
                d.addProperty("unionpay_url", origin + "/web/unionpay?order=" + id);
            } else if (type.equals("zwx")) {
                d.addProperty("zwx_prepay_id", randomText("0123456789abcdef", 32));
                d.addProperty("zwx_prepay_url", origin + "/web/zwx?order=" + id);
            } else {
                return msg(0, "不支持的支付方式");
            }
            nextOrder++;
            d.addProperty("order_id", id);
        }
        return r;
    }

    private JsonObject userReply(Account a) throws Exception {
        String token = randomText("0123456789abcdef", 32);
        tokens.put(token, a);
        a.token = token;
        int tstamp = (int) (System.currentTimeMillis() / 1000);
        JsonObject r = msg(1, "成功"), d = r.getAsJsonObject("data");
        d.addProperty("userid", a.userid);
        d.addProperty("phone", a.phone);
        d.addProperty("qq", a.qq);
        d.addProperty("is_pay_user", a.isPayUser);
        d.addProperty("token", token);
        d.addProperty("tstamp", tstamp);
        d.addProperty("sign", md5hex(a.userid + "|" + tstamp + "|" + appKey));
        d.addProperty("identify_ask", a.identifyAsk);
        d.addProperty("identify_msg", a.identifyMsg);
        d.addProperty("identify_status", a.identifyStatus);
        return r;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    /** errno and msg; errno 1 also gets an empty "data" object. */
    private static JsonObject msg(int errno, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errno", errno);
        r.addProperty("msg", msg);
        if (errno == 1) r.add("data", new JsonObject());
        return r;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject b, String key) {
        String s = str(b, key).trim();
        if (s.isEmpty()) return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(s);
        }
    }

    private String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    // ---- crypto ----

    static String md5hex(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private SecretKeySpec aesKey() throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(iv));
        JsonObject o = new JsonObject();
        o.addProperty("value", Base64.getEncoder().encodeToString(aes.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
        o.addProperty("iv", Base64.getEncoder().encodeToString(iv));
        o.addProperty("sign", md5hex(o.get("iv").getAsString() + o.get("value").getAsString()));
        return Base64.getEncoder().encodeToString(GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    String decrypt(String text) throws Exception {
        JsonObject o = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String value = o.get("value").getAsString(), iv = o.get("iv").getAsString();
        if (!md5hex(iv + value).equals(o.get("sign").getAsString())) throw new IllegalArgumentException("bad AES sign");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, aesKey(), new IvParameterSpec(Base64.getMimeDecoder().decode(iv)));
        return new String(aes.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
    }
}
