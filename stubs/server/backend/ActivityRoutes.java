package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.ApiException;
import backend.BackendServer.Page;

/**
 * Backend stand-in: the activity centre (part of {@link BackendServer}): daily check-in over a 7-day cycle with
 * the rewards of app-data.json added to the download count, and link-sharing submissions with their history.
 */
public final class ActivityRoutes {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** A user's check-in run: days checked in within the current cycle and the last day */
    private static final class CheckIn {
        int days;
        LocalDate last;
    }

    private final BackendServer server;
    private final Map<Long, CheckIn> checkIns = new ConcurrentHashMap<>();
    /** Share submissions per user, oldest first */
    private final Map<Long, List<Map<String, Object>>> shares = new ConcurrentHashMap<>();

    ActivityRoutes(BackendServer server) {
        this.server = server;
    }

    /** Days checked in within the running cycle (0 once a day is missed or a full cycle ended before today). */
    private static int runningDays(CheckIn run, LocalDate today) {
        if (run == null || run.last == null) return 0;
        if (run.last.equals(today)) return run.days;
        return run.last.equals(today.minusDays(1)) && run.days < 7 ? run.days : 0;
    }

    void register() {
        server.route("GET", "/signin/info", request -> {
            Accounts.UserRecord user = request.user();
            int days = runningDays(checkIns.get(user.id), LocalDate.now(ZONE));
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : server.data.getAsJsonArray("signIn")) {
                JsonObject day = e.getAsJsonObject();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("day", day.get("day").getAsInt());
                item.put("description", day.get("description").getAsString());
                item.put("status", day.get("day").getAsInt() <= days ? "1" : "0");
                item.put("rewardValue", day.get("rewardValue").getAsInt());
                list.add(item);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("signInList", list);
            info.put("signInDays", String.valueOf(days));
            return info;
        });

        server.route("POST", "/signin/do", request -> {
            Accounts.UserRecord user = request.user();
            LocalDate today = LocalDate.now(ZONE);
            CheckIn run = checkIns.computeIfAbsent(user.id, id -> new CheckIn());
            synchronized (run) {
                if (today.equals(run.last)) throw new ApiException("400", "今日已签到");
                run.days = runningDays(run, today) + 1;
                run.last = today;
                int reward = server.data.getAsJsonArray("signIn").get(run.days - 1)
                        .getAsJsonObject().get("rewardValue").getAsInt();
                user.downCount += reward;
                return "签到成功，获得" + reward + "次下载";
            }
        });

        // 提交分享链接（待审核）
        server.route("POST", "/share/submit", request -> {
            Accounts.UserRecord user = request.user();
            String link = request.field("chainedAddress").trim();
            if (!link.matches("https?://\\S+")) throw new ApiException("400", "请输入正确的分享链接");
            List<Map<String, Object>> list = shares.computeIfAbsent(user.id, id -> new ArrayList<>());
            synchronized (list) {
                for (Map<String, Object> record : list) {
                    if (link.equals(record.get("chainedAddress"))) throw new ApiException("400", "该链接已提交过");
                }
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("chainedAddress", link);
                record.put("createTime", LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                record.put("status", "0");
                list.add(record);
            }
            return null;
        });

        // 分享记录：最新的在前，分页
        server.route("POST", "/share/history", request -> {
            Accounts.UserRecord user = request.user();
            int pageNum = Math.max(1, Integer.parseInt(request.field("pageNum")));
            int pageSize = Math.max(1, Integer.parseInt(request.field("pageSize")));
            List<Map<String, Object>> newestFirst = new ArrayList<>(shares.getOrDefault(user.id, List.of()));
            java.util.Collections.reverse(newestFirst);
            int from = Math.min((pageNum - 1) * pageSize, newestFirst.size());
            int to = Math.min(from + pageSize, newestFirst.size());
            return new Page(new ArrayList<>(newestFirst.subList(from, to)), newestFirst.size());
        });
    }
}
