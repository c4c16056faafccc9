// Stand-in for the PJ SDK's server (sign-in, SMS, phone binding, statistics, configuration,
// real-name, pay): form-encoded POSTs in, {"code","msg","data"} JSON out, all state in memory.
// Every answer is computed from the request and this state; billing answers unpaid unless setPaid(true).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PJServer {
    private static final long HALF_YEAR_MS = 183L * 24 * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        String userName;
        String password;
        String token;
        String uid;
        String mobile;
        long createdTime;
        long lastLogin;
        int realNameCode = 2;
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String[]> apps = new HashMap<>(); // appId -> {key, title}
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Set<String> verifiedMobiles = new HashSet<>();
    private static final List<Map<String, Object>> notices = new ArrayList<>();
    private static final List<Map<String, Object>> popWindows = new ArrayList<>();
    private static final List<String> sentMessages = new ArrayList<>();
    private static final List<Map<String, String>> roles = new ArrayList<>();
    private static long nextUid;
    private static boolean paid;

    static {
        reset();
    }

    private PJServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/", PJServer::handle);
    }

    // ---- calls for tests and the example ----

    public static synchronized void reset() {
        accounts.clear();
        apps.clear();
        apps.put("10001", new String[] {"a3f5c2e8b1d94f7a8c6e2b0d5f1a9c3e", "PJ游戏中心"});
        smsCodes.clear();
        verifiedMobiles.clear();
        notices.clear();
        popWindows.clear();
        sentMessages.clear();
        roles.clear();
        nextUid = 100001;
        paid = false;
    }

    public static synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public static synchronized void addAccount(String userName, String password, String mobile) {
        Account acc = accounts.get(userName);
        if (acc == null) {
            acc = create(userName, password);
        }
        acc.password = password;
        acc.mobile = mobile;
    }

    public static synchronized void setLastLogin(String userName, long millis) {
        find(userName).lastLogin = millis;
    }

    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized void setRealNameCode(String userName, int code) {
        find(userName).realNameCode = code;
    }

    public static synchronized void addNotice(String id, String startTime, String navId) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("startTime", startTime);
        n.put("sdkNavId", navId);
        notices.add(n);
    }

    public static synchronized void addPopWindow(String id, String title, String url, String titleIcon) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("title", title);
        p.put("url", url);
        p.put("titleIcon", titleIcon);
        popWindows.add(p);
    }

    public static synchronized List<String> sentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public static synchronized List<Map<String, String>> roles() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : roles) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    public static synchronized boolean hasAccount(String userName) {
        return accounts.containsKey(userName);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.parseForm(ex.getRequestURI().getRawQuery());
        p.putAll(StandInServer.parseForm(StandInServer.readBody(ex)));
        Map<String, Object> answer = answer(ex.getRequestURI().getPath(), p);
        if (answer == null) {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", "");
        } else {
            StandInServer.sendJson(ex, answer);
        }
    }

    /** The answer to one request (parameters from the form body), or null for an unknown path. */
    private static synchronized Map<String, Object> answer(String path, Map<String, String> p) {
        switch (path) {
            case "/api/sdk4/openGame.do": return openGame(p);
            case "/api/user/reg4.do": return reg(p);
            case "/api/user/random4.do": return randomReg();
            case "/api/user/login4.do": return login(p);
            case "/api/user/token4.do": return tokenLogin(p);
            case "/api2/user/getSmsCode.do": return getSmsCode(p);
            case "/api2/user/mobileLogin.do": return mobileLogin(p);
            case "/api2/user/selectLogin.do": return selectLogin(p);
            case "/api2/user/bindMobile.do": return bindMobile(p);
            case "/sms/sendUserInfo.do": return sendUserInfo(p);
            case "/stat/exit.do": return submitRole(p);
            case "/pay/payGame.do": return pay(p);
            case "/api2/user/toRealNameAuth.do": return realName(p);
            default: return null;
        }
    }

    private static Map<String, Object> openGame(Map<String, String> p) {
        String appId = p.get("appId");
        String[] app = appId == null ? null : apps.get(appId);
        if (app == null) {
            return result(0, "应用不存在", null);
        }
        String expected = StandInServer.md5("appId=" + appId + "&time=" + p.get("time") + "&" + app[0]);
        if (!expected.equals(p.get("sign"))) {
            return result(0, "签名错误", null);
        }
        Map<String, Object> title = new LinkedHashMap<>();
        title.put("img", "");
        title.put("text", app[1]);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", title);
        return result(1, "ok", data);
    }

    private static Map<String, Object> reg(Map<String, String> p) {
        String name = p.get("userName");
        String password = p.get("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return result(0, "参数错误", null);
        }
        if (accounts.containsKey(name)) {
            return result(0, "用户名已存在", null);
        }
        Account acc = create(name, password);
        return result(1, "注册成功", loginData(acc));
    }

    private static Map<String, Object> randomReg() {
        String password = randomText("abcdefghijklmnopqrstuvwxyz0123456789", 8);
        Account acc = create(uniqueRandomName(), password);
        Map<String, Object> data = loginData(acc);
        data.put("password", password);
        return result(1, "注册成功", data);
    }

    private static Map<String, Object> login(Map<String, String> p) {
        Account acc = accounts.get(String.valueOf(p.get("userName")));
        if (acc == null || !acc.password.equals(p.get("password"))) {
            return result(0, "用户名或密码错误", null);
        }
        return result(1, "登录成功", loginData(acc));
    }

    private static Map<String, Object> tokenLogin(Map<String, String> p) {
        Account acc = byToken(p.get("token"));
        if (acc == null) {
            return result(0, "登录已失效，请重新登录", null);
        }
        return result(1, "登录成功", loginData(acc));
    }

    private static Map<String, Object> getSmsCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!validMobile(mobile)) {
            return result(0, "手机号格式错误", null);
        }
        smsCodes.put(mobile, randomText("0123456789", 6));
        return result(1, "短信发送成功", null);
    }

    private static Map<String, Object> mobileLogin(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!consumeCode(mobile, p.get("smsCode"))) {
            return result(0, "验证码错误", null);
        }
        verifiedMobiles.add(mobile);
        List<Account> bound = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                bound.add(a);
            }
        }
        if (bound.isEmpty()) {
            String name = accounts.containsKey(mobile) ? uniqueRandomName() : mobile;
            Account acc = create(name, randomText("abcdefghijklmnopqrstuvwxyz0123456789", 8));
            acc.mobile = mobile;
            return result(1, "登录成功", loginData(acc));
        }
        if (bound.size() == 1) {
            Account acc = bound.get(0);
            if (System.currentTimeMillis() - acc.lastLogin > HALF_YEAR_MS) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userName", acc.userName);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("overHalfYear", true);
                data.put("user", user);
                return result(1, "请输入密码", data);
            }
            return result(1, "登录成功", loginData(acc));
        }
        bound.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
        List<Object> names = new ArrayList<>();
        for (Account a : bound) {
            names.add(a.userName);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("manyAccounts", true);
        data.put("mobile", mobile);
        data.put("userNames", names);
        return result(1, "该手机绑定了多个账号", data);
    }

    private static Map<String, Object> selectLogin(Map<String, String> p) {
        String mobile = p.get("mobile");
        Account acc = accounts.get(String.valueOf(p.get("userName")));
        if (mobile == null || !verifiedMobiles.contains(mobile) || acc == null || !mobile.equals(acc.mobile)) {
            return result(0, "账号未绑定该手机", null);
        }
        return result(1, "登录成功", loginData(acc));
    }

    private static Map<String, Object> bindMobile(Map<String, String> p) {
        String mobile = p.get("mobile");
        String code = smsCodes.get(String.valueOf(mobile));
        if (code == null || !code.equals(p.get("smsCode"))) {
            return result(0, "验证码错误", null);
        }
        Account acc = null;
        for (Account a : accounts.values()) {
            if (a.uid.equals(p.get("userId"))) {
                acc = a;
            }
        }
        if (acc == null) {
            return result(0, "账号不存在", null);
        }
        smsCodes.remove(mobile);
        acc.mobile = mobile;
        return result(1, "绑定成功", null);
    }

    private static Map<String, Object> sendUserInfo(Map<String, String> p) {
        Account acc = accounts.get(String.valueOf(p.get("userName")));
        String mobile = p.get("mobile");
        if (acc == null || !acc.password.equals(p.get("password")) || !validMobile(mobile)) {
            return result(0, "发送失败", null);
        }
        sentMessages.add(mobile + ":" + acc.userName);
        return result(1, "发送成功", null);
    }

    private static Map<String, Object> submitRole(Map<String, String> p) {
        Account acc = byToken(p.get("token"));
        if (acc == null) {
            return result(0, "token无效", null);
        }
        Map<String, String> role = new LinkedHashMap<>();
        for (String k : new String[] {"roleName", "roleLever", "roleServer", "roleMoney", "extra", "token"}) {
            if (p.containsKey(k)) {
                role.put(k, p.get(k));
            }
        }
        role.put("userName", acc.userName);
        roles.add(role);
        return result(1, "提交成功", null);
    }

    private static Map<String, Object> pay(Map<String, String> p) {
        if (byToken(p.get("token")) == null) {
            return result(0, "token无效", null);
        }
        return paid ? result(1, "支付成功", null) : result(0, "未支付", null);
    }

    private static Map<String, Object> realName(Map<String, String> p) {
        Account acc = byToken(p.get("token"));
        if (acc == null) {
            return result(0, "token无效", null);
        }
        int code = acc.realNameCode;
        String msg = code == 1 ? "已实名认证" : code == 2 ? "未实名认证" : code == 3 ? "实名认证审核中" : "实名认证状态:" + code;
        return result(code, msg, null);
    }

    // ---- state helpers ----

    private static Account create(String userName, String password) {
        Account acc = new Account();
        acc.userName = userName;
        acc.password = password;
        acc.token = UUID.randomUUID().toString().replace("-", "");
        acc.uid = String.valueOf(nextUid++);
        acc.createdTime = System.currentTimeMillis();
        acc.lastLogin = acc.createdTime;
        accounts.put(userName, acc);
        return acc;
    }

    private static Account find(String userName) {
        Account acc = accounts.get(userName);
        if (acc == null) {
            throw new IllegalArgumentException("no account " + userName);
        }
        return acc;
    }

    private static Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private static boolean consumeCode(String mobile, String smsCode) {
        String code = mobile == null ? null : smsCodes.get(mobile);
        if (code == null || !code.equals(smsCode)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static String uniqueRandomName() {
        String name;
        do {
            name = "J" + randomText("0123456789", 9);
        } while (accounts.containsKey(name));
        return name;
    }

    private static String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** Logs the account in (lastLogin = now) and returns its user data. */
    private static Map<String, Object> loginData(Account acc) {
        acc.lastLogin = System.currentTimeMillis();
        return userData(acc);
    }

    private static Map<String, Object> userData(Account acc) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userName", acc.userName);
        d.put("token", acc.token);
        d.put("uid", acc.uid);
        d.put("userId", acc.uid);
        d.put("niceName", acc.userName);
        d.put("email", "");
        d.put("mobile", acc.mobile == null ? "" : acc.mobile);
        d.put("activeTime", String.valueOf(acc.lastLogin));
        d.put("createdTime", String.valueOf(acc.createdTime));
        d.put("openRealNameAuth", "1");
        d.put("realNameAuthStatus", acc.realNameCode == 1 ? "1" : "0");
        d.put("notices", new ArrayList<Object>(notices));
        d.put("popWindow", new ArrayList<Object>(popWindows));
        return d;
    }

    private static Map<String, Object> result(int code, String msg, Map<String, Object> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }
}
