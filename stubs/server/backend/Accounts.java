package backend;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in: user accounts, login tokens and entitlements (part of {@link BackendServer}).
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
