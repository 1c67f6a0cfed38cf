/*
 * Post-processes a downloaded video through a fixed chain of steps, all reporting to one
 * PostProcessCallback: an optional webm-to-mp4 conversion, a metadata rewrite, and an optional
 * download of a separate audio track that is merged into the video. Each FFmpeg step is started
 * through FFmpegHelper, and the calling thread then waits on a CountDownLatch, so the steps run
 * one after another and the thread blocks until each reports back. The HLS audio path waits in the
 * same way. When a step fails, it usually falls back to the file from the step before, so most
 * failures end in onSuccess with a less-processed file rather than in onError. Intermediate files
 * go to the app cache directory, and a successful step deletes the files it replaced, either at
 * once or when the merge finishes.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.Context;

import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static and no mutable state is kept. Data passes between steps only through
 * method arguments and the callback wrappers.
 */
public class VideoPostProcessor {

    private static final String TAG = "VideoPostProcessor";

    /**
     * 后处理回调接口
     */
    public interface PostProcessCallback {
        /**
         * 开始处理
         * @param processType 处理类型描述（如：视频转码中等）
         */
        void onProcessTypeChanged(String processType);

        /**
         * 处理进度
         */
        void onProgress(int progress);

        /**
         * 处理完成
         * @param finalFile 最终文件
         */
        void onSuccess(File finalFile);

        /**
         * 处理失败
         */
        void onError(String errorMsg);
    }

    /**
     * 处理下载完成的视频文件
     * 1. 如果是 webm 且小于阈值,转换为 mp4
     * 2. 调用 FFmpeg 更新元数据(修正日期)
     * 3. 如果开启自动合成,下载并合并音频
     *
     * @param context Context
     * @param inputFile 输入文件
     * @param fileExtension 文件扩展名
     * @param fileSizeMB 文件大小(MB)
     * @param transcodeSizeThresholdMB 转码阈值(MB)
     * @param audioForMerge 合并音频资源(可为null)
     * @param enableAutoMerge 是否启用自动合成
     * @param saveMergeAudioSeparately 是否保存合并音频单独文件
     * @param callback 回调
     */
    public static void processDownloadedVideo(
            Context context,
            File inputFile,
            String fileExtension,
            long fileSizeMB,
            int transcodeSizeThresholdMB,
            AudioResource audioForMerge,
            boolean enableAutoMerge,
            boolean saveMergeAudioSeparately,
            PostProcessCallback callback) {

        // A null callback leaves nowhere to report, so that case only logs. A null context or file
        // is reported through onError when a callback is present.
        if (context == null || inputFile == null || callback == null) {
            LogUtils.e(TAG, "[视频后处理] 参数错误: context, inputFile 或 callback 为 null");
            if (callback != null) {
                callback.onError("参数错误");
            }
            return;
        }

        if (!inputFile.exists()) {
            LogUtils.e(TAG, "[视频后处理] 输入文件不存在: " + inputFile.getAbsolutePath());
            callback.onError("输入文件不存在");
            return;
        }

        LogUtils.d(TAG, "[视频后处理] 开始处理视频文件: " + inputFile.getName());
        LogUtils.d(TAG, "[视频后处理] 文件扩展名: " + fileExtension);
        LogUtils.d(TAG, "[视频后处理] 文件大小: " + fileSizeMB + " MB");
        LogUtils.d(TAG, "[视频后处理] 转码阈值: " + transcodeSizeThresholdMB + " MB");

        // 1. 检查是否需要转码 (仅 webm 格式且小于阈值)
        if ("webm".equalsIgnoreCase(fileExtension) && fileSizeMB < transcodeSizeThresholdMB) {
            // Conversion runs only for webm (case-insensitive) that is strictly below the
            // threshold. With a 50 MB threshold, a 49 MB webm is converted, while a 50 MB one goes
            // straight to the metadata step. No other extension is ever converted.
            LogUtils.d(TAG, "[视频后处理] 检测到webm格式且文件小于阈值,需要转换为mp4");
            // This wrapper forwards stage and progress unchanged but intercepts the result. The
            // caller's onSuccess is therefore reached only after the metadata step, and any merge
            // that follows it, has finished.
            convertFormat(context, inputFile, audioForMerge, enableAutoMerge, saveMergeAudioSeparately, new PostProcessCallback() {
                @Override
                public void onProcessTypeChanged(String processType) {
                    callback.onProcessTypeChanged(processType);
                }

                @Override
                public void onProgress(int progress) {
                    callback.onProgress(progress);
                }

                @Override
                public void onSuccess(File convertedFile) {
                    // The converted file lives in the cache directory. The extension passed on is
                    // fixed to mp4, so the temp files made later match the new container rather
                    // than the original webm.
                    LogUtils.d(TAG, "[视频后处理] 格式转换成功,继续更新元数据");

                    // 删除原 webm 文件
                    inputFile.delete();

                    // 继续更新元数据
                    updateMetadata(context, convertedFile, "mp4", audioForMerge, enableAutoMerge, saveMergeAudioSeparately, callback);
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.e(TAG, "[视频后处理] 格式转换失败: " + errorMsg);
                    // 转换失败降级处理:使用原始文件继续更新元数据
                    LogUtils.w(TAG, "[视频后处理] 降级处理:使用原始webm文件");
                    // A failed conversion is not reported as an error. The untouched webm and its
                    // original extension go on to the metadata step, and convertFormat has already
                    // removed any partial mp4 output.
                    updateMetadata(context, inputFile, fileExtension, audioForMerge, enableAutoMerge, saveMergeAudioSeparately, callback);
                }
            });
        } else {
            if ("webm".equalsIgnoreCase(fileExtension)) {
                LogUtils.d(TAG, "[视频后处理] webm文件大于阈值,跳过转码,直接更新元数据");
            } else {
                LogUtils.d(TAG, "[视频后处理] 直接更新元数据");
            }
            // Non-webm files, and webm files at or above the threshold, keep both their original
            // file and their original extension here.
            updateMetadata(context, inputFile, fileExtension, audioForMerge, enableAutoMerge, saveMergeAudioSeparately, callback);
        }
    }

