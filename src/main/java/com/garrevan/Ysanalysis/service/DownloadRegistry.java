/*
 * Persists download bookkeeping in one private SharedPreferences file. Per-download fields are
 * keyed by a numeric id: file name, category, request id and expected total, each under its own
 * prefixed key. A separate string set tracks active ids. Finished requests form a second
 * structure: markCompleted stores a JSON record under a done_ key and adds the request id to a
 * completed set, and pollCompletedJson drains that set into a JSON array and deletes those
 * records. Every write uses commit(), so it is synchronous, and its boolean result is logged.
 */
package com.garrevan.Ysanalysis.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields of its own; every static method reopens the preferences from the given Context and
 * reads or writes them directly.
 */
public final class DownloadRegistry {
    private static final String PREF = "download_registry";
    private static final String TAG = "DownloadRegistry";
    private static final String KEY_COMPLETED_REQS = "completed_reqs";
    private static final String KEY_ACTIVE_IDS = "active_ids";

    public static void put(Context ctx, long id, String fileName, String category) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // A null name or category is stored as an empty string, so the getters return "" both for
        // a null value and for an id that was never stored.
        boolean ok = sp.edit()
                .putString(keyName(id), fileName == null ? "" : fileName)
                .putString(keyCat(id), category == null ? "" : category)
                .commit();
        LogUtils.d(TAG, "put id=" + id + " fileName=" + (fileName == null ? "" : fileName) + " category=" + (category == null ? "" : category) + " commit=" + ok);
    }

    public static void addActiveId(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Set<String> cur = sp.getStringSet(KEY_ACTIVE_IDS, null);
        // The set returned by getStringSet must not be modified in place, so a copy is edited and
        // written back as a whole.
        Set<String> next = cur == null ? new HashSet<>() : new HashSet<>(cur);
        next.add(String.valueOf(id));
        boolean ok = sp.edit().putStringSet(KEY_ACTIVE_IDS, next).commit();
        LogUtils.d(TAG, "addActiveId id=" + id + " size=" + next.size() + " commit=" + ok);
    }

    /**
     * Order follows HashSet iteration, not insertion order. Non-numeric entries become -1, so the
     * array length always equals the set size.
     */
    public static long[] listActiveIds(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Set<String> cur = sp.getStringSet(KEY_ACTIVE_IDS, null);
        LogUtils.d(TAG, "listActiveIds size=" + (cur == null ? 0 : cur.size()));
        if (cur == null || cur.isEmpty()) return new long[0];
        long[] out = new long[cur.size()];
        int i = 0;
        for (String s : cur) {
            try {
                out[i++] = Long.parseLong(s);
            } catch (Exception ignored) {
                out[i++] = -1;
            }
        }
        return out;
    }

    public static void removeActiveId(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Set<String> cur = sp.getStringSet(KEY_ACTIVE_IDS, null);
        // With no stored set, nothing is written. Removing an id that is not present still commits
        // an unchanged copy.
        if (cur == null || cur.isEmpty()) return;
        Set<String> next = new HashSet<>(cur);
        next.remove(String.valueOf(id));
        boolean ok = sp.edit().putStringSet(KEY_ACTIVE_IDS, next).commit();
        LogUtils.d(TAG, "removeActiveId id=" + id + " size=" + next.size() + " commit=" + ok);
    }

    public static void putRequest(Context ctx, long id, String requestId) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        boolean ok = sp.edit().putString(keyReq(id), requestId == null ? "" : requestId).commit();
        LogUtils.d(TAG, "putRequest id=" + id + " reqId=" + (requestId == null ? "" : requestId) + " commit=" + ok);
    }

    public static void putExpectedTotal(Context ctx, long id, long total) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        boolean ok = sp.edit().putLong(keyTotal(id), total).commit();
        LogUtils.d(TAG, "putExpectedTotal id=" + id + " total=" + total + " commit=" + ok);
    }

    public static String getFileName(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return sp.getString(keyName(id), "");
    }

    public static String getCategory(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return sp.getString(keyCat(id), "");
    }

    public static String getRequestId(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return sp.getString(keyReq(id), "");
    }

    public static long getExpectedTotal(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Returns -1 when no total was ever stored for this id.
        return sp.getLong(keyTotal(id), -1L);
    }

    /**
     * Clears the four per-id fields but leaves the active-id set untouched; removeActiveId handles
     * that separately.
     */
    public static void remove(Context ctx, long id) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        boolean ok = sp.edit()
                .remove(keyName(id))
                .remove(keyCat(id))
                .remove(keyReq(id))
                .remove(keyTotal(id))
                .commit();
        LogUtils.d(TAG, "remove id=" + id + " commit=" + ok);
    }

    public static void markCompleted(Context ctx, String requestId, String fileName, String status) {
        // The request id is both the set entry and the key suffix, so a null or empty id is
        // ignored without writing anything.
        if (requestId == null || requestId.isEmpty()) return;
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        try {
            JSONObject obj = new JSONObject();
            obj.put("requestId", requestId);
            obj.put("fileName", fileName == null ? "" : fileName);
            obj.put("status", status == null ? "" : status);
            // Wall-clock milliseconds, read back by pollCompletedJson for its age check. Marking
            // the same id again overwrites its record, and the set keeps a single entry.
            obj.put("t", System.currentTimeMillis());
            Set<String> set = sp.getStringSet(KEY_COMPLETED_REQS, null);
            Set<String> next = set == null ? new HashSet<>() : new HashSet<>(set);
            next.add(requestId);
            boolean ok = sp.edit().putString(keyDone(requestId), obj.toString()).putStringSet(KEY_COMPLETED_REQS, next).commit();
            LogUtils.d(TAG, "markCompleted reqId=" + requestId + " status=" + status + " fileName=" + (fileName == null ? "" : fileName) + " commit=" + ok);
        } catch (Exception e) {
            LogUtils.e(TAG, "markCompleted failed: " + e.getMessage(), e);
        }
    }

    /**
     * Consuming read: each record is returned once and then deleted. The result is a JSON array
     * string of objects with requestId, fileName, percent and status, or "[]" when nothing is
     * stored.
     */
    public static String pollCompletedJson(Context ctx, long maxAgeMs) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        JSONArray out = new JSONArray();
        try {
            Set<String> set = sp.getStringSet(KEY_COMPLETED_REQS, null);
            if (set == null || set.isEmpty()) {
                LogUtils.d(TAG, "pollCompletedJson empty");
                return "[]";
            }
            // The loop iterates the stored set and removes from this copy, so the set being walked
            // is never modified.
            Set<String> next = new HashSet<>(set);
            long now = System.currentTimeMillis();
            for (String reqId : set) {
                if (reqId == null || reqId.isEmpty()) {
                    next.remove(reqId);
                    continue;
                }
                String val = sp.getString(keyDone(reqId), "");
                if (val == null || val.isEmpty()) {
                    next.remove(reqId);
                    continue;
                }
                try {
                    JSONObject obj = new JSONObject(val);
                    long t = obj.optLong("t", 0L);
                    // The age check applies only when both t and maxAgeMs are positive. With
                    // maxAgeMs 60000, a record 90000 ms old is dropped without being output; a
                    // maxAgeMs of 0 keeps every record regardless of age.
                    if (t > 0 && maxAgeMs > 0 && (now - t) > maxAgeMs) {
                        next.remove(reqId);
                        continue;
                    }
                    String status = obj.optString("status", "");
                    // Only "error" maps to 0 percent; "success", an empty status and any other
                    // value map to 100, and an empty status is reported as "success".
                    int percent = "success".equals(status) ? 100 : ("error".equals(status) ? 0 : 100);
                    JSONObject item = new JSONObject();
                    item.put("requestId", obj.optString("requestId", reqId));
                    item.put("fileName", obj.optString("fileName", ""));
                    item.put("percent", percent);
                    item.put("status", status.isEmpty() ? "success" : status);
                    out.put(item);
                    LogUtils.d(TAG, "pollCompletedJson add reqId=" + reqId + " status=" + status + " fileName=" + obj.optString("fileName", ""));
                    next.remove(reqId);
                } catch (Exception e) {
                    // A record that is not valid JSON is discarded rather than retried. Every
                    // branch in this loop removes its id from next.
                    next.remove(reqId);
                }
            }
            // The set is written first. The second commit then deletes the done_ record of every
            // id that left the set.
            boolean ok = sp.edit().putStringSet(KEY_COMPLETED_REQS, next).commit();
            if (!next.equals(set)) {
                SharedPreferences.Editor ed = sp.edit();
                for (String reqId : set) {
                    if (!next.contains(reqId)) ed.remove(keyDone(reqId));
                }
                ed.commit();
            }
            LogUtils.d(TAG, "pollCompletedJson out=" + out.length() + " remaining=" + next.size() + " commit=" + ok);
        } catch (Exception e) {
            LogUtils.e(TAG, "pollCompletedJson failed: " + e.getMessage(), e);
        }
        // If the outer block throws, the items gathered before the error are still returned.
        return out.toString();
    }

    /**
     * All ids share one preferences file, so these prefixes keep each field's keys apart.
     */
    private static String keyName(long id) { return "name_" + id; }
    private static String keyCat(long id) { return "cat_" + id; }
    private static String keyReq(long id) { return "req_" + id; }
    private static String keyTotal(long id) { return "total_" + id; }
    private static String keyDone(String reqId) { return "done_" + reqId; }
}
