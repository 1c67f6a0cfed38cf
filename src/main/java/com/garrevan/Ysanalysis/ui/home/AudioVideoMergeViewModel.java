/*
 * Lets the user pick a video and an audio file, merges them with FFmpeg into a temporary output,
 * and saves the result to the gallery. Each pick is validated by the repository, its info is
 * published, and the Uri is turned into a local File that the merge later reads from LiveData. The
 * merge callbacks update the progress, loading, error and success LiveData with postValue. Both
 * end paths and onCleared ask the repository to clean temporary files.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevan.Ysanalysis.data.model.MediaFileInfo;
import com.garrevan.Ysanalysis.data.repository.MediaRepository;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;

/**
 * 音视频合并 ViewModel
 */
public class AudioVideoMergeViewModel extends AndroidViewModel {
    
    /**
     * Built from the application context and shared by validation, file info, output creation,
     * gallery saving and temp cleanup.
     */
    private final MediaRepository mediaRepository;
    
    // 选中的文件
    private final MutableLiveData<File> videoFileLiveData = new MutableLiveData<>();
    private final MutableLiveData<File> audioFileLiveData = new MutableLiveData<>();
    
    // 文件信息
    private final MutableLiveData<MediaFileInfo> videoInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<MediaFileInfo> audioInfoLiveData = new MutableLiveData<>();
    
    // UI状态
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> successLiveData = new MutableLiveData<>();
    /**
     * Starts at false and 0 so observers get a defined value before any merge has run.
     */
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>(0);
    
    public AudioVideoMergeViewModel(Application application) {
        super(application);
        mediaRepository = new MediaRepository(application.getApplicationContext());
    }
    
    // LiveData getters
    public LiveData<File> getVideoFileLiveData() {
        return videoFileLiveData;
    }
    
    public LiveData<File> getAudioFileLiveData() {
        return audioFileLiveData;
    }
    
    public LiveData<MediaFileInfo> getVideoInfoLiveData() {
        return videoInfoLiveData;
    }
    
    public LiveData<MediaFileInfo> getAudioInfoLiveData() {
        return audioInfoLiveData;
    }
    
    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }
    
    public LiveData<String> getSuccessLiveData() {
        return successLiveData;
    }
    
    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }
    
    public LiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }
    
    /**
     * 处理视频文件选择
     */
    public void handleVideoSelected(Uri uri) {
        // 验证文件格式
        if (!mediaRepository.validateVideoFile(uri)) {
            // A format check failure returns before any LiveData changes, so an earlier valid
            // selection is kept.
            errorLiveData.setValue("不支持的视频格式");
            return;
        }
        
        // 获取文件信息
        MediaFileInfo info = mediaRepository.getFileInfo(uri);
        // The info is published before the file conversion, so it stays set even when uriToFile
        // returns null and only the read error is reported.
        videoInfoLiveData.setValue(info);
        
        // A null result leaves videoFileLiveData at its previous value and shows an error instead.
        File tempFile = UriUtils.uriToFile(getApplication(), uri);
        if (tempFile != null) {
            videoFileLiveData.setValue(tempFile);
        } else {
            errorLiveData.setValue("文件读取失败");
        }
    }
    
    /**
     * 处理音频文件选择
     */
    public void handleAudioSelected(Uri uri) {
        // 验证文件格式
        if (!mediaRepository.validateAudioFile(uri)) {
            // Same flow as the video path, checked with validateAudioFile instead.
            errorLiveData.setValue("不支持的音频格式");
            return;
        }
        
        // 获取文件信息
        MediaFileInfo info = mediaRepository.getFileInfo(uri);
        audioInfoLiveData.setValue(info);
        
        File tempFile = UriUtils.uriToFile(getApplication(), uri);
        if (tempFile != null) {
            audioFileLiveData.setValue(tempFile);
        } else {
            errorLiveData.setValue("文件读取失败");
        }
    }
    
    /**
     * 合并音视频
     */
    public void mergeAudioVideo() {
        File videoFile = videoFileLiveData.getValue();
        File audioFile = audioFileLiveData.getValue();
        
        // Video is checked first, so when neither file is chosen only the video prompt is shown.
        if (videoFile == null) {
            errorLiveData.setValue("请先选择视频文件");
            return;
        }
        
        if (audioFile == null) {
            errorLiveData.setValue("请先选择音频文件");
            return;
        }
        
        // 开始合并
        loadingLiveData.setValue(true);
        // Resetting to 0 keeps a stale 100 from an earlier merge from showing while this one
        // starts.
        progressLiveData.setValue(0);
        
        // 创建输出文件
        File outputFile = mediaRepository.createTempOutputFile();
        if (outputFile == null) {
            // Loading was already switched on above, so this early exit has to switch it back off.
            errorLiveData.setValue("创建输出文件失败");
            loadingLiveData.setValue(false);
            return;
        }
        
        // 调用 FFmpeg 合并
        FFmpegHelper.mergeAudioVideo(
                videoFile.getAbsolutePath(),
                audioFile.getAbsolutePath(),
                outputFile.getAbsolutePath(),
                progress -> progressLiveData.postValue(progress),
                new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The FFmpeg callbacks use postValue rather than setValue, which is
                        // allowed from threads other than the main thread.
                        progressLiveData.postValue(100);
                        
                        // 保存到相册
                        String displayName = "merged_" + System.currentTimeMillis() + ".mp4";
                        
                        // A null return from saveToGallery is treated as a failed save.
                        if (mediaRepository.saveToGallery(outputFile, displayName) != null) {
                            successLiveData.postValue("合并成功,已保存到相册");
                        } else {
                            errorLiveData.postValue("保存到相册失败");
                        }
                        
                        loadingLiveData.postValue(false);
                        // Cleanup runs only after saveToGallery has returned, so it cannot run
                        // before the save has read outputFile.
                        mediaRepository.cleanTempFiles();
                    }
                    
                    @Override
                    public void onError(String errorMessage) {
                        errorLiveData.postValue("合并失败: " + errorMessage);
                        loadingLiveData.postValue(false);
                        // Unlike success, a failure drops progress back to 0 so the bar does not
                        // stay partly filled.
                        progressLiveData.postValue(0);
                        mediaRepository.cleanTempFiles();
                    }
                }
        );
    }
    
    /**
     * 清除选择
     */
    public void clearSelection() {
        // Only the selection and progress are reset; loading, error and success keep their last
        // values.
        videoFileLiveData.setValue(null);
        audioFileLiveData.setValue(null);
        videoInfoLiveData.setValue(null);
        audioInfoLiveData.setValue(null);
        progressLiveData.setValue(0);
    }
    
    @Override
    protected void onCleared() {
        super.onCleared();
        // Temp files are also removed when the ViewModel is cleared, covering a screen closed
        // without a finished merge.
        mediaRepository.cleanTempFiles();
    }
}
