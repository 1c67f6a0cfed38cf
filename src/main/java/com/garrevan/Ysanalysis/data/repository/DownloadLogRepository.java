package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.request.DownloadLogRequest;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;

/**
 * 下载日志仓库：上报一次解析下载的结果（服务端据此生成下载记录）
 */
public class DownloadLogRepository {

    private static volatile DownloadLogRepository instance;

    private DownloadLogRepository() {
    }

    public static DownloadLogRepository getInstance() {
        if (instance == null) {
            synchronized (DownloadLogRepository.class) {
                if (instance == null) {
                    instance = new DownloadLogRepository();
                }
            }
        }
        return instance;
    }

    public void uploadLog(DownloadLogRequest request, ApiCallback<String> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().uploadDownloadLog(request), callback);
    }
}
