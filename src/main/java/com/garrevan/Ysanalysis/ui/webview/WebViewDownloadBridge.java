/*
 * Takes calls from page JavaScript and forwards download requests to the DownloadListener given at
 * construction. requestDownload parses a JSON string, cleans the URL and passes on url, fileName,
 * category and requestId. receiveBase64Data passes a whole payload, and receiveBase64Chunk passes
 * one piece of a payload keyed by requestId. The three download entry points log and drop bad
 * input rather than throwing back into the page. A null listener turns every forward into a no-op.
 */
package com.garrevan.Ysanalysis.ui.webview;

import android.webkit.JavascriptInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewDownloadBridge {

    private static final String TAG = "WebViewDownloadBridge";

    public interface DownloadListener {
        void onDownloadRequest(String url, String fileName, String category, String requestId);

        void onBase64Download(String base64Data, String fileName, String mimeType);

        void onBase64Chunk(String requestId, String chunkBase64, boolean isLast, String fileName, String mimeType);
    }

    private final DownloadListener listener;

    public WebViewDownloadBridge(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * JS 侧诊断桥：方便确认页面已注入 JS 且能正常调用到 Java。
     */
    @JavascriptInterface
    public void log(String message) {
        // A null message is logged as empty text.
        LogUtils.d(TAG, "JS: " + (message == null ? "" : message));
    }

    /**
     * Missing or JSON-null fields arrive as "". Malformed JSON or a non-object root throws inside
     * the try and is only logged, with no callback. WebView invokes these methods on a background
     * thread, so the listener runs off the main thread.
     */
    @JavascriptInterface
    public void requestDownload(String jsonString) {
        LogUtils.d(TAG, "收到下载请求: " + jsonString);
        try {
            JsonObject json = JsonParser.parseString(jsonString).getAsJsonObject();
            String rawUrl = getAsString(json, "url");
            String url = normalizeUrl(rawUrl);
            String fileName = getAsString(json, "fileName");
            String category = getAsString(json, "category");
            String requestId = getAsString(json, "requestId");

            if (listener != null) {
                listener.onDownloadRequest(url, fileName, category, requestId);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "解析下载请求失败: " + e.getMessage());
        }
    }

    private static String normalizeUrl(String raw) {
        if (raw == null)
            return "";
        String cleaned = raw;
        // 多轮清洗，避免多重包裹
        for (int i = 0; i < 5; i++) {
            cleaned = cleaned
                    .trim()
                    // 常见不可见空格统一为普通空格
                    .replace('\u00A0', ' ')
                    .replace('\u2007', ' ')
                    .replace('\u202F', ' ')
                    .trim()
                    // 去除开头的包裹符号：`[ 引号
                    .replaceAll("^[\\s\\[`'\"“”‘’]+", "")
                    // 去除结尾的包裹符号：] 引号
                    .replaceAll("[\\s\\]`'\"“”‘’]+$", "");
        }
        // 提取 http(s) URL
        Matcher m = Pattern.compile("(https?://[^\\s\"'`<>\\]]+)").matcher(cleaned);
        if (m.find())
            return m.group(1);
        return cleaned.trim();
    }

    /**
     * Never returns null. A value that is not a primitive can make getAsString throw, and
     * requestDownload's catch absorbs that.
     */
    private static String getAsString(JsonObject json, String key) {
        if (json == null || key == null)
            return "";
        JsonElement el = json.get(key);
        return (el == null || el.isJsonNull()) ? "" : el.getAsString();
    }

    @JavascriptInterface
    public void receiveBase64Data(String base64Data, String fileName, String mimeType) {
        if (base64Data == null || base64Data.isEmpty()) {
            LogUtils.e(TAG, "收到空的 Base64 数据");
            return;
        }

        LogUtils.d(TAG, "收到 Base64 下载数据: " + fileName);

        if (listener != null) {
            listener.onBase64Download(base64Data, fileName, mimeType);
        }
    }

    /**
     * Both the chunk and its requestId must be non-empty. The bridge keeps no chunk state; joining
     * pieces per requestId and finishing on isLast is left to the listener.
     */
    @JavascriptInterface
    public void receiveBase64Chunk(String requestId, String chunkBase64, boolean isLast, String fileName,
            String mimeType) {
        if (chunkBase64 == null || chunkBase64.isEmpty()) {
            LogUtils.e(TAG, "收到空的 Base64 分片: " + requestId);
            return;
        }
        if (requestId == null || requestId.isEmpty()) {
            LogUtils.e(TAG, "收到无 requestId 的 Base64 分片");
            return;
        }
        if (listener != null) {
            listener.onBase64Chunk(requestId, chunkBase64, isLast, fileName, mimeType);
        }
    }
}
