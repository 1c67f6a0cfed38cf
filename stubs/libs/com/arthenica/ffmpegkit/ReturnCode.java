/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry here serves and whose native libraries
 * cannot load on the JVM (see README, "Stand-ins"). Only the members the app calls, handing the work on to the
 * system's ffmpeg / ffprobe (Debian package ffmpeg).
 */
package com.arthenica.ffmpegkit;

/** Exit code of a finished command: 0 is success, 255 cancel. */
public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
