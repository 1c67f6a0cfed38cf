/*
 * Lets a download loop poll whether it should stop early.
 */
package com.garrevan.Ysanalysis.utils;

public interface DownloadCancellationToken {
    boolean isCancelled();
}
