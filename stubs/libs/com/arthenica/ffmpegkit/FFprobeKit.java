/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Media information from ffprobe's JSON (-show_format -show_streams). */
public final class FFprobeKit {

    private FFprobeKit() {
    }

    public static MediaInformationSession getMediaInformation(String path) {
        try {
            // Chapters are not asked for, unlike FFmpegKit, which also passes -show_chapters.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-hide_banner", "-print_format", "json",
                    "-show_format", "-show_streams", "-i", path).redirectErrorStream(false).start();
            String json = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.getErrorStream().readAllBytes();
            if (process.waitFor() != 0) {
                return new MediaInformationSession(null);
            }
            return new MediaInformationSession(MediaInformation.fromJson(json));
        } catch (IOException | InterruptedException | RuntimeException e) {
            return new MediaInformationSession(null);
        }
    }
}
