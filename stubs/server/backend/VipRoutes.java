package backend;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.net.URLEncoder;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.ApiException;

/**
 * Backend stand-in: VIP plans (from app-data.json) and payment orders (part of {@link BackendServer}).
 *
 * Billing is not rebuilt: an order is created unpaid and only a test's own call to {@link #pay(String)} pays it,
 * which makes the buyer a member for the plan's days (0 days = permanent).
 */
public final class VipRoutes {

    public static final class Order {
        public final String orderNo;
        public final long userId;
        public final JsonObject plan;
        public final String payType;
        public volatile boolean paid;

        Order(String orderNo, long userId, JsonObject plan, String payType) {
            this.orderNo = orderNo;
            this.userId = userId;
            this.plan = plan;
            this.payType = payType;
        }
    }

    private final BackendServer server;
    final Map<String, Order> orders = new ConcurrentHashMap<>();

    VipRoutes(BackendServer server) {
        this.server = server;
    }

    /** The user's latest order, or null */
    public Order lastOrder(long userId) {
        Order last = null;
        for (Order order : orders.values()) {
            if (order.userId == userId && (last == null || order.orderNo.compareTo(last.orderNo) > 0)) last = order;
        }
        return last;
    }

    /** Pays the order (only a test calls this): the buyer becomes a member for the plan's days. */
    public synchronized void pay(String orderNo) {
        Order order = orders.get(orderNo);
        Accounts.UserRecord user = server.accounts.users.get(order.userId);
        if (order.paid || user == null) return;
        order.paid = true;
        int days = order.plan.get("days").getAsInt();
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        OffsetDateTime from = user.isMember() ? user.vipExpire : now;
        user.vipExpire = days == 0 ? now.plusYears(100) : from.plusDays(days);
    }

    private JsonObject plan(int id) throws ApiException {
        for (JsonElement e : server.data.getAsJsonArray("pricing")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new ApiException("400", "套餐不存在");
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    void register() {
        // 套餐列表：按套餐类型筛选
        server.route("POST", "/vip/pricing", request -> {
            String type = request.field("settingType");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : server.data.getAsJsonArray("pricing")) {
                JsonObject plan = e.getAsJsonObject();
                if (!type.isEmpty() && !type.equals(plan.get("settingType").getAsString())) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", plan.get("id").getAsInt());
                item.put("title", plan.get("title").getAsString());
                item.put("price", plan.get("price").getAsString());
                list.add(item);
            }
            return list;
        });

        // 创建订单（未支付）：支付宝订单串，或微信支付参数
        server.route("POST", "/vip/order", request -> {
            Accounts.UserRecord user = request.user();
            String payType = request.field("payType");
            if (!payType.equals("0") && !payType.equals("1")) throw new ApiException("400", "不支持的支付方式");
            JsonElement settingId = request.json().get("settingId");
            JsonObject plan = plan(settingId == null || settingId.isJsonNull() ? 0 : settingId.getAsInt());
            String orderNo = System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
            orders.put(orderNo, new Order(orderNo, user.id, plan, payType));
            String amount = plan.get("price").getAsString().replace("¥", "");
            Map<String, Object> pay = new LinkedHashMap<>();
            if (payType.equals("0")) {
                String biz = "{\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\"" + amount
                        + "\",\"subject\":\"" + plan.get("title").getAsString() + "\"}";
                String unsigned = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
                // The sign here is only the SHA-256 hex digest of the unsigned string, and no
                // sign_type is given; Alipay's app payment instead expects this string to be
                // signed with the merchant's RSA private key (RSA2 means SHA256withRSA) and to
                // name sign_type.
                pay.put("orderString", unsigned + "&sign=" + sha256(unsigned));
            } else {
                pay.put("appId", "YOUR_WECHAT_APP_ID");
                pay.put("partnerId", "1900000109");
                pay.put("prepayId", "wx" + orderNo);
                pay.put("packageValue", "Sign=WXPay");
                pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
                pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("sign", sha256(pay.toString()));
            }
            System.out.println("[backend stand-in] order " + orderNo + " for user " + user.id + " created, unpaid");
            return pay;
        });
    }
}
