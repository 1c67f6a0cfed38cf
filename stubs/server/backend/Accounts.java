package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer.ApiException;
import backend.BackendServer.Request;

/**
 * Backend stand-in: user accounts, login tokens and entitlements (part of {@link BackendServer}).
 *
 * SMS codes are random, kept per phone and purpose, printed on the console and readable through
 * {@link #smsCode(String, String)}; a code is used up by the request it verifies. WeChat login turns the
 * authorisation code into a unionid and answers "needs binding" (no id, only the unionid) until a phone is bound.
 */
public final class Accounts {

    /** Download count a new account starts with */
    static final int FREE_DOWN_COUNT = 3;

    public static final class UserRecord {
        public final long id;
        public volatile String phone;
        public volatile String password;
        public volatile String nickname;
        public volatile String unionid;
        public volatile String token;
        /** Membership end, null when the user never was a member */
        public volatile OffsetDateTime vipExpire;
        public volatile int downCount = FREE_DOWN_COUNT;

        UserRecord(long id) {
            this.id = id;
        }

        public boolean isMember() {
            return vipExpire != null && vipExpire.isAfter(OffsetDateTime.now(ZoneOffset.UTC));
        }
    }

    /** Purposes of an SMS code */
    public static final String LOGIN = "login", RESET = "reset", CHANGE = "change", DELETE = "delete", BIND = "bind";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** unionids handed out by WeChat login and not bound yet */
    private final Set<String> pendingUnionids = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextId = new AtomicLong(10001);
    final Map<Long, UserRecord> users = new ConcurrentHashMap<>();
    private final Map<String, UserRecord> byToken = new ConcurrentHashMap<>();

    /** Creates a user with this phone (and password, may be null). */
    public UserRecord createUser(String phone, String password) {
        UserRecord user = new UserRecord(nextId.getAndIncrement());
        user.phone = phone;
        user.password = password;
        user.nickname = "用户" + user.id;
        users.put(user.id, user);
        return user;
    }

    public UserRecord byPhone(String phone) {
        for (UserRecord user : users.values()) {
            if (phone != null && phone.equals(user.phone)) return user;
        }
        return null;
    }

    public UserRecord byUnionid(String unionid) {
        for (UserRecord user : users.values()) {
            if (unionid != null && unionid.equals(user.unionid)) return user;
        }
        return null;
    }

    /** The last code sent to this phone for this purpose and not used yet (null when none). */
    public String smsCode(String phone, String purpose) {
        return codes.get(purpose + ":" + phone);
    }

    private void sendCode(String phone, String purpose) throws ApiException {
        if (!phone.matches("1[3-9]\\d{9}")) throw new ApiException("400", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, code);
        System.out.println("[backend stand-in] SMS " + purpose + " code for " + phone + ": " + code);
    }

    private void checkCode(String phone, String purpose, String code) throws ApiException {
        String key = purpose + ":" + phone;
        String sent = codes.get(key);
        if (sent == null) throw new ApiException("400", "请先获取验证码");
        if (!sent.equals(code)) throw new ApiException("400", "验证码错误");
        codes.remove(key);
    }

    /** WeChat's code → the WeChat user's unionid (the OAuth exchange with WeChat's server is not rebuilt). */
    static String unionidOf(String wxCode) throws Exception {
        // Unlike WeChat's server, which accepts an authorisation code only once and gives the same
        // unionid for every code of the same WeChat user, this derives the id from the code alone.
        // Any string the route lets through is accepted, reusing a code gives the same unionid
        // again, and each new code gives a new unionid.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(wxCode.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder("o");
        for (int i = 0; i < 14; i++) sb.append(String.format("%02x", hash[i]));
        return sb.toString();
    }

    private static void checkPassword(String password) throws ApiException {
        if (password.length() < 6 || password.length() > 20) throw new ApiException("400", "密码长度为6-20位");
    }

    /** Logs the user in: a new token and the app's User. */
    private Map<String, Object> login(UserRecord user) {
        issueToken(user);
        return userJson(user);
    }

