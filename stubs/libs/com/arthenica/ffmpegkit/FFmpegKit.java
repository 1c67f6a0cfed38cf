/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Runs ffmpeg command strings: synchronously, or on a worker thread with callbacks there. */
public final class FFmpegKit {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<Long, FFmpegSession> RUNNING = new ConcurrentHashMap<>();

    private FFmpegKit() {
    }

    public static FFmpegSession execute(String command) {
        FFmpegSession session = newSession(command);
        try {
            session.run(null, null);
        } finally {
            RUNNING.remove(session.getSessionId());
        }
        return session;
    }

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = newSession(command);
        // A new thread is started per session, unlike FFmpegKit, which queues async sessions on a
        // bounded thread pool.
        Thread worker = new Thread(() -> {
            try {
                session.run(logCallback, statisticsCallback);
            } finally {
                RUNNING.remove(session.getSessionId());
            }
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        }, "ffmpeg-session-" + session.getSessionId());
        worker.start();
        return session;
    }

    public static void cancel(long sessionId) {
        FFmpegSession session = RUNNING.get(sessionId);
        if (session != null) {
            session.cancel();
        }
    }

    public static void cancel() {
        for (FFmpegSession session : RUNNING.values()) {
            session.cancel();
        }
    }

    private static FFmpegSession newSession(String command) {
        FFmpegSession session = new FFmpegSession(NEXT_ID.getAndIncrement(), FFmpegKitConfig.parseArguments(command));
        RUNNING.put(session.getSessionId(), session);
        return session;
    }
}
