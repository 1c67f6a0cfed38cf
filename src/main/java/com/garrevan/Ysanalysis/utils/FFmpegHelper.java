/*
 * Wraps FFmpegKit and FFprobeKit to run video edits on Android. Each public operation builds an
 * FFmpeg argument string from its paths and options, often after probing the input for size,
 * duration, codec or audio streams. It then hands the string to executeFFmpegCommand, which starts
 * the session asynchronously and reports back through the two callback interfaces. Progress is
 * FFmpeg's statistics time divided by a known duration, or by a fixed 60-second guess when no
 * duration is passed. Segmented reversal works differently: it runs synchronous sessions on its
 * own thread, encodes one-second pieces and joins them in reverse order, and reverseVideoKeepAudio
 * chains it with mergeAudioVideo.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.MediaInformationSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StreamInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * FFmpeg 工具类
 * 提供基于FFmpeg的视频处理功能
 */
public class FFmpegHelper {
    /**
     * Log tag shared by every LogUtils call in this class.
     */
    private static final String TAG = "FFmpegHelper";

    /**
     * 进度回调接口
     */
    public interface ProgressCallback {
        /**
         * Values coming from executeFFmpegCommand's statistics are clamped to 0..99, and 100 is
         * sent only after a successful session; the segmented reverse sends its own values on its
         * worker thread.
         */
        void onProgress(int progress); // 进度：0-100
    }

    /**
     * 结果回调
     */
    public interface ResultCallback {
        /**
         * May be invoked off the calling thread: on FFmpegKit's async completion thread, or on the
         * worker thread started by executeSegmentedReverse.
         */
        void onSuccess(); // 成功

        /**
         * The message is a short text for display; when it comes from executeFFmpegCommand it is
         * one of a few fixed strings, and FFmpeg's raw output goes only to the log.
         */
        void onError(String error); // 失败
    }

    /**
     * 快速拼接视频（使用 concat demuxer，无需重编码）
     * <p>
     * 优势：
     * - 速度极快（几乎无需等待）
     * - 不重新编码，质量无损失
     * <p>
     * 限制：
     * - 所有视频必须使用相同的编码参数
     *
     * @param inputPaths     输入视频路径列表
     * @param outputPath     输出路径
     * @param resultCallback 回调
     */
    public static void jointVideosFast(List<String> inputPaths, String outputPath, ResultCallback resultCallback) {
        // Declared outside the try so the catch block can delete a list file that was created
        // before a later step threw.
        File concatListFile = null;
        try {
            // 创建临时文本文件，列出所有待拼接的文件
            concatListFile = File.createTempFile("joint_list_", ".txt");
            // The anonymous callback captures this copy and deletes the file after FFmpeg
            // finishes. FFmpeg reads the list asynchronously, so the file must outlive this method
            // call.
            final File finalConcatListFile = concatListFile; // 用于匿名内部类

            // 写入所有文件路径
            java.io.FileWriter writer = new java.io.FileWriter(concatListFile);
            for (String path : inputPaths) {
                // Uses the concat demuxer's file-directive syntax, one line per input; the order
                // of inputPaths is the playback order of the output.
                writer.write("file '" + path + "'\n");
            }
            // Closed before the session starts, so the full list is on disk when FFmpeg opens it.
            writer.close();

            // 构建 FFmpeg 命令
            String command = String.format(
                    "-f concat -safe 0 -i \"%s\" -c copy -y \"%s\"",
                    concatListFile.getAbsolutePath(),
                    outputPath);

            // -safe 0 lets the list name absolute paths. -c copy remuxes without re-encoding, so
            // the result only plays correctly when all inputs share codec, resolution and stream
            // layout.
            LogUtils.d(TAG, "FFmpeg命令(快速拼接): " + command);
            // No progress callback is passed, so the caller only learns the final result.
            executeFFmpegCommand(command, null, new ResultCallback() {
                @Override
                public void onSuccess() {
                    // 清理临时文件
                    if (finalConcatListFile != null && finalConcatListFile.exists()) {
                        // The temporary list is removed before the caller is notified, on the
                        // success path and the error path alike.
                        finalConcatListFile.delete();
                    }
                    if (resultCallback != null) {
                        resultCallback.onSuccess();
                    }
                }

                @Override
                public void onError(String error) {
                    // 清理临时文件
                    if (finalConcatListFile != null && finalConcatListFile.exists()) {
                        finalConcatListFile.delete();
                    }
                    if (resultCallback != null) {
                        resultCallback.onError(error);
                    }
                }
            });

        } catch (Exception e) {
            // Reached when creating or writing the list fails, or when something throws before the
            // session starts; the message passed on may be null.
            if (concatListFile != null && concatListFile.exists()) {
                concatListFile.delete();
            }
            if (resultCallback != null) {
                resultCallback.onError(e.getMessage());
            }
        }
    }

