/*
 * Request body for a decrypt call, holding the page url, the js_url and a media list. The list is
 * nested inside a StreamingDataWrapper, so it serialises as an object with a streamingData key
 * rather than as a bare array. One constructor and one setMedias overload take a plain list and do
 * the wrapping themselves.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.garrevan.Ysanalysis.data.model.DecryptMedias;

import java.util.List;

/**
 * File Description: 解密请求数据
 */
public class DecryptRequest {

    private String url;

    private StreamingDataWrapper medias;

    private String js_url;

    public DecryptRequest() {
    }

    public DecryptRequest(String url, StreamingDataWrapper medias, String js_url) {
        this.url = url;
        this.medias = medias;
        this.js_url = js_url;
    }

    /**
     * 构造函数（直接传入列表）
     */
    public DecryptRequest(String url, List<DecryptMedias> decryptMediasList, String js_url) {
        this.url = url;
        // Wraps the caller's list without copying it, so later changes to that list show up in
        // this request. A null list gives a wrapper whose streamingData is null, not a null
        // medias.
        this.medias = new StreamingDataWrapper(decryptMediasList);
        this.js_url = js_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public StreamingDataWrapper getMedias() {
        return medias;
    }

    public void setMedias(StreamingDataWrapper medias) {
        this.medias = medias;
    }

    /**
     * 设置 medias（直接传入列表）
     */
    public void setMedias(List<DecryptMedias> decryptMediasList) {
        // Replaces any existing wrapper with a new one rather than updating the old wrapper's
        // list.
        this.medias = new StreamingDataWrapper(decryptMediasList);
    }

    public String getJs_url() {
        return js_url;
    }

    public void setJs_url(String js_url) {
        this.js_url = js_url;
    }

    @Override
    public String toString() {
        return "DecryptRequest{" +
                "url='" + url + '\'' +
                ", medias=" + medias +
                ", js_url='" + js_url + '\'' +
                '}';
    }
}
