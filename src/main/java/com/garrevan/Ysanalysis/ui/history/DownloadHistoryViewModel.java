/*
 * Loads the download history from the server one page of ten records at a time and publishes the
 * outcome through several LiveData streams: the latest page, a first-page loading flag, error
 * text, an empty-state flag, a load-more-finished event and the ids of deleted records.
 * loadFirstPage resets the paging counters and cancels any request in flight, and loadNextPage
 * advances the page only when canLoadMore allows it. Both go through loadPage, which owns the
 * single tracked request. The paging state (currentPage, isLoading, hasMore, totalCount) is shared
 * by these methods and by the response callbacks, which roll back the page counter on failure.
 * Deletion runs as a separate request that is not tracked.
 */
package com.garrevan.Ysanalysis.ui.history;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.request.DeleteRecordRequest;
import com.garrevan.Ysanalysis.data.model.request.PageRequest;
import com.garrevan.Ysanalysis.data.model.response.DownloadRecord;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下载历史 ViewModel
 * 负责数据加载、分页管理、状态维护
 */
public class DownloadHistoryViewModel extends ViewModel {

    private static final String TAG = "DownloadHistoryViewModel";
    /**
     * Used both as the request page size and to work out whether more pages exist, so changing it
     * also shifts the loadedCount arithmetic in loadPage.
     */
    private static final int PAGE_SIZE = 10;  // 每页数据量

    // LiveData
    private MutableLiveData<List<DownloadRecord>> recordsLiveData = new MutableLiveData<>();
    /**
     * loadPage sets this to isFirstPage, so it reads true only while a first page is loading and
     * stays false for next-page loads.
     */
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    /**
     * Set true only when the first page comes back empty, and false whenever any page brings
     * records.
     */
    private MutableLiveData<Boolean> emptyStateLiveData = new MutableLiveData<>();
    /**
     * Emits true after each successful next-page response, including an empty one; clearEvents
     * resets it to false.
     */
    private MutableLiveData<Boolean> loadMoreCompleteLiveData = new MutableLiveData<>();
    
    // 分页状态
    private int currentPage = 1;
    private boolean isLoading = false;
    /**
     * Recomputed from each successful response; loadFirstPage resets it to true.
     */
    private boolean hasMore = true;
    private Integer totalCount = null;  // 总记录数（从 API 返回中获取）
    /**
     * Identity of the latest request; the callbacks compare against it to drop responses from
     * calls that a refresh cancelled or replaced.
     */
    private Call<BaseResponse<List<DownloadRecord>>> currentCall;  // 当前进行中的分页请求

    /**
     * 获取下载记录列表 LiveData
     */
    public LiveData<List<DownloadRecord>> getRecordsLiveData() {
        return recordsLiveData;
    }

    /**
     * 获取加载状态 LiveData
     */
    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * 获取错误信息 LiveData
     */
    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    /**
     * 获取空状态 LiveData
     */
    public LiveData<Boolean> getEmptyStateLiveData() {
        return emptyStateLiveData;
    }
    
    /**
     * 获取加载更多完成事件 LiveData
     */
    public LiveData<Boolean> getLoadMoreCompleteLiveData() {
        return loadMoreCompleteLiveData;
    }
    
    /**
     * 是否可以加载更多
     */
    public boolean canLoadMore() {
        // Blocks a next-page request while any load is in flight or after the last page has been
        // reached.
        return !isLoading && hasMore;
    }

    /**
     * 加载第一页数据
     */
    public void loadFirstPage() {
        // The pending request is cancelled and isLoading cleared here, otherwise loadPage would
        // see isLoading and skip the refresh.
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
            isLoading = false;
        }
        currentPage = 1;
        hasMore = true;
        totalCount = null;  // 重置总记录数
        loadPage(true);
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPage() {
        if (!canLoadMore()) {
            LogUtils.d(TAG, "无法加载更多: isLoading=" + isLoading + ", hasMore=" + hasMore);
            return;
        }
        // Advanced before loading so loadPage requests the new page number; the failure callbacks
        // undo this.
        currentPage++;
        loadPage(false);
    }
    
