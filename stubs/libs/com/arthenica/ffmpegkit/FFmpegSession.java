/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One ffmpeg run: its process, its output and its return code. */
public class FFmpegSession {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final long sessionId;
    private final String[] arguments;
    private final StringBuilder output = new StringBuilder();
    private volatile Process process;
    private volatile boolean cancelled;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    FFmpegSession(long sessionId, String[] arguments) {
        this.sessionId = sessionId;
        this.arguments = arguments;
    }

    /** Runs ffmpeg to its end on the calling thread, feeding each output line and the progress to the callbacks. */
    void run(LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>();
        // This starts the ffmpeg program found on the PATH as a child process, where FFmpegKit
        // runs its bundled library inside the app process.
        command.add("ffmpeg");
        command.add("-nostdin");
        command.add("-hide_banner");
        for (String argument : arguments) {
            command.add(argument);
        }
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (cancelled) {
                process.destroy();
            }
            // ffmpeg ends progress lines with \r and log lines with \n
            InputStream in = process.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n' || b == '\r') {
                    emit(line.toString(StandardCharsets.UTF_8), logCallback, statisticsCallback);
                    line.reset();
                } else {
                    line.write(b);
                }
            }
            emit(line.toString(StandardCharsets.UTF_8), logCallback, statisticsCallback);
            int exit = process.waitFor();
            returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : exit);
        } catch (IOException | InterruptedException e) {
            failStackTrace = String.valueOf(e);
            returnCode = null;
        }
    }

    private void emit(String text, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        if (text.isEmpty()) {
            return;
        }
        synchronized (output) {
            output.append(text).append('\n');
        }
        if (logCallback != null) {
            logCallback.apply(new Log(sessionId, text));
        }
        Matcher m = TIME.matcher(text);
        if (statisticsCallback != null && m.find()) {
            double ms = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3))) * 1000;
            statisticsCallback.apply(new Statistics(sessionId, ms));
        }
    }

    void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
