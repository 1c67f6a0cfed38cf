package backend;

import com.google.gson.JsonElement;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Backend stand-in: download logs per user, and the download history built from them (the successful
 * downloads, newest first, paged), with delete (part of {@link BackendServer}).
 */
public final class DownloadLogs {

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Shanghai"));

    /** One uploaded log, as the app's DownloadLogRequest sends it. */
    public static final class Entry {
        public final int id;
        public final long userId;
        public final Map<String, String> fields = new LinkedHashMap<>();
        final Instant receivedAt = Instant.now();

        Entry(int id, long userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    /** The logs one user uploaded, oldest first. */
    public List<Entry> of(long userId) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) if (e.userId == userId) list.add(e);
        return list;
    }

    void register(BackendServer server) {
        server.route("POST", "/download/log", request -> {
            Entry entry = new Entry(nextId.getAndIncrement(), request.user().id);
            for (Map.Entry<String, JsonElement> f : request.json().entrySet()) {
                entry.fields.put(f.getKey(), f.getValue().isJsonNull() ? null : f.getValue().getAsString());
            }
            entries.add(entry);
            return "上报成功";
        });

        server.route("POST", "/download/history", request -> {
            List<Entry> done = new ArrayList<>();
            for (Entry e : of(request.user().id)) {
                if ("true".equals(e.fields.get("result"))) done.add(0, e);
            }
            int pageNum = Math.max(1, parse(request.field("pageNum"), 1));
            int pageSize = Math.max(1, parse(request.field("pageSize"), 10));
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = (pageNum - 1) * pageSize; i < Math.min(done.size(), pageNum * pageSize); i++) {
                Entry e = done.get(i);
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("id", e.id);
                record.put("url", e.fields.get("url"));
                String callTime = e.fields.get("callTime");
                record.put("downloadTime", callTime == null ? null : TIME.format(Instant.parse(callTime)));
                record.put("createTime", TIME.format(e.receivedAt));
                page.add(record);
            }
            return new BackendServer.Page(page, done.size());
        });

        server.route("POST", "/download/delete", request -> {
            long userId = request.user().id;
            Set<Integer> ids = new HashSet<>();
            if (request.json().has("ids")) {
                for (JsonElement id : request.json().getAsJsonArray("ids")) ids.add(id.getAsInt());
            }
            int before = entries.size();
            entries.removeIf(e -> e.userId == userId && ids.contains(e.id));
            if (entries.size() == before) throw new BackendServer.ApiException("404", "记录不存在");
            return "删除成功";
        });
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