    UserRecord byToken(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    /** Issues a new login token for the user (earlier tokens stay valid, as on several devices). */
    public String issueToken(UserRecord user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.token = token;
        byToken.put(token, user);
        return token;
    }

    void delete(UserRecord user) {
        users.remove(user.id);
        byToken.values().removeIf(u -> u == user);
    }

    /** The logged-in user's phone; a request naming another phone is refused. */
    private static String ownPhone(Request request) throws ApiException {
        UserRecord user = request.user();
        if (!request.field("mobilePhone").equals(user.phone)) throw new ApiException("400", "手机号与当前账号不一致");
        return user.phone;
    }

    /** The app's User model: id, nickname, token, unionid, mobilePhone, areaCode. */
    static Map<String, Object> userJson(UserRecord user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("nickname", user.nickname);
        json.put("token", user.token);
        json.put("unionid", user.unionid);
        json.put("mobilePhone", user.phone);
        json.put("areaCode", "+86");
        return json;
    }

    void register(BackendServer server) {
        server.route("POST", "/user/sms/login/send", request -> {
            sendCode(request.field("mobilePhone"), LOGIN);
            return null;
        });
        // 验证码登录：首次登录即注册
        server.route("POST", "/user/login/sms", request -> {
            String phone = request.field("mobilePhone");
            checkCode(phone, LOGIN, request.field("verifyCode"));
            UserRecord user = byPhone(phone);
            return login(user != null ? user : createUser(phone, null));
        });
        server.route("POST", "/user/login/password", request -> {
            UserRecord user = byPhone(request.field("mobilePhone"));
            if (user == null || user.password == null || !user.password.equals(request.field("password"))) {
                throw new ApiException("400", "账号或密码错误");
            }
            return login(user);
        });
        server.route("POST", "/user/password/reset/send", request -> {
            String phone = request.field("mobilePhone");
            if (byPhone(phone) == null) throw new ApiException("400", "该手机号未注册");
            sendCode(phone, RESET);
            return null;
        });
        server.route("POST", "/user/password/reset", request -> {
            String phone = request.field("mobilePhone");
            checkPassword(request.field("newPassword"));
            checkCode(phone, RESET, request.field("verifyCode"));
            UserRecord user = byPhone(phone);
            if (user == null) throw new ApiException("400", "该手机号未注册");
            user.password = request.field("newPassword");
            return null;
        });
        // 修改密码、注销账号：登录用户本人的手机号
        server.route("POST", "/user/password/change/send", request -> {
            sendCode(ownPhone(request), CHANGE);
            return null;
        });
        server.route("POST", "/user/password/change", request -> {
            String phone = ownPhone(request);
            checkPassword(request.field("newPassword"));
            checkCode(phone, CHANGE, request.field("verifyCode"));
            request.user().password = request.field("newPassword");
            return null;
        });
        server.route("POST", "/user/delete/send", request -> {
            sendCode(ownPhone(request), DELETE);
            return null;
        });
        server.route("POST", "/user/delete", request -> {
            checkCode(ownPhone(request), DELETE, request.field("verifyCode"));
            delete(request.user());
            return null;
        });
        // 微信登录：code 换 unionid；未绑定手机号时只返回 unionid
        server.route("POST", "/user/login/wechat", request -> {
            String wxCode = request.query.get("code");
            if (wxCode == null || wxCode.isEmpty()) throw new ApiException("400", "缺少微信授权码");
            String unionid = unionidOf(wxCode);
            UserRecord user = byUnionid(unionid);
            if (user != null) return login(user);
            pendingUnionids.add(unionid);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("unionid", unionid);
            return json;
        });
        server.route("POST", "/user/bind/send", request -> {
            if (!pendingUnionids.contains(request.field("unionid"))) throw new ApiException("400", "微信授权已失效，请重新登录");
            sendCode(request.field("mobilePhone"), BIND);
            return null;
        });
        server.route("POST", "/user/bind", request -> {
            String phone = request.field("mobilePhone");
            String unionid = request.field("unionid");
            if (!pendingUnionids.contains(unionid)) throw new ApiException("400", "微信授权已失效，请重新登录");
            UserRecord user = byPhone(phone);
            if (user != null && user.unionid != null) throw new ApiException("400", "该手机号已绑定其他微信");
            checkCode(phone, BIND, request.field("verifyCode"));
            if (user == null) user = createUser(phone, null);
            user.unionid = unionid;
            pendingUnionids.remove(unionid);
            return login(user);
        });


        // 用户权益：会员状态、到期时间、剩余下载次数
        server.route("GET", "/user/account", request -> {
            UserRecord user = request.user();
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("status", user.isMember() ? "1" : "0");
            account.put("expireTime", user.vipExpire == null ? null : user.vipExpire.toString());
            account.put("availableDownCount", user.downCount);
            return account;
        });
    }
}
