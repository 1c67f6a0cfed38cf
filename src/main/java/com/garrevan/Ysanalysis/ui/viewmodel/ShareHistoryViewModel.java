/*
 * Drives a paged list of share records: loadFirstPage resets paging, loadNextPage advances it, and
 * both call loadData to fetch one page of PAGE_SIZE items at currentPage. The callback turns each
 * result into LiveData values: the loading flag, that page's records, an empty state for an empty
 * first page, a load-more-complete signal for later pages, or an error. currentPage and isLastPage
 * are shared between the request side and the callback, so the callback reads the page number as
 * it stands when the response arrives.
 */
package com.garrevan.Ysanalysis.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.response.ShareRecord;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.ShareHistoryRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享历史页面的 ViewModel
 */
public class ShareHistoryViewModel extends ViewModel {

    /**
     * Page length sent to the repository; any page shorter than this is taken as the end of the
     * data.
     */
    private static final int PAGE_SIZE = 20;

    private final ShareHistoryRepository repository;

    // 分享记录列表状态
    private final MutableLiveData<List<ShareRecord>> recordsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadMoreCompleteLiveData = new MutableLiveData<>();

    // 分页数据
    private int currentPage = 1;
    /**
     * Set once a page comes back empty or short, and stays set until loadFirstPage clears it;
     * while set, loadNextPage does nothing and canLoadMore returns false.
     */
    private boolean isLastPage = false;

    public ShareHistoryViewModel() {
        this.repository = ShareHistoryRepository.getInstance();
    }

    // ==================== Public Getters for LiveData ====================

    public LiveData<List<ShareRecord>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<Boolean> getEmptyStateLiveData() {
        return emptyStateLiveData;
    }

    public LiveData<Boolean> getLoadMoreCompleteLiveData() {
        return loadMoreCompleteLiveData;
    }

    // ==================== Public Methods ====================

    /**
     * 加载第一页分享记录
     */
    public void loadFirstPage() {
        currentPage = 1;
        isLastPage = false;
        loadingLiveData.setValue(true);
        loadData();
    }

    /**
     * 加载下一页分享记录
     */
    public void loadNextPage() {
        // The loading flag also guards against overlapping requests: while a page is in flight, a
        // repeated call returns without touching currentPage.
        if (isLastPage || Boolean.TRUE.equals(loadingLiveData.getValue())) {
            return;
        }
        // The page is advanced before the request so loadData sends the new number; onFailure
        // steps it back.
        currentPage++;
        loadingLiveData.setValue(true);
        loadData();
    }

    /**
     * 是否可以加载更多
     */
    public boolean canLoadMore() {
        return !isLastPage && !Boolean.TRUE.equals(loadingLiveData.getValue());
    }

    // ==================== Private Methods ====================

    private void loadData() {
        repository.getShareHistory(currentPage, PAGE_SIZE, new ApiCallback<List<ShareRecord>>() {
            @Override
            public void onSuccess(BaseResponse<List<ShareRecord>> response) {
                loadingLiveData.setValue(false);

                List<ShareRecord> list = response.getData();
                // Null or empty data ends paging, but only on page 1 does it publish an empty list
                // and the empty state, so an empty later page leaves the shown records unchanged.
                if (list == null || list.isEmpty()) {
                    isLastPage = true;
                    if (currentPage == 1) {
                        emptyStateLiveData.setValue(true);
                        recordsLiveData.setValue(new ArrayList<>());
                    }
                } else {
                    // 判断是否是最后一页
                    if (list.size() < PAGE_SIZE) {
                        isLastPage = true;
                    }

                    if (currentPage == 1) {
                        emptyStateLiveData.setValue(false);
                        recordsLiveData.setValue(list);
                    } else {
                        // Later pages publish only that page's items, not the combined list.
                        recordsLiveData.setValue(list);
                    }
                }

                if (currentPage > 1) {
                    loadMoreCompleteLiveData.setValue(true);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLiveData.setValue(false);
                if (currentPage > 1) {
                    loadMoreCompleteLiveData.setValue(true);
                    // Stepping back makes the next loadNextPage request the same page again
                    // instead of skipping it.
                    currentPage--; // 回退页码
                }
                errorLiveData.setValue(errorMsg);
            }
        });
    }

    /**
     * 清除事件状态
     */
    public void clearEvents() {
        // Nulling these means an observer that attaches again receives null instead of the old
        // error or load-more signal.
        errorLiveData.setValue(null);
        loadMoreCompleteLiveData.setValue(null);
    }
}
