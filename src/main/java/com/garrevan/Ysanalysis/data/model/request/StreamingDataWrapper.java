/*
 * Holds the media list under the streamingData key, so that DecryptRequest can nest the list as an
 * object rather than as a bare array.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.garrevan.Ysanalysis.data.model.DecryptMedias;

import java.util.List;

/**
 * File Description: 解密包装类
 */
public class StreamingDataWrapper {

    private List<DecryptMedias> streamingData;

    public StreamingDataWrapper() {
    }

    public StreamingDataWrapper(List<DecryptMedias> streamingData) {
        // Keeps the caller's list reference without copying it, so the list can still be changed
        // from outside after it is wrapped.
        this.streamingData = streamingData;
    }

    public List<DecryptMedias> getStreamingData() {
        return streamingData;
    }

    public void setStreamingData(List<DecryptMedias> streamingData) {
        this.streamingData = streamingData;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, so the output depends on DecryptMedias.toString.
        return "StreamingDataWrapper{" +
                "streamingData=" + streamingData +
                '}';
    }
}