    /**
     * 加载指定页数据
     * 
     * @param isFirstPage 是否为第一页
     */
    private void loadPage(boolean isFirstPage) {
        // Catches overlapping next-page calls; the refresh path has already cleared isLoading, so
        // it passes this guard.
        if (isLoading) {
            LogUtils.d(TAG, "正在加载中,跳过重复请求");
            return;
        }

        isLoading = true;
        loadingLiveData.setValue(isFirstPage);

        PageRequest request = new PageRequest(currentPage, PAGE_SIZE);
        LogUtils.d(TAG, "加载历史记录: page=" + currentPage + ", pageSize=" + PAGE_SIZE);

        // Stored before enqueue so the callbacks can tell whether they belong to the newest
        // request.
        currentCall = RetrofitClient.getApiService()
                .getDownloadHistory(request);
        currentCall.enqueue(new Callback<BaseResponse<List<DownloadRecord>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<DownloadRecord>>> call,
                                          Response<BaseResponse<List<DownloadRecord>>> response) {
                        // A response from a cancelled or replaced call is ignored entirely,
                        // leaving isLoading and the page counter to the newer request.
                        if (call != currentCall) {
                            return;
                        }
                        // Cleared before any branch, so every outcome below, success or error,
                        // allows the next load.
                        isLoading = false;
                        loadingLiveData.setValue(false);

                        if (response.isSuccessful() && response.body() != null) {
                            BaseResponse<List<DownloadRecord>> body = response.body();
                            // HTTP success is not enough: the envelope's own success flag decides
                            // between data handling and error handling.
                            if (body.isSuccess()) {
                                List<DownloadRecord> newRecords = body.getData();
                                
                                // 获取总记录数（如果 API 返回了）
                                totalCount = body.getTotalCount();
                                
                                LogUtils.d(TAG, "加载成功: 获取到 " + (newRecords != null ? newRecords.size() : 0) 
                                        + " 条记录, totalCount=" + totalCount);

                                // Without a total, a full page of 10 counts as possibly having
                                // more. A last page of exactly 10 therefore costs one more
                                // request, which comes back empty and ends paging through the
                                // empty branch.
                                if (newRecords != null && !newRecords.isEmpty()) {
                                    // 有数据
                                    emptyStateLiveData.setValue(false);
                                    recordsLiveData.setValue(newRecords);
                                    
                                    // 判断是否还有更多数据 - 统一逻辑：优先使用 totalCount
                                    if (totalCount != null) {
                                        // 有 totalCount，计算已加载的总数是否达到总记录数
                                        int loadedCount = (currentPage - 1) * PAGE_SIZE + newRecords.size();
                                        // Example: page 3 returns 7 records with totalCount 27, so
                                        // loadedCount is 2*10+7 = 27 and hasMore becomes false;
                                        // with totalCount 30 it stays true. The formula takes
                                        // every earlier page as holding exactly PAGE_SIZE records.
                                        hasMore = loadedCount < totalCount;
                                        LogUtils.d(TAG, "已加载 " + loadedCount + " / " + totalCount + " 条, hasMore=" + hasMore);
                                    } else {
                                        // 没有 totalCount，判断本次加载的数量是否达到页大小
                                        hasMore = newRecords.size() >= PAGE_SIZE;
                                    }
                                } else {
                                    // 空数据
                                    if (isFirstPage) {
                                        // 第一页就是空，显示空状态
                                        emptyStateLiveData.setValue(true);
                                    }
                                    // 无论是第一页还是后续页，空数据都表示没有更多了
                                    hasMore = false;
                                }
                                
                                // 加载更多完成（无论成功还是没有更多数据）
                                if (!isFirstPage) {
                                    // Emitted only for next-page loads; first-page progress is
                                    // reported through loadingLiveData instead.
                                    loadMoreCompleteLiveData.setValue(true);
                                }
                            } else {
                                String errorMsg = body.getMessage();
                                // Falls back to a generic message when the server sends none.
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = "加载失败";
                                }
                                LogUtils.e(TAG, "加载失败: " + errorMsg);
                                errorLiveData.setValue(errorMsg);
                                
                                // 失败时回退页码
                                if (!isFirstPage) {
                                    // Stepping back lets the next loadNextPage ask for the same
                                    // page again; a first-page load never moves the counter off 1.
                                    currentPage--;
                                }
                            }
                        } else {
                            LogUtils.e(TAG, "响应失败: code=" + response.code());
                            errorLiveData.setValue("网络请求失败");
                            
                            // 失败时回退页码
                            if (!isFirstPage) {
                                currentPage--;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<DownloadRecord>>> call, Throwable t) {
                        if (call != currentCall) {
                            return;
                        }
                        isLoading = false;
                        loadingLiveData.setValue(false);

                        LogUtils.e(TAG, "请求失败: " + t.getMessage());
                        errorLiveData.setValue("网络连接失败: " + t.getMessage());
                        
                        // 失败时回退页码
                        if (!isFirstPage) {
                            currentPage--;
                        }
                    }
                });
    }

    /**
     * Receives the same id list that was passed to deleteRecords, once the server confirms;
     * clearEvents resets it to null.
     */
    private MutableLiveData<List<Integer>> deleteResultLiveData = new MutableLiveData<>();

    /**
     * 清空所有事件
     */
    public void clearEvents() {
        // LiveData replays its last value to new observers, so these one-shot values are reset to
        // stop an old error, load-more event or delete result from being handled a second time.
        errorLiveData.setValue(null);
        loadMoreCompleteLiveData.setValue(false);
        deleteResultLiveData.setValue(null);
    }

    /**
     * 获取删除结果 LiveData
     */
    public LiveData<List<Integer>> getDeleteResultLiveData() {
        return deleteResultLiveData;
    }

    /**
     * 删除下载记录
     * 
     * @param ids 要删除的记录ID列表
     */
    public void deleteRecords(List<Integer> ids) {
        // Null or empty input sends no request and publishes nothing.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        
        DeleteRecordRequest request = new DeleteRecordRequest(ids);
        LogUtils.d(TAG, "删除记录: count=" + ids.size());
        
        // This call is not stored in currentCall and not guarded by isLoading, so a delete can run
        // alongside a page load and is not cancelled by loadFirstPage.
        RetrofitClient.getApiService()
                .deleteDownloadRecord(request)
                .enqueue(new Callback<BaseResponse<String>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<String>> call, 
                                          Response<BaseResponse<String>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            BaseResponse<String> body = response.body();
                            // Only the envelope's success flag is checked; the String data in the
                            // body is not read.
                            if (body.isSuccess()) {
                                LogUtils.d(TAG, "删除成功");
                                // 通知删除成功，传递删除的ID列表
                                deleteResultLiveData.setValue(ids);
                            } else {
                                String errorMsg = body.getMessage();
                                LogUtils.e(TAG, "删除失败: " + errorMsg);
                                errorLiveData.setValue("删除失败: " + errorMsg);
                            }
                        } else {
                            LogUtils.e(TAG, "删除响应失败: code=" + response.code());
                            errorLiveData.setValue("删除失败: 网络请求错误");
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                        LogUtils.e(TAG, "删除请求失败: " + t.getMessage());
                        errorLiveData.setValue("删除失败: " + t.getMessage());
                    }
                });
    }
}
