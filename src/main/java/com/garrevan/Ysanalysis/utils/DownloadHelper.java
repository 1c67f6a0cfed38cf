/*
 * Downloads one remote media resource into the app cache, optionally post-processes video, and
 * copies the result into the shared media library, reporting every outcome through
 * DownloadCallback. downloadMediaResource checks its input, probes the URL with a HEAD request,
 * checks free cache space, and then picks one of three paths: DashDownloader, a resumable
 * single-stream Range download, or a split download into part files that mergeFiles joins
 * afterwards. Multi-thread resume depends on a JSON sidecar file whose URL, length, ETag,
 * Last-Modified and thread count must match the fresh probe. A cancellation token is polled
 * throughout and turned into DownloadPausedException, which becomes onPaused. The lazily created
 * singleton holds one shared OkHttpClient and a lock-guarded cookie cache used by every download
 * thread.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.service.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance; all downloads share its HTTP client and
 * cookie cache, so the instance methods can run on several threads at once.
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    /**
     * Failed attempts allowed per single-stream download and per part; each failure before the
     * last waits 1 s, so eight failures add at most seven seconds of sleep. A 403 or a pause stops
     * at once without using up this budget.
     */
    private static final int MAX_RETRIES = 8; // 最大重试 8 次
    /**
     * Appended to the target file's name in the same directory, so a target named abc gets the
     * state file abc.resume.json.
     */
    private static final String RESUME_STATE_SUFFIX = ".resume.json";
    /**
     * Followed by the part index, so a 4-thread download of abc writes abc.part0 to abc.part3 next
     * to the target.
     */
    private static final String PART_SUFFIX = ".part";

    /**
     * 多线程分块下载的最小阈值（字节）: 3MB
     */
    private static final long MULTI_THREAD_THRESHOLD = 3 * 1024 * 1024L;

    /**
     * 单线程下载读取超时时间（秒）
     */
    private static final long SINGLE_THREAD_READ_TIMEOUT_SECONDS = 60L;

    /**
     * Min thread count for multi-thread downloads.
     */
    private static final int MIN_THREAD_COUNT = 2;

    /**
     * Max thread count for multi-thread downloads.
     */
    private static final int MAX_THREAD_COUNT = 10;

    /**
     * volatile so the double-checked locking in getInstance cannot hand out a reference to a
     * half-built instance.
     */
    private static volatile DownloadHelper instance;

    /**
     * Built once in the constructor and reused by HEAD probes, cookie fetches, single-stream
     * downloads and every part thread.
     */
    private final OkHttpClient okHttpClient;

    // YouTube Cookie 缓存（线程安全）
    private final Object cookieLock = new Object();
    /**
     * Read and written only inside synchronized (cookieLock). It starts non-empty, so
     * getYouTubeCookie returns this initial value with no request until clearYouTubeCookie has set
     * it to null.
     */
    private String cachedYouTubeCookie = "YOUR_YOUTUBE_COOKIE";

    /**
     * Progress and result hooks; they are invoked on background threads, and in multi-thread mode
     * onProgress is called concurrently from several pool threads, so implementations must do
     * their own thread switching.
     */
    public interface DownloadCallback {
        /**
         * Receives the string from saveToMediaStore: a content URI on Android Q and later, or an
         * absolute file path on older versions for video, audio and subtitle.
         */
        void onSuccess(String path);

        /**
         * Receives a user-facing message; 403 failures get a fixed message and other exceptions
         * have their own message appended.
         */
        void onFailure(String error);

        /**
         * Fraction in 0..1 derived from bytes; in multi-thread mode it runs 0..1 during download
         * and then again 0..1 while mergeFiles copies the parts.
         */
        void onProgress(float progress);

        /**
         * Called instead of onFailure when the cancellation token is set; partial files stay on
         * disk so a later call with the same URL can resume.
         */
        default void onPaused() {
        }

        /**
         * Forwarded from VideoPostProcessor for video and Anvideo resources only.
         */
        default void onVideoProcessTypeChanged(String processType) {
        }

        /**
         * Forwarded unchanged from VideoPostProcessor's integer progress.
         */
        default void onVideoProcessProgress(int progress) {
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private DownloadHelper() {
        // Connection failures are retried by OkHttp itself; the 60 s read timeout bounds how long
        // one stalled stream can block a download thread before the retry loops below take over.
        this.okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two racing threads from both constructing.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Convenience overload: no separate merged-audio copy and no cancellation token, so this
     * download cannot be paused.
     */
    public void downloadMediaResource(Context context, MediaResource mediaResource, int transcodeSizeLimitMB, AudioResource audioResource, boolean autoMergeVideoAudio, DownloadCallback callback) {
        downloadMediaResource(context, mediaResource, transcodeSizeLimitMB, audioResource, autoMergeVideoAudio, false, null, callback);
    }

    /**
     * Same as the overload above but pausable through the given token.
     */
    public void downloadMediaResource(Context context, MediaResource mediaResource, int transcodeSizeLimitMB, AudioResource audioResource, boolean autoMergeVideoAudio, DownloadCancellationToken cancellationToken, DownloadCallback callback) {
        downloadMediaResource(context, mediaResource, transcodeSizeLimitMB, audioResource, autoMergeVideoAudio, false, cancellationToken, callback);
    }

    /**
     * @param enableVideoAudioMerging           是否开启视频+音频合并
     */
    public void downloadMediaResource(Context context, MediaResource mediaResource, int transcodeSizeLimitMB, AudioResource audioResource, boolean enableVideoAudioMerging,boolean saveMergeAudioSeparately, DownloadCancellationToken cancellationToken, DownloadCallback callback) {
        String url = mediaResource.getResourceUrl().replace("http://", "https://");
        String mediaType = mediaResource.getMediaType();
        if (TextUtils.isEmpty(url)) {
            callback.onFailure("资源URL为空");
            return;
        }

        if (TextUtils.isEmpty(mediaType)) {
            callback.onFailure("媒体类型为空");
            return;
        }

        // Format-list entries describe choices rather than one file, so they are rejected before
        // the service is started.
        if ("formats".equals(mediaType)) {
            callback.onFailure("formats 类型暂不支持直接下载");
            return;
        }

        // 启动下载服务
        DownloadService.startService(context);

        // All work runs on this new thread and the method returns at once; every outcome,
        // including validation after this point, reaches the caller only through the callback, and
        // the finally block stops the service that was started just before.
        new Thread(() -> {
            try {
                throwIfCancelled(cancellationToken);
                LogUtils.d(TAG, "[下载开始] URL: " + url);
                LogUtils.d(TAG, "[下载开始] MediaType: " + mediaType);

                // YouTube subtitle requests get a Cookie header; the HttpHeaders object of the
                // caller's MediaResource is created if needed and modified in place, so the cookie
                // stays on that resource afterwards.
                if ("subtitle".equals(mediaType) && isYouTubeUrl(url)) {
                    LogUtils.d(TAG, "[Subtitle下载] 检测到YouTube字幕,准备获取Cookie");
                    String cookie = getYouTubeCookie();
                    if (cookie != null && !cookie.isEmpty()) {
                        LogUtils.d(TAG, "[Subtitle下载] 成功获取Cookie,长度: " + cookie.length());
                        if (mediaResource.getHttpHeaders() == null) {
                            mediaResource.setHttpHeaders(new com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders());
                        }
                        mediaResource.getHttpHeaders().setCookie(cookie);
                    } else {
                        LogUtils.w(TAG, "[Subtitle下载] 未能获取Cookie,将使用原有headers");
                    }
                }

                File resultFile;
                RemoteResourceInfo remoteResourceInfo = null;
                // A resource counts as DASH when flagged or when it has fragments; DASH skips the
                // HEAD probe, so contentLength stays -1 and the disk-space check is skipped.
                boolean isDash = mediaResource.isDash() || mediaResource.getFragments() > 0;
                if (!isDash) {
                    remoteResourceInfo = probeRemoteResource(url, mediaResource.getHttpHeaders());
                }
                // remoteResourceInfo is set whenever isDash is false, so the dereference here is
                // reached only on the probed path.
                long contentLength = isDash ? -1 : remoteResourceInfo.contentLength;

                LogUtils.d(TAG, "[获取文件大小] contentLength: " + contentLength);

                if (!isDash) {
                    // Covers a missing length (-1) and the probe's failure sentinels (-2, -3, -4);
                    // all of them skip the space check and, being below the threshold, take the
                    // single-stream path.
                    if (contentLength <= 0) {
                        LogUtils.w(TAG, "[警告] contentLength 无效,值为: " + contentLength + ", 将使用单线程下载");
                        // 跳过磁盘空间检查,因为无法准确估算
                    } else {
                        // contentLength 有效,进行磁盘空间检查
                        // 检查磁盘空间 (考虑合并时可能需要两倍空间)
                        long requiredSpace = contentLength * 2; // 预留2倍空间
                        // Free space is measured on the cache directory, where temp files are
                        // written; for example a 100 MB resource needs 200 MB usable or the
                        // download fails before any byte is fetched.
                        long availableSpace = context.getCacheDir().getUsableSpace();
                        LogUtils.d(TAG, "[磁盘空间] 需要: " + requiredSpace + " bytes, 可用: " + availableSpace + " bytes");

                        if (availableSpace < requiredSpace) {
                            String errorMsg = "磁盘空间不足，需要 " + (requiredSpace / 1024 / 1024) + "MB，可用 " + (availableSpace / 1024 / 1024) + "MB";
                            LogUtils.e(TAG, "[磁盘空间] " + errorMsg);
                            callback.onFailure(errorMsg);
                            return;
                        }
                    }
                }

                // Exact, case-sensitive match on the type string.
                boolean isAnvideo = "Anvideo".equals(mediaType);

                if (isDash) {
                    LogUtils.d(TAG, "进入Dash下载" + mediaResource.getFragments());
                    // DASH segments are fetched and assembled entirely by DashDownloader, which
                    // receives the callback and token so progress and pause work the same way.
                    resultFile = DashDownloader.download(context, url, mediaResource.getFragments(), mediaResource.getExt(), mediaResource.getHttpHeaders(), callback, cancellationToken);
                } else {
                    // Anvideo is always single-stream; any other resource above
                    // MULTI_THREAD_THRESHOLD (3,145,728 bytes) goes multi-thread, so a file of
                    // exactly 3 MB still downloads single-stream.
                    if (isAnvideo) {
                        // Anvideo 资源强制使用单线程下载
                        LogUtils.d(TAG, "[下载策略] Anvideo 资源强制使用单线程下载");
                        resultFile = downloadSingleThread(context, url, mediaResource.getHttpHeaders(), null, cancellationToken, callback);
                    } else {
                        // 根据文件大小决定下载策略
                         resultFile = contentLength > MULTI_THREAD_THRESHOLD ? downloadMultiThread(context, url, mediaResource.getHttpHeaders(), remoteResourceInfo, null, cancellationToken, callback) : downloadSingleThread(context, url, mediaResource.getHttpHeaders(), null, cancellationToken, callback);
                    }
                }

                // Guards against a null result or a temp file removed before this point.
                if (resultFile == null || !resultFile.exists()) {
                    callback.onFailure("下载失败，临时文件不存在");
                    return;
                }

                // A pause requested during the final chunk is honoured here, before
                // post-processing and before anything is written to the media library.
                throwIfCancelled(cancellationToken);

                // The resource's own extension wins; the URL path is only a fallback, and
                // getExtensionFromUrl yields "bin" when it finds none.
                String ext = mediaResource.getExt();
                if (TextUtils.isEmpty(ext)) {
                    ext = getExtensionFromUrl(url);
                }
                // Name built before post-processing; it is rebuilt below only when processing
                // yields an .mp4.
                String fileName = generateFileName(mediaResource, ext);

                // 对 video 和 Anvideo 资源进行后处理
                if ("video".equals(mediaType) || "Anvideo".equals(mediaType)) {
                    LogUtils.d(TAG, "[视频处理] 开始后处理视频");

                    // 使用CountDownLatch等待异步后处理完成
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The latch turns VideoPostProcessor's asynchronous callbacks into a blocking
                    // wait on this worker thread; await has no timeout, so the thread resumes only
                    // after onSuccess or onError counts down.
                    final AtomicBoolean processSuccess = new AtomicBoolean(false);
                    final AtomicReference<File> processedFileRef = new AtomicReference<>();

                    // Integer division truncates, so a 5.9 MB file is passed as 5.
                    long fileSizeMB = resultFile.length() / (1024 * 1024);

                    LogUtils.d(TAG, "[视频处理] 文件大小: " + fileSizeMB + " MB, 阈值: " + transcodeSizeLimitMB + " MB");

                    // The truncated size and the caller's transcode limit are both passed along
                    // with the merge flags and the optional separate audio track.
                    VideoPostProcessor.processDownloadedVideo(
                            context,
                            resultFile,
                            ext,
                            fileSizeMB,
                            transcodeSizeLimitMB,
                            audioResource,
                            enableVideoAudioMerging,
                            saveMergeAudioSeparately,
                            new VideoPostProcessor.PostProcessCallback() {
                                @Override
                                public void onProcessTypeChanged(String processType) {
                                    LogUtils.d(TAG, "[视频处理] 处理类型变更: " + processType);
                                    // Forwarded so the caller can show which processing stage is
                                    // running.
                                    callback.onVideoProcessTypeChanged(processType);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    callback.onVideoProcessProgress(progress);
                                }

                                // The flag and file reference are set before countDown, so the
                                // waiting thread sees both once await returns.
                                @Override
                                public void onSuccess(File processedFile) {
                                    LogUtils.d(TAG, "[视频处理] 后处理成功");
                                    processSuccess.set(true);
                                    processedFileRef.set(processedFile);
                                    latch.countDown();
                                }

                                // Counts down without setting processSuccess, so the original
                                // downloaded file is saved instead of failing the download.
                                @Override
                                public void onError(String error) {
                                    LogUtils.e(TAG, "[视频处理] 后处理失败: " + error);
                                    // 处理失败,使用原始文件
                                    latch.countDown();
                                }
                            }
                    );

                    // 等待后处理完成
                    try {                        
                        // An interrupt is only logged; the code falls through to the result check,
                        // where an unfinished processor leaves processSuccess false and the
                        // original file is used.
                        latch.await();
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, "[视频处理] 等待后处理被中断", e);
                    }

                    // 检查处理结果
                    if (processSuccess.get() && processedFileRef.get() != null) {
                        // The processed file replaces the download; when its name ends in .mp4,
                        // for example after a webm input was merged into mp4, the display name is
                        // regenerated so the saved extension matches the content.
                        resultFile = processedFileRef.get();
                        // 处理结果为 mp4 时，重新生成文件名
                        if(processedFileRef.get().getName().endsWith(".mp4")){
                            fileName = generateFileName(mediaResource, "mp4");
                        }
                        LogUtils.d(TAG, "[视频处理] 使用后处理后的文件");
                    } else {
                        LogUtils.w(TAG, "[视频处理] 后处理失败,使用原始文件");
                    }
                }

                // Returns null for an unsupported type or any copy error; the temp file is deleted
                // on the next line either way.
                String filePath = saveToMediaStore(context, resultFile, fileName, mediaType);
                // Removes the cache copy; only the library copy remains, so a failed save cannot
                // be retried from this file.
                resultFile.delete();

                if (filePath != null) {
                    callback.onSuccess(filePath);
                } else {
                    callback.onFailure("保存到媒体库失败");
                }
            } catch (DownloadPausedException e) {
                // A pause is reported only through onPaused, never as a failure, and the finally
                // block still stops the service.
                callback.onPaused();
            } catch (Exception e) {
                // The error is classified by substrings of this exception's own message, which is
                // how the "403" and "429" texts thrown by the single-stream loop reach this point.
                LogUtils.e(TAG, "下载异常", e);
                // 针对403错误提供友好提示                
                String originErrorMsg = (e.getMessage() != null ? e.getMessage() : "");
                String errorMsg = "资源下载失败,请检查网络或联系客服咨询"+originErrorMsg;
                // 403 swaps in a fixed message with no technical detail; 429 clears the cached
                // cookie so the next YouTube subtitle download requests a new one.
                if (originErrorMsg.contains("403")) {
                    LogUtils.w(TAG, "[403错误] 检测到403错误，需要更新YouTube配置");
                    errorMsg = "检测到403错误,当前代理节点访问被拒绝，请切换代理节点";
                } else if (originErrorMsg.contains("429")) {
                    LogUtils.w(TAG, "[429错误] 检测到429错误，清除YouTube Cookie缓存");
                    clearYouTubeCookie();
                }
                callback.onFailure(errorMsg);
            } finally {
                // 停止下载服务
                DownloadService.stopService(context);
            }
        }).start();
    }

    /**
     * 通过 HEAD 请求探测远程资源的大小、ETag、Last-Modified 与 Range 支持情况
     */
    private RemoteResourceInfo probeRemoteResource(String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders) throws IOException {
        // Failures come back as sentinel lengths rather than exceptions: -2 for 403, -4 for other
        // unsuccessful codes, -3 for any exception (including the interrupt thrown during a retry
        // wait, since it is raised inside the same try), and -1 when Content-Length is absent or
        // unparsable.
        int retryCount = 0;

        // The loop repeats only through continue on 503 or 429; every other path returns.
        while (true) {
            LogUtils.d(TAG, "[HEAD请求] 开始获取文件大小, URL: " + url + (retryCount > 0 ? " (重试 " + retryCount + ")" : ""));

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .head();
            // Custom headers such as cookies and referrers go on the HEAD too, so the probe sees
            // the same access decision as the real download.
            addHeaders(builder, httpHeaders);
            Request request = builder.build();

            LogUtils.d(TAG, "[HEAD请求] 请求方法: " + request.method());
            LogUtils.d(TAG, "[HEAD请求] 请求头数量: " + request.headers().size());

            // The response is closed by try-with-resources before a retry, even when the loop
            // continues.
            try (Response response = okHttpClient.newCall(request).execute()) {
                LogUtils.d(TAG, "[HEAD响应] 响应码: " + response.code());
                LogUtils.d(TAG, "[HEAD响应] 响应消息: " + response.message());
                LogUtils.d(TAG, "[HEAD响应] 是否成功: " + response.isSuccessful());

                LogUtils.d(TAG, "[HEAD响应] 响应头列表:");
                for (int i = 0; i < response.headers().size(); i++) {
                    LogUtils.d(TAG, "  " + response.headers().name(i) + ": " + response.headers().value(i));
                }

                // 处理 403 错误 - 服务器明确拒绝访问
                if (response.code() == 403) {
                    // A 403 ends probing immediately with -2; the caller sees a length of zero or
                    // less and falls back to a single-stream download, which throws its own 403
                    // error.
                    LogUtils.w(TAG, "[HEAD请求] 请求失败, 响应码: " + response.code() + " Forbidden: 服务器拒绝访问该资源");
                    // 返回一个特殊的负值，表示服务器拒绝访问
                    return new RemoteResourceInfo(-2, null, null, false);
                }

                // 处理 503/429 限流错误 - 等待后重试
                if ((response.code() == 503 || response.code() == 429) && retryCount < 3) {
                    // retryCount counts retries, not requests: up to four HEAD requests are sent,
                    // and a fourth 503 or 429 falls through to the unsuccessful branch and yields
                    // -4.
                    retryCount++;
                    LogUtils.w(TAG, "[HEAD请求] 请求失败, 响应码: " + response.code() + ", 准备重试 (" + retryCount + "/3)");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that catching InterruptedException cleared,
                        // so code further up can still see it.
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted during retry wait", ie);
                    }
                    continue;
                }

                // Any other non-2xx code gives up without retrying.
                if (!response.isSuccessful()) {
                    LogUtils.e(TAG, "[HEAD响应] 请求失败,响应码: " + response.code());
                    return new RemoteResourceInfo(-4, null, null, false);
                }

                String contentLengthStr = response.header("Content-Length");
                LogUtils.d(TAG, "[HEAD响应] Content-Length Header: " + contentLengthStr);

                // -1 marks an unknown length; callers treat any value of zero or less as unknown.
                long contentLength = -1;
                if (contentLengthStr != null) {
                    try {
                        contentLength = Long.parseLong(contentLengthStr);
                        LogUtils.d(TAG, "[HEAD响应] 解析后的 Content-Length: " + contentLength);
                    } catch (NumberFormatException e) {
                        LogUtils.e(TAG, "[HEAD响应] Content-Length 解析失败: " + contentLengthStr, e);
                    }
                } else {
                    LogUtils.w(TAG, "[HEAD响应] 响应头中没有 Content-Length 字段");
                }

                // Logging only; the body's values do not feed the result.
                if (response.body() != null) {
                    LogUtils.d(TAG, "[HEAD响应] Content-Type: " + response.body().contentType());
                    LogUtils.d(TAG, "[HEAD响应] response.body().contentLength(): " + response.body().contentLength());
                }

                if (contentLength <= 0) {
                    LogUtils.w(TAG, "[HEAD响应] 警告: Content-Length 无效 (" + contentLength + "), 可能服务器不支持 HEAD 请求或使用了分块传输");
                }

                String etag = response.header("ETag");
                String lastModified = response.header("Last-Modified");
                String acceptRanges = response.header("Accept-Ranges");
                // Case-insensitive, so "Bytes" counts and "none" does not. The multi-thread path
                // does not rely on this flag; it checks each part's 206 status and Content-Range
                // itself.
                boolean supportsRange = acceptRanges != null && acceptRanges.toLowerCase().contains("bytes");
                LogUtils.d(TAG, "[HEAD响应] ETag: " + etag);
                LogUtils.d(TAG, "[HEAD响应] Last-Modified: " + lastModified);
                LogUtils.d(TAG, "[HEAD响应] Accept-Ranges: " + acceptRanges);

                return new RemoteResourceInfo(contentLength, etag, lastModified, supportsRange);
            } catch (IOException e) {
                LogUtils.e(TAG, "[HEAD请求] 异常: " + e.getMessage(), e);
                return new RemoteResourceInfo(-3, null, null, false);
            } catch (Exception e) {
                LogUtils.e(TAG, "[HEAD请求] 异常: " + e.getMessage(), e);
                return new RemoteResourceInfo(-3, null, null, false);
            }
        }

    }

    /**
     * Returns only the length, including the negative sentinel values.
     */
    private long getContentLength(String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders) throws IOException {
        return probeRemoteResource(url, httpHeaders).contentLength;
    }

    /**
     * Empty and null compare equal, which is needed because toJson writes null as "" and fromJson
     * reads it back as ""; for example a null ETag from the probe matches a stored "".
     */
    private static boolean equalsNullable(String left, String right) {
        String a = TextUtils.isEmpty(left) ? null : left;
        String b = TextUtils.isEmpty(right) ? null : right;
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * The state file sits next to the target, so it moves with whichever cache or caller-supplied
     * directory the target uses.
     */
    private File getResumeStateFile(File targetFile) {
        return new File(targetFile.getParentFile(), targetFile.getName() + RESUME_STATE_SUFFIX);
    }

    /**
     * Index i maps to the i-th byte range computed in downloadMultiThread.
     */
    private File getPartFile(File targetFile, int index) {
        return new File(targetFile.getParentFile(), targetFile.getName() + PART_SUFFIX + index);
    }

    /**
     * A missing, unreadable or malformed file all return null, which the caller treats as no
     * earlier download and starts fresh.
     */
    private DownloadResumeState readResumeState(File stateFile) {
        if (stateFile == null || !stateFile.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(stateFile);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
            // Decoded as UTF-8 to match writeResumeState.
            String json = outputStream.toString(StandardCharsets.UTF_8.name());
            JSONObject jsonObject = new JSONObject(json);
            return DownloadResumeState.fromJson(jsonObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "[断点续传] 读取状态文件失败,将重新建立状态: " + e.getMessage());
            return null;
        }
    }

    /**
     * Overwrites rather than appends; write errors are only logged, so the download proceeds
     * without a saved state and simply cannot resume later.
     */
    private void writeResumeState(File stateFile, DownloadResumeState state) {
        if (stateFile == null || state == null) {
            return;
        }
        try (FileOutputStream outputStream = new FileOutputStream(stateFile, false)) {
            outputStream.write(state.toJson().toString().getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
        } catch (Exception e) {
            LogUtils.w(TAG, "[断点续传] 写入状态文件失败: " + e.getMessage());
        }
    }

    /**
     * Deletes the state file and every part file; the merged target is not touched here.
     */
    private void cleanupResumeArtifacts(File stateFile, File[] partFiles) {
        deleteFileQuietly(stateFile);
        if (partFiles != null) {
            for (File partFile : partFiles) {
                deleteFileQuietly(partFile);
            }
        }
    }

    /**
     * A missing file is a no-op; a failed delete is logged and does not stop the download.
     */
    private void deleteFileQuietly(File file) {
        if (file != null && file.exists() && !file.delete()) {
            LogUtils.w(TAG, "[断点续传] 删除文件失败: " + file.getAbsolutePath());
        }
    }

    /**
     * Result of a HEAD probe; contentLength can hold one of the negative sentinels, in which case
     * the other fields are null or false.
     */
    private static final class RemoteResourceInfo {
        final long contentLength;
        final String etag;
        final String lastModified;
        final boolean supportsRange;

        RemoteResourceInfo(long contentLength, String etag, String lastModified, boolean supportsRange) {
            this.contentLength = contentLength;
            this.etag = etag;
            this.lastModified = lastModified;
            this.supportsRange = supportsRange;
        }
    }

    /**
     * Metadata fingerprint of one multi-thread download. It stores no per-part progress: how much
     * each part has is read from the part files' lengths when resuming.
     */
    private static final class DownloadResumeState {
        final String url;
        final long contentLength;
        final String etag;
        final String lastModified;
        final int threadCount;
        /**
         * Kept from the first run on later resumes, while updatedAt is set to the time of each new
         * run.
         */
        final long createdAt;
        final long updatedAt;

        DownloadResumeState(String url, long contentLength, String etag, String lastModified,
                            int threadCount, long createdAt, long updatedAt) {
            this.url = url;
            this.contentLength = contentLength;
            this.etag = etag;
            this.lastModified = lastModified;
            this.threadCount = threadCount;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
        }

        /**
         * Nulls become "" so JSONObject keeps the keys; equalsNullable makes "" and null
         * equivalent when compared.
         */
        JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject();
            json.put("url", url == null ? "" : url);
            json.put("contentLength", contentLength);
            json.put("etag", etag == null ? "" : etag);
            json.put("lastModified", lastModified == null ? "" : lastModified);
            json.put("threadCount", threadCount);
            json.put("createdAt", createdAt);
            json.put("updatedAt", updatedAt);
            return json;
        }

        /**
         * Missing keys fall back to -1 for contentLength and threadCount; since real multi-thread
         * downloads have a positive length and at least 2 threads, a truncated state file never
         * matches.
         */
        static DownloadResumeState fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            return new DownloadResumeState(
                    json.optString("url", ""),
                    json.optLong("contentLength", -1),
                    json.optString("etag", ""),
                    json.optString("lastModified", ""),
                    json.optInt("threadCount", -1),
                    json.optLong("createdAt", 0),
                    json.optLong("updatedAt", 0)
            );
        }

        /**
         * All five fields must agree; for example a changed ETag or a different thread count makes
         * the caller delete the old parts and restart.
         */
        boolean matches(String otherUrl, long otherContentLength, String otherEtag, String otherLastModified, int otherThreadCount) {
            return equalsNullable(url, otherUrl)
                    && contentLength == otherContentLength
                    && threadCount == otherThreadCount
                    && equalsNullable(etag, otherEtag)
                    && equalsNullable(lastModified, otherLastModified);
        }
    }

    /**
     * Signals that the byte-range split cannot work; it is not retried, and downloadMultiThread
     * falls back to a single-stream download.
     */
    private static final class RangeNotSupportedException extends IOException {
        RangeNotSupportedException(String message) {
            super(message);
        }
    }

    /**
     * addHeader appends, so duplicate names in the dictionary are all sent; a Range set later with
     * header() replaces any Range given here. Cookie values are logged only by length.
     */
    private void addHeaders(Request.Builder builder, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders) {
        if (httpHeaders != null) {
            Map<String, String> headers = httpHeaders.toDictionary();
            LogUtils.d(TAG, "[添加请求头] 自定义 Headers 数量: " + headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if ("Cookie".equals(entry.getKey())) {
                    String cookieValue = entry.getValue();
                    if (cookieValue != null) {
                        LogUtils.d(TAG, "[添加请求头] Cookie: [长度=" + cookieValue.length() + "]");
                    } else {
                        LogUtils.d(TAG, "[添加请求头] Cookie: null");
                    }
                } else {
                    LogUtils.d(TAG, "[添加请求头] " + entry.getKey() + ": " + entry.getValue());
                }
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        } else {
            LogUtils.d(TAG, "[添加请求头] 无自定义 Headers");
        }
    }

    /**
     * Plain substring test anywhere in the URL, query string included.
     */
    private boolean isYouTubeUrl(String url) {
        return url != null && (url.contains("youtube.com") || url.contains("youtu.be"));
    }

    /**
     * A cached non-empty value is returned as is; otherwise a fetch runs while holding the lock,
     * so concurrent callers wait for one request instead of each sending their own.
     */
    private String getYouTubeCookie() {
        synchronized (cookieLock) {
            if (cachedYouTubeCookie != null && !cachedYouTubeCookie.isEmpty()) {
                LogUtils.d(TAG, "[Cookie缓存] 使用缓存的YouTube Cookie");
                return cachedYouTubeCookie;
            }

            LogUtils.d(TAG, "[Cookie获取] 开始请求YouTube获取Cookie");
            // A failed fetch stores null, so the next call tries again rather than keeping an
            // empty value.
            cachedYouTubeCookie = fetchYouTubeCookie();
            return cachedYouTubeCookie;
        }
    }

    /**
     * Requests the YouTube home page and keeps only the name=value part of each Set-Cookie header,
     * joined with "; "; for example "A=1; Path=/" and "B=2; Secure" become "A=1; B=2". Returns
     * null on any failure or when no cookies are set.
     */
    private String fetchYouTubeCookie() {
        try {
            Request request = new Request.Builder()
                    .url("https://www.youtube.com")
                    .build();

            try (Response response = okHttpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    List<String> setCookies = response.headers("Set-Cookie");
                    if (!setCookies.isEmpty()) {
                        StringBuilder cookieBuilder = new StringBuilder();
                        for (String setCookie : setCookies) {
                            // Attributes such as Path, Expires and Secure follow the first
                            // semicolon and are dropped.
                            String[] parts = setCookie.split(";");
                            if (parts.length > 0) {
                                if (cookieBuilder.length() > 0) {
                                    cookieBuilder.append("; ");
                                }
                                cookieBuilder.append(parts[0]);
                            }
                        }
                        String cookie = cookieBuilder.toString();
                        LogUtils.d(TAG, "[Cookie获取] 成功获取Cookie,长度: " + cookie.length());
                        return cookie;
                    } else {
                        LogUtils.w(TAG, "[Cookie获取] 响应中没有Set-Cookie头");
                    }
                } else {
                    LogUtils.e(TAG, "[Cookie获取] 请求失败,响应码: " + response.code());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[Cookie获取] 获取YouTube Cookie失败", e);
        }
        return null;
    }

    /**
     * 清除缓存的YouTube Cookie,强制重新获取
     */
    private void clearYouTubeCookie() {
        // Called after 429 responses so the next YouTube subtitle download fetches a new cookie.
        synchronized (cookieLock) {
            LogUtils.d(TAG, "[Cookie缓存] 清除YouTube Cookie缓存");
            cachedYouTubeCookie = null;
        }
    }

    /**
     * Pause-free variant with no cancellation token.
     */
    public File downloadRawFile(Context context, String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders, File targetFile, DownloadCallback callback) throws Exception {
        return downloadRawFile(context, url, httpHeaders, targetFile, null, callback);
    }

    /**
     * Blocking variant for callers that manage their own thread: no service, no space check, no
     * post-processing and no media-library copy. It uses the same 3 MB threshold and returns the
     * downloaded file or throws.
     */
    public File downloadRawFile(Context context, String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders, File targetFile, DownloadCancellationToken cancellationToken, DownloadCallback callback) throws Exception {
        RemoteResourceInfo remoteResourceInfo = probeRemoteResource(url, httpHeaders);
        long contentLength = remoteResourceInfo.contentLength;
        LogUtils.d(TAG, "[Raw下载] contentLength: " + contentLength);

        if (contentLength > MULTI_THREAD_THRESHOLD) {
            return downloadMultiThread(context, url, httpHeaders, remoteResourceInfo, targetFile, cancellationToken, callback);
        } else {
            return downloadSingleThread(context, url, httpHeaders, targetFile, cancellationToken, callback);
        }
    }

    /**
     * 单线程下载，支持断点续传
     */
    private File downloadSingleThread(Context context, String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders, File targetFile, DownloadCancellationToken cancellationToken, DownloadCallback callback) throws Exception {
        LogUtils.d(TAG, "进入单线程下载线程");

        // Without an explicit target, the temp file name is the MD5 of the URL, so repeated
        // downloads of the same URL land in the same file and can resume from it.
        File tempFile = targetFile != null ? targetFile : new File(context.getCacheDir(), getTempFileName(url));
        long lastProgress = 0;

        // Whatever is already on disk becomes the resume offset for the first request.
        if (tempFile.exists()) {
            lastProgress = tempFile.length();
        }

        int error = 0;

        // Each pass re-reads the network from lastProgress; a pause check runs before each
        // attempt.
        while (error < MAX_RETRIES) {
            throwIfCancelled(cancellationToken);
            try {
                Request.Builder builder = new Request.Builder().url(url);
                addHeaders(builder, httpHeaders);
                // Open-ended range, for example "bytes=4000000-" when 4,000,000 bytes are on disk.
                if (lastProgress > 0) {
                    builder.header("Range", "bytes=" + lastProgress + "-");
                }
                Request request = builder.build();

                try (Response response = okHttpClient.newCall(request).execute()) {
                    // 服务器返回 429 (too many requests) 时清除Cookie缓存
                    if (response.code() == 429) {
                        // A 429 also clears the cookie cache; the thrown IOException counts as one
                        // retryable failure.
                        LogUtils.w(TAG, "[单线程下载] 收到429错误,清除Cookie缓存");
                        clearYouTubeCookie();
                        throw new IOException("HTTP 429 Too Many Requests");
                    }
                    // The message contains "403", so the catch below rethrows it at once instead
                    // of retrying.
                    if (response.code() == 403) {
                        LogUtils.w(TAG, "[单线程下载] 收到403错误,返回403");
                        throw new IOException("HTTP Forbidden 403 Requests");
                    }

                    // Other non-2xx codes become an ordinary retryable failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    // Only 206 means the server honoured Range; a 200 carries the whole file, so
                    // the offset resets to 0 and the file is truncated below. For example, with 4
                    // MB on disk and a 200 reply, writing restarts at byte 0.
                    boolean append = response.code() == 206;
                    if (!append) {
                        lastProgress = 0;
                    }

                    // 已下载长度加上本次响应的 Content-Length (未知时为 -1)
                    long progressTotal = lastProgress + response.body().contentLength();

                    // Progress total is bytes already on disk plus this response's length;
                    // 4,000,000 on disk plus a 6,000,000-byte body gives 10,000,000, so progress
                    // starts at 0.4. With nothing resumed and an unknown length the total is -1
                    // and no progress is reported.
                    InputStream is = response.body().byteStream();
                    RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
                    if (!append) {
                        raf.setLength(0);
                    }
                    // Positions the write at the end of the resumed data, or at 0 after
                    // truncation.
                    raf.seek(lastProgress);

                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        // Checked once per chunk of up to 8 KB; on pause the bytes written so far
                        // remain for the next attempt.
                        throwIfCancelled(cancellationToken);
                        raf.write(buffer, 0, len);
                        lastProgress += len;

                        if (progressTotal > 0) {
                            callback.onProgress((float) lastProgress / progressTotal);
                        }
                    }
                    raf.close();
                }
                // Returned only after the body is fully read; the caller then checks that the file
                // exists.
                return tempFile;
            } catch (Exception e) {
                // A pause passes straight through the retry logic.
                if (e instanceof DownloadPausedException) {
                    throw e;
                }

                // 检查是否是403错误
                String errorMsg = e.getMessage() != null ? e.getMessage() : "";
                // A 403 is treated as permanent and rethrown without retrying.
                if (errorMsg.contains("403")) {
                    LogUtils.w(TAG, "[403错误] 检测到403错误，需要更新YouTube配置");
                    throw e;
                }

                // lastProgress keeps the bytes already written, so the next attempt asks for the
                // remainder instead of starting over.
                error++;
                LogUtils.e(TAG, "单线程下载失败，重试次数: " + error, e);
                if (error >= MAX_RETRIES) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }

        return null;
    }

    /**
     * 根据文件大小动态计算线程数。
     * 每 3MB 分配一个线程，最少 2 个，最多 10 个。
     */
    private int calculateThreadCount(long contentLength) {
        // One thread per 3 MB, rounded up, then clamped to 2..10. For example 10,485,760 bytes
        // gives ceil(3.33) = 4 threads, 4 MB gives 2, and 40 MB gives ceil(13.3) = 14, capped at
        // 10.
        int threadCount = Math.min((int) Math.ceil(contentLength / (double) MULTI_THREAD_THRESHOLD), MAX_THREAD_COUNT);
        threadCount = Math.max(MIN_THREAD_COUNT, threadCount);
        LogUtils.d(TAG, "[线程计算] 文件大小: " + contentLength + " bytes, 计算线程数: " + threadCount);
        return threadCount;
    }

    /**
     * Wraps a bare length with no ETag or Last-Modified, so resume matching then relies on URL,
     * length and thread count only.
     */
    private File downloadMultiThread(Context context, String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders, long contentLength, File targetFile, DownloadCancellationToken cancellationToken, DownloadCallback callback) throws Exception {
        return downloadMultiThread(context, url, httpHeaders, new RemoteResourceInfo(contentLength, null, null, false), targetFile, cancellationToken, callback);
    }

    private File downloadMultiThread(Context context, String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders, RemoteResourceInfo remoteResourceInfo, File targetFile, DownloadCancellationToken cancellationToken, DownloadCallback callback) throws Exception {
        LogUtils.d(TAG, "进入多线程下载线程");
        // A null probe result counts as an unknown length.
        long contentLength = remoteResourceInfo != null ? remoteResourceInfo.contentLength : -1;

        // Without a positive length no byte ranges can be computed, so the single-stream
        // downloader handles it.
        if (contentLength <= 0) {
            return downloadSingleThread(context, url, httpHeaders, targetFile, cancellationToken, callback);
        }

        // The thread count depends only on the length, so an unchanged resource always gets the
        // same count and its saved state still matches.
        int threadCount = calculateThreadCount(contentLength);

        // Same MD5-based name as the single-stream path when no target is given; the part and
        // state files are placed next to it.
        File targetFileFinal = targetFile != null ? targetFile : new File(context.getCacheDir(), getTempFileName(url));
        File resumeStateFile = getResumeStateFile(targetFileFinal);
        File[] partFiles = new File[threadCount];
        for (int i = 0; i < threadCount; i++) {
            partFiles[i] = getPartFile(targetFileFinal, i);
        }

        // Integer division; the last part also takes the remainder. For example 10,485,761 bytes
        // over 4 threads gives parts of 2,621,440 bytes and a final part of 2,621,441.
        long partSize = contentLength / threadCount;
        long stateTimestamp = System.currentTimeMillis();

        // The saved state is compared with a fresh snapshot built from this probe.
        DownloadResumeState cachedState = readResumeState(resumeStateFile);
        DownloadResumeState currentState = new DownloadResumeState(url, contentLength,
                remoteResourceInfo != null ? remoteResourceInfo.etag : null,
                remoteResourceInfo != null ? remoteResourceInfo.lastModified : null,
                threadCount, stateTimestamp, stateTimestamp);

        boolean resumeCompatible = cachedState != null && cachedState.matches(currentState.url, currentState.contentLength,
                currentState.etag, currentState.lastModified, currentState.threadCount);
        // A state that exists but no longer matches means the remote file changed or the split
        // differs, so the old target, parts and state are all removed before starting over.
        if (!resumeCompatible && cachedState != null) {
            LogUtils.w(TAG, "[断点续传] 资源元数据已变化,清理旧的分片文件");
            deleteFileQuietly(targetFileFinal);
            cleanupResumeArtifacts(resumeStateFile, partFiles);
            cachedState = null;
        }
        // A fresh download writes the new snapshot; a resumed one keeps its original createdAt and
        // only refreshes updatedAt.
        if (cachedState == null) {
            writeResumeState(resumeStateFile, currentState);
        } else {
            writeResumeState(resumeStateFile, new DownloadResumeState(cachedState.url, cachedState.contentLength,
                    cachedState.etag, cachedState.lastModified, cachedState.threadCount,
                    cachedState.createdAt, stateTimestamp));
        }

        AtomicLong totalDownloaded = new AtomicLong(0);
        // Sums the existing part lengths so progress resumes where it left off; for example parts
        // holding 1,000,000 and 2,621,440 bytes start the counter at 3,621,440.
        for (int i = 0; i < threadCount; i++) {
            long start = i * partSize;
            long end = (i == threadCount - 1) ? contentLength - 1 : start + partSize - 1;
            long expectedLen = end - start + 1;
            long downloaded = partFiles[i].exists() ? partFiles[i].length() : 0;
            // A part longer than its range cannot be trusted, so every part and the state are
            // wiped, a fresh state is written, and the counter is reset.
            if (downloaded > expectedLen) {
                LogUtils.w(TAG, "[断点续传] 分片文件大小异常,准备重建: part=" + i + ", downloaded=" + downloaded + ", expected=" + expectedLen);
                cleanupResumeArtifacts(resumeStateFile, partFiles);
                totalDownloaded.set(0);
                writeResumeState(resumeStateFile, currentState);
                break;
            }
            totalDownloaded.addAndGet(downloaded);
        }

        if (contentLength > 0) {
            // Reports the resumed fraction before any new bytes arrive.
            callback.onProgress((float) totalDownloaded.get() / contentLength);
        }

        // One pool thread per part, so all ranges download at the same time.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        CountDownLatch latch = new CountDownLatch(threadCount);
        // Flags shared by all part threads: fail stops the remaining parts, pausedState records a
        // pause, forceSingleThread asks for the fallback, and failureReference keeps the first
        // error.
        AtomicBoolean fail = new AtomicBoolean(false);
        AtomicBoolean pausedState = new AtomicBoolean(false);
        AtomicBoolean forceSingleThread = new AtomicBoolean(false);
        AtomicReference<Throwable> failureReference = new AtomicReference<>(null);

        for (int i = 0; i < threadCount; i++) {
            final int threadIndex = i;
            final long start = i * partSize;
            final long end = (i == threadCount - 1) ? contentLength - 1 : start + partSize - 1;
            final File partFile = partFiles[i];

            // Each task sorts its exception into pause, Range fallback or plain failure, so the
            // coordinating thread can decide after all tasks end.
            executor.execute(() -> {
                try {
                    downloadPart(url, httpHeaders, start, end, partFile, fail, pausedState,
                            forceSingleThread, totalDownloaded, contentLength, cancellationToken, callback);
                } catch (Exception e) {
                    if (e instanceof DownloadPausedException) {
                        // Only the pause flag is set; other parts notice the token themselves on
                        // their next chunk.
                        pausedState.set(true);
                    } else if (e instanceof RangeNotSupportedException) {
                        // Setting fail too makes the other parts stop early, since the whole
                        // download will be redone on a single stream.
                        forceSingleThread.set(true);
                        failureReference.compareAndSet(null, e);
                        fail.set(true);
                    } else {
                        fail.set(true);
                        // compareAndSet keeps only the first failure, which becomes the cause of
                        // the thrown IOException.
                        failureReference.compareAndSet(null, e);
                        LogUtils.e(TAG, "线程 " + threadIndex + " 下载失败", e);
                    }
                } finally {
                    // Counted down in finally so the await below cannot miss a task that threw.
                    latch.countDown();
                }
            });
        }

        // Waits for every part task, whether it finished, failed or paused.
        latch.await();
        executor.shutdown();

        // A pause is checked first, so a pause that raced with a failure still ends as onPaused
        // with the parts kept for resuming.
        if (pausedState.get()) {
            throw new DownloadPausedException("下载已暂停");
        }

        // Parts and state are discarded and the original targetFile argument is passed on, so with
        // no target the single-stream download uses the same URL-hash file in the cache.
        if (forceSingleThread.get()) {
            LogUtils.w(TAG, "[断点续传] 服务器不支持 Range,切换为单线程下载");
            cleanupResumeArtifacts(resumeStateFile, partFiles);
            return downloadSingleThread(context, url, httpHeaders, targetFile, cancellationToken, callback);
        }

        // The first recorded error is wrapped as the cause; the outer message carries only the
        // generic text.
        if (fail.get()) {
            Throwable throwable = failureReference.get();
            if (throwable instanceof Exception) {
                throw new IOException("多线程下载失败", (Exception) throwable);
            }
            throw new IOException("多线程下载失败");
        }

        // A pause requested after the last part finished stops before merging, and the parts
        // remain for resuming.
        throwIfCancelled(cancellationToken);

        // The state file is deleted only after a successful merge, so an interrupted merge can
        // still resume from the parts.
        File result = mergeFiles(targetFileFinal, partFiles, contentLength, callback);
        deleteFileQuietly(resumeStateFile);
        return result;
    }

    /**
     * Downloads one inclusive byte range into its part file, resuming from the file's current
     * length, and stops retrying as soon as another part has set fail.
     */
    private void downloadPart(String url, com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders httpHeaders, long start, long end, File partFile, AtomicBoolean fail, AtomicBoolean pausedState, AtomicBoolean forceSingleThread, AtomicLong totalDownloaded, long contentLength, DownloadCancellationToken cancellationToken, DownloadCallback callback) throws Exception {
        int error = 0;
        while (error < MAX_RETRIES && !fail.get()) {
            throwIfCancelled(cancellationToken);
            RandomAccessFile raf = null;
            try {
                long existing = partFile.exists() ? partFile.length() : 0L;
                long expected = end - start + 1;
                // An oversized part becomes a Range exception, which sends the whole download to
                // the single-stream fallback.
                if (existing > expected) {
                    throw new RangeNotSupportedException("分片文件大小超出范围");
                }
                // A complete part from an earlier run is skipped without a request.
                if (existing >= expected) {
                    return;
                }
                // For example a part covering 2,621,440..5,242,879 with 1,000,000 bytes on disk
                // requests bytes=3,621,440-5,242,879.
                long rangeStart = start + existing;
                Request.Builder builder = new Request.Builder().url(url);
                addHeaders(builder, httpHeaders);
                builder.header("Range", "bytes=" + rangeStart + "-" + end);
                Request req = builder.build();

                try (Response response = okHttpClient.newCall(req).execute()) {
                    // A 429 clears the cookie cache and counts as one retryable failure for this
                    // part only.
                    if (response.code() == 429) {
                        LogUtils.w(TAG, "[多线程下载] 收到429错误,清除Cookie缓存");
                        clearYouTubeCookie();
                        throw new IOException("HTTP 429 Too Many Requests");
                    }
                    // Unlike the single-stream loop, a 403 here is retried like any other failure
                    // until the retry budget runs out.
                    if (response.code() == 403) {
                        throw new IOException("HTTP Forbidden 403 Requests");
                    }
                    // A 200 would carry the whole file instead of this range, so any code other
                    // than 206 triggers the single-stream fallback.
                    if (response.code() != 206) {
                        forceSingleThread.set(true);
                        throw new RangeNotSupportedException("服务器未返回206分片响应, code=" + response.code());
                    }
                    String contentRange = response.header("Content-Range");
                    // The range must start exactly where requested, for example "bytes
                    // 3621440-5242879/10485760"; any other start would misplace bytes in the part.
                    if (contentRange == null || !contentRange.startsWith("bytes " + rangeStart + "-")) {
                        forceSingleThread.set(true);
                        throw new RangeNotSupportedException("分片响应头异常: " + contentRange);
                    }

                    InputStream is = response.body().byteStream();
                    raf = new RandomAccessFile(partFile, "rw");
                    // Appends after the bytes already present in the part.
                    raf.seek(existing);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        // Sets the shared flag as well as throwing, so the coordinator reports a
                        // pause even if another part failed.
                        if (cancellationToken != null && cancellationToken.isCancelled()) {
                            pausedState.set(true);
                            throw new DownloadPausedException("下载已暂停");
                        }
                        // Another part has failed; this one stops quietly and keeps what it has
                        // written.
                        if (fail.get()) {
                            return;
                        }
                        raf.write(buffer, 0, len);
                        // The shared counter makes the reported fraction cover all parts, not just
                        // this one.
                        long current = totalDownloaded.addAndGet(len);
                        if (contentLength > 0) {
                            callback.onProgress((float) current / contentLength);
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                // Pause and Range exceptions skip the retry count and go straight to the task's
                // handler.
                if (e instanceof DownloadPausedException) {
                    throw e;
                }
                if (e instanceof RangeNotSupportedException) {
                    throw e;
                }

                // Next pass recomputes the offset from the part file's length, so bytes from the
                // failed attempt are kept.
                error++;
                LogUtils.e(TAG, "分块下载重试: " + error, e);
                if (error >= MAX_RETRIES) {
                    throw e;
                }
                Thread.sleep(1000);
            } finally {
                // Closed in finally because this loop opens the file outside try-with-resources.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Truncates the target, then appends the parts in index order, which is also byte-range order;
     * each part is deleted right after it is copied. Progress restarts at 0 and reaches 1 when the
     * written bytes equal totalLength.
     */
    private File mergeFiles(File destFile, File[] partFiles, long totalLength, DownloadCallback callback) throws IOException {
        try (RandomAccessFile dest = new RandomAccessFile(destFile, "rw")) {
            dest.setLength(0);
            long written = 0;

            for (File part : partFiles) {
                try (RandomAccessFile src = new RandomAccessFile(part, "r")) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = src.read(buffer)) != -1) {
                        dest.write(buffer, 0, len);
                        written += len;
                        if (totalLength > 0) {
                            callback.onProgress((float) written / totalLength);
                        }
                    }
                }
                // The part is deleted after its stream is closed by try-with-resources, so the
                // copy is complete first.
                part.delete();
            }
        }
        return destFile;
    }

    /**
     * A null token means the download cannot be paused.
     */
    private void throwIfCancelled(DownloadCancellationToken cancellationToken) throws DownloadPausedException {
        if (cancellationToken != null && cancellationToken.isCancelled()) {
            throw new DownloadPausedException("下载已暂停");
        }
    }

    /**
     * Hex MD5 of the URL's bytes in the platform default charset, 32 characters. OR-ing 0x100 and
     * taking characters 1..2 keeps leading zeros: byte 0x0A becomes "10a", then "0a". If MD5 is
     * unavailable, hashCode is used, which can be negative.
     */
    private String getTempFileName(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * Returns a content URI string on Q and later; before Q video, audio and subtitle are copied
     * as files and their path is returned, while images still go through an insert. Any error, an
     * unknown type or a null type (switch on null throws) returns null.
     */
    private String saveToMediaStore(Context context, File sourceFile, String fileName, String mediaType) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

            // Seconds for DATE_ADDED and DATE_MODIFIED, as MediaStore expects, while DATE_TAKEN
            // below takes milliseconds.
            long currentTime = System.currentTimeMillis() / 1000;
            Uri collection;
            String mimeType;
            String relativePath;

            // Exact, case-sensitive type names; anything else falls to default.
            switch (mediaType) {
                case "image":
                    collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    mimeType = getMimeType(fileName, "image/*");
                    // Saved into the app's own subfolder under Pictures; the other types use
                    // Movies, Music and Documents in the same way.
                    relativePath = Environment.DIRECTORY_PICTURES + "/好存光影";
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    break;
                case "video":
                case "Anvideo":
                    // Before Q there is no RELATIVE_PATH, so the file is written straight into the
                    // public Movies folder.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return saveVideoToExternalStorage(context, sourceFile, fileName);
                    }
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    mimeType = getMimeType(fileName, "video/*");
                    relativePath = Environment.DIRECTORY_MOVIES + "/好存光影";
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    break;
                case "audio":
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return saveAudioToExternalStorage(context, sourceFile, fileName);
                    }
                    collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    mimeType = getMimeType(fileName, "audio/*");
                    relativePath = Environment.DIRECTORY_MUSIC + "/好存光影";
                    break;
                // Subtitles go into the generic Files collection with a MIME type from the
                // extension: srt becomes text/plain, vtt text/vtt, ass or ssa text/x-ssa, and
                // anything else text/plain.
                case "subtitle":
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return saveSubtitleToExternalStorage(context, sourceFile, fileName);
                    }
                    collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    relativePath = Environment.DIRECTORY_DOCUMENTS + "/好存光影";
                    if (fileName != null && fileName.contains(".")) {
                        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
                        if ("srt".equals(ext)) mimeType = "text/plain";
                        else if ("vtt".equals(ext)) mimeType = "text/vtt";
                        else if ("ass".equals(ext) || "ssa".equals(ext)) mimeType = "text/x-ssa";
                        else mimeType = "text/plain";
                    } else {
                        mimeType = "text/plain";
                    }
                    break;
                default:
                    LogUtils.e(TAG, "不支持的媒体类型: " + mediaType);
                    return null;
            }

            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);
            // Applies only on Q and later; on older versions only the image branch reaches this
            // point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }

            // The insert creates the library entry before any bytes are copied; null means the
            // provider refused it.
            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                LogUtils.e(TAG, "创建 MediaStore URI 失败");
                return null;
            }

            // Copies the temp file into the new entry through the resolver.
            try (OutputStream os = resolver.openOutputStream(uri); InputStream is = new FileInputStream(sourceFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            LogUtils.d(TAG, "文件保存成功: " + uri.toString());
            return uri.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "保存到 MediaStore 失败", e);
            return null;
        }
    }

    /**
     * Writes into the app subfolder of public Documents, creating it if needed; an existing file
     * with the same name is overwritten.
     */
    private String saveSubtitleToExternalStorage(Context context, File sourceFile, String fileName) {
        try {
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
            File saveDir = new File(dir, "好存光影");
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                LogUtils.e(TAG, "创建目录失败: " + saveDir.getAbsolutePath());
                return null;
            }
            File destFile = new File(saveDir, fileName);
            try (java.io.InputStream is = new java.io.FileInputStream(sourceFile); java.io.OutputStream os = new java.io.FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            LogUtils.d(TAG, "Subtitle保存成功(外部存储): " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, "保存Subtitle到外部存储失败", e);
            return null;
        }
    }

    /**
     * Same copy as the subtitle variant but into public Music.
     */
    private String saveAudioToExternalStorage(Context context, File sourceFile, String fileName) {
        try {
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
            File saveDir = new File(dir, "好存光影");
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                LogUtils.e(TAG, "创建目录失败: " + saveDir.getAbsolutePath());
                return null;
            }
            File destFile = new File(saveDir, fileName);
            try (java.io.InputStream is = new java.io.FileInputStream(sourceFile); java.io.OutputStream os = new java.io.FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            LogUtils.d(TAG, "Audio保存成功(外部存储): " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, "保存Audio到外部存储失败", e);
            return null;
        }
    }

    /**
     * Same copy into public Movies, followed by a media scan so the video appears in the gallery;
     * the audio and subtitle variants do no scan.
     */
    private String saveVideoToExternalStorage(Context context, File sourceFile, String fileName) {
        try {
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES);
            File saveDir = new File(dir, "好存光影");
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                LogUtils.e(TAG, "创建目录失败: " + saveDir.getAbsolutePath());
                return null;
            }
            File destFile = new File(saveDir, fileName);
            try (java.io.InputStream is = new java.io.FileInputStream(sourceFile); java.io.OutputStream os = new java.io.FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            // Asynchronous scan with no completion callback; the path is returned without waiting
            // for it.
            MediaScannerConnection.scanFile(context, new String[]{destFile.getAbsolutePath()}, new String[]{"video/*"}, null);
            LogUtils.d(TAG, "Video保存成功(Movies/好存光影): " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, "保存Video到外部存储失败", e);
            return null;
        }
    }

    /**
     * The prefix falls back to the media type, and a missing leading dot is added, for example
     * prefix empty, type "video", ext "mp4" gives "video_<millis>.mp4". The millisecond timestamp
     * keeps repeated downloads from reusing a name.
     */
    private String generateFileName(MediaResource mediaResource, String ext) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String suffix = ext.startsWith(".") ? ext : "." + ext;
        String prefix = mediaResource.getFileNamePrefix();
        if (prefix == null || prefix.isEmpty()) {
            prefix = mediaResource.getMediaType();
        }
        return prefix + "_" + timestamp + suffix;
    }

    /**
     * 将本地文件保存到媒体库（公开接口，供外部调用）
     * 保存视频、音频、字幕、图片文件到系统公共目录
     *
     * @param context 上下文
     * @param sourceFile 本地源文件
     * @param fileName 保存的文件名
     * @param mediaType 媒体类型 ("video", "audio", "subtitle", "image")
     * @return 保存后的 URI 字符串，失败返回 null
     */
    public String saveLocalFileToMediaLibrary(Context context, File sourceFile, String fileName, String mediaType) {
        return saveToMediaStore(context, sourceFile, fileName, mediaType);
    }

    /**
     * 构建简单的文件名（公开接口，供外部调用）
     *
     * @param baseName 基础名称
     * @param fileExtension 文件扩展名
     * @return 带时间戳的文件名
     */
    public String buildSimpleFileName(String baseName, String fileExtension) {
        String name = TextUtils.isEmpty(baseName) ? "download" : baseName;
        String suffix = TextUtils.isEmpty(fileExtension) ? "bin" : fileExtension;
        if (!suffix.startsWith(".")) {
            suffix = "." + suffix;
        }
        return name + "_" + System.currentTimeMillis() + suffix;
    }

    private String getExtensionFromUrl(String url) {
        int queryParam = url.indexOf('?');
        int endIndex = (queryParam > 0) ? queryParam : url.length();
        int lastDot = url.lastIndexOf('.', endIndex - 1);
        int lastSlash = url.lastIndexOf('/', endIndex - 1);
        if (lastDot > lastSlash && lastDot > 0) {
            return url.substring(lastDot + 1, endIndex);
        }
        return "bin";
    }

    /**
     * Lowercases the text after the last dot and looks it up, so "a.MKV" gives "video/x-matroska";
     * unknown extensions or names without a dot get the caller's default.
     */
    private String getMimeType(String fileName, String defaultMime) {
        if (fileName != null && fileName.contains(".")) {
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            Map<String, String> map = new HashMap<>();
            map.put("jpg", "image/jpeg");
            map.put("jpeg", "image/jpeg");
            map.put("png", "image/png");
            map.put("gif", "image/gif");
            map.put("webp", "image/webp");
            map.put("mp4", "video/mp4");
            map.put("webm", "video/webm");
            map.put("mkv", "video/x-matroska");
            map.put("avi", "video/x-msvideo");
            map.put("mp3", "audio/mpeg");
            map.put("m4a", "audio/mp4");
            map.put("wav", "audio/wav");
            map.put("ogg", "audio/ogg");
            return map.getOrDefault(ext, defaultMime);
        }
        return defaultMime;
    }
}