    /**
     * 更新视频元数据(修正日期)
     */
    private static void updateMetadata(
            Context context,
            File inputFile,
            String fileExtension,
            AudioResource audioForMerge,
            boolean enableAutoMerge,
            boolean saveMergeAudioSeparately,
            PostProcessCallback callback) {

        LogUtils.d(TAG, "[元数据更新] 开始更新视频元数据");
        // Each stage announces itself and resets progress to 0, so the progress the caller sees
        // restarts with every stage rather than running across the whole chain.
        callback.onProcessTypeChanged("修正日期中...");
        callback.onProgress(0);

        // 创建临时输出文件
        File metadataFile = createTempMediaFile(context, "metadata_", fileExtension);
        // If no temp file can be made, the metadata rewrite is skipped entirely. The original file
        // then goes to the merge with no fallback, or straight to onSuccess when no merge is
        // wanted.
        if (metadataFile == null) {
            LogUtils.e(TAG, "[元数据更新] 创建元数据临时文件失败");
            if (enableAutoMerge && audioForMerge != null) {
                LogUtils.d(TAG, "[自动合成] 临时文件创建失败,回退到原始文件继续合成");
                downloadAndMergeAudio(context, inputFile, null, fileExtension, audioForMerge, saveMergeAudioSeparately, callback);
            } else {
                callback.onSuccess(inputFile);
            }
            return;
        }

        // The latch turns FFmpegHelper's callbacks into a blocking call. Either result callback
        // counts it down, but only onSuccess sets the flag, so an error leaves ffmpegSuccess
        // false. The calling thread waits below until one of them fires.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean ffmpegSuccess = new AtomicBoolean(false);

        FFmpegHelper.updateVideoMetadata(
                inputFile.getAbsolutePath(),
                metadataFile.getAbsolutePath(),
                new FFmpegHelper.ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        LogUtils.d(TAG, "[元数据更新] FFmpeg进度回调: " + progress + "%");
                        callback.onProgress(progress);
                    }
                },
                new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.d(TAG, "[元数据更新] 更新成功");
                        ffmpegSuccess.set(true);
                        latch.countDown();
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtils.e(TAG, "[元数据更新] 更新失败: " + msg);
                        latch.countDown();
                    }
                }
        );

        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interruption the wait ends early and the flag is read as it stands, which
            // normally sends the code down the fallback branch below.
            LogUtils.e(TAG, "[元数据更新] 等待 FFmpeg 处理被中断", e);
        }

        // 更新结果处理
        if (ffmpegSuccess.get() && metadataFile.exists()) {
            // 元数据更新成功,继续处理
            LogUtils.d(TAG, "[元数据更新] 使用元数据更新后的文件");

            // Here the rewritten temp file is the merge input and the original is passed as the
            // fallback. The original is not deleted yet, because mergeVideoAudio deletes it once
            // the merge succeeds.
            if (enableAutoMerge && audioForMerge != null) {
                LogUtils.d(TAG, "[自动合成] 元数据更新成功,开始下载音频并合成");
                // 音频合成需要原始视频扩展名,由downloadAndMergeAudio内部处理
                downloadAndMergeAudio(context, metadataFile, inputFile, fileExtension, audioForMerge, saveMergeAudioSeparately, callback);
            } else {
                // 不需要合成,返回更新后的文件
                if (inputFile.exists()) {
                    // With no merge, the rewritten temp file replaces the input. The original is
                    // deleted before the temp file is reported, so only one copy remains.
                    inputFile.delete();
                }
                callback.onSuccess(metadataFile);
            }
        } else {
            // 元数据更新失败,降级处理
            LogUtils.w(TAG, "[元数据更新] 更新失败,使用原始文件");

            // A partial temp output is removed, so only the untouched input is left to carry
            // forward.
            if (metadataFile.exists()) {
                metadataFile.delete();
            }

            if (enableAutoMerge && audioForMerge != null) {
                LogUtils.d(TAG, "[自动合成] 元数据更新失败,仍尝试下载音频并合成");
                // No fallback is passed, so the original file is both the merge input and the file
                // that a successful merge deletes.
                downloadAndMergeAudio(context, inputFile, null, fileExtension, audioForMerge, saveMergeAudioSeparately, callback);
            } else {
                callback.onSuccess(inputFile);
            }
        }
    }

    /**
     * 转换视频格式 (webm -> mp4)
     */
    private static void convertFormat(
            Context context,
            File inputFile,
            AudioResource audioForMerge,
            boolean enableAutoMerge,
            boolean saveMergeAudioSeparately,
            PostProcessCallback callback) {

        LogUtils.d(TAG, "[格式转换] 开始转换视频格式: webm -> mp4");
        callback.onProcessTypeChanged("视频转码中...");
        callback.onProgress(0);

        // 输出到 cache 目录
        String originalName = inputFile.getName();
        // The regex is case-sensitive and anchored at the end. clip.webm becomes clip.mp4, but
        // clip.WEBM does not match, so the check below turns it into clip.WEBM.mp4.
        String outputName = originalName.replaceAll("\\.webm$", ".mp4");
        // 如果替换后文件名与原来相同（可能扩展名不同），则强制为 .mp4
        if (outputName.equals(originalName)) {
            outputName = originalName + ".mp4";
        }

        // 放到 app cache 目录
        File convertedFile = new File(context.getCacheDir(), outputName);

        // This is the same blocking pattern as the metadata step. Unlike that step, the output is
        // a fixed name in the cache directory rather than a unique temp file, so two inputs with
        // the same name target the same cache path.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean ffmpegSuccess = new AtomicBoolean(false);

        FFmpegHelper.convertVideoFormat(
                inputFile.getAbsolutePath(),
                convertedFile.getAbsolutePath(),
                new FFmpegHelper.ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        LogUtils.d(TAG, "[格式转换] FFmpeg进度回调: " + progress + "%");
                        callback.onProgress(progress);
                    }
                },
                new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.d(TAG, "[格式转换] 转换成功");
                        ffmpegSuccess.set(true);
                        latch.countDown();
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtils.e(TAG, "[格式转换] 转换失败: " + msg);
                        latch.countDown();
                    }
                }
        );

        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "[格式转换] 等待 FFmpeg 处理被中断", e);
        }

        // 转换结果处理
        if (ffmpegSuccess.get() && convertedFile.exists()) {
            // Success needs both the flag and an output file on disk. The input webm is left in
            // place here, and the caller's wrapper deletes it.
            LogUtils.d(TAG, "[格式转换] 使用转换后的文件");
            callback.onSuccess(convertedFile);
        } else {
            LogUtils.e(TAG, "[格式转换] 转换失败");

            // 删除失败的输出文件
            if (convertedFile.exists()) {
                convertedFile.delete();
            }

            // Reported through onError so that processDownloadedVideo can fall back to the webm,
            // not as a final failure for the caller.
            callback.onError("视频格式转换失败");
        }
    }

    /**
     * 下载音频并合并到视频
     * @param context Context
     * @param videoFile 待合成的视频文件（通常是元数据重封装后的临时文件）
     * @param fallbackVideoFile 降级使用的视频文件（通常是原始视频文件）
     * @param videoExtension 视频扩展名（用于创建临时文件）
     * @param audioResource 音频资源
     * @param saveMergeAudioSeparately 是否保存合并音频单独文件
     * @param callback 回调
     */
    private static void downloadAndMergeAudio(
            Context context,
            File videoFile,
            File fallbackVideoFile,
            String videoExtension,
            AudioResource audioResource,
            boolean saveMergeAudioSeparately,
            PostProcessCallback callback
    ) {
        // When possible, the merge works on a copy made by prepareMergeVideoSource. videoFile and
        // fallbackVideoFile are still passed on so that mergeVideoAudio can delete them after a
        // successful merge.
        File mergeVideoSource = prepareMergeVideoSource(context, videoFile, fallbackVideoFile, videoExtension);
        // This is the only point in this method where missing video stops the chain with onError.
        // A null return means that neither candidate file exists.
        if (mergeVideoSource == null || !mergeVideoSource.exists()) {
            LogUtils.e(TAG, "[音频下载] 自动合成前没有可用的视频源文件");
            callback.onError("修正日期后的视频文件不存在");
            return;
        }

        LogUtils.d(TAG, "[音频下载] 开始下载音频: " + audioResource.getUrl());
        LogUtils.d(TAG, "[音频下载] 合并专用视频文件: " + mergeVideoSource.getAbsolutePath());
        callback.onProcessTypeChanged("下载音频中...");
        callback.onProgress(0);

        // The name uses the current time in milliseconds plus the resource's ext, for example
        // audio_<millis>.m4a, so separate runs get different names in the shared cache directory.
        String audioFileName = "audio_" + System.currentTimeMillis() + "." + audioResource.getExt();
        File audioFile = new File(context.getCacheDir(), audioFileName);

        // For direct audio, the code goes on to save and merge as soon as downloadRawFile returns,
        // treating the audio as complete at that point. Its success and failure callbacks do
        // nothing, so only a thrown exception leads to the fallback below.
        if (!audioResource.isHls()) {
            // 直链音频：单次下载
            try {
                DownloadHelper.getInstance().downloadRawFile(
                    context,
                    audioResource.getUrl(),
                    audioResource.getHttpHeaders(),
                    audioFile,
                    new DownloadHelper.DownloadCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            // 不需要处理，mergeVideoAudio 会处理下一步
                        }

                        @Override
                        public void onFailure(String error) {
                        }

                        @Override
                        public void onProgress(float progress) {
                            // Progress arrives as a fraction and is scaled to a percentage. For
                            // example, 0.375 becomes 37.5, and the int cast truncates it to 37.
                            callback.onProgress((int) (progress * 100));
                        }
                    }
                );

                LogUtils.d(TAG, "[音频下载] 下载成功: " + audioFile.getAbsolutePath());
                saveAudioIfNeeded(context, audioFile, audioResource, saveMergeAudioSeparately);
                mergeVideoAudio(context, mergeVideoSource, videoFile, fallbackVideoFile, audioFile, videoExtension, callback);

            } catch (Exception e) {
                LogUtils.e(TAG, "[音频下载] 下载失败", e);
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                LogUtils.w(TAG, "[音频下载] 降级处理:使用原视频文件(无声)");
                // The fallback reports the merge copy as a success, so the caller gets video
                // without the separate audio. The download error is only logged.
                callback.onSuccess(mergeVideoSource);
            }
        } else {
            // HLS 音频：使用 HlsDownloader
            LogUtils.d(TAG, "[音频下载] 检测到HLS音频,使用HlsDownloader");
            // The HLS download reports through callbacks, so this latch holds the calling thread
            // until onSuccess or onFailure runs. The save and merge happen inside onSuccess before
            // the latch is released, so this method returns only after the whole merge is done.
            CountDownLatch hlsLatch = new CountDownLatch(1);
            // The audio URL and headers are wrapped in a MediaResource labelled audio, because
            // HlsDownloader takes that type rather than AudioResource.
            MediaResource hlsAudioResource = new MediaResource(
                    audioResource.getUrl(),
                    audioResource.getHttpHeaders(),
                    "audio"
            );

            HlsDownloader.getInstance().downloadHlsToTempFile(
                context,
                hlsAudioResource,
                new HlsDownloader.Callback() {
                    @Override
                    public void onSuccess(String filePath) {
                        LogUtils.d(TAG, "[音频下载] HLS音频下载成功: " + filePath);
                        File hlsAudioFile = new File(filePath);

                        // A reported path with no file behind it is treated like a failed
                        // download: the merge copy is returned without the audio.
                        if (hlsAudioFile.exists()) {
                            saveAudioIfNeeded(context, hlsAudioFile, audioResource, saveMergeAudioSeparately);
                            // 合成视频和音频 - 使用 mergeVideoSource
                            mergeVideoAudio(context, mergeVideoSource, videoFile, fallbackVideoFile, hlsAudioFile, videoExtension, callback);
                        } else {
                            LogUtils.e(TAG, "[音频下载] HLS下载文件不存在");
                            callback.onSuccess(mergeVideoSource);
                        }
                        hlsLatch.countDown();
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtils.e(TAG, "[音频下载] HLS音频下载失败: " + error);
                        callback.onSuccess(mergeVideoSource);
                        hlsLatch.countDown();
                    }

                    @Override
                    public void onProgress(float progress) {
                        callback.onProgress((int) (progress * 100));
                    }
                }
            );

            try {
                hlsLatch.await();
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "[音频下载] 等待HLS下载被中断", e);
            }
        }
    }

    /**
     * 合并音频和视频
     * @param context Context
     * @param mergeVideoSource 合并专用的视频文件（存在时优先使用）
     * @param videoFile 优先使用的视频文件（通常是元数据重封装后的临时文件）
     * @param fallbackVideoFile 降级使用的视频文件（通常是原始视频文件）
     * @param audioFile 音频文件
     * @param videoExtension 视频扩展名（用于创建临时合成文件）
     * @param callback 回调
     */
    private static void mergeVideoAudio(
            Context context,
            File mergeVideoSource,
            File videoFile,
            File fallbackVideoFile,
            File audioFile,
            String videoExtension,
            PostProcessCallback callback) {

        // The merge copy is used when it exists. Otherwise, resolvePreferredVideoFile picks
        // videoFile and then fallbackVideoFile.
        File actualVideoFile = (mergeVideoSource != null && mergeVideoSource.exists())
                ? mergeVideoSource
                : resolvePreferredVideoFile(videoFile, fallbackVideoFile);

        // The downloaded audio is removed before failing, because this is the last step that
        // refers to it.
        if (actualVideoFile == null || !actualVideoFile.exists()) {
            LogUtils.e(TAG, "[音视频合成] 没有可用的视频文件, videoFile=" +
                    (videoFile == null ? "null" : videoFile.getAbsolutePath()) +
                    ", fallbackVideoFile=" +
                    (fallbackVideoFile == null ? "null" : fallbackVideoFile.getAbsolutePath()));
            if (audioFile != null && audioFile.exists()) {
                audioFile.delete();
            }
            callback.onError("修正日期后的视频文件不存在");
            return;
        }

        LogUtils.d(TAG, "[音视频合成] 开始合成");
        LogUtils.d(TAG, "[音视频合成] 使用视频文件: " + actualVideoFile.getAbsolutePath());
        LogUtils.d(TAG, "[音视频合成] 使用音频文件: " + audioFile.getAbsolutePath());
        callback.onProcessTypeChanged("合成音视频中...");
        callback.onProgress(0);

        // 检测视频扩展名
        String finalVideoExtension = videoExtension;
        // A webm extension reaches this point only when conversion was skipped or failed earlier.
        // In that case, webm yields merged_<millis>.mp4, while an mp4 input stays mp4.
        if ("webm".equalsIgnoreCase(finalVideoExtension)) {
            LogUtils.d(TAG, "[音视频合成] 检测到webm格式,输出为mp4以支持AAC音频");
            finalVideoExtension = "mp4";  // 将 webm 视频 + AAC音频 输出为 mp4
        }

        String mergedFileName = "merged_" + System.currentTimeMillis() + "." + finalVideoExtension;
        File mergedFile = new File(context.getCacheDir(), mergedFileName);

        // This is the same latch and flag pattern as the other FFmpeg steps: only onSuccess sets
        // mergeSuccess, and the thread waits for either callback.
        CountDownLatch mergeLatch = new CountDownLatch(1);
        AtomicBoolean mergeSuccess = new AtomicBoolean(false);

        FFmpegHelper.mergeAudioVideo(
            actualVideoFile.getAbsolutePath(),
            audioFile.getAbsolutePath(),
            mergedFile.getAbsolutePath(),
            new FFmpegHelper.ProgressCallback() {
                @Override
                public void onProgress(int progress) {
                    callback.onProgress(progress);
                }
            },
            new FFmpegHelper.ResultCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.d(TAG, "[音视频合成] 合成成功");
                    mergeSuccess.set(true);
                    mergeLatch.countDown();
                }

                @Override
                public void onError(String msg) {
                    LogUtils.e(TAG, "[音视频合成] 合成失败: " + msg);
                    mergeLatch.countDown();
                }
            }
        );

        try {
            mergeLatch.await();
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "[音视频合成] 等待 FFmpeg 处理被中断", e);
        }

        // 合成结果处理
        if (mergeSuccess.get() && mergedFile.exists()) {
            // After a successful merge, every distinct video candidate is deleted, including the
            // original download when it was passed as videoFile or as the fallback. isSameFile
            // skips the file already deleted as actualVideoFile.
            LogUtils.d(TAG, "[音视频合成] 使用合成后的文件");

            // 删除视频和音频文件
            deleteIfExists(actualVideoFile);
            deleteIfExists(audioFile);

            // 同时删除另一版本的视频文件（如果不同）
            if (mergeVideoSource != null && !isSameFile(mergeVideoSource, actualVideoFile)) {
                deleteIfExists(mergeVideoSource);
            }
            if (fallbackVideoFile != null && !isSameFile(fallbackVideoFile, actualVideoFile)) {
                deleteIfExists(fallbackVideoFile);
            }
            if (videoFile != null && !isSameFile(videoFile, actualVideoFile)) {
                deleteIfExists(videoFile);
            }

            callback.onSuccess(mergedFile);
        } else {
            // On failure, only the partial output and the audio are removed. The chosen video file
            // is returned without the separate audio, and the other candidate files stay on disk.
            LogUtils.e(TAG, "[音视频合成] 合成失败");

            if (mergedFile.exists()) {
                mergedFile.delete();
            }
            // 删除音频文件
            deleteIfExists(audioFile);

            LogUtils.w(TAG, "[音视频合成] 降级处理:使用原视频文件(无声)");
            callback.onSuccess(actualVideoFile);  // 返回实际使用的视频文件
        }
    }

    /**
     * Normalizes the extension before asking File.createTempFile for a unique name in the cache
     * directory. For example, .webm becomes webm, and null or blank becomes mp4, so the prefix
     * metadata_ gives metadata_<generated part>.webm. Returns null when the file cannot be
     * created.
     */
    private static File createTempMediaFile(Context context, String prefix, String extension) {
        try {
            String normalized = extension != null ? extension.trim() : "mp4";
            if (normalized.startsWith(".")) {
                normalized = normalized.substring(1);
            }
            if (normalized.isEmpty()) {
                normalized = "mp4";
            }
            return File.createTempFile(prefix, "." + normalized, context.getCacheDir());
        } catch (IOException e) {
            LogUtils.e(TAG, "[临时文件] 创建失败", e);
            return null;
        }
    }

    /**
     * Resolves which file to use, then copies it into a fresh temp file so that the merge reads
     * from that copy. If either the temp file or the copy fails, the source itself is returned.
     * Null is returned only when neither candidate exists.
     */
    private static File prepareMergeVideoSource(Context context, File preferredFile, File fallbackFile, String extension) {
        File sourceFile = resolvePreferredVideoFile(preferredFile, fallbackFile);
        if (sourceFile == null || !sourceFile.exists()) {
            LogUtils.e(TAG, "[音频下载] 准备合并视频源失败, preferred=" +
                    (preferredFile == null ? "null" : preferredFile.getAbsolutePath()) +
                    ", fallback=" +
                    (fallbackFile == null ? "null" : fallbackFile.getAbsolutePath()));
            return null;
        }

        File mergeTempFile = createTempMediaFile(context, "merge_video_", extension);
        if (mergeTempFile == null) {
            return sourceFile;
        }

        if (copyFile(sourceFile, mergeTempFile)) {
            return mergeTempFile;
        }

        deleteIfExists(mergeTempFile);
        return sourceFile;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. A missing source returns false without opening
     * the target. An I/O error mid-copy returns false and leaves a partial target, which
     * prepareMergeVideoSource then deletes.
     */
    private static boolean copyFile(File sourceFile, File targetFile) {
        if (sourceFile == null || targetFile == null || !sourceFile.exists()) {
            return false;
        }

        try (FileInputStream inputStream = new FileInputStream(sourceFile);
             FileOutputStream outputStream = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "[临时文件] 复制视频文件失败", e);
            return false;
        }
    }

    /**
     * Stores the merge audio in the media library only when the option is on and the file exists.
     * It runs before the merge, so it happens whether or not the merge later succeeds. A missing
     * ext defaults to m4a and a blank quality to audio; for example, quality 128k with ext m4a
     * passes 128k and m4a to buildSimpleFileName.
     */
    private static void saveAudioIfNeeded(Context context, File audioFile, AudioResource audioResource, boolean saveMergeAudioSeparately) {
        if (!saveMergeAudioSeparately || audioFile == null || !audioFile.exists()) {
            return;
        }

        String ext = audioResource != null ? audioResource.getExt() : null;
        if (ext == null || ext.trim().isEmpty()) {
            ext = "m4a";
        }
        String quality = audioResource != null ? audioResource.getQuality() : null;
        String targetBase = (quality != null && !quality.trim().isEmpty()) ? quality.trim() : "audio";
        String audioDisplayName = DownloadHelper.getInstance().buildSimpleFileName(targetBase, ext);
        String audioSaveResult = DownloadHelper.getInstance().saveLocalFileToMediaLibrary(
                context,
                audioFile,
                audioDisplayName,
                "audio"
        );
        LogUtils.d(TAG, "[音频下载] 复用合并音频单独保存结果: " + audioSaveResult);
    }

    /**
     * Returns the first candidate that exists, checking primary before fallback. When neither
     * exists, it still returns primary, or fallback if primary is null, so callers must check
     * exists() themselves.
     */
    private static File resolvePreferredVideoFile(File primaryFile, File fallbackFile) {
        if (primaryFile != null && primaryFile.exists()) {
            return primaryFile;
        }
        if (fallbackFile != null && fallbackFile.exists()) {
            LogUtils.w(TAG, "[音视频合成] 主视频文件不存在,回退使用原始视频文件: " + fallbackFile.getAbsolutePath());
            return fallbackFile;
        }
        return primaryFile != null ? primaryFile : fallbackFile;
    }

    /**
     * Compares absolute paths as plain strings, without resolving them to canonical paths. Two
     * different spellings of the same file therefore count as different files.
     */
    private static boolean isSameFile(File left, File right) {
        return left != null && right != null && left.getAbsolutePath().equals(right.getAbsolutePath());
    }

    /**
     * A null-tolerant delete used in cleanup paths, where the file may already be gone or may
     * never have been created.
     */
    private static void deleteIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
