/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** The format part of ffprobe's answer, and its streams. */
public class MediaInformation {
    /**
     * Only duration, format name and bitrate are exposed; FFmpegKit's class also gives size, start
     * time, tags, chapters and more.
     */
    private final JsonObject format;
    private final List<StreamInformation> streams;

    private MediaInformation(JsonObject format, List<StreamInformation> streams) {
        this.format = format;
        this.streams = streams;
    }

    static MediaInformation fromJson(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        List<StreamInformation> streams = new ArrayList<>();
        if (root.has("streams")) {
            for (JsonElement stream : root.getAsJsonArray("streams")) {
                streams.add(new StreamInformation(stream.getAsJsonObject()));
            }
        }
        return new MediaInformation(root.has("format") ? root.getAsJsonObject("format") : new JsonObject(), streams);
    }

    static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Seconds, as ffprobe writes them ("12.345000"). */
    public String getDuration() {
        return string(format, "duration");
    }

    public String getFormat() {
        return string(format, "format_name");
    }

    public String getBitrate() {
        return string(format, "bit_rate");
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
