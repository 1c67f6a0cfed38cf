package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.request.DownloadLogRequest;
import com.garrevan.Ysanalysis.data.model.request.ExtractRequest;
import com.garrevan.Ysanalysis.data.model.response.IpInfo;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaModel;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.DownloadLogRepository;
import com.garrevan.Ysanalysis.utils.DownloadHelper;
import com.garrevan.Ysanalysis.utils.DownloadRuntimeState;
import com.garrevan.Ysanalysis.utils.HlsDownloader;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.constant.Constants;
import com.garrevan.Ysanalysis.utils.helper.IpInfoHelper;
import com.garrevan.Ysanalysis.utils.helper.NetworkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 单链接提取：解析链接，逐个下发资源下载（formats 资源交给格式弹窗选择），汇报进度、后处理与完成状态，
 * 缓存解析结果供重试；工作期间标记单任务下载运行中（批量页据此互斥）
 */
public class ExtractionActivityViewModel extends ViewModel {

    private static final String TAG = "ExtractionActivityViewModel";
    // 与格式弹窗共用的转码阈值设置
    private static final String PREFS_FORMATS = "FormatsDialogPrefs";
    private static final String KEY_TRANSCODE_THRESHOLD = "transcodeSizeThresholdMB";
    private static final int DEFAULT_THRESHOLD_MB = 250;
    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<MediaModel> extractResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> noResourcesLiveData = new MutableLiveData<>();
    private final MutableLiveData<MediaResource> currentDownloadResourceLiveData = new MutableLiveData<>();
    private final MutableLiveData<MediaResource> showFormatsDialogLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> downloadCompleteResourceTypeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> allDownloadsCompleteLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> downloadStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> validationErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Float> downloadProgressLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> videoProcessType = new MutableLiveData<>();
    private final MutableLiveData<Integer> videoProcessProgress = new MutableLiveData<>();
    private final MutableLiveData<String> downloadErrorLiveData = new MutableLiveData<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String extractedUrl;
    // 最近一次解析结果（供重试）及下一个待处理资源的下标
    private MediaModel cachedResult;
    private int nextIndex;
    // 正在选择/下载其格式的 formats 资源，重试时重新打开格式弹窗
    private MediaResource formatsResource;
    // 当前下载项及其合成音频、阈值（-1 表示使用格式弹窗保存的阈值）
    private MediaResource currentResource;
    private AudioResource currentAudioForMerge;
    private boolean currentAutoMerge;
    private int currentThresholdMB = -1;
    private final List<String> savedTypes = new ArrayList<>();
    private long startedAt;

    public boolean isLogin() {
        return UserPreferences.getInstance().isLogin();
    }

    public void setExtractedUrl(String url) {
        extractedUrl = url;
    }

