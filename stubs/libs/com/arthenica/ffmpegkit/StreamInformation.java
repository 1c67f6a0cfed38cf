/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One stream of ffprobe's answer. */
public class StreamInformation {
    private final JsonObject stream;

    StreamInformation(JsonObject stream) {
        this.stream = stream;
    }

    /** "video", "audio", "subtitle", … */
    public String getType() {
        return MediaInformation.string(stream, "codec_type");
    }

    public String getCodec() {
        return MediaInformation.string(stream, "codec_name");
    }

    public Long getWidth() {
        return number(stream.get("width"));
    }

    public Long getHeight() {
        return number(stream.get("height"));
    }

    /** "30/1" and the like */
    public String getRealFrameRate() {
        return MediaInformation.string(stream, "r_frame_rate");
    }

    private static Long number(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }
}
