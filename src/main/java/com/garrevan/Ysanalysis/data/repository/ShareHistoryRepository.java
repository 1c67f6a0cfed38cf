package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.request.PageRequest;
import com.garrevan.Ysanalysis.data.model.request.ShareRequest;
import com.garrevan.Ysanalysis.data.model.response.ShareRecord;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;

import java.util.List;

/**
 * 分享记录仓库
 */
public class ShareHistoryRepository {

    private static volatile ShareHistoryRepository instance;

    private ShareHistoryRepository() {
    }

    public static ShareHistoryRepository getInstance() {
        if (instance == null) {
            synchronized (ShareHistoryRepository.class) {
                if (instance == null) {
                    instance = new ShareHistoryRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 提交分享链接
     */
    public void submitShare(String link, ApiCallback<String> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().submitShare(new ShareRequest(link)), callback);
    }

    /**
     * 分页获取分享记录
     *
     * @param page 页码，从 1 开始
     */
    public void getShareHistory(int page, int pageSize, ApiCallback<List<ShareRecord>> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().getShareHistory(new PageRequest(page, pageSize)), callback);
    }
}