    /**
     * 解析链接（分享文本中的第一个 http(s) 链接）
     */
    public void extractMedia(String text) {
        if (TextUtils.isEmpty(text)) {
            validationErrorLiveData.setValue("请输入要提取的链接");
            return;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        if (!matcher.find()) {
            validationErrorLiveData.setValue("未识别到有效链接，请检查后重试");
            return;
        }
        extractedUrl = matcher.group();
        cachedResult = null;
        formatsResource = null;
        currentResource = null;
        nextIndex = 0;
        savedTypes.clear();
        startedAt = System.currentTimeMillis();
        loadingLiveData.setValue(true);
        DownloadRuntimeState.setSingleTaskRunning(true);

        ExtractRequest request = new ExtractRequest();
        request.setUrl(extractedUrl);
        RetrofitClient.getApiService().extractMultiMedia(request).enqueue(new Callback<BaseResponse<MediaModel>>() {
            @Override
            public void onResponse(Call<BaseResponse<MediaModel>> call, Response<BaseResponse<MediaModel>> response) {
                loadingLiveData.setValue(false);
                BaseResponse<MediaModel> body = response.body();
                if (!response.isSuccessful() || body == null || !body.isSuccess()) {
                    DownloadRuntimeState.setSingleTaskRunning(false);
                    errorLiveData.setValue(body == null || TextUtils.isEmpty(body.getMessage()) ? "解析失败" : body.getMessage());
                    return;
                }
                MediaModel model = body.getData();
                if (model == null || model.getResources() == null || model.getResources().isEmpty()) {
                    DownloadRuntimeState.setSingleTaskRunning(false);
                    noResourcesLiveData.setValue(true);
                    return;
                }
                cachedResult = model;
                extractResultLiveData.setValue(model);
                processNext();
            }

            @Override
            public void onFailure(Call<BaseResponse<MediaModel>> call, Throwable t) {
                loadingLiveData.setValue(false);
                DownloadRuntimeState.setSingleTaskRunning(false);
                errorLiveData.setValue(NetworkHelper.handleException(t));
            }
        });
    }

    /**
     * 下发下一个资源：普通资源交给页面下载，formats 资源打开格式弹窗；全部处理完则汇报完成
     */
    private void processNext() {
        List<MediaResource> resources = cachedResult.getResources();
        while (nextIndex < resources.size() && resources.get(nextIndex) == null) {
            nextIndex++;
        }
        if (nextIndex >= resources.size()) {
            DownloadRuntimeState.setSingleTaskRunning(false);
            String type = determineResourceType();
            downloadCompleteResourceTypeLiveData.setValue(type);
            allDownloadsCompleteLiveData.setValue(true);
            uploadLog("true", getStatusMessageByType(type));
            return;
        }
        MediaResource resource = resources.get(nextIndex);
        if ("formats".equals(resource.getMediaType())) {
            formatsResource = resource;
            // 等待用户选择格式，期间不算下载中
            DownloadRuntimeState.setSingleTaskRunning(false);
            showFormatsDialogLiveData.setValue(resource);
            return;
        }
        formatsResource = null;
        emitDownload(resource, null, false, -1);
    }

    private void emitDownload(MediaResource resource, AudioResource audioForMerge, boolean autoMerge, int thresholdMB) {
        currentResource = resource;
        currentAudioForMerge = audioForMerge;
        currentAutoMerge = autoMerge;
        currentThresholdMB = thresholdMB;
        downloadStatusLiveData.setValue(String.format(Locale.getDefault(), "正在下载第 %d/%d 个资源",
                nextIndex + 1, cachedResult.getResources().size()));
        currentDownloadResourceLiveData.setValue(resource);
    }

    /**
     * 格式弹窗选中某一规格（视频/音频/字幕/封面）后下载它
     */
    public void downloadFormatResource(Context context, Object item, MediaResource parent, int thresholdMB) {
        BatchStoredResourcePayload payload =
                BatchTaskResourceHelper.buildPayloadFromFormatSelection(item, parent, thresholdMB);
        if (payload == null || payload.mediaResource == null) {
            errorLiveData.setValue("不支持的资源格式");
            return;
        }
        formatsResource = parent;
        emitDownload(payload.mediaResource, payload.audioForMerge, payload.enableAutoMerge, thresholdMB);
    }

    /**
     * 下载最近下发的资源（页面完成权限检查后调用）
     */
    public void downloadCurrentResource(Context context) {
        MediaResource resource = currentResource;
        if (resource == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        int thresholdMB = currentThresholdMB >= 0 ? currentThresholdMB
                : appContext.getSharedPreferences(PREFS_FORMATS, Context.MODE_PRIVATE)
                .getInt(KEY_TRANSCODE_THRESHOLD, DEFAULT_THRESHOLD_MB);
        DownloadRuntimeState.setSingleTaskRunning(true);
        downloadProgressLiveData.setValue(0f);
        DownloadListener listener = new DownloadListener(resource);
        if (resource.isHls()) {
            HlsDownloader.getInstance().downloadHls(appContext, resource, thresholdMB,
                    currentAudioForMerge, currentAutoMerge, listener);
        } else {
            DownloadHelper.getInstance().downloadMediaResource(appContext, resource, thresholdMB,
                    currentAudioForMerge, currentAutoMerge, listener);
        }
    }

    public boolean hasCachedExtractResult() {
        return cachedResult != null;
    }

    public boolean hasCachedFormatsResource() {
        return formatsResource != null;
    }

    /**
     * 重新打开格式弹窗
     */
    public void retryCachedExtractResult() {
        if (formatsResource != null) {
            showFormatsDialogLiveData.setValue(formatsResource);
        }
    }

    /**
     * 重新下发失败的资源
     */
    public void retryCurrentDownload(Context context) {
        if (currentResource != null) {
            emitDownload(currentResource, currentAudioForMerge, currentAutoMerge, currentThresholdMB);
        }
    }

    public void clearEvents() {
        noResourcesLiveData.setValue(false);
        showFormatsDialogLiveData.setValue(null);
        allDownloadsCompleteLiveData.setValue(false);
        errorLiveData.setValue(null);
        validationErrorLiveData.setValue(null);
        downloadErrorLiveData.setValue(null);
    }

    public void clearCurrentDownloadResourceEvent() {
        currentDownloadResourceLiveData.setValue(null);
    }

    private class DownloadListener implements DownloadHelper.DownloadCallback, HlsDownloader.Callback {
        private final MediaResource resource;

        DownloadListener(MediaResource resource) {
            this.resource = resource;
        }

        @Override
        public void onProgress(float progress) {
            if (progress >= 0) {
                downloadProgressLiveData.postValue(progress);
            }
        }

        @Override
        public void onSuccess(String path) {
            LogUtils.d(TAG, "资源已保存: " + path);
            mainHandler.post(() -> {
                videoProcessType.setValue(null);
                savedTypes.add(resource.getMediaType());
                nextIndex++;
                processNext();
            });
        }

        @Override
        public void onFailure(String error) {
            mainHandler.post(() -> {
                videoProcessType.setValue(null);
                DownloadRuntimeState.setSingleTaskRunning(false);
                downloadErrorLiveData.setValue(error);
                uploadLog("false", error);
            });
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onVideoProcessTypeChanged(String processType) {
            videoProcessType.postValue(processType);
        }

        @Override
        public void onVideoProcessProgress(int progress) {
            videoProcessProgress.postValue(progress);
        }
    }

    /**
     * 上报本次解析下载的结果（服务端据此生成下载记录）
     */
    private void uploadLog(String result, String statusMessage) {
        long finishedAt = System.currentTimeMillis();
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        IpInfo ipInfo = IpInfoHelper.getCurrentIpInfo();
        DownloadLogRequest request = new DownloadLogRequest(
                extractedUrl,
                result,
                String.valueOf(savedTypes.size()),
                "版本信息v" + Constants.getAppVersionName() + " - " + Constants.getDeviceCode() + " - " + statusMessage,
                isoFormat.format(new Date(finishedAt)),
                String.format(Locale.US, "%.3f", Math.max(0L, finishedAt - startedAt) / 1000.0),
                ipInfo == null ? "::" : ipInfo.toLogString());
        DownloadLogRepository.getInstance().uploadLog(request, new ApiCallback<String>() {
            @Override
            public void onFailure(String errorMessage) {
                LogUtils.e(TAG, "下载日志上传失败: " + errorMessage);
            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
            }
        });
    }

    private String determineResourceType() {
        boolean hasMediaFile = false;
        boolean hasAudio = false;
        boolean hasSubtitle = false;
        for (String type : savedTypes) {
            if ("audio".equals(type)) {
                hasAudio = true;
            } else if ("subtitle".equals(type)) {
                hasSubtitle = true;
            } else {
                hasMediaFile = true;
            }
        }
        if (hasAudio && !hasMediaFile && !hasSubtitle) {
            return "audio";
        }
        if (hasSubtitle && !hasMediaFile && !hasAudio) {
            return "subtitle";
        }
        return hasMediaFile && !hasAudio && !hasSubtitle ? "video_image" : "mixed";
    }

    private String getStatusMessageByType(String type) {
        if ("subtitle".equals(type)) {
            return "已保存到下载目录";
        }
        if ("audio".equals(type)) {
            return "已保存到音乐目录";
        }
        return "已保存资源到相册";
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        DownloadRuntimeState.setSingleTaskRunning(false);
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<MediaModel> getExtractResultLiveData() {
        return extractResultLiveData;
    }

    public LiveData<Boolean> getNoResourcesLiveData() {
        return noResourcesLiveData;
    }

    public LiveData<MediaResource> getCurrentDownloadResourceLiveData() {
        return currentDownloadResourceLiveData;
    }

    public LiveData<MediaResource> getShowFormatsDialogLiveData() {
        return showFormatsDialogLiveData;
    }

    public LiveData<String> getDownloadCompleteResourceTypeLiveData() {
        return downloadCompleteResourceTypeLiveData;
    }

    public LiveData<Boolean> getAllDownloadsCompleteLiveData() {
        return allDownloadsCompleteLiveData;
    }

    public LiveData<String> getDownloadStatusLiveData() {
        return downloadStatusLiveData;
    }

    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<String> getValidationErrorLiveData() {
        return validationErrorLiveData;
    }

    public LiveData<Float> getDownloadProgressLiveData() {
        return downloadProgressLiveData;
    }

    public LiveData<String> getVideoProcessType() {
        return videoProcessType;
    }

    public LiveData<Integer> getVideoProcessProgress() {
        return videoProcessProgress;
    }

    public LiveData<String> getDownloadErrorLiveData() {
        return downloadErrorLiveData;
    }
}