    /**
     * 智能重编码模式（filter_complex concat）
     * <p>
     * 适用于：
     * - 输入视频编码参数不一致
     * - 输入视频分辨率、帧率不同
     * - 需要统一编码参数
     * <p>
     * 参数：
     * - 分辨率：所有输入中像素最少的视频分辨率
     * - 视频编码：H.264
     * - 音频编码：AAC
     *
     * @param inputPaths       输入视频路径列表
     * @param outputPath       输出路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void jointVideosRecode(List<String> inputPaths, String outputPath, ProgressCallback progressCallback,
            ResultCallback resultCallback) {
        // A null or empty list is rejected before any probing or file work.
        if (inputPaths == null || inputPaths.isEmpty()) {
            if (resultCallback != null) {
                resultCallback.onError("没有输入文件");
            }
            return;
        }

        // 第一步：找出最小的视频分辨率作为基准
        int targetWidth = 0;
        int targetHeight = 0;
        // The Long.MAX_VALUE sentinel makes the first valid input the initial baseline.
        long minPixels = Long.MAX_VALUE;

        for (String path : inputPaths) {
            // getMediaInfo runs a synchronous FFprobe for each input, so the caller's thread
            // blocks for one probe per file before the session starts.
            MediaInfo info = getMediaInfo(path);
            // A single unreadable file, or one with a zero width or height, aborts the whole join
            // and no command is run.
            if (info != null && info.width != 0 && info.height != 0) {
                // The cast to long happens before multiplying, so the product cannot overflow int.
                // Example: 1920x1080 gives 2073600 and 1280x720 gives 921600, so 1280x720 becomes
                // the target. Because the comparison is strict, a tie keeps the earlier input.
                long pixels = (long) info.width * info.height;
                if (pixels < minPixels) {
                    minPixels = pixels;
                    targetWidth = info.width;
                    targetHeight = info.height;
                }
            } else {
                LogUtils.e(TAG, "无法获取视频信息: " + path);
                if (resultCallback != null) {
                    resultCallback.onError("无法获取视频信息: " + new File(path).getName());
                }
                return;
            }
        }

        // 确保宽高为偶数
        if (targetWidth % 2 != 0)
            targetWidth--;
        // Width above and height here are rounded down to even values, because libx264 with
        // yuv420p needs even dimensions. Example: 853x480 becomes 852x480.
        if (targetHeight % 2 != 0)
            targetHeight--;

        LogUtils.d(TAG, "拼接基准分辨率: " + targetWidth + "x" + targetHeight);

        // Index i in the filter refers to the i-th -i argument built below, so both loops must
        // walk inputPaths in the same order.
        StringBuilder filterComplex = new StringBuilder();
        StringBuilder inputs = new StringBuilder();

        // 构建输入文件列表
        for (String path : inputPaths) {
            inputs.append(String.format("-i \"%s\" ", path));
        }

        // 构建滤镜链
        // 1. 标准化每个视频流 (缩放到基准分辨率 + 补黑边 + 强制SAR=1)
        for (int i = 0; i < inputPaths.size(); i++) {
            // Each stream is scaled down to fit inside the target while keeping its aspect ratio,
            // padded with centred black bars to exactly the target size, and given SAR 1, because
            // the concat filter needs identical frame geometry. Example: a 1080x1920 clip into a
            // 1280x720 target scales to 405x720 and gets about 437 px of padding on each side.
            filterComplex.append(String.format(Locale.US,
                    "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1[v%d];",
                    i, targetWidth, targetHeight, targetWidth, targetHeight, i));
        }

        // 2. 拼接
        for (int i = 0; i < inputPaths.size(); i++) {
            // Segments are listed as video then audio for each input, in input order. Every input
            // must carry an audio stream, or the [i:a] label cannot be bound.
            filterComplex.append(String.format(Locale.US, "[v%d][%d:a]", i, i));
        }
        // n equals the input count; v=1:a=1 makes concat emit one video and one audio stream,
        // labelled [v] and [a] for the -map options.
        filterComplex.append(String.format(Locale.US, "concat=n=%d:v=1:a=1[v][a]", inputPaths.size()));

        // 构建完整命令
        String command = inputs.append(String.format("-filter_complex \"%s\" ", filterComplex.toString()))
                .append("-map \"[v]\" -map \"[a]\" ")
                .append("-c:v libx264 -preset medium -crf 23 -pix_fmt yuv420p ")
                .append("-c:a aac -b:a 128k ")
                .append(String.format("-y \"%s\"", outputPath))
                .toString();

        LogUtils.d(TAG, "FFmpeg命令(智能重编码拼接): " + command);
        // No duration is passed, so progress uses the 60-second estimate in calculateProgress.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 转码视频为标准格式
     * <p>
     * 目标规格：
     * - 分辨率、帧率：由参数指定
     * - 视频编码：H.264 (libx264)
     * - 音频编码：AAC
     * - 裁剪策略：Center Crop (中心裁剪) - 保持长宽比，裁剪多余部分
     *
     * @param inputPath        输入视频路径
     * @param outputPath       输出路径
     * @param targetWidth      目标宽度
     * @param targetHeight     目标高度
     * @param targetFps        目标帧率
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void convertVideoToStandard(String inputPath, String outputPath,
            int targetWidth, int targetHeight, float targetFps,
            ProgressCallback progressCallback, ResultCallback resultCallback) {

        // 检测源视频是否包含音频流
        boolean hasAudio = hasAudioStream(inputPath);
        // The probe result picks one of the two command shapes below; a failed probe counts as no
        // audio.
        LogUtils.d(TAG, "源视频音频检测: " + (hasAudio ? "有音频" : "无音频"));

        // 裁剪模式：Center Crop (中心裁剪)
        String filterComplex = String.format(java.util.Locale.US,
                "crop=min(iw\\,ih*%d/%d):min(ih\\,iw*%d/%d):(iw-min(iw\\,ih*%d/%d))/2:(ih-min(ih\\,iw*%d/%d))/2,scale=%d:%d,fps=%.2f,setsar=1",
                targetWidth, targetHeight, // crop width: 目标比例
                targetHeight, targetWidth, // crop height: 目标比例
                targetWidth, targetHeight, // crop x: 居中
                targetHeight, targetWidth, // crop y: 居中
                targetWidth, targetHeight, // scale: 最终目标尺寸
                targetFps);

        // The filter crops the largest centred region that has the target aspect ratio, then
        // scales it to the target size and resamples it to targetFps, printed with two decimals.
        // Example: a 1920x1080 source with a 1080x1920 target gets crop width min(1920,
        // 1080*1080/1920) ≈ 607, crop height 1080, and x ≈ 656. The escaped commas keep min()
        // arguments from being read as filter separators.
        String command;
        // With audio, the source track is re-encoded to 44.1 kHz stereo AAC at 128k. Without
        // audio, an endless silent anullsrc track becomes input 0 and the file becomes input 1;
        // -map takes video from 1 and audio from 0, and -shortest stops when the video ends.
        // Either way the output carries an audio track with the same layout.
        if (hasAudio) {
            // 有音频：保持音频
            command = String.format(java.util.Locale.US,
                    "-i \"%s\" " +
                            "-vf \"%s\" " +
                            "-c:v libx264 -preset medium -crf 23 -pix_fmt yuv420p " +
                            "-c:a aac -ar 44100 -ac 2 -b:a 128k " +
                            "-y \"%s\"",
                    inputPath, filterComplex, outputPath);
        } else {
            // 无音频：添加静音音频
            command = String.format(java.util.Locale.US,
                    "-f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 " +
                            "-i \"%s\" " +
                            "-vf \"%s\" " +
                            "-c:v libx264 -preset medium -crf 23 -pix_fmt yuv420p " +
                            "-c:a aac -ar 44100 -ac 2 -b:a 128k " +
                            "-map 1:v:0 -map 0:a:0 " +
                            "-shortest " +
                            "-y \"%s\"",
                    inputPath, filterComplex, outputPath);
        }

        LogUtils.d(TAG, "FFmpeg命令(标准化转换-裁剪模式): " + command);
        // No duration is passed here, so progress is estimated against 60 seconds.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 转码视频（单文件转码）
     * 已是H264时直接复制流，否则转码为H264/AAC
     *
     * @param inputPath      输入视频路径
     * @param outputPath     输出路径
     * @param qualityPriority 是否开启画质优先模式
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void transcodeVideo(String inputPath, String outputPath,
            boolean qualityPriority,
            ProgressCallback progressCallback, ResultCallback resultCallback) {

        // 检测视频编码
        MediaInformation mediaInformation = FFprobeKit.getMediaInformation(inputPath).getMediaInformation();
        // Defaults to false, so an input FFprobe cannot read takes the re-encode branch.
        boolean isH264 = false;
        if (mediaInformation != null) {
            List<StreamInformation> streams = mediaInformation.getStreams();
            if (streams != null) {
                for (StreamInformation stream : streams) {
                    if ("video".equals(stream.getType())) {
                        String codec = stream.getCodec();
                        // A substring match, so any codec name containing h264 selects copy mode;
                        // only the video codec is checked, not the audio.
                        if (codec != null && codec.contains("h264")) {
                            isH264 = true;
                        }
                        LogUtils.d(TAG, "发现视频流: 编码=" + codec);
                        // Only the first video stream decides the strategy.
                        break; // 只检测第一个视频流
                    }
                }
            }
        }

        LogUtils.d(TAG, "是否为H264编码: " + isH264);
        
        // 计算总时长（毫秒）
        long totalDurationMs = 0;
        if (mediaInformation != null) {
            try {
                String durationStr = mediaInformation.getDuration();
                if (durationStr != null && !durationStr.isEmpty()) {
                    // FFprobe reports seconds as a string. Example: "12.345" becomes 12345 ms. A
                    // parse failure leaves 0, which later falls back to the estimated progress.
                    totalDurationMs = (long) (Double.parseDouble(durationStr) * 1000);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "解析转码视频时长失败: " + e.getMessage(), e);
            }
        }
        
        LogUtils.d(TAG, "转码视频总时长: " + totalDurationMs + "ms");

        String command;
        // In copy mode every stream is copied as-is, including audio in whatever codec it already
        // uses.
        if (isH264) {
            // 已经是H264，直接使用 copy 模式，极速转换
            command = String.format(
                    "-i \"%s\" " +
                            "-c copy " +
                            "-y \"%s\"",
                    inputPath, outputPath);
            LogUtils.d(TAG, "策略: H264编码 -> 直接复制流 (Copy)");
        } else {
            // 非H264，需要重新编码
            String crf = qualityPriority ? "18" : "28";
            // +faststart places the MP4 index at the start of the file, which adds a rewrite pass
            // after encoding.
            command = String.format(
                    "-i \"%s\" " +
                            "-c:v libx264 -crf %s -preset medium " +
                            "-c:a aac -b:a 128k " +
                            "-movflags +faststart " +
                            "-y \"%s\"",
                    inputPath, crf, outputPath);
            LogUtils.d(TAG, "策略: 非H264编码 -> 软件转码 (libx264), CRF: " + crf);
        }

        LogUtils.d(TAG, "FFmpeg命令(转码): " + command);
        // Passes the duration only when it is positive; null makes calculateProgress use its
        // 60-second estimate.
        executeFFmpegCommand(command, totalDurationMs > 0 ? totalDurationMs : null, progressCallback, resultCallback);
    }

    /**
     * 合并音频和视频
     * 使用第一个输入的视频流和第二个输入的音频流
     *
     * @param videoPath        视频文件路径
     * @param audioPath        音频文件路径
     * @param outputPath       输出文件路径
     * @param progressCallback 进度回调
     * @param resultCallback   合并结果回调
     */
    public static void mergeAudioVideo(String videoPath, String audioPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // FFmpeg 命令：合并音频和视频
        // -i videoPath: 输入视频
        // -i audioPath: 输入音频
        // -c:v copy: 视频流直接复制（不重新编码，加快速度）
        // -c:a aac: 音频编码为 AAC
        // -map 0:v:0: 使用第一个输入的视频流
        // -map 1:a:0: 使用第二个输入的音频流
        // -shortest: 以最短的流为准（视频或音频）
        String command = String.format(
                "-i \"%s\" -i \"%s\" -c:v copy -c:a aac -map 0:v:0 -map 1:a:0 -shortest -y \"%s\"",
                videoPath, audioPath, outputPath);

        LogUtils.d(TAG, "FFmpeg命令: " + command);
        // The video is copied untouched and the audio is re-encoded to AAC; -shortest trims the
        // output to the shorter stream. reverseVideoKeepAudio calls this with the original file as
        // the audio source, so that file's first audio stream is used.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 混合音频和视频
     * 将视频自带的音频与另一段音频混音
     *
     * @param videoPath        视频文件路径
     * @param audioPath        音频文件路径
     * @param outputPath       输出文件路径
     * @param progressCallback 进度回调
     * @param resultCallback   混合结果回调
     */
    public static void mixAudioVideo(String videoPath, String audioPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // FFmpeg 命令：混合音频
        // -i videoPath: 输入视频（包含音频）
        // -i audioPath: 输入音频
        // [0:a] 是视频自带的音频，[1:a] 是第二个输入的音频
        // amix=inputs=2: 混合两个音频轨道
        // -map 0:v: 使用第一个输入的视频流
        String command = String.format(
                "-i \"%s\" -i \"%s\" -filter_complex \"[0:a][1:a]amix=inputs=2[a]\" -map 0:v -map \"[a]\" -c:v copy -c:a aac -shortest -y \"%s\"",
                videoPath, audioPath, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(混音): " + command);
        // Both inputs must have an audio stream for [0:a] and [1:a] to resolve. The video is
        // copied and the mixed audio is re-encoded to AAC.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 字幕语言
     */
    private enum Language {
        /**
         * Chosen from the subtitle file name alone; it selects the font through
         * getFontInfoForLanguage.
         */
        CHINESE_SIMPLIFIED, // 简体中文
        CHINESE_TRADITIONAL, // 繁体中文
        JAPANESE, // 日语
        KOREAN, // 韩语
        OTHER // 其他
    }

    /**
     * 字体信息
     */
    private static class FontInfo {
        /**
         * Asset name under fonts/ and also the file name used in app storage.
         */
        String fileName;
        /**
         * Family name written into the subtitles filter's FontName style.
         */
        String fontName;

        FontInfo(String fileName, String fontName) {
            this.fileName = fileName;
            this.fontName = fontName;
        }
    }

    /**
     * 从文件名检测字幕语言
     */
    private static Language detectLanguageFromFilename(String filename) {
        // A null name yields OTHER, which maps to the fallback font.
        if (filename == null) {
            return Language.OTHER;
        }

        // Lowercasing makes the Latin tags case-insensitive. Checks run in this order: simplified,
        // traditional, Japanese, Korean. The first match wins, so "movie.chs.cht.srt" returns
        // simplified.
        String lower = filename.toLowerCase();

        // 简体中文检测
        // 包括：chs, .sc., zh-cn, zh_cn
        if (lower.contains("简体") || lower.contains("简中") ||
                lower.contains("chs") || lower.contains(".sc.") ||
                lower.contains("zh-cn") || lower.contains("zh_cn")) {
            return Language.CHINESE_SIMPLIFIED;
        }

        // 繁体中文检测
        // 包括：cht, .tc., zh-tw, zh_tw, zh-hk, zh_hk
        if (lower.contains("繁体") || lower.contains("繁中") ||
                lower.contains("cht") || lower.contains(".tc.") ||
                lower.contains("zh-tw") || lower.contains("zh_tw") ||
                lower.contains("zh-hk") || lower.contains("zh_hk")) {
            return Language.CHINESE_TRADITIONAL;
        }

        // 日语检测
        // 包括：.jp., .jpn., .ja.
        if (lower.contains("日语") || lower.contains("日文") ||
                lower.contains(".jp.") || lower.contains(".jpn.") ||
                lower.contains(".ja.")) {
            // Dotted tags need a dot on both sides: "movie.jp.srt" matches, but "movie_jp.srt"
            // falls through to OTHER.
            return Language.JAPANESE;
        }

        // 韩语检测
        // 包括：.kr., .kor., .ko.
        if (lower.contains("韩语") || lower.contains("韩文") ||
                lower.contains(".kr.") || lower.contains(".kor.") ||
                lower.contains(".ko.")) {
            return Language.KOREAN;
        }

        return Language.OTHER;
    }

    /**
     * 根据语言获取对应的字体信息
     */
    private static FontInfo getFontInfoForLanguage(Language language) {
        // OTHER shares the default branch, so any unmatched language gets the general font.
        switch (language) {
            case CHINESE_SIMPLIFIED:
                return new FontInfo("AlibabaPuHuiTi-3-65-Medium.ttf", "Alibaba PuHuiTi 3.0 65 Medium");
            case CHINESE_TRADITIONAL:
                return new FontInfo("AlibabaSansHK-75.ttf", "Alibaba Sans HK 75 SemiBold");
            case JAPANESE:
                return new FontInfo("AlibabaSansJP-Medium.ttf", "Alibaba Sans JP Medium");
            case KOREAN:
                return new FontInfo("AlibabaSansKR-Medium.ttf", "Alibaba Sans KR Medium");
            case OTHER:
            default:
                return new FontInfo("AlibabaSans-Medium.ttf", "Alibaba Sans Medium");
        }
    }

    /**
     * 复制字体文件到内部存储
     *
     * @param context  上下文
     * @param fileName 字体文件名
     * @return 字体目录路径，失败返回 null
     */
    private static String copyFontToInternalStorage(Context context, String fileName) {
        // Returns the directory rather than the file, because the subtitles filter's fontsdir
        // option takes a directory that the renderer scans for the FontName family.
        try {
            File fontDir = new File(context.getFilesDir(), "fonts");
            // The fonts folder under the app's files directory is created on first use.
            if (!fontDir.exists()) {
                fontDir.mkdirs();
            }

            File fontFile = new File(fontDir, fileName);

            // 如果字体文件已存在且非空，直接返回
            if (fontFile.exists() && fontFile.length() > 0) {
                LogUtils.d(TAG, "字体文件已存在: " + fontFile.getAbsolutePath());
                return fontDir.getAbsolutePath();
            }

            // 从 assets 复制字体文件
            LogUtils.d(TAG, "开始复制字体文件: " + fileName);
            // Reads assets/fonts/<fileName>; a missing asset throws and is handled by the catch
            // below.
            try (InputStream inputStream = context.getAssets().open("fonts/" + fileName);
                    FileOutputStream outputStream = new FileOutputStream(fontFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                outputStream.flush();
            }

            LogUtils.d(TAG, "字体文件复制成功: " + fontFile.getAbsolutePath());
            return fontDir.getAbsolutePath();
        } catch (Exception e) {
            // Any failure returns null. mergeSubtitle then switches to the style without a custom
            // font instead of aborting.
            LogUtils.e(TAG, "复制字体文件失败: " + fileName, e);
            return null;
        }
    }

    /**
     * 合并字幕到视频
     *
     * @param context     上下文（用于访问 assets）
     * @param videoPath   视频文件路径
     * @param subtitlePath 字幕文件路径
     * @param outputPath   输出文件路径
     * @param qualityPriority 是否开启画质优先模式
     * @param progressCallback 进度回调
     * @param resultCallback  结果回调
     */
    public static void mergeSubtitle(Context context, String videoPath, String subtitlePath, String outputPath,
                                    boolean qualityPriority,
                                    ProgressCallback progressCallback, ResultCallback resultCallback) {
        final File subtitleFile = new File(subtitlePath);

        // File.length() also returns 0 for a file that does not exist, so a missing file and an
        // empty file both get the "empty" error.
        if (subtitleFile.length() == 0) {
            LogUtils.e(TAG, "字幕文件为空");
            if (resultCallback != null) {
                resultCallback.onError("字幕文件为空");
            }
            return;
        }

        // Reads only the first line, to confirm the file is readable; its content is only logged.
        try (BufferedReader reader = new BufferedReader(new FileReader(subtitleFile))) {
            String firstLine = reader.readLine();
            LogUtils.d(TAG, "SRT 首行预览: " + (firstLine != null ? firstLine : "(null)"));
        } catch (IOException e) {
            LogUtils.e(TAG, "无法读取字幕文件", e);
            if (resultCallback != null) {
                resultCallback.onError("无法读取字幕文件");
            }
            return;
        }

        // 检测字幕语言
        Language detectedLanguage = detectLanguageFromFilename(subtitleFile.getName());
        LogUtils.d(TAG, "检测到字幕语言: " + detectedLanguage);

        // 获取对应的字体信息
        FontInfo fontInfo = getFontInfoForLanguage(detectedLanguage);
        LogUtils.d(TAG, "使用字体: " + fontInfo.fileName + " (" + fontInfo.fontName + ")");

        // 复制字体文件到内部存储
        String fontPath = copyFontToInternalStorage(context, fontInfo.fileName);
        // A failed copy does not stop the merge; the filter below drops fontsdir and FontName.
        if (fontPath == null) {
            LogUtils.e(TAG, "字体复制失败，使用默认字体");
        }

        // 转义路径中的特殊字符
        String escapedSubtitlePath = subtitlePath.replace("\\", "/").replace("'", "\\'");

        // 根据开关设置压缩参数：
        // - 开启（画质优先）：CRF=18, preset=medium
        // - 关闭（文件优先）：CRF=28, preset=fast
        String crf = qualityPriority ? "18" : "28";
        String preset = qualityPriority ? "medium" : "fast";

        // FFmpeg 命令：合并字幕
        // -i videoPath: 输入视频
        // -vf "subtitles": 使用字幕滤镜
        //   fontsdir: 指定字体目录
        //   FontName: 指定字体名称
        //   FontSize: 根据视频分辨率动态调整
        //   PrimaryColour: 设置为白色
        //   OutlineColour: 设置为黑色描边
        //   Outline: 描边宽度
        // -c:v libx264: 视频编码为 H.264
        // -pix_fmt yuv420p: 使用标准像素格式
        // -crf: 压缩质量（根据开关选择）
        // -preset: 编码速度（根据开关选择）
        // -c:a copy: 音频直接复制
        String filter;
        
        // 获取视频尺寸以计算字体大小
        MediaInfo info = getMediaInfo(videoPath);
        // FFprobe failure aborts before the command is built, because the font size depends on the
        // frame width.
        if (info == null) {
            LogUtils.e(TAG, "无法获取视频信息: " + videoPath);
            if (resultCallback != null) {
                resultCallback.onError("无法获取视频信息: " + new File(videoPath).getName());
            }
            return;
        }
        int videoWidth = info.width;
        int videoHeight = info.height;
        
        // 判断是否是竖屏视频
        boolean isVertical = videoHeight > videoWidth;
        
        // 根据视频宽度动态计算字体大小
        int fontSize;
        // Font size is based on width only and capped. Examples: portrait 1080x1920 gives 1080/40
        // = 27, capped to 10; landscape 1920x1080 gives 1920/60 = 32, capped to 24; landscape
        // 640x360 gives 10.
        if (isVertical) {
            // 竖屏：最大 10
            fontSize = Math.min(10, videoWidth / 40); // 约为宽度的 2.5%
        } else {
            // 横屏：最大 24
            fontSize = Math.min(24, videoWidth / 60); // 约为宽度的 1.67%
        }
        
        // 左右边距，避免贴边
        int horizontalMargin = 30; // 像素边距
        
        // In force_style, &H00FFFFFF& is opaque white text and &H00000000& is a black outline.
        // Alignment=2 is bottom centre, WrapStyle=0 is smart wrapping, and MarginL/MarginR keep 30
        // units of side margin.
        if (fontPath != null) {
            // 使用自定义字体和优化样式
            // FontSize: 动态计算
            // MarginL/R: 左右边距，避免贴边
            // WrapStyle=0: 智能换行 (Smart Wrapping)
            // Alignment=2: 底部居中
            filter = String.format(Locale.US,
                    "subtitles='%s':fontsdir='%s':force_style='FontName=%s,FontSize=%d,PrimaryColour=&H00FFFFFF&,OutlineColour=&H00000000&,Outline=1,MarginL=%d,MarginR=%d,Alignment=2,WrapStyle=0'",
                    escapedSubtitlePath, fontPath, fontInfo.fontName, fontSize, horizontalMargin, horizontalMargin);
            LogUtils.d(TAG, "使用自定义字体: " + fontPath + "/" + fontInfo.fileName);
        } else {
            // 降级方案：使用系统默认字体
            filter = String.format(
                    "subtitles=%s:force_style='FontSize=24,PrimaryColour=&H00FFFFFF&,OutlineColour=&H00000000&,Outline=2'",
                    escapedSubtitlePath);
            LogUtils.d(TAG, "使用系统默认字体");
        }

        // The video must be re-encoded because the subtitles are drawn into the frames, while -c:a
        // copy passes the audio through unchanged.
        String command = String.format(
                "-i \"%s\" -vf \"%s\" -c:v libx264 -pix_fmt yuv420p -crf %s -preset %s -c:a copy -y \"%s\"",
                videoPath, filter, crf, preset, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(字幕合并): " + command);

        // The duration comes from MediaMetadataRetriever first, with FFprobe as the fallback; a
        // result of 0 means estimated progress.
        long totalDurationMs = getVideoDurationMs(videoPath);
        LogUtils.d(TAG, "字幕合并进度基准时长: input=" + videoPath + ", totalDurationMs=" + totalDurationMs);
        executeFFmpegCommand(command, totalDurationMs > 0 ? totalDurationMs : null, progressCallback, resultCallback);
    }

    /**
     * 视频信息类
     */
    public static class MediaInfo {
        public String format; // 格式（mp4, avi等）
        public String codec; // 编码（h264, h265等）
        /**
         * Width, height and fps stay 0 when there is no video stream or the value is missing;
         * jointVideosRecode treats a zero dimension as failure.
         */
        public int width; // 宽度
        public int height; // 高度
        public float fps; // 帧率
        /**
         * Milliseconds, converted from FFprobe's seconds; 0 when missing or unparseable.
         */
        public long duration; // 时长（毫秒）
        /**
         * Parsed as a whole number from FFprobe's string; 0 when it is missing or not an integer.
         */
        public long bitrate; // 码率

        @Override
        public String toString() {
            return "MediaInfo{" +
                    "format='" + format + '\'' +
                    ", codec='" + codec + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    ", duration=" + duration +
                    ", bitrate=" + bitrate +
                    '}';
        }
    }

    /**
     * 获取视频信息（分辨率、帧率等）
     *
     * @param path 视频路径
     * @return 视频信息，失败返回null
     */
    public static MediaInfo getMediaInfo(String path) {
        // A synchronous probe that blocks the calling thread until FFprobe returns.
        MediaInformationSession session = FFprobeKit.getMediaInformation(path);
        MediaInformation info = session.getMediaInformation();

        // Returns null, not an empty MediaInfo, when FFprobe cannot read the file; callers check
        // for null.
        if (info == null) {
            return null;
        }

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.format = info.getFormat();

        // 获取时长
        try {
            // A null duration string makes parseDouble throw, which the catch turns into 0.
            // Example: "5.005" becomes 5005.
            mediaInfo.duration = (long) (Double.parseDouble(info.getDuration()) * 1000);
        } catch (Exception e) {
            mediaInfo.duration = 0;
        }

        // 获取码率
        try {
            // Only integer strings parse; "1234567" works, while a decimal or null string gives 0.
            mediaInfo.bitrate = Long.parseLong(info.getBitrate());
        } catch (Exception e) {
            mediaInfo.bitrate = 0;
        }

        // 获取视频流信息
        List<StreamInformation> streams = info.getStreams();
        if (streams != null) {
            for (StreamInformation stream : streams) {
                // An audio-only file has no video stream, so codec stays null and width and height
                // stay 0.
                if ("video".equals(stream.getType())) {
                    // 获取编码
                    mediaInfo.codec = stream.getCodec();

                    // 获取分辨率
                    if (stream.getWidth() != null) {
                        mediaInfo.width = stream.getWidth().intValue();
                    }
                    if (stream.getHeight() != null) {
                        mediaInfo.height = stream.getHeight().intValue();
                    }

                    // 获取帧率
                    String fpsStr = stream.getRealFrameRate();
                    // Fractional rates are divided out. Examples: "30000/1001" gives about 29.97
                    // and "25/1" gives 25; "0/0" is skipped, leaving 0; a plain "24" is parsed
                    // directly.
                    if (fpsStr != null) {
                        try {
                            // 处理分数形式的帧率（如 30/1）
                            if (fpsStr.contains("/")) {
                                String[] parts = fpsStr.split("/");
                                if (parts.length == 2) {
                                    double numerator = Double.parseDouble(parts[0]);
                                    double denominator = Double.parseDouble(parts[1]);
                                    if (denominator != 0) {
                                        mediaInfo.fps = (float) (numerator / denominator);
                                    }
                                }
                            } else {
                                mediaInfo.fps = Float.parseFloat(fpsStr);
                            }
                        } catch (Exception e) {
                            // 解析失败，保持默认值
                        }
                    }

                    // Stops at the first video stream, so later video streams never overwrite
                    // these fields.
                    break; // 只取第一个视频流
                }
            }
        }

        return mediaInfo;
    }

    /**
     * 改变视频速度
     * 使用 ffmpeg 处理画面与音频
     *
     * @param inputPath 输入路径
     * @param outputPath 输出路径
     * @param speed 速度倍率 (e.g. 2.0f, 0.5f)
     * @param progressCallback 进度回调
     * @param resultCallback 结果回调
     */
    public static void changeVideoSpeed(String inputPath, String outputPath, float speed,
                                      ProgressCallback progressCallback,
                                      ResultCallback resultCallback) {
        // 计算Video PTS倍率，1 / speed
        // 例如 2.0x 速 -> PTS * 0.5
        //      0.5x 慢 -> PTS * 2.0
        float pts = 1.0f / speed;

        // 构建 Audio Tempo 滤镜
        // FFmpeg atempo 支持 0.5~2.0，链式组合支持 0.25~4.0
        // 常用倍数直接写出，atempo=1.0 不改变音频，但为简单起见显式设置
        
        String tempoFilter;
        // The usual speeds get exact filter strings. Any other speed is split into two atempo
        // stages whose product equals the speed. Examples: 3.0 becomes atempo=2.0,atempo=1.50 and
        // 0.3 becomes atempo=0.5,atempo=0.60. Exact float comparison works here because the
        // literals match the values callers pass.
        if (speed == 0.25f) {
            tempoFilter = "atempo=0.5,atempo=0.5";
        } else if (speed == 0.5f) {
            tempoFilter = "atempo=0.5";
        } else if (speed == 1.0f) {
            tempoFilter = "atempo=1.0";
        } else if (speed == 2.0f) {
            tempoFilter = "atempo=2.0";
        } else if (speed == 4.0f) {
            tempoFilter = "atempo=2.0,atempo=2.0";
        } else {
            // 其他倍数通用计算
            if (speed >= 0.5f && speed <= 2.0f) {
                // The factor is printed with two decimals. Example: 1.25 stays "1.25", while 1.333
                // becomes "1.33".
                tempoFilter = String.format(java.util.Locale.US, "atempo=%.2f", speed);
            } else if (speed < 0.5f) {
                // 分解成两级链
                tempoFilter = String.format(java.util.Locale.US, "atempo=0.5,atempo=%.2f", speed * 2.0f);
            } else { // speed > 2.0f
                tempoFilter = String.format(java.util.Locale.US, "atempo=2.0,atempo=%.2f", speed / 2.0f);
            }
        }

        String command;
        boolean hasAudio = hasAudioStream(inputPath);

        // setpts multiplies each video timestamp by 1/speed. Example: 2x writes PTS*0.50, halving
        // the duration. Changed timing means the video is always re-encoded with libx264, and the
        // audio is re-encoded to AAC.
        if (hasAudio) {
            command = String.format(java.util.Locale.US, 
                "-i \"%s\" -filter_complex \"[0:v]setpts=PTS*%.2f[v];[0:a]%s[a]\" -map \"[v]\" -map \"[a]\" -c:v libx264 -preset medium -crf 23 -c:a aac -y \"%s\"",
                inputPath, pts, tempoFilter, outputPath);
        } else {
            // 无音频
             command = String.format(java.util.Locale.US,
                "-i \"%s\" -vf \"setpts=PTS*%.2f\" -an -c:v libx264 -preset medium -crf 23 -y \"%s\"",
                inputPath, pts, outputPath);
        }

        // Without audio, -an guarantees the output has no audio stream and only the setpts filter
        // runs.
        LogUtils.d(TAG, "FFmpeg命令(视频变速 " + speed + "x): " + command);
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 提取视频音频
     *
     * @param videoPath        视频路径
     * @param outputPath       输出路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void extractAudio(String videoPath, String outputPath, ProgressCallback progressCallback,
            ResultCallback resultCallback) {
        // FFmpeg 命令：提取音频
        // -i videoPath: 输入视频
        // -vn: 不包含视频
        // -c:a libmp3lame: 音频编码为 MP3
        // -q:a 2: 高质量（0-9，0最好）
        String command = String.format(
                "-i \"%s\" -vn -c:a libmp3lame -q:a 2 -y \"%s\"",
                videoPath, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(提取音频): " + command);
        // -vn drops video; libmp3lame with -q:a 2 writes variable-bitrate MP3, where lower q
        // values mean higher quality.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 视频裁剪
     *
     * @param inputPath        输入视频路径
     * @param outputPath       输出路径
     * @param startMs          开始时间（毫秒）
     * @param endMs            结束时间（毫秒）
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void cutVideo(String inputPath, String outputPath, long startMs, long endMs,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // Rejects a negative start and any range where the end is not after the start, before
        // building the command.
        if (startMs < 0 || endMs <= startMs) {
            if (resultCallback != null) {
                resultCallback.onError("无效的时间范围");
            }
            return;
        }

        // FFmpeg 命令：裁剪视频
        // -ss: 开始时间（秒）
        // -t: 时长（秒）
        // -c copy: 直接复制流（不重新编码，速度快）
        // 注意：-ss 放在 -i 之前是快速seek，可能不够精确，但配合copy是无损的
        double startSec = startMs / 1000.0;
        // Example: startMs 1500 and endMs 4000 give -ss 1.500 and -t 2.500, with three decimals in
        // Locale.US so the decimal point is a dot.
        double durationSec = (endMs - startMs) / 1000.0;

        String command = String.format(
                java.util.Locale.US,
                "-ss %.3f -i \"%s\" -t %.3f -c copy -y \"%s\"",
                startSec, inputPath, durationSec, outputPath // -t 指定时长
        );

        LogUtils.d(TAG, String.format(java.util.Locale.US, "FFmpeg命令(视频裁剪 %.2fs-%.2fs): %s", startSec, startSec + durationSec, command));
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 获取视频时长（秒）
     */
    private static double getVideoDuration(String videoPath) {
        // Converts milliseconds to seconds and keeps 0 as the failure value, which
        // executeSegmentedReverse checks.
        return getVideoDurationMs(videoPath) / 1000.0;
    }

    /**
     * 获取视频时长（毫秒）
     */
    private static long getVideoDurationMs(String videoPath) {
        // A null or empty path returns 0 without touching either prober.
        if (videoPath == null || videoPath.isEmpty()) {
            return 0;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any exception or missing key falls through to the FFprobe attempt below.
            retriever.setDataSource(videoPath);

            String durationStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null && !durationStr.isEmpty()) {
                long durationMs = Long.parseLong(durationStr);
                LogUtils.d(TAG, "MediaMetadataRetriever获取时长成功: path=" + videoPath + ", durationMs=" + durationMs);
                return durationMs;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "MediaMetadataRetriever获取时长失败: path=" + videoPath + ", error=" + e.getMessage(), e);
        } finally {
            // Released in finally so the retriever's native resources are freed on every path,
            // including the early return.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        // 回退到 FFprobe
        MediaInformation info = FFprobeKit.getMediaInformation(videoPath).getMediaInformation();
        // 0 is the shared failure value for callers.
        if (info == null) {
            return 0;
        }

        String durationStr = info.getDuration();
        try {
            // A null duration string throws inside the try and yields 0.
            long durationMs = (long) (Double.parseDouble(durationStr) * 1000);
            LogUtils.d(TAG, "FFprobe获取时长成功: path=" + videoPath + ", durationMs=" + durationMs);
            return durationMs;
        } catch (Exception e) {
            LogUtils.e(TAG, "解析视频时长失败: " + durationStr);
            return 0;
        }
    }

    /**
     * 检测视频是否包含音频流
     */
    private static boolean hasAudioStream(String videoPath) {
        // Any exception counts as no audio, so convertVideoToStandard would add a silent track and
        // changeVideoSpeed would drop audio.
        try {
            MediaInformation info = FFprobeKit.getMediaInformation(videoPath).getMediaInformation();
            if (info != null) {
                List<StreamInformation> streams = info.getStreams();
                if (streams != null) {
                    for (StreamInformation stream : streams) {
                        // Returns at the first stream of type audio, whatever its codec.
                        if ("audio".equals(stream.getType())) {
                            LogUtils.d(TAG, "发现音频流: 编码=" + stream.getCodec());
                            return true;
                        }
                    }
                }
            }
            LogUtils.d(TAG, "未发现音频流");
            return false;
        } catch (Exception e) {
            LogUtils.e(TAG, "检测音频流失败", e);
            return false;
        }
    }

    /**
     * 分段倒放视频（支持长视频）
     *
     * @param inputPath        输入视频路径
     * @param outputPath       输出视频路径
     * @param muteAudio        是否静音
     * @param reverseAudio     是否倒放音频
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    private static void executeSegmentedReverse(String inputPath, String outputPath,
                                                boolean muteAudio, boolean reverseAudio,
                                                ProgressCallback progressCallback, ResultCallback resultCallback) {
        // Runs on a new thread because the FFmpegKit.execute calls below block until each session
        // finishes; both callbacks fire on this thread.
        new Thread(() -> {
            try {
                double totalDuration = getVideoDuration(inputPath);
                // A non-positive duration, from either prober failing, aborts before any temporary
                // files are created.
                if (totalDuration <= 0) {
                    if (resultCallback != null)
                        resultCallback.onError("无法获取视频时长");
                    return;
                }
                LogUtils.d(TAG, "视频总时长: " + totalDuration + "s");

                // 分段时长（秒）
                double segmentDuration = 1.0;
                // Segments are one second long, which keeps the frames the reverse filter must
                // buffer small. Example: 3.2 s gives ceil(3.2) = 4 segments, starting at 0, 1, 2
                // and 3 s, the last covering only 0.2 s.
                int totalSegments = (int) Math.ceil(totalDuration / segmentDuration);

                // 准备临时目录
                File tempDir = new File(new File(outputPath).getParent(), "temp_reverse_segments_" + System.currentTimeMillis());
                // The temporary folder sits beside the output and has a millisecond suffix, so
                // separate runs use separate folders.
                if (!tempDir.exists())
                    tempDir.mkdirs();

                List<String> segmentFiles = new java.util.ArrayList<>();

                // 逐段处理
                for (int i = 0; i < totalSegments; i++) {
                    double start = i * segmentDuration;
                    double duration = segmentDuration; // 在 FFmpeg 中 -t 指定的时长可能超出总长，FFmpeg 会自动截断，这里按标准分段

                    // Zero-padded names such as seg_000.mp4 and seg_001.mp4; the list below is
                    // built from segmentFiles, not from the names.
                    String segmentOut = new File(tempDir, String.format(java.util.Locale.US, "seg_%03d.mp4", i)).getAbsolutePath();
                    segmentFiles.add(segmentOut);

                    // 构建单段命令
                    StringBuilder cmd = new StringBuilder();
                    // -ss and -t come before -i, so they act as input options and limit decoding
                    // to this segment.
                    cmd.append(String.format(java.util.Locale.US, "-ss %.3f -t %.3f -i \"%s\" ", start, duration, inputPath));
                    cmd.append("-vf reverse ");

                    // 编码参数：使用 ultrafast 保证速度
                    cmd.append("-c:v libx264 -preset ultrafast ");

                    // 音频处理
                    if (muteAudio) {
                        cmd.append("-an ");
                    } else if (reverseAudio) {
                        cmd.append("-af areverse -c:a aac ");
                    } else {
                        cmd.append("-c:a copy ");
                    }

                    cmd.append(String.format("-y \"%s\"", segmentOut));

                    LogUtils.d(TAG, "处理分段 " + (i + 1) + "/" + totalSegments + ": " + cmd.toString());

                    // 同步执行
                    FFmpegSession session = FFmpegKit.execute(cmd.toString());
                    // A failed segment throws; the catch below reports only the exception message.
                    if (!ReturnCode.isSuccess(session.getReturnCode())) {
                        throw new RuntimeException("分段处理失败: " + session.getFailStackTrace());
                    }

                    // 更新进度 (0% - 90%)
                    if (progressCallback != null) {
                        // Segments cover 0-90%, with the rest reserved for the join. Example with
                        // 4 segments: 22, 45, 67, then 90.
                        int progress = (int) ((float)(i + 1) / totalSegments * 90);
                        progressCallback.onProgress(progress);
                    }
                }

                // 拼接文件
                LogUtils.d(TAG, "开始拼接片段...");
                // The list is written last-segment first. Example: seg_003, seg_002, seg_001,
                // seg_000, so the joined file plays from the end of the source back to its start.
                File concatListFile = new File(tempDir, "concat_list.txt");
                java.io.FileWriter fw = new java.io.FileWriter(concatListFile);
                // 每一段内部已经反转，按分段的逆序拼接，使整体从视频末尾倒放到开头
                for (int i = segmentFiles.size() - 1; i >= 0; i--) {
                    fw.write("file '" + segmentFiles.get(i) + "'\n");
                }
                fw.close();

                // 使用 Concat demuxer 拼接
                // -c copy: 无损拼接
                String concatCmd = String.format(
                        "-f concat -safe 0 -i \"%s\" -c copy -y \"%s\"",
                        concatListFile.getAbsolutePath(),
                        outputPath);

                // Stream copy is possible because every segment was encoded here with identical
                // settings.
                FFmpegSession concatSession = FFmpegKit.execute(concatCmd);
                if (!ReturnCode.isSuccess(concatSession.getReturnCode())) {
                    throw new RuntimeException("拼接失败: " + concatSession.getFailStackTrace());
                }

                // 清理临时文件
                for (String seg : segmentFiles) {
                    // Segments are deleted only after a successful join.
                    new File(seg).delete();
                }
                concatListFile.delete();
                // Deleting the folder succeeds only once it is empty, so it comes after the
                // segments and the list are removed.
                tempDir.delete();

                // 100 is sent before onSuccess, matching the order used by executeFFmpegCommand.
                if (progressCallback != null) progressCallback.onProgress(100);
                if (resultCallback != null) resultCallback.onSuccess();

            } catch (Exception e) {
                LogUtils.e(TAG, "分段倒放失败", e);
                if (resultCallback != null)
                    resultCallback.onError(e.getMessage());
            }
        }).start();
    }

    /**
     * 倒放视频（保留原音频，不倒放音频）
     *
     * @param inputPath        视频路径
     * @param outputPath       输出路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void reverseVideoKeepAudio(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // 1. 先对视频分段倒放（静音模式）生成临时文件
        File tempDir = new File(new File(outputPath).getParent(), "temp_reverse_mix");
        // The temporary folder beside the output has a fixed name, unlike the time-stamped folder
        // used inside the segmented reverse.
        if (!tempDir.exists())
            tempDir.mkdirs();
        // An intermediate silent reversed file; it is either renamed to the output or used as the
        // video input of mergeAudioVideo.
        String tempReversedVideo = new File(tempDir, "temp_reversed_video.mp4").getAbsolutePath();

        // 调用底层分段处理，设置为静音且不倒放音频（只生成倒放的视频流）
        executeSegmentedReverse(inputPath, tempReversedVideo, true, false, progress -> {
            // 视频处理占 80% 进度
            if (progressCallback != null) {
                // Maps the reverse's 0-100 onto 0-80. Example: 90 becomes 72 and 100 becomes 80.
                progressCallback.onProgress((int) (progress * 0.8));
            }
        }, new ResultCallback() {
            // Runs on the segmented reverse's worker thread, so hasAudioStream and the file moves
            // below block that thread, not the caller's.
            @Override
            public void onSuccess() {
                // 2. 检查原视频是否有音频流
                if (!hasAudioStream(inputPath)) {
                    LogUtils.d(TAG, "原视频无音频流，直接输出倒放视频");
                    // 直接重命名临时文件为输出文件
                    try {
                        File tempFile = new File(tempReversedVideo);
                        File outputFile = new File(outputPath);
                        // The existing output is removed first, because File.renameTo can fail
                        // when the target exists on some file systems.
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        // Renaming is tried first since the temporary folder sits under the
                        // output's parent; when it returns false, a byte copy is used instead.
                        if (tempFile.renameTo(outputFile)) {
                            LogUtils.d(TAG, "临时文件重命名成功");
                        } else {
                            // 如果重命名失败，尝试复制
                            try (java.io.FileInputStream fis = new java.io.FileInputStream(tempFile);
                                    java.io.FileOutputStream fos = new java.io.FileOutputStream(outputFile)) {
                                byte[] buffer = new byte[8192];
                                int length;
                                while ((length = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                }
                                tempFile.delete();
                                LogUtils.d(TAG, "临时文件复制成功");
                            } catch (java.io.IOException e) {
                                // Wrapped in an unchecked exception so the outer catch handles the
                                // copy failure together with other move failures.
                                throw new RuntimeException("文件复制失败", e);
                            }
                        }
                        // The folder is deleted after its only file has been renamed or deleted.
                        tempDir.delete();
                        if (progressCallback != null)
                            progressCallback.onProgress(100);
                        if (resultCallback != null)
                            resultCallback.onSuccess();
                    } catch (Exception e) {
                        // After a failed move, the intermediate file and folder are removed before
                        // the error is reported.
                        LogUtils.e(TAG, "移动输出文件失败", e);
                        new File(tempReversedVideo).delete();
                        tempDir.delete();
                        if (resultCallback != null)
                            resultCallback.onError("移动输出文件失败: " + e.getMessage());
                    }
                } else {
                    LogUtils.d(TAG, "视频倒放完成，开始合并原音频...");
                    // 3. 将倒放后的视频与原视频音频合并
                    mergeAudioVideo(tempReversedVideo, inputPath, outputPath, progress -> {
                        // 合并占 20% 进度
                        if (progressCallback != null) {
                            // Maps merge progress onto 80-100. Example: merge 50 gives 90, and the
                            // 100 that executeFFmpegCommand sends on success gives 100.
                            progressCallback.onProgress(80 + (int) (progress * 0.2));
                        }
                    }, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // 清理临时文件
                            new File(tempReversedVideo).delete();
                            // Cleanup runs before the caller hears of success, so the intermediate
                            // file is gone when onSuccess fires.
                            tempDir.delete();
                            if (resultCallback != null)
                                resultCallback.onSuccess();
                        }

                        @Override
                        public void onError(String error) {
                            // 清理临时文件
                            new File(tempReversedVideo).delete();
                            tempDir.delete();
                            if (resultCallback != null)
                                resultCallback.onError(error);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // 清理临时文件
                new File(tempReversedVideo).delete();
                // Failure of the reverse stage also removes any partial intermediate file and the
                // folder.
                tempDir.delete();
                if (resultCallback != null)
                    resultCallback.onError(error);
            }
        });
    }

    /**
     * 倒放视频（静音模式）- 支持长视频分段处理
     *
     * @param inputPath        视频路径
     * @param outputPath       输出路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void reverseVideoMute(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // Video only; the segments are written with -an, so the output has no audio.
        executeSegmentedReverse(inputPath, outputPath, true, false, progressCallback, resultCallback);
    }

    /**
     * 倒放视频和音频 - 支持长视频分段处理
     *
     * @param inputPath        视频路径
     * @param outputPath       输出路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void reverseVideoAndAudio(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // Each one-second segment reverses both video and audio, so the joined audio runs
        // backwards in step with the picture.
        executeSegmentedReverse(inputPath, outputPath, false, true, progressCallback, resultCallback);
    }

    /**
     * 音频倒放（保留原视频）
     *
     * @param inputPath        视频路径
     * @param outputPath       输出路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void reverseAudioKeepVideo(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // FFmpeg 命令：音频倒放，保留原视频
        // -c:v copy: 视频流直接复制（不重新编码）
        // -af areverse: 反转音频
        String command = String.format(
                "-i \"%s\" -c:v copy -af areverse -map 0:v:0 -map 0:a:0 -y \"%s\"",
                inputPath, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(音频倒放): " + command);
        // Maps the first video and first audio stream, so an input without audio fails. The video
        // is copied while the audio is reversed and re-encoded.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 提取视频帧
     *
     * @param videoPath        视频路径
     * @param outputPattern    输出路径（用于生成图片序列）
     * @param fps              帧率
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void extractVideoFrames(String videoPath, String outputPattern,
            int fps, ProgressCallback progressCallback, ResultCallback resultCallback) {
        // FFmpeg 命令：提取视频帧
        // -i videoPath: 输入视频
        // -vf fps=fps: 设置帧率
        // -q:v 2: 高质量
        String command = String.format(Locale.US,
                "-i \"%s\" -vf fps=%d -q:v 2 -y \"%s\"",
                videoPath, fps, outputPattern);

        LogUtils.d(TAG, "FFmpeg命令(提取帧): " + command);
        // outputPattern is passed to FFmpeg unchanged; a printf-style number such as %04d in it
        // yields numbered images. fps=N samples N frames per second of video.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 提取单帧图片
     *
     * @param videoPath      视频路径
     * @param outputPath     输出路径
     * @param timeMs         时间点（毫秒）
     * @param resultCallback 回调
     */
    public static void extractSingleFrame(String videoPath, String outputPath, int timeMs, ResultCallback resultCallback) {
        // FFmpeg 命令：提取指定时间点的单帧
        // -ss: 定位时间（秒）
        // -vframes 1: 提取1帧
        // -q:v 2: 高质量
        
        double timeSec = timeMs / 1000.0;
        
        // Example: timeMs 2500 gives -ss 2.500. Seeking before -i jumps close to the time, then
        // one frame is written.
        String command = String.format(java.util.Locale.US,
                "-ss %.3f -i \"%s\" -vframes 1 -q:v 2 -y \"%s\"", timeSec, videoPath, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(提取单帧): " + command);
        LogUtils.d(TAG, "提取时间点: " + timeMs + "ms (" + timeSec + "s)");
        // Null progress callback, since a single frame has no meaningful progress.
        executeFFmpegCommand(command, null, resultCallback);
    }

    /**
     * 更新视频元数据（将创建时间设为当前时间）
     *
     * @param inputPath        输入视频路径
     * @param outputPath       输出视频路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void updateVideoMetadata(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // 格式化当前时间，FFmpeg可以识别这种格式
        String dateStr = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date());

        // The timestamp uses the device's default time zone and has no zone suffix. Streams are
        // copied, so only container metadata changes.
        String command = String.format(
                "-i \"%s\" -c copy -metadata creation_time=\"%s\" -y \"%s\"",
                inputPath, dateStr, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(更新元数据): " + command);
        LogUtils.d(TAG, "设置 creation_time 为: " + dateStr);

        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 转换视频格式（从 WebM 到 MP4）
     * 使用 Android MediaCodec 硬件加速进行转码
     * 
     * @param inputPath        输入视频路径（WebM）
     * @param outputPath       输出视频路径（MP4）
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void convertVideoFormat(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {

        // 参数说明：
        // -hwaccel mediacodec: 使用 MediaCodec 硬件加速解码
        // -c:v h264_mediacodec: 使用 MediaCodec 进行 H.264 硬件编码
        // -c:a aac: 音频编码为 AAC
        // -b:a 128k: 设置音频码率为 128kbps
        // -movflags +faststart: 优化网络播放（将元数据移到文件开头）

        String command = String.format(
                "-hwaccel mediacodec -i \"%s\" -c:v h264_mediacodec -c:a aac -b:a 128k -movflags +faststart -y \"%s\"",
                inputPath, outputPath);

        // -hwaccel mediacodec decodes through Android MediaCodec and h264_mediacodec encodes
        // through it; no video bitrate or quality option is set.
        LogUtils.d(TAG, "FFmpeg命令(格式转换: webm -> mp4): " + command);
        
        // Duration via MediaMetadataRetriever, with FFprobe as the fallback, so progress can be
        // computed against the real length.
        long totalDurationMs = getVideoDurationMs(inputPath);
        LogUtils.d(TAG, "格式转换进度基准时长: input=" + inputPath + ", totalDurationMs=" + totalDurationMs);
        
        executeFFmpegCommand(command, totalDurationMs > 0 ? totalDurationMs : null, progressCallback, resultCallback);
    }

    /**
     * 将静态图片转换为视频
     *
     * @param imagePath      图片路径
     * @param outputPath     输出视频路径
     * @param width          输出宽度
     * @param height         输出高度
     * @param frameRate      输出帧率
     * @param resultCallback 回调
     */
    public static void convertImageToVideo(String imagePath, String outputPath,
            int width, int height, float frameRate, ResultCallback resultCallback) {

        // -loop 1: 循环图片
        // -t 0.04: 只生成很短的片段（0.04秒）
        // -vf scale: 缩放到目标尺寸
        // -r: 设置输出帧率
        // -pix_fmt yuv420p: 使用兼容的像素格式
        
        String command = String.format(Locale.US,
                "-loop 1 -i \"%s\" -t 0.04 -vf \"scale=%d:%d\" -r %.2f -pix_fmt yuv420p -y \"%s\"",
                imagePath, width, height, frameRate, outputPath);

        // -loop 1 repeats the image endlessly and -t 0.04 cuts it short; at 25 fps that is one
        // frame. The output has no audio stream.
        LogUtils.d(TAG, "FFmpeg命令(图片转视频): " + command);
        LogUtils.d(TAG, String.format("参数: 分辨率=%dx%d, 帧率=%.2f", width, height, frameRate));
        
        // No progress callback, because the clip is only a few frames long.
        executeFFmpegCommand(command, null, resultCallback);
    }

    /**
     * 拼接两个视频
     *
     * @param video1Path       视频1路径
     * @param video2Path       视频2路径
     * @param outputPath       输出视频路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void concatVideos(String video1Path, String video2Path, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {

        // 创建 concat 列表文件（在外部声明以便在回调中清理）
        File concatListFile = null;
        try {
            // Same list-file approach as jointVideosFast, but with exactly two inputs and a
            // progress callback passed through.
            concatListFile = File.createTempFile("concat_list_", ".txt");
            final File finalConcatListFile = concatListFile; // 用于匿名内部类

            java.io.FileWriter writer = new java.io.FileWriter(concatListFile);
            // video1Path plays first, then video2Path; both must share codec parameters for a
            // stream-copy join.
            writer.write("file '" + video1Path + "'\n");
            writer.write("file '" + video2Path + "'\n");
            writer.close();

            // 使用 concat demuxer 快速拼接（无需重编码）
            String command = String.format(
                    "-f concat -safe 0 -i \"%s\" -c copy -y \"%s\"",
                    concatListFile.getAbsolutePath(), outputPath);

            LogUtils.d(TAG, "FFmpeg命令(拼接视频): " + command);
            
            // 包装回调以清理临时文件
            executeFFmpegCommand(command, progressCallback, new ResultCallback() {
                @Override
                public void onSuccess() {
                    // 清理临时文件
                    if (finalConcatListFile != null && finalConcatListFile.exists()) {
                        finalConcatListFile.delete();
                    }
                    if (resultCallback != null) {
                        resultCallback.onSuccess();
                    }
                }
                
                @Override
                public void onError(String error) {
                    // 清理临时文件
                    if (finalConcatListFile != null && finalConcatListFile.exists()) {
                        finalConcatListFile.delete();
                    }
                    if (resultCallback != null) {
                        resultCallback.onError(error);
                    }
                }
            });
            
        } catch (Exception e) {
            // Covers failures creating or writing the list, or anything thrown before the session
            // starts.
            LogUtils.e(TAG, "创建concat列表文件失败: " + e.getMessage(), e);
            // 确保清理文件
            if (concatListFile != null && concatListFile.exists()) {
                concatListFile.delete();
            }
            if (resultCallback != null) {
                resultCallback.onError("创建临时文件失败: " + e.getMessage());
            }
        }
    }

    /**
     * 执行 FFmpeg 命令
     */
    private static void executeFFmpegCommand(String command,
            ProgressCallback progressCallback,
            ResultCallback resultCallback) {
        // Passing null as the duration makes every progress update use the 60-second estimate.
        executeFFmpegCommand(command, null, progressCallback, resultCallback);
    }

    /**
     * 执行 FFmpeg 命令（支持指定总时长，用于更准确的进度计算）
     */
    private static void executeFFmpegCommand(String command,
            Long totalDurationMs,
            ProgressCallback progressCallback,
            ResultCallback resultCallback) {
        try {
            // executeAsync returns at once. Its three lambdas handle completion, log lines and
            // statistics; only the completion lambda calls resultCallback.
            FFmpegSession session = FFmpegKit.executeAsync(
                    command,
                    session1 -> {
                        // 完成回调
                        if (ReturnCode.isSuccess(session1.getReturnCode())) {
                            LogUtils.d(TAG, "FFmpeg执行成功");
                            if (progressCallback != null) {
                                progressCallback.onProgress(100);
                            }
                            if (resultCallback != null) {
                                resultCallback.onSuccess();
                            }
                        } else {
                            // Any non-success return code, including a cancelled session, lands
                            // here. Every operation that produced output reports the same fixed
                            // message, and the full output goes only to the error log.
                            String output = session1.getOutput();
                            String errorMsg;

                            // 有错误输出时记录日志并返回通用提示
                            if (output != null && !output.isEmpty()) {
                                LogUtils.e(TAG, "FFmpeg错误输出: " + output);
                                errorMsg = "合并失败,请检查文件格式";
                            } else {
                                errorMsg = "FFmpeg执行失败";
                            }

                            if (resultCallback != null) {
                                resultCallback.onError(errorMsg);
                            }
                        }
                    },
                    log -> {
                        // 日志回调
                        LogUtils.v(TAG, "FFmpeg日志: " + log.getMessage());
                    },
                    statistics -> {
                        // 统计回调（进度更新）
                        if (progressCallback != null) {
                            // Recomputed on each statistics event; values are clamped to 0..99,
                            // and a known duration gives the exact ratio.
                            int progress = calculateProgress(statistics, totalDurationMs);
                            LogUtils.d(TAG, "转码统计回调: time=" + statistics.getTime() + "ms, totalDurationMs=" + totalDurationMs + ", calculatedProgress=" + progress + "%");
                            progressCallback.onProgress(progress);
                        }
                    });

            LogUtils.d(TAG, "FFmpeg会话已启动: " + session.getSessionId());

        } catch (Exception e) {
            // Covers exceptions thrown while starting the session; no lambda runs in that case.
            LogUtils.e(TAG, "FFmpeg执行异常: " + e.getMessage(), e);
            if (resultCallback != null) {
                resultCallback.onError("执行异常: " + e.getMessage());
            }
        }
    }

    /**
     * 计算进度百分比
     */
    private static int calculateProgress(Statistics statistics) {
        // Always uses the 60-second estimate, because no duration is passed.
        return calculateProgress(statistics, null);
    }

    /**
     * The statistics time is FFmpeg's output position in milliseconds, cast to int.
     */
    private static int calculateProgress(Statistics statistics, Long knownTotalDurationMs) {
        // Statistics中有时间信息（毫秒）
        int timeMs = (int) statistics.getTime();

        // 如果已知总时长（毫秒），进行精确计算
        if (knownTotalDurationMs != null && knownTotalDurationMs > 0) {
            // Example: time 30000 ms with a total of 120000 ms gives 25.
            int progress = (int) ((timeMs * 100.0) / knownTotalDurationMs);
            LogUtils.d(TAG, "calculateProgress(精确): time=" + timeMs + "ms, totalDurationMs=" + knownTotalDurationMs + "ms, rawProgress=" + progress + "%");
            // Capped at 99 so that only the completion callback reports 100.
            return Math.min(Math.max(progress, 0), 99);
        }

        // 估算：假设总时长为60秒
        int estimatedTotalTime = 60000; // 60秒
        // Example: 30 s processed gives 50; anything past 59.4 s shows 99 until completion.
        int progress = (int) ((timeMs * 100.0) / estimatedTotalTime);

        LogUtils.d(TAG, "calculateProgress(估算): time=" + timeMs + "ms, estimatedTotalTime=" + estimatedTotalTime + "ms, rawProgress=" + progress + "%");

        // 限制在0-99之间（避免超过100%）
        return Math.min(Math.max(progress, 0), 99);
    }

    /**
     * 取消FFmpeg会话
     */
    public static void cancelSession(long sessionId) {
        try {
            // The id is the one logged when executeFFmpegCommand starts a session; it is not
            // returned to callers of the operations.
            FFmpegKit.cancel(sessionId);
            LogUtils.d(TAG, "已取消FFmpeg会话: " + sessionId);
        } catch (Exception e) {
            LogUtils.e(TAG, "取消FFmpeg会话失败: " + e.getMessage(), e);
        }
    }

    /**
     * 视频水平镜像
     * 
     * @param inputPath        输入视频路径
     * @param outputPath       输出视频路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void mirrorVideoHorizontal(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // FFmpeg命令：水平翻转视频
        // -vf hflip: 水平翻转视频流
        // -c:a copy: 音频直接复制，不重新编码
        String command = String.format(
                "-i \"%s\" -vf hflip -c:a copy -y \"%s\"",
                inputPath, outputPath);

        // No -c:v is given, so FFmpeg picks the container's default video encoder; the audio is
        // copied.
        LogUtils.d(TAG, "FFmpeg命令(水平镜像): " + command);
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 视频垂直镜像
     * 
     * @param inputPath        输入视频路径
     * @param outputPath       输出视频路径
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void mirrorVideoVertical(String inputPath, String outputPath,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // FFmpeg命令：垂直翻转视频
        // -vf vflip: 垂直翻转视频流
        // -c:a copy: 音频直接复制，不重新编码
        String command = String.format(
                "-i \"%s\" -vf vflip -c:a copy -y \"%s\"",
                inputPath, outputPath);

        // Same encoding behaviour as the horizontal mirror, with vflip turning the frames upside
        // down.
        LogUtils.d(TAG, "FFmpeg命令(垂直镜像): " + command);
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 压缩视频
     * 
     * @param inputPath  输入视频路径
     * @param outputPath 输出视频路径
     * @param compressLevel 压缩程度：1-简单压缩, 2-普通压缩, 3-高度压缩
     * @param progressCallback 处理回调
     * @param resultCallback   结果回调
     */
    public static void compressVideo(String inputPath, String outputPath,
            int compressLevel, ProgressCallback progressCallback, ResultCallback resultCallback) {
        
        int crf;
        String compressName;
        
        // Maps the level to a libx264 CRF. Example: level 3 gives 32; levels outside 1-3, such as
        // 0 or 5, fall back to 28.
        switch (compressLevel) {
            case 1:
                // 简单压缩：CRF = 20（较高质量）
                crf = 20;
                compressName = "简单压缩";
                break;
            case 2:
                // 普通压缩：CRF = 28（中等质量）
                crf = 28;
                compressName = "普通压缩";
                break;
            case 3:
                // 高度压缩：CRF = 32（较低质量，体积更小）
                crf = 32;
                compressName = "高度压缩";
                break;
            default:
                // 默认使用普通压缩
                crf = 28;
                compressName = "普通压缩";
                break;
        }
        
        // FFmpeg 命令：压缩视频
        // -c:v libx264: 使用 H.264 编码
        // -crf: 质量控制（值越大质量越低，文件越小）
        // -preset medium: 编码速度（medium平衡速度和质量）
        // -c:a aac -b:a 128k: 音频编码为 AAC，码率 128kbps
        // -movflags +faststart: 优化网络播放（将元数据移到文件开头）
        String command = String.format(
                java.util.Locale.US,
                "-i \"%s\" -c:v libx264 -crf %d -preset medium -c:a aac -b:a 128k -movflags +faststart -y \"%s\"",
                inputPath, crf, outputPath);

        // The level name and CRF are logged together, so the chosen branch can be read from the
        // log.
        LogUtils.d(TAG, "FFmpeg命令(视频压缩 - " + compressName + ", CRF=" + crf + "): " + command);
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 取消所有FFmpeg会话
     */
    public static void cancelAllSessions() {
        try {
            // FFmpegKit.cancel() with no id targets every running session, including ones started
            // by other callers.
            FFmpegKit.cancel();
            LogUtils.d(TAG, "已取消所有FFmpeg会话");
        } catch (Exception e) {
            LogUtils.e(TAG, "取消所有FFmpeg会话失败: " + e.getMessage(), e);
        }
    }

    /**
     * 视频转GIF动图
     * <p>
     * 支持裁剪时间范围，输出 320px 宽度的 GIF
     *
     * @param inputPath        输入视频路径
     * @param outputPath       输出 GIF 路径
     * @param startMs          开始时间（毫秒）
     * @param endMs            结束时间（毫秒）
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void convertToGif(String inputPath, String outputPath, long startMs, long endMs,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // The same range rule as cutVideo: the start must be non-negative and the end must come
        // after it.
        if (startMs < 0 || endMs <= startMs) {
            if (resultCallback != null) {
                resultCallback.onError("无效的时间范围");
            }
            return;
        }

        double startSec = startMs / 1000.0;
        // Example: 2000 to 5000 ms gives -ss 2.000 -t 3.000. The filter graph first builds a
        // palette from the whole clip, then applies it, which gives better colours than GIF's
        // default palette. scale=320:-1 keeps the aspect ratio.
        double durationSec = (endMs - startMs) / 1000.0;

        // FFmpeg 命令：
        // 1. split 分流生成调色板
        // 2. palettegen 生成调色板
        // 3. paletteuse 使用调色板生成 GIF
        // 4. fps=10 限制帧率，节省体积
        // 5. scale=320:-1 缩放宽度，保持比例
        String command = String.format(java.util.Locale.US,
                "-ss %.3f -t %.3f -i \"%s\" -vf \"fps=10,scale=320:-1:flags=lanczos,format=rgb24,split[s0][s1];[s0]palettegen[p];[s1][p]paletteuse\" -y \"%s\"",
                startSec, durationSec, inputPath, outputPath);

        LogUtils.d(TAG, String.format(java.util.Locale.US, "FFmpeg命令(视频转GIF %.2fs-%.2fs): %s", startSec, startSec + durationSec, command));
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }

    /**
     * 裁剪视频（按比例居中裁剪）
     * 
     * @param inputPath        输入视频路径
     * @param outputPath       输出视频路径
     * @param targetRatio      目标比例（宽/高，例如 16:9 = 1.777, 9:16 = 0.5625, 1:1 = 1.0）
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void cropVideo(String inputPath, String outputPath, float targetRatio,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // Delegates with zero width and height percentages, which selects the centred branch; the
        // 0.5 offsets are then ignored.
        cropVideo(inputPath, outputPath, targetRatio, 0.5f, 0.5f, 0.0f, 0.0f, progressCallback, resultCallback);
    }

    /**
     * 裁剪视频（支持自定义裁剪框位置）
     *
     * @param inputPath        输入视频路径
     * @param outputPath       输出视频路径
     * @param targetRatio      目标比例（宽/高）
     * @param xPercent         裁剪区域左上角 X 百分比 (0-1)
     * @param yPercent         裁剪区域左上角 Y 百分比 (0-1)
     * @param widthPercent     与 heightPercent 均大于0时按 xPercent/yPercent 定位裁剪框，否则居中裁剪
     * @param heightPercent    与 widthPercent 均大于0时按 xPercent/yPercent 定位裁剪框，否则居中裁剪
     * @param progressCallback 进度回调
     * @param resultCallback   结果回调
     */
    public static void cropVideo(String inputPath, String outputPath, float targetRatio,
            float xPercent, float yPercent, float widthPercent, float heightPercent,
            ProgressCallback progressCallback, ResultCallback resultCallback) {
        // 获取视频尺寸
        MediaInformation mediaInformation = FFprobeKit.getMediaInformation(inputPath).getMediaInformation();
        // Zero is the failure marker, checked after probing.
        int videoWidth = 0;
        int videoHeight = 0;
        
        if (mediaInformation != null) {
            List<StreamInformation> streams = mediaInformation.getStreams();
            if (streams != null) {
                for (StreamInformation stream : streams) {
                    // Only the first video stream is used; if it lacks width or height, both stay
                    // 0 and the method reports an error.
                    if ("video".equals(stream.getType())) {
                        Long width = stream.getWidth();
                        Long height = stream.getHeight();
                        if (width != null && height != null) {
                            videoWidth = width.intValue();
                            videoHeight = height.intValue();
                        }
                        break;
                    }
                }
            }
        }
        
        // Fails early so the division and crop calculations below never see a zero dimension.
        if (videoWidth == 0 || videoHeight == 0) {
            if (resultCallback != null) {
                resultCallback.onError("无法获取视频尺寸信息");
            }
            return;
        }

        // The width and height percentages only switch between the two branches; the crop size
        // always comes from targetRatio and the frame size.
        int cropWidth, cropHeight, x, y;

        // 如果指定了宽高百分比，则按指定位置裁剪
        if (widthPercent > 0 && heightPercent > 0) {
            // 按目标比例计算裁剪尺寸
            if (videoWidth / (float) videoHeight > targetRatio) {
                // 视频太宽，以视频高度为准计算宽度
                cropHeight = videoHeight;
                // Example for the positioned branch: 1920x1080 with ratio 1.0 gives a 1080x1080
                // crop. xPercent 0.8 gives x = 1536, and since 1536 + 1080 exceeds 1920, x is
                // pulled back to 840.
                cropWidth = (int) (videoHeight * targetRatio);
            } else {
                // 视频太高，以视频宽度为准计算高度
                cropWidth = videoWidth;
                // Example: 1080x1920 with ratio 1.777 gives a crop height of about 607, later
                // rounded down to 606.
                cropHeight = (int) (videoWidth / targetRatio);
            }
            
            // 根据百分比计算裁剪起始位置
            x = (int) (videoWidth * xPercent);
            y = (int) (videoHeight * yPercent);
            
            // 确保裁剪区域在视频范围内
            if (x + cropWidth > videoWidth) {
                x = videoWidth - cropWidth;
            }
            if (y + cropHeight > videoHeight) {
                y = videoHeight - cropHeight;
            }
            // Clamped to zero after being pulled back, so the offset never goes negative.
            if (x < 0) x = 0;
            if (y < 0) y = 0;
        } else {
            // 居中裁剪
            if (videoWidth / (float) videoHeight > targetRatio) {
                // 视频太宽，需要从宽度裁剪
                cropHeight = videoHeight;
                cropWidth = (int) (videoHeight * targetRatio);
                // Example: 1920x1080 with ratio 1.0 gives a 1080-wide crop at x = (1920 - 1080) /
                // 2 = 420, y = 0.
                x = (videoWidth - cropWidth) / 2;
                y = 0;
            } else {
                // 视频太高，需要从高度裁剪
                cropWidth = videoWidth;
                cropHeight = (int) (videoWidth / targetRatio);
                x = 0;
                y = (videoHeight - cropHeight) / 2;
            }
        }

        // 确保裁剪尺寸为偶数（FFmpeg编码要求）
        if (cropWidth % 2 != 0) cropWidth--;
        // Width above and height here are rounded down to even values. x and y were computed
        // first, so the region only loses at most one pixel on its right or bottom edge.
        if (cropHeight % 2 != 0) cropHeight--;

        // FFmpeg crop 滤镜：crop=out_w:out_h:x:y
        String filterComplex = String.format(java.util.Locale.US,
                "crop=%d:%d:%d:%d",
                cropWidth, cropHeight, x, y);

        LogUtils.d(TAG, String.format("裁剪参数: 原尺寸=%dx%d, 目标比例=%.2f, 裁剪=%dx%d, 偏移=(%d,%d)", 
                videoWidth, videoHeight, targetRatio, cropWidth, cropHeight, x, y));

        // FFmpeg 命令：裁剪视频
        // -c:v libx264: 使用 H.264 编码
        // -crf 23: 高质量
        // -preset medium: 编码速度
        // -c:a copy: 音频直接复制
        String command = String.format(
                java.util.Locale.US,
                "-i \"%s\" -vf \"%s\" -c:v libx264 -crf 23 -preset medium -c:a copy -y \"%s\"",
                inputPath, filterComplex, outputPath);

        LogUtils.d(TAG, "FFmpeg命令(裁剪): " + command);
        // The audio is copied, and progress is estimated because no duration is passed.
        executeFFmpegCommand(command, progressCallback, resultCallback);
    }
}
