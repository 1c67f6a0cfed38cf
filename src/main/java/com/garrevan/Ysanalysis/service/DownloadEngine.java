/*
 * Probes a remote file's size and content type and streams it into a local file, all
 * asynchronously through one shared OkHttp client. probeContentLength sends a HEAD request. If the
 * server answers 405, 403 or 400, it hands off to fallbackProbeWithRange, which repeats the probe
 * as a one-byte ranged GET. download copies the response body to disk in 8 KB chunks and reports
 * cumulative progress. Results reach caller-supplied callbacks on OkHttp worker threads. Sizes
 * that cannot be determined are reported as -1.
 */
package com.garrevan.Ysanalysis.service;

import com.garrevan.Ysanalysis.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于 OkHttp 的文件下载引擎。
 * - 提供 HEAD 探测 content-length 与 content-type；服务器返回 405/403/400 时自动走 GET Range: bytes=0-0 降级探测。
 * - 支持通过 HTTP 首部传递自定义请求头。
 * - 支持进度回调与基于 File 的下载。
 * 说明：请求异步执行，回调在 OkHttp 的工作线程中触发。
 */
public class DownloadEngine {
    private static final String TAG = "DownloadEngine";

    /**
     * Shared by every request from this engine, so all probes and downloads reuse its connection
     * pool and dispatcher.
     */
    private final OkHttpClient client;

    public DownloadEngine() {
        // A value of 0 disables the read and write timeouts, so a long download is never cut off
        // by a per-read limit; only the 30-second connect limit applies.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * HEAD 探测目标文件大小与内容类型。
     * 若某些服务器不支持 HEAD（405/403/400），会自动降级为 GET 且 Range: bytes=0-0，
     * 再从 Content-Range 或 Content-Length 解析总大小。
     */
    public void probeContentLength(String url, Map<String, String> headers, ProbeCallback callback) {
        Request.Builder rb = new Request.Builder()
                .url(url)
                .head();
        if (headers != null) {
            // Entries with a null value are skipped; addHeader appends rather than replaces, so
            // repeated names are all sent.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    rb.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = rb.build();
        // enqueue returns at once; the outcome arrives later on a worker thread, never on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // For a 2xx reply the size comes from Content-Length (-1 if absent or
                    // non-numeric), and a missing Content-Type becomes an empty string.
                    if (response.isSuccessful()) {
                        Headers resHeaders = response.headers();
                        long length = parseContentLength(resHeaders);
                        String contentType = resHeaders.get("Content-Type");
                        if (contentType == null) contentType = "";
                        callback.onResult(length, contentType);
                        return;
                    } else {
                        // 常见不支持 HEAD 的响应码，降级为 Range 探测
                        int code = response.code();
                        // Only these three codes trigger the ranged retry, which is a separate
                        // call that reports through the same callback itself. Any other failure,
                        // such as 404 or 500, is reported directly.
                        if (code == 405 || code == 403 || code == 400) {
                            fallbackProbeWithRange(url, headers, callback);
                        } else {
                            callback.onFailure(new IOException("探测失败: " + response));
                        }
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // Runs on every path, including after the fallback is enqueued, because that
                    // fallback uses its own new response.
                    response.close();
                }
            }
        });
    }

    /**
     * Second-stage probe that asks for only the first byte, so the total size can be read from
     * Content-Range without transferring the file.
     */
    private void fallbackProbeWithRange(String url, Map<String, String> headers, ProbeCallback callback) {
        Request.Builder rb = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Range", "bytes=0-0");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    rb.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = rb.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A 206 Partial Content reply counts as successful here, and so does a 200
                    // from a server that ignores Range.
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("探测失败: " + response));
                        return;
                    }
                    Headers h = response.headers();
                    long len = parseContentLength(h);
                    // 尝试从 Content-Range 解析总长度
                    String contentRange = h.get("Content-Range");
                    // For a 206 reply to bytes=0-0, Content-Length is 1. A Content-Range of "bytes
                    // 0-0/1234567" gives 1234567, which replaces that 1; without a usable total,
                    // the Content-Length value stays.
                    long total = parseTotalFromContentRange(contentRange);
                    if (total > 0) {
                        len = total;
                    }
                    String contentType = h.get("Content-Type");
                    if (contentType == null) contentType = "";
                    callback.onResult(len, contentType);
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns -1 for a missing, empty or non-numeric header, so callers treat -1 as unknown.
     */
    private long parseContentLength(Headers headers) {
        if (headers == null) return -1;
        String v = headers.get("Content-Length");
        if (v == null || v.isEmpty()) return -1;
        try {
            return Long.parseLong(v);
        } catch (Exception e) {
            return -1;
        }
    }

    private long parseTotalFromContentRange(String contentRange) {
        // 形如: bytes 0-0/1234567
        if (contentRange == null || contentRange.isEmpty()) return -1;
        int slash = contentRange.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < contentRange.length()) {
            String totalStr = contentRange.substring(slash + 1).trim();
            try {
                return Long.parseLong(totalStr);
            } catch (Exception ignore) {
            }
        }
        return -1;
    }

    /**
     * 异步下载到指定文件。
     * 回调 onProgress 会持续调用，完成后再调用 onSuccess。
     */
    public void download(String url, File targetFile, DownloadProgressCallback callback) {
        download(url, null, targetFile, callback);
    }

    /**
     * 异步下载到指定文件（支持自定义请求头）。
     */
    public void download(String url, Map<String, String> headers, File targetFile, DownloadProgressCallback callback) {
        // No method is set, so the builder's default GET is used.
        Request.Builder rb = new Request.Builder()
                .url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    rb.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = rb.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    callback.onFailure(new IOException("下载失败: " + response));
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onFailure(new IOException("响应体为空"));
                    return;
                }
                // OkHttp reports -1 here when the length is unknown; that value is passed
                // unchanged to every onProgress call.
                long total = body.contentLength();
                // Both streams close when the block exits; FileOutputStream creates the target or
                // truncates an existing one.
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(targetFile)) {
                    byte[] buf = new byte[8192];
                    int n;
                    long downloaded = 0;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        downloaded += n;
                        // Reports the running total after each chunk. Reads of 8192, 8192 and 100
                        // bytes report 8192, 16384 and then 16484.
                        callback.onProgress(downloaded, total, false);
                    }
                    out.flush();
                    // The final call repeats the last count with done set to true, and only then
                    // is onSuccess invoked. A read or write exception skips both and goes to
                    // onFailure.
                    callback.onProgress(downloaded, total, true);
                    callback.onSuccess(targetFile);
                } catch (Exception e) {
                    LogUtils.e(TAG, "写入文件失败: " + e.getMessage());
                    callback.onFailure(e);
                }
            }
        });
    }

    // HEAD 探测回调
    public interface ProbeCallback {
        /**
         * contentLength is -1 when no header yields a number; contentType is an empty string
         * rather than null when the header is missing.
         */
        void onResult(long contentLength, String contentType);
        void onFailure(Exception e);
    }

    // 下载进度回调
    public interface DownloadProgressCallback {
        /**
         * contentLength may be -1 when unknown; done is true only on the single call made after
         * the copy finishes.
         */
        void onProgress(long bytesRead, long contentLength, boolean done);
        void onSuccess(File file);
        void onFailure(Exception e);
    }
}
