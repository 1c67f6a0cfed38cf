/*
 * Downloads an HLS playlist and turns it into one saved media file. Each public download method
 * starts a new thread that fetches the playlist with OkHttp and parses it into ordered segments.
 * Each segment carries its AES-128 key info, fMP4 init-segment URL and media sequence number. Init
 * segments are then fetched once each, and media segments on a five-thread pool with retries, with
 * encrypted ones decrypted before they are written. The segment files are byte-concatenated in
 * playlist order, remuxed to MP4 by FFmpegKit with stream copy, optionally passed to
 * VideoPostProcessor for an audio merge, and copied into MediaStore or public storage. A shared
 * cancellation token is polled between steps and becomes a pause callback rather than a failure.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.HttpHeaders;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HLS (M3U8) 视频下载器
 * 支持自动合并所有分片并通过 FFmpeg 转换为 MP4 容器
 */
public class HlsDownloader {

    private static final String TAG = "HlsDownloader";
    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance never
     * publishes a partly constructed object to another thread.
     */
    private static volatile HlsDownloader instance;

    /**
     * One OkHttp client with default settings, shared by every download and by all segment worker
     * threads.
     */
    private final OkHttpClient okHttpClient;
    /**
     * Worker count for media segments, and so the maximum number of parallel segment requests in
     * one download.
     */
    private static final int THREAD_COUNT = 5;
    /**
     * Each segment gets 1 + MAX_RETRIES = 4 attempts before the whole download is marked failed.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Sleep between attempts. A segment that keeps failing holds a worker for 3 × 2 s of sleep
     * plus its request time.
     */
    private static final int RETRY_DELAY_MS = 2000;
    private static final String HLS_METHOD_NONE = "NONE";
    private static final String HLS_METHOD_AES_128 = "AES-128";
    /**
     * Matches KEY=VALUE pairs in an HLS attribute list. A value is either a double-quoted string,
     * which may contain commas, or everything up to the next comma. For example,
     * METHOD=AES-128,URI="k.key",IV=0x01 gives METHOD→AES-128, URI→"k.key" (quotes stripped later)
     * and IV→0x01.
     */
    private static final Pattern HLS_ATTRIBUTE_PATTERN = Pattern.compile("([A-Z0-9-]+)=((\"[^\"]*\")|[^,]*)");

    /**
     * 下载状态回调
     */
    public interface Callback {
        /**
         * Called from pool worker threads during segment download, so implementations must cope
         * with calls off the main thread. Two workers can also report values slightly out of
         * order.
         */
        void onProgress(float progress); // 0.0 to 1.0, -1.0 for indeterminate

        /**
         * Receives a cache file path from downloadHlsToTempFile. From downloadHls it receives
         * either a MediaStore content URI string or an absolute path in public storage.
         */
        void onSuccess(String filePath);

        void onFailure(String error);

        /**
         * Forwarded from VideoPostProcessor only when the audio-merge post-processing branch runs.
         * The default does nothing.
         */
        default void onVideoProcessTypeChanged(String processType) {
        }

        default void onVideoProcessProgress(int progress) {
        }

