/*
 * Signals that a download was halted by a pause, as an IOException.
 */
package com.garrevan.Ysanalysis.utils;

import java.io.IOException;

public class DownloadPausedException extends IOException {
    public DownloadPausedException(String message) {
        super(message);
    }
}
