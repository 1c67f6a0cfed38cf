/*
 * Holds the home screen's observable state in four LiveData fields: slideshow list, loading flag,
 * error text and tool list. Callers subscribe through the read-only getters, then call loadTools()
 * and loadSlideshows(context). Each load writes its result with postValue, so it can be called
 * from any thread, and observers receive the value on the main thread.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.SlideShow;

import java.util.List;

/**
 * 功能说明：
 * - 作为首页的 ViewModel，负责状态管理和数据加载。
 * - 通过 postValue() 异步更新 LiveData，支持 UI 层监听变化。
 * - 包含轮播图、加载状态、错误信息、工具列表等数据。
 * <p>
 * 交互逻辑：
 * 1. loadSlideshows() 从本地缓存加载轮播图数据；
 * 2. 使用 postValue() 在后台线程安全更新 LiveData；
 * 3. loadTools() 加载静态工具列表，用于 Adapter 显示；
 * 4. 所有 LiveData 提供给 Activity 订阅观察。
 */
public class HomeViewModel extends ViewModel {

    // 轮播图数据源
    private final MutableLiveData<List<SlideShow>> slideshowsLiveData = new MutableLiveData<>();

    // 加载状态
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);

    // 错误信息
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();

    // 工具列表
    private final MutableLiveData<List<ToolInfo>> toolListLiveData = new MutableLiveData<>();

    // 提供 getter 给 Activity 订阅
    public LiveData<List<SlideShow>> getSlideshowsLiveData() { return slideshowsLiveData; }
    public LiveData<Boolean> getLoadingLiveData() { return loadingLiveData; }
    public LiveData<String> getErrorLiveData() { return errorLiveData; }
    public LiveData<List<ToolInfo>> getToolListLiveData() { return toolListLiveData; }

    /**
     * 加载静态工具列表
     */
    public void loadTools() {
        // The list comes from a fixed in-code set, so this load has no loading state and no
        // failure path.
        List<ToolInfo> tools = ToolRepository.provideDefaultTools();
        toolListLiveData.postValue(tools);
    }

    /**
     * 从本地缓存加载轮播图数据
     */
    public void loadSlideshows(Context context) {
        // The flag goes true before the cache read. The finally block below returns it to false
        // whether the read succeeds, finds nothing or throws.
        loadingLiveData.postValue(true);

        try {
            // 从本地缓存的应用配置中读取轮播图
            AppConfig appConfig = AppPreferences.getAppConfig(context);

            // All three checks must pass. A null config, a null list or an empty list posts
            // nothing, so observers keep whatever slideshow list they last received, which is none
            // on the first load.
            if (appConfig != null && appConfig.getSlideshows() != null && !appConfig.getSlideshows().isEmpty()) {
                slideshowsLiveData.postValue(appConfig.getSlideshows());
            }
        } catch (Exception e) {
        } finally {
            loadingLiveData.postValue(false);
        }
    }
}