        /**
         * Sent instead of onFailure when the cancellation token is set. Only the token-aware
         * downloadHls path can trigger it.
         */
        default void onPaused() {
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private HlsDownloader() {
        okHttpClient = new OkHttpClient.Builder().build();
    }

    public static HlsDownloader getInstance() {
        // The unsynchronized first check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (HlsDownloader.class) {
                if (instance == null) {
                    instance = new HlsDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 下载 HLS 到临时文件（不保存到相册）- 用于音视频合并
     * 
     * @param context  Context
     * @param resource 媒体资源
     * @param callback 回调 (onSuccess 返回临时文件路径)
     */
    public void downloadHlsToTempFile(Context context, MediaResource resource, Callback callback) {
        // Runs on a new raw thread so the caller returns at once, and every callback arrives off
        // the calling thread. No cancellation token is passed anywhere here, so this path cannot
        // be paused. The merged MP4 stays in the cache directory for the caller instead of being
        // saved to the gallery.
        new Thread(() -> {
            try {
                String m3u8Url = resource.getResourceUrl();
                LogUtils.d(TAG, "[Temp] Starting HLS download: " + m3u8Url);

                // The directory is keyed on the playlist URL hash, the same way downloadHls builds
                // it. A rerun for the same URL, through either method, reuses finished segment
                // files from an earlier attempt.
                File tempDir = new File(context.getExternalCacheDir(), "hls_temp_" + Math.abs(m3u8Url.hashCode()));
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                String m3u8Content = downloadContent(m3u8Url, resource.getHttpHeaders(), null);
                // downloadContent returns null for a non-2xx response or a missing body. An empty
                // body is rejected here as well.
                if (TextUtils.isEmpty(m3u8Content)) {
                    callback.onFailure("Failed to download m3u8 content");
                    return;
                }

                // An unsupported key method or a missing key URI throws IllegalArgumentException
                // out of parseM3u8. The catch below reports it as an exception failure.
                PlaylistInfo playlistInfo = parseM3u8(m3u8Url, m3u8Content);
                if (playlistInfo.segments.isEmpty()) {
                    callback.onFailure("No segments found in m3u8");
                    return;
                }

                // The extension comes from the first segment only. Every segment file and the
                // concatenated file use it.
                String segmentExt = detectSegmentExtension(playlistInfo.segments);
                File segmentsDir = new File(tempDir, "segments");
                if (!segmentsDir.exists())
                    segmentsDir.mkdirs();

                boolean success = downloadSegments(playlistInfo.segments, segmentsDir, resource.getHttpHeaders(),
                        callback, segmentExt, null);
                // When this fails, the finished segment files stay in tempDir, so the next run for
                // the same URL skips them.
                if (!success) {
                    callback.onFailure("Failed to download all segments");
                    return;
                }

                // A millisecond timestamp keeps runs from overwriting each other. The file sits
                // outside tempDir, so deleting tempDir below keeps it.
                File mergedFile = new File(context.getExternalCacheDir(),
                        "merged_" + System.currentTimeMillis() + ".mp4");
                boolean mergeSuccess = mergeSegments(segmentsDir, playlistInfo.segments, mergedFile, segmentExt);

                if (mergeSuccess) {
                    deleteRecursive(tempDir);
                    callback.onSuccess(mergedFile.getAbsolutePath());
                } else {
                    callback.onFailure("Failed to merge segments");
                }

            } catch (Exception e) {
                // Catches everything, including parse errors and init-segment I/O errors, and
                // reports them through onFailure.
                LogUtils.e(TAG, "[Temp] HLS download failed", e);
                callback.onFailure("HLS download exception: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Convenience overload: no transcode threshold, no audio merge and no pause token.
     */
    public void downloadHls(Context context, MediaResource resource, Callback callback) {
        downloadHls(context, resource, 0, null, false, false, null, callback);
    }

    /**
     * Same as the full overload, with saveMergeAudioSeparately false and no cancellation token.
     */
    public void downloadHls(Context context, MediaResource resource,
            int transcodeSizeThresholdMB, AudioResource audioForMerge,
            boolean enableAutoMerge, Callback callback) {
        downloadHls(context, resource, transcodeSizeThresholdMB, audioForMerge, enableAutoMerge, false, null, callback);
    }

    /**
     * Same as the full overload, with saveMergeAudioSeparately false.
     */
    public void downloadHls(Context context, MediaResource resource,
            int transcodeSizeThresholdMB, AudioResource audioForMerge,
            boolean enableAutoMerge, DownloadCancellationToken cancellationToken, Callback callback) {
        downloadHls(context, resource, transcodeSizeThresholdMB, audioForMerge, enableAutoMerge, false,
                cancellationToken, callback);
    }

    /**
     * 下载 HLS 视频
     * 
     * @param context                     Context
     * @param resource                    媒体资源
     * @param transcodeSizeThresholdMB    转码文件大小阈值 (MB)
     * @param audioForMerge               合并用的音频资源（可为 null）
     * @param enableAutoMerge             是否启用自动合并
     * @param saveMergeAudioSeparately    是否将用于合并的音频保存为单独文件
     * @param cancellationToken           取消（暂停）标记（可为 null）
     * @param callback                    回调
     */
    public void downloadHls(Context context, MediaResource resource,
            int transcodeSizeThresholdMB, AudioResource audioForMerge,
            boolean enableAutoMerge, boolean saveMergeAudioSeparately,
            DownloadCancellationToken cancellationToken, Callback callback) {
        // The numbered steps below run strictly in order on this thread. Cancellation is checked
        // before starting, inside every network read, and once after all segments finish. From the
        // merge onward it is no longer checked, so a pause requested then still ends with a saved
        // file.
        new Thread(() -> {
            try {
                // A DownloadPausedException thrown anywhere in this block is caught at the bottom
                // and reported through onPaused.
                throwIfCancelled(cancellationToken);
                String m3u8Url = resource.getResourceUrl();
                LogUtils.d(TAG, "Starting HLS download: " + m3u8Url);

                // 1. 准备临时目录
                File tempDir = new File(context.getExternalCacheDir(),
                        "hls_temp_" + Math.abs(m3u8Url.hashCode()));
                // This directory is shared with downloadHlsToTempFile for the same URL, so partial
                // segments from either method are reused by the other.
                if (!tempDir.exists())
                    tempDir.mkdirs();

                // 2. 下载并解析 m3u8
                String m3u8Content = downloadContent(m3u8Url, resource.getHttpHeaders(), cancellationToken);
                if (TextUtils.isEmpty(m3u8Content)) {
                    callback.onFailure("Failed to download m3u8 content");
                    return;
                }

                PlaylistInfo playlistInfo = parseM3u8(m3u8Url, m3u8Content);
                if (playlistInfo.segments.isEmpty()) {
                    callback.onFailure("No segments found in m3u8");
                    return;
                }
                LogUtils.d(TAG, "Total segments found: " + playlistInfo.segments.size());

                String segmentExt = detectSegmentExtension(playlistInfo.segments);
                LogUtils.d(TAG, "Detected segment extension: " + segmentExt);
                // Only logs. Whether to decrypt is decided per segment from that segment's own key
                // info.
                if (playlistInfo.hasEncryptedSegments) {
                    LogUtils.d(TAG, "Detected AES-128 encrypted HLS segments, will decrypt before merge");
                }

                // 3. 并发下载所有分片
                File segmentsDir = new File(tempDir, "segments");
                if (!segmentsDir.exists())
                    segmentsDir.mkdirs();

                // Throws DownloadPausedException if any worker saw the token cancelled, which
                // skips straight to onPaused.
                boolean success = downloadSegments(playlistInfo.segments, segmentsDir, resource.getHttpHeaders(),
                        callback, segmentExt, cancellationToken);

                if (!success) {
                    callback.onFailure("Failed to download all segments after retries");
                    return;
                }

                // Final pause check. After it, merge, post-processing and save run to completion.
                throwIfCancelled(cancellationToken);
                // 4. 合并分片
                callback.onProgress(1.0f); // Download done
                // downloadSegments tops out at 0.9, so this jumps to 1.0 and then switches to
                // indeterminate while FFmpeg remuxes, since the remux reports no progress of its
                // own.
                callback.onProgress(-1.0f); // Indeterminate while merging

                File mergedFile = new File(context.getExternalCacheDir(),
                        "merged_" + System.currentTimeMillis() + ".mp4");
                boolean mergeSuccess = mergeSegments(segmentsDir, playlistInfo.segments, mergedFile, segmentExt);

                // tempDir is kept here, but mergeSegments has already deleted each segment file it
                // appended.
                if (!mergeSuccess) {
                    callback.onFailure("Failed to merge segments");
                    return;
                }

                callback.onProgress(1.0f); // Conversion done

                // 5. 清理分片
                deleteRecursive(tempDir);

                // 6. 确定文件扩展名和媒体类型
                String mediaType = resource.getMediaType();
                String resourceUrl = resource.getResourceUrl();
                // 检测是否是音频文件
                if (!"audio".equals(mediaType) && (resourceUrl.contains("audio-space") || resourceUrl.contains("/audio/"))) {
                    // URL path markers override the resource's media type. This selects the m4a
                    // extension and the audio collection in saveToMediaStore. Example:
                    // ".../audio/index.m3u8" with mediaType "video" becomes "audio" and is saved
                    // as prefix_<millis>.m4a.
                    mediaType = "audio";
                }

                String finalExtension = "audio".equals(mediaType) ? "m4a" : "mp4";
                // The name is built once so both post-processing outcomes save under the same
                // name.
                String fileName = generateFileName(resource, finalExtension);
                // An unchanging copy for the anonymous callback below to capture, because
                // mediaType may have been reassigned above.
                String finalMediaType = mediaType;

                // 检查是否需要后处理（合并音频）
                if (enableAutoMerge && audioForMerge != null && !"audio".equals(mediaType)) {
                    // Audio merge runs only when the flag is on, an audio track was supplied and
                    // the downloaded media is not audio itself.
                    LogUtils.d(TAG, "[HLS] Starting post-processing for audio merge");

                    // Integer division truncates: 1.9 MB gives 1, and anything under 1 MB gives 0.
                    // The value is passed to the post-processor alongside
                    // transcodeSizeThresholdMB.
                    long fileSizeMB = mergedFile.length() / (1024 * 1024);
                    // 输出文件也统一为 mp4
                    String outputExtension = "mp4";

                    // This method returns right after the call, so saving and deleting mergedFile
                    // happen only inside the handlers below, never on this path outside them.
                    VideoPostProcessor.processDownloadedVideo(
                            context,
                            mergedFile,
                            outputExtension,
                            fileSizeMB,
                            transcodeSizeThresholdMB,
                            audioForMerge,
                            enableAutoMerge,
                            saveMergeAudioSeparately,
                            new VideoPostProcessor.PostProcessCallback() {
                                @Override
                                public void onProcessTypeChanged(String processType) {
                                    callback.onVideoProcessTypeChanged(processType);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    callback.onVideoProcessProgress(progress);
                                }

                                @Override
                                public void onSuccess(File processedFile) {
                                    LogUtils.d(TAG, "[HLS] Post-processing success");
                                    // Saved before any deletion, so the copy reads a file that
                                    // still exists.
                                    saveAndFinish(context, processedFile, fileName, finalMediaType, callback);
                                    // Clean up
                                    if (processedFile.exists()
                                            && !processedFile.getAbsolutePath().equals(mergedFile.getAbsolutePath())) {
                                        // processedFile is deleted only when it is a different
                                        // file from mergedFile, since the post-processor may hand
                                        // back its input. mergedFile is removed separately just
                                        // after.
                                        processedFile.delete();
                                    }
                                    if (mergedFile.exists()) {
                                        mergedFile.delete();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    LogUtils.e(TAG, "[HLS] Post-processing failed: " + error);
                                    // 后处理失败时，保存原始文件
                                    saveAndFinish(context, mergedFile, fileName, finalMediaType, callback);
                                    // The unprocessed merge was still saved above, so the user
                                    // gets the video without the extra audio rather than nothing.
                                    if (mergedFile.exists()) {
                                        mergedFile.delete();
                                    }
                                }
                            });
                    return;
                }

                // 不需要后处理，直接保存
                saveAndFinish(context, mergedFile, fileName, finalMediaType, callback);

                // 清理缓存中的合并文件
                if (mergedFile.exists()) {
                    // The cache copy is removed whether or not saving succeeded. The saved copy
                    // lives in MediaStore or public storage.
                    mergedFile.delete();
                }
                return;

            } catch (DownloadPausedException e) {
                // A pause leaves tempDir and its finished segment files in place, so a later call
                // with the same URL resumes.
                callback.onPaused();
            } catch (Exception e) {
                LogUtils.e(TAG, "HLS download failed", e);
                callback.onFailure("HLS download exception: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 保存文件并完成回调
     */
    private void saveAndFinish(Context context, File videoFile, String fileName,
            String mediaType, Callback callback) {
        // saveToMediaStore returns null on every failure path, including an unsupported media
        // type, and each of these becomes onFailure here.
        String savedPath = saveToMediaStore(context, videoFile, fileName, mediaType);
        if (savedPath != null) {
            callback.onSuccess(savedPath);
        } else {
            callback.onFailure("Failed to save to MediaStore");
        }
    }

    /**
     * Reads the whole body as a string. A non-2xx response or missing body gives null rather than
     * an exception, but network errors still throw IOException. Cancellation is checked before the
     * request and after the response arrives, not during the body read.
     */
    private String downloadContent(String url, HttpHeaders headers, DownloadCancellationToken cancellationToken) throws IOException {
        throwIfCancelled(cancellationToken);
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        // try-with-resources closes the response even when returning from inside the block.
        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                throwIfCancelled(cancellationToken);
                return response.body().string();
            }
        }
        return null;
    }

    /**
     * Single pass over the playlist. Tag lines update state that applies to every following URI
     * line, and each non-# line becomes a segment with a snapshot of that state. Example:
     * MEDIA-SEQUENCE:10, an AES-128 KEY, then a.ts and b.ts gives a.ts (seq 10, key) and b.ts (seq
     * 11, key). A later METHOD=NONE key resets the state, so the segments after it are plain.
     */
    private PlaylistInfo parseM3u8(String m3u8Url, String content) {
        PlaylistInfo result = new PlaylistInfo();
        try (BufferedReader reader = new BufferedReader(new StringReader(content))) {
            String line;
            // Stays 0 when the tag is absent or its value does not parse.
            long mediaSequence = 0;
            EncryptionInfo currentEncryption = null;
            String currentInitUrl = null;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    mediaSequence = parseLongSafely(line.substring(line.indexOf(':') + 1).trim(), 0);
                    continue;
                }

                if (line.startsWith("#EXT-X-KEY:")) {
                    // Can throw IllegalArgumentException, which escapes this method because only
                    // IOException is caught below.
                    currentEncryption = parseEncryptionInfo(m3u8Url, line);
                    if (currentEncryption != null) {
                        result.hasEncryptedSegments = true;
                    }
                    continue;
                }

                if (line.startsWith("#EXT-X-MAP:")) {
                    Map<String, String> attributes = parseAttributeList(line);
                    String mapUri = attributes.get("URI");
                    // The init URL is resolved against the playlist URL. A MAP tag with an empty
                    // URI clears it for the segments that follow.
                    currentInitUrl = TextUtils.isEmpty(mapUri) ? null : resolveUrl(m3u8Url, mapUri);
                    continue;
                }

                // All other # tags, such as EXTINF or ENDLIST, are ignored, so segment durations
                // and discontinuity markers do not affect the result.
                if (!line.startsWith("#")) {
                    // Post-increment: this segment gets the current number and the next one gets
                    // one more. The number feeds the default IV in resolveIv.
                    result.segments.add(new SegmentInfo(resolveUrl(m3u8Url, line), currentEncryption, currentInitUrl,
                            mediaSequence++));
                }
            }
        } catch (IOException e) {
            // On an IOException, the segments parsed so far are still returned.
            LogUtils.e(TAG, "Failed to parse m3u8", e);
        }
        return result;
    }

    /**
     * Init segments are fetched first, one at a time on the calling thread. Then each media
     * segment becomes one task on a new fixed pool of five threads. Each task counts the latch
     * down once after its retry loop ends, so await returns only when every task is done. Shared
     * atomic flags collect failure and pause, and a failing segment does not stop the other tasks.
     */
    private boolean downloadSegments(List<SegmentInfo> segments, File saveDir,
            HttpHeaders headers, Callback callback,
            String extension, DownloadCancellationToken cancellationToken)
            throws InterruptedException, DownloadPausedException, IOException {
        downloadInitializationSegments(segments, saveDir, headers, cancellationToken);
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
        // The count equals the number of tasks. The empty case never reaches here because callers
        // reject empty playlists first.
        CountDownLatch latch = new CountDownLatch(segments.size());
        AtomicInteger completedCount = new AtomicInteger(0);
        AtomicBoolean success = new AtomicBoolean(true);
        AtomicBoolean paused = new AtomicBoolean(false);
        // A per-download key cache keyed by key URL. It is concurrent because workers read and
        // write it in parallel. Usually each key is fetched once, though two workers that miss at
        // the same moment may both fetch it.
        Map<String, byte[]> encryptionKeyCache = new ConcurrentHashMap<>();

        int total = segments.size();

        for (int i = 0; i < total; i++) {
            final int index = i;
            final SegmentInfo currentSegment = segments.get(i);
            executor.execute(() -> {
                int retryCount = 0;
                // retryCount runs from 0 to 3, giving at most four attempts.
                while (retryCount <= MAX_RETRIES) {
                    try {
                        throwIfCancelled(cancellationToken);
                        // The zero-padded index ties file names to playlist position, e.g. index
                        // 42 gives seg_00042.ts. mergeSegments rebuilds the same names from the
                        // index.
                        File segFile = new File(saveDir, String.format("seg_%05d.%s", index, extension));
                        // Data goes to a .part file that is renamed only after a complete write,
                        // so a non-empty final file always means a finished segment.
                        File tempSegFile = new File(saveDir, String.format("seg_%05d.%s.part", index, extension));
                        // This skip is what lets a paused or failed download resume without
                        // fetching finished segments again.
                        if (segFile.exists() && segFile.length() > 0) {
                            LogUtils.d(TAG, "Segment skipped (exists): " + index);
                            break;
                        }

                        downloadSegment(currentSegment, tempSegFile, headers, cancellationToken, encryptionKeyCache);
                        // A rename failure throws, which counts as one more failed attempt.
                        if (tempSegFile.exists() && !tempSegFile.renameTo(segFile)) {
                            throw new IOException("Failed to finalize segment " + index);
                        }
                        break; // Success
                    } catch (DownloadPausedException e) {
                        paused.set(true);
                        break;
                    } catch (Exception e) {
                        retryCount++;
                        LogUtils.e(TAG, "Failed to download segment " + index + " (Attempt " + retryCount + ")", e);
                        // On the fourth failure the flag goes false, and the loop condition then
                        // ends the loop without sleeping.
                        if (retryCount > MAX_RETRIES) {
                            success.set(false);
                        } else {
                            try {
                                Thread.sleep(RETRY_DELAY_MS);
                            } catch (InterruptedException ie) {
                                // Restores the interrupt flag and gives up on this segment.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }

                // Update progress
                int finished = completedCount.incrementAndGet();
                // Counts finished tasks alike, whether skipped, failed or paused, and scales to
                // 0.9 to leave room for merging. For example, 45 of 50 gives 0.81.
                callback.onProgress((float) finished / total * 0.9f);
                latch.countDown();
            });
        }

        // Blocks the download thread until every task has counted down.
        latch.await();
        // Called only after all tasks finished, so the pool's threads can exit.
        executor.shutdown();
        // Pause takes precedence: if any worker paused, this throws even when other segments
        // failed.
        if (paused.get()) {
            throw new DownloadPausedException("下载已暂停");
        }
        return success.get();
    }

    /**
     * Collects the distinct init URLs in first-seen order and downloads each one once. This uses
     * the same .part-then-rename scheme and skip-if-present rule as media segments. There is no
     * retry here: an IOException propagates out of downloadSegments, and downloadHls reports it
     * through its exception catch.
     */
    private void downloadInitializationSegments(List<SegmentInfo> segments, File saveDir, HttpHeaders headers,
                                                DownloadCancellationToken cancellationToken) throws IOException, DownloadPausedException {
        Set<String> initUrls = new LinkedHashSet<>();
        for (SegmentInfo segment : segments) {
            if (!TextUtils.isEmpty(segment.initSegmentUrl)) {
                initUrls.add(segment.initSegmentUrl);
            }
        }

        for (String initUrl : initUrls) {
            throwIfCancelled(cancellationToken);
            File initFile = getInitSegmentFile(saveDir, initUrl);
            if (initFile.exists() && initFile.length() > 0) {
                continue;
            }

            File tempInitFile = new File(initFile.getAbsolutePath() + ".part");
            downloadFile(initUrl, tempInitFile, headers, cancellationToken);
            if (tempInitFile.exists() && !tempInitFile.renameTo(initFile)) {
                throw new IOException("Failed to finalize init segment: " + initUrl);
            }
        }
    }

    /**
     * Plain segments stream straight to disk. Encrypted ones are loaded whole into memory,
     * decrypted in one doFinal and written as plaintext, so later merging sees only decrypted
     * data.
     */
    private void downloadSegment(SegmentInfo segment, File tempSegFile, HttpHeaders headers,
                                 DownloadCancellationToken cancellationToken,
                                 Map<String, byte[]> encryptionKeyCache) throws Exception {
        if (segment.encryptionInfo == null) {
            downloadFile(segment.url, tempSegFile, headers, cancellationToken);
            return;
        }

        // parseEncryptionInfo only creates AES-128 entries, so this is a second guard. The
        // exception is retried like any other failure.
        if (!segment.encryptionInfo.isAes128()) {
            throw new IllegalArgumentException("Unsupported HLS encryption method: " + segment.encryptionInfo.method);
        }

        byte[] encryptedSegment = downloadBytes(segment.url, headers, cancellationToken);
        // A cache hit avoids a second request for a key that several segments share.
        byte[] key = getOrDownloadKey(segment.encryptionInfo, headers, cancellationToken, encryptionKeyCache);
        byte[] iv = resolveIv(segment);
        byte[] decryptedSegment = decryptAes128(encryptedSegment, key, iv);
        writeBytes(tempSegFile, decryptedSegment);
    }

    /**
     * Streams the body to dest in 8 KB chunks, checking cancellation between chunks so a pause can
     * stop a large segment partway. A non-2xx response throws, which the segment loop treats as a
     * retryable failure. Opening dest truncates it, so a leftover .part from an earlier attempt is
     * overwritten.
     */
    private void downloadFile(String url, File dest, HttpHeaders headers,
            DownloadCancellationToken cancellationToken) throws IOException {
        throwIfCancelled(cancellationToken);
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);

        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
            try (InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    throwIfCancelled(cancellationToken);
                    fos.write(buffer, 0, len);
                }
            }
        }
    }

    /**
     * Same request and cancellation pattern as downloadFile, but the body is collected in memory.
     * It is used for encrypted segments and for keys.
     */
    private byte[] downloadBytes(String url, HttpHeaders headers,
                                 DownloadCancellationToken cancellationToken) throws IOException {
        throwIfCancelled(cancellationToken);
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);

        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Unexpected code " + response);
            }

            try (InputStream is = response.body().byteStream();
                 ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    throwIfCancelled(cancellationToken);
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            }
        }
    }

    /**
     * Concatenates the segment files in index order into one file. Whenever a segment's init URL
     * differs from the last one written, that init file goes in first, so each fMP4 run starts
     * with its header. Example: segments 0–2 use init A and 3–4 use init B, giving A,0,1,2,B,3,4.
     * FFmpeg then remuxes the result into outputFile. Segment and used init files are deleted as
     * they are consumed.
     */
    private boolean mergeSegments(File segDir, List<SegmentInfo> segments, File outputFile, String extension) {
        // The concatenated file keeps the segment extension and sits in the temp directory, one
        // level above segDir.
        File tempList = new File(segDir.getParent(), "all_segments_merged." + extension);
        try (FileOutputStream fos = new FileOutputStream(tempList)) {
            Set<String> writtenInitUrls = new LinkedHashSet<>();
            String currentInitUrl = null;
            for (int i = 0; i < segments.size(); i++) {
                SegmentInfo segment = segments.get(i);
                if (!TextUtils.isEmpty(segment.initSegmentUrl)
                        && !TextUtils.equals(currentInitUrl, segment.initSegmentUrl)) {
                    File initFile = getInitSegmentFile(segDir, segment.initSegmentUrl);
                    if (initFile.exists()) {
                        appendFile(fos, initFile);
                        writtenInitUrls.add(segment.initSegmentUrl);
                        currentInitUrl = segment.initSegmentUrl;
                    } else {
                        // currentInitUrl is left unchanged, so the next segment with this init URL
                        // tries to find the file again.
                        LogUtils.w(TAG, "Missing init segment, skipping: " + segment.initSegmentUrl);
                    }
                }

                File segFile = new File(segDir, String.format("seg_%05d.%s", i, extension));
                if (segFile.exists()) {
                    try {
                        appendFile(fos, segFile);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "Failed to read segment " + i, e);
                    }
                    segFile.delete();
                } else {
                    // Missing segments are skipped rather than failing the merge, so any gap shows
                    // up only in the output.
                    LogUtils.w(TAG, "Missing segment " + i + ", skipping...");
                }
            }

            // Only init files that were actually written into the merge are deleted here.
            for (String initUrl : writtenInitUrls) {
                File initFile = getInitSegmentFile(segDir, initUrl);
                if (initFile.exists()) {
                    initFile.delete();
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "Failed to create merged file", e);
            return false;
        }

        // Convert using FFmpeg
        // -c copy: 避免重新编码
        // -bsf:a aac_adtstoasc: HLS 原生 AAC 转 MP4 容器兼容格式
        String cmd = String.format("-i \"%s\" -c copy -bsf:a aac_adtstoasc -y \"%s\"",
                tempList.getAbsolutePath(), outputFile.getAbsolutePath());
        // Both paths are quoted so spaces survive, and -y lets FFmpeg overwrite outputFile without
        // asking.
        LogUtils.d(TAG, "FFmpeg convert cmd: " + cmd);

        // FFmpegKit.execute runs synchronously and blocks this thread until the conversion ends.
        FFmpegSession session = FFmpegKit.execute(cmd);
        boolean success = ReturnCode.isSuccess(session.getReturnCode());

        // Clean up the concatenated segment file
        if (tempList.exists())
            tempList.delete();

        // The concatenated file was removed above on both success and failure. Only FFmpeg's
        // return code decides the result.
        return success;
    }

    /**
     * Copies in 8 KB chunks and leaves the output stream open for the next append.
     */
    private void appendFile(FileOutputStream os, File inputFile) throws IOException {
        try (InputStream is = new FileInputStream(inputFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    /**
     * Looks only at the first segment URL, with the query removed. Example: "seg1.m4s?token=x"
     * gives "m4s". Anything else, including a null or empty list, falls back to "ts".
     */
    private String detectSegmentExtension(List<SegmentInfo> segments) {
        if (segments == null || segments.isEmpty()) {
            return "ts";
        }

        String firstSegmentUrl = segments.get(0).url;
        int queryIndex = firstSegmentUrl.indexOf('?');
        if (queryIndex >= 0) {
            firstSegmentUrl = firstSegmentUrl.substring(0, queryIndex);
        }

        if (firstSegmentUrl.endsWith(".aac")) {
            return "aac";
        }
        if (firstSegmentUrl.endsWith(".m4s")) {
            return "m4s";
        }
        return "ts";
    }

    /**
     * Returns null when METHOD is absent or NONE, which clears encryption for the segments that
     * follow. Any other value must be AES-128 with a key URI, which is resolved against the
     * playlist URL. The IV is optional.
     */
    private EncryptionInfo parseEncryptionInfo(String m3u8Url, String keyLine) {
        Map<String, String> attributes = parseAttributeList(keyLine);
        String method = attributes.get("METHOD");
        if (TextUtils.isEmpty(method) || HLS_METHOD_NONE.equalsIgnoreCase(method)) {
            return null;
        }
        if (!HLS_METHOD_AES_128.equalsIgnoreCase(method)) {
            throw new IllegalArgumentException("Unsupported HLS encryption method: " + method);
        }

        String keyUri = attributes.get("URI");
        if (TextUtils.isEmpty(keyUri)) {
            throw new IllegalArgumentException("Missing HLS key URI");
        }

        byte[] iv = parseIv(attributes.get("IV"));
        return new EncryptionInfo(method, resolveUrl(m3u8Url, keyUri), iv);
    }

    /**
     * Parses everything after the first colon. Quoted values lose their quotes and unquoted values
     * are kept as they are. A repeated key keeps its last value.
     */
    private Map<String, String> parseAttributeList(String tagLine) {
        Map<String, String> attributes = new LinkedHashMap<>();
        int separatorIndex = tagLine.indexOf(':');
        // A tag with no colon, or nothing after it, yields an empty map.
        if (separatorIndex < 0 || separatorIndex >= tagLine.length() - 1) {
            return attributes;
        }

        String attributeText = tagLine.substring(separatorIndex + 1);
        Matcher matcher = HLS_ATTRIBUTE_PATTERN.matcher(attributeText);
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(key, value);
        }
        return attributes;
    }

    private String resolveUrl(String m3u8Url, String targetUrl) {
        if (TextUtils.isEmpty(targetUrl) || targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) {
            return targetUrl;
        }

        try {
            URI baseUri = URI.create(m3u8Url);
            return baseUri.resolve(targetUrl).toString();
        } catch (Exception ignored) {
            int lastSlash = m3u8Url.lastIndexOf('/');
            if (lastSlash >= 0) {
                return m3u8Url.substring(0, lastSlash + 1) + targetUrl;
            }
            return targetUrl;
        }
    }

    /**
     * Returns the default for any text Long.parseLong rejects.
     */
    private long parseLongSafely(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Strips an optional 0x and left-pads odd lengths with a zero nibble. It converts the hex to
     * bytes and right-aligns them into 16 bytes: shorter values are zero-filled on the left, and
     * longer ones keep only their last 16 bytes. Example: "0x1" becomes "01", giving 15 zero bytes
     * then 0x01. Non-hex characters throw NumberFormatException, which escapes parseM3u8.
     */
    private byte[] parseIv(String ivValue) {
        if (TextUtils.isEmpty(ivValue)) {
            return null;
        }

        String hex = ivValue;
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        if ((hex.length() & 1) == 1) {
            hex = "0" + hex;
        }

        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int index = i * 2;
            result[i] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
        }

        if (result.length == 16) {
            return result;
        }

        byte[] normalized = new byte[16];
        int copyLength = Math.min(result.length, normalized.length);
        System.arraycopy(result, result.length - copyLength, normalized, normalized.length - copyLength, copyLength);
        return normalized;
    }

    /**
     * The cache is checked first. A downloaded key must be exactly 16 bytes, or an IOException
     * makes the segment retry. Only keys that pass the length check are cached.
     */
    private byte[] getOrDownloadKey(EncryptionInfo encryptionInfo, HttpHeaders headers,
                                    DownloadCancellationToken cancellationToken,
                                    Map<String, byte[]> encryptionKeyCache) throws IOException {
        byte[] cachedKey = encryptionKeyCache.get(encryptionInfo.keyUrl);
        if (cachedKey != null) {
            return cachedKey;
        }

        byte[] keyBytes = downloadBytes(encryptionInfo.keyUrl, headers, cancellationToken);
        if (keyBytes.length != 16) {
            throw new IOException("Invalid AES-128 key length: " + keyBytes.length);
        }
        encryptionKeyCache.put(encryptionInfo.keyUrl, keyBytes);
        return keyBytes;
    }

    /**
     * An explicit IV is returned as a copy, so the shared EncryptionInfo array is never handed to
     * the cipher. Otherwise the IV is the media sequence number as a 16-byte big-endian value.
     * Example: sequence 5 gives 15 zero bytes then 0x05.
     */
    private byte[] resolveIv(SegmentInfo segment) {
        if (segment.encryptionInfo != null && segment.encryptionInfo.iv != null) {
            return segment.encryptionInfo.iv.clone();
        }

        ByteBuffer buffer = ByteBuffer.allocate(16);
        long sequence = segment.mediaSequence;
        // The absolute putLong writes bytes 8–15, and bytes 0–7 stay zero from allocate.
        buffer.putLong(8, sequence);
        return buffer.array();
    }

    /**
     * CBC decryption with PKCS5 padding removed by doFinal. A key or IV that does not match
     * usually fails the padding check and throws, which counts as a retryable segment failure.
     */
    private byte[] decryptAes128(byte[] encryptedBytes, byte[] keyBytes, byte[] ivBytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(ivBytes));
        return cipher.doFinal(encryptedBytes);
    }

    /**
     * Overwrites the target file with the full byte array in one write.
     */
    private void writeBytes(File targetFile, byte[] data) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            fos.write(data);
            fos.flush();
        }
    }

    /**
     * The init file name comes from the URL's hashCode in hex, so download and merge map the same
     * URL to the same file.
     */
    private File getInitSegmentFile(File saveDir, String initUrl) {
        return new File(saveDir, "init_" + Integer.toHexString(initUrl.hashCode()) + ".bin");
    }

    /**
     * Copies every entry from the resource headers onto the request. Null headers add nothing.
     */
    private void addHeaders(Request.Builder builder, HttpHeaders headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.toDictionary().entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Depth-first: children go before their parent, because File.delete does not remove a
     * directory that still has entries.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Pause is modelled as an exception so it unwinds through the network loops and worker code.
     * Callers catch DownloadPausedException before the general Exception to tell it apart from
     * errors.
     */
    private void throwIfCancelled(DownloadCancellationToken cancellationToken) throws DownloadPausedException {
        if (cancellationToken != null && cancellationToken.isCancelled()) {
            throw new DownloadPausedException("下载已暂停");
        }
    }

    /**
     * Parse result: segments in playlist order. hasEncryptedSegments is used only for logging.
     */
    private static final class PlaylistInfo {
        final List<SegmentInfo> segments = new ArrayList<>();
        boolean hasEncryptedSegments;
    }

    /**
     * Key state from one EXT-X-KEY line, shared by every segment after it until the next key tag.
     * The IV is copied on construction.
     */
    private static final class EncryptionInfo {
        final String method;
        final String keyUrl;
        final byte[] iv;

        EncryptionInfo(String method, String keyUrl, byte[] iv) {
            this.method = method;
            this.keyUrl = keyUrl;
            this.iv = iv != null ? iv.clone() : null;
        }

        boolean isAes128() {
            return HLS_METHOD_AES_128.equalsIgnoreCase(method);
        }
    }

    /**
     * One playlist entry: its absolute URL, plus the encryption, init URL and sequence number in
     * effect when it was read.
     */
    private static final class SegmentInfo {
        final String url;
        final EncryptionInfo encryptionInfo;
        final String initSegmentUrl;
        final long mediaSequence;

        SegmentInfo(String url, EncryptionInfo encryptionInfo, String initSegmentUrl, long mediaSequence) {
            this.url = url;
            this.encryptionInfo = encryptionInfo;
            this.initSegmentUrl = initSegmentUrl;
            this.mediaSequence = mediaSequence;
        }
    }

    /**
     * "video" and "Anvideo" go to the video collection under Movies, and "audio" to the audio
     * collection under Music. Any other type returns null. Below Android 10 the file is copied
     * into public directories instead, since RELATIVE_PATH and VOLUME_EXTERNAL_PRIMARY need
     * Android 10. Returns a content URI string or an absolute path.
     */
    private String saveToMediaStore(Context ctx, File file, String name, String type) {
        try {
            ContentValues v;
            Uri contentUri;
            String path;

            switch (type) {
                case "video":
                case "Anvideo":
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                        return saveVideoToExternalStorage(ctx, file, name);
                    }
                    v = new ContentValues();
                    contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    v.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(name, "video/*"));
                    // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED below are
                    // in seconds.
                    v.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    path = Environment.DIRECTORY_MOVIES + "/好存光影";
                    break;
                case "audio":
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                        return saveAudioToExternalStorage(ctx, file, name);
                    }
                    v = new ContentValues();
                    contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    v.put(MediaStore.Audio.Media.MIME_TYPE, getMimeType(name, "audio/*"));
                    path = Environment.DIRECTORY_MUSIC + "/好存光影";
                    break;
                default:
                    LogUtils.e(TAG, "Unsupported media type: " + type);
                    return null;
            }

            v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            long t = System.currentTimeMillis() / 1000;
            v.put(MediaStore.MediaColumns.DATE_ADDED, t);
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, t);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                v.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            }

            // insert creates the entry first, and the bytes are copied into it through the
            // returned URI.
            Uri u = ctx.getContentResolver().insert(contentUri, v);
            if (u == null) {
                LogUtils.e(TAG, "Failed to create MediaStore URI");
                return null;
            }

            try (OutputStream os = ctx.getContentResolver().openOutputStream(u);
                    FileInputStream fis = new FileInputStream(file)) {
                byte[] b = new byte[8192];
                int l;
                while ((l = fis.read(b)) != -1)
                    os.write(b, 0, l);
                os.flush();
            }
            LogUtils.d(TAG, "File saved successfully: " + u.toString());
            return u.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to save to MediaStore", e);
            return null;
        }
    }

    /**
     * Before Android 10, videos are copied into DCIM/Camera and then media-scanned so gallery apps
     * list them.
     */
    private String saveVideoToExternalStorage(Context ctx, File file, String name) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            if (!dir.exists() && !dir.mkdirs()) {
                LogUtils.e(TAG, "Failed to create directory: " + dir.getAbsolutePath());
                return null;
            }
            File f = new File(dir, name);
            try (FileInputStream fis = new FileInputStream(file);
                    FileOutputStream fos = new FileOutputStream(f)) {
                byte[] b = new byte[8192];
                int l;
                while ((l = fis.read(b)) != -1)
                    fos.write(b, 0, l);
                fos.flush();
            }
            MediaScannerConnection.scanFile(ctx, new String[] { f.getAbsolutePath() },
                    new String[] { "video/*" }, null);
            LogUtils.d(TAG, "Video saved (DCIM/Camera): " + f.getAbsolutePath());
            return f.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to save video to external storage", e);
            return null;
        }
    }

    /**
     * Before Android 10, audio is copied into a subfolder of the public Music directory. No media
     * scan is requested here.
     */
    private String saveAudioToExternalStorage(Context ctx, File file, String name) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                    "好存光影");
            if (!dir.exists() && !dir.mkdirs()) {
                LogUtils.e(TAG, "Failed to create directory: " + dir.getAbsolutePath());
                return null;
            }
            File f = new File(dir, name);
            try (FileInputStream fis = new FileInputStream(file);
                    FileOutputStream fos = new FileOutputStream(f)) {
                byte[] b = new byte[8192];
                int l;
                while ((l = fis.read(b)) != -1)
                    fos.write(b, 0, l);
                fos.flush();
            }
            LogUtils.d(TAG, "Audio saved (Music): " + f.getAbsolutePath());
            return f.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to save audio to external storage", e);
            return null;
        }
    }

    /**
     * The prefix is the resource's file name prefix, else its media type, else "download".
     * Example: no prefix, type "video" and ext "mp4" give "video_<millis>.mp4".
     */
    private String generateFileName(MediaResource resource, String ext) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        if (!ext.startsWith("."))
            ext = "." + ext;
        String prefix = resource.getFileNamePrefix();
        if (prefix == null || prefix.isEmpty())
            prefix = resource.getMediaType();
        if (prefix == null)
            prefix = "download";
        return prefix + "_" + timestamp + ext;
    }

    /**
     * Maps the lower-cased extension to a MIME type. A name without a dot, or with an unknown
     * extension, gets the default. Example: "a.M4A" gives "audio/mp4".
     */
    private String getMimeType(String name, String defaultMime) {
        if (name == null || !name.contains("."))
            return defaultMime;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Map<String, String> m = new HashMap<>();
        m.put("mp4", "video/mp4");
        m.put("webm", "video/webm");
        m.put("mkv", "video/x-matroska");
        m.put("avi", "video/x-msvideo");
        m.put("m4a", "audio/mp4");
        m.put("mp3", "audio/mpeg");
        return m.getOrDefault(ext, defaultMime);
    }
}
