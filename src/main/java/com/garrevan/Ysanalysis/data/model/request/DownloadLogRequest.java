/*
 * Immutable request body reporting one download attempt. All seven fields are strings, including
 * the result flag, the resource count, the finish time and the duration, so callers must format
 * numbers and booleans before building it.
 */
package com.garrevan.Ysanalysis.data.model.request;

/**
 * File Description: 下载日志上报请求
 */
public class DownloadLogRequest {

    /**
     * 解析的链接
     */
    private final String url;

    /**
     * 结果 "true" / "false"
     */
    private final String result;

    /**
     * 已保存的资源数
     */
    private final String resourceId;

    /**
     * 版本、设备及状态说明
     */
    private final String message;

    /**
     * 完成时间（ISO-8601 UTC）
     */
    private final String callTime;

    /**
     * 执行耗时（秒）
     */
    private final String executeTime;

    /**
     * IP 信息 ip:国家:城市
     */
    private final String ipInfo;

    /**
     * There are no getters, so the values can only be read through reflection, for example by a
     * JSON serializer.
     */
    public DownloadLogRequest(String url, String result, String resourceId, String message,
                              String callTime, String executeTime, String ipInfo) {
        this.url = url;
        this.result = result;
        this.resourceId = resourceId;
        this.message = message;
        this.callTime = callTime;
        this.executeTime = executeTime;
        this.ipInfo = ipInfo;
    }
}
