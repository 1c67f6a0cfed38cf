/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

/** Argument splitting as FFmpegKit does it for a command string. */
public final class FFmpegKitConfig {

    private FFmpegKitConfig() {
    }

    /**
     * Splits on spaces outside quotes. A single or double quote opens a quoted run unless escaped with a
     * backslash; inside a run the other kind of quote is kept as it is; the run's own quotes are dropped.
     */
    public static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            char previous = i > 0 ? command.charAt(i - 1) : 0;
            if (c == ' ' && !inSingle && !inDouble) {
                if (current.length() > 0) {
                    args.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && previous != '\\' && !inDouble) {
                inSingle = !inSingle;
            } else if (c == '"' && previous != '\\' && !inSingle) {
                inDouble = !inDouble;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            args.add(current.toString());
        }
        return args.toArray(new String[0]);
    }
}
