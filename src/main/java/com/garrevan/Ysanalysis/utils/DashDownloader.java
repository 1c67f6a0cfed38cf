/*
 * Downloads one URL into a cache file. When a HEAD request reports a length and byte-range
 * support, the file is split into equal byte ranges fetched one after another with Range headers;
 * otherwise it falls back to a single plain GET. Every request shares one OkHttpClient and carries
 * the caller's headers. Progress is reported as a fraction of the total only when the total is
 * known. The cancellation token is checked before each range and after each buffer read, and an
 * IOException deletes the partial file before being rethrown.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.Context;

import com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * DASH 分片下载：按分片数把资源切成等长的字节区间，依次用 Range 请求下载并拼接成临时文件
 */
public final class DashDownloader {

    private static final String TAG = "DashDownloader";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private DashDownloader() {
    }

    /**
     * @return 下载完成的临时文件；取消时抛出 DownloadPausedException
     */
    public static File download(Context context, String url, int fragments, String ext, HttpHeaders headers,
                                DownloadHelper.DownloadCallback callback,
                                DownloadCancellationToken cancellationToken) throws IOException {
        // The name comes from the URL hash, so the same URL writes over the same cache file; a
        // null extension becomes "bin".
        File target = new File(context.getCacheDir(), "dash_" + Math.abs(url.hashCode()) + "." + (ext == null ? "bin" : ext));
        long total = contentLength(url, headers);
        // Example: total 10 bytes with 3 fragments gives count 3 and chunk (10+2)/3 = 4, so the
        // ranges are 0-3, 4-7 and 8-9 (min(10,12)-1). A fragments value of zero or less still
        // yields one range, and an unknown total means one request with no Range header.
        int count = total > 0 ? Math.max(1, fragments) : 1;
        long chunk = total > 0 ? (total + count - 1) / count : -1;
        long written = 0;
        try (OutputStream out = new FileOutputStream(target)) {
            for (int i = 0; i < count; i++) {
                throwIfCancelled(cancellationToken);
                Request.Builder builder = new Request.Builder().url(url);
                addHeaders(builder, headers);
                if (chunk > 0) {
                    long start = i * chunk;
                    builder.header("Range", "bytes=" + start + "-" + (Math.min(total, start + chunk) - 1));
                }
                try (Response response = CLIENT.newCall(builder.build()).execute()) {
                    // Any non-2xx response aborts the whole download, and a 206 answer to a range
                    // counts as success. The message names the fragment, e.g. "2/3".
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("分片 " + (i + 1) + "/" + count + " 下载失败: HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        throwIfCancelled(cancellationToken);
                        out.write(buffer, 0, len);
                        written += len;
                        if (total > 0) {
                            // written accumulates across all ranges, so the fraction covers the
                            // whole file, e.g. 4 of 10 bytes reports 0.4.
                            callback.onProgress((float) written / total);
                        }
                    }
                }
                LogUtils.d(TAG, "分片 " + (i + 1) + "/" + count + " 完成");
            }
        } catch (IOException e) {
            target.delete();
            throw e;
        }
        return target;
    }

    /**
     * Returns -1 unless the HEAD succeeds, answers Accept-Ranges "bytes" and carries
     * Content-Length. Any exception, including a non-numeric length, also gives -1 and so a single
     * unranged download.
     */
    private static long contentLength(String url, HttpHeaders headers) {
        Request.Builder builder = new Request.Builder().url(url).head();
        addHeaders(builder, headers);
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            String length = response.header("Content-Length");
            boolean ranges = "bytes".equalsIgnoreCase(response.header("Accept-Ranges"));
            return response.isSuccessful() && ranges && length != null ? Long.parseLong(length) : -1;
        } catch (Exception e) {
            LogUtils.w(TAG, "获取资源大小失败: " + e.getMessage());
            return -1;
        }
    }

    private static void addHeaders(Request.Builder builder, HttpHeaders headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.toDictionary().entrySet()) {
            // header() replaces an earlier value under the same name.
            builder.header(entry.getKey(), entry.getValue());
        }
    }

    private static void throwIfCancelled(DownloadCancellationToken token) throws DownloadPausedException {
        // A null token never cancels.
        if (token != null && token.isCancelled()) {
            throw new DownloadPausedException("下载已暂停");
        }
    }
}
