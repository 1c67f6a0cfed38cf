/*
 * Shows a bottom sheet that lists the formats of one MediaResource in tabs, with video and audio
 * entries plus a cover on the first tab and subtitles on the second, and reports the tapped entry
 * to an OnResourceSelectedListener. Before any row is bound, the upper limit for a transcode size
 * threshold is read from the stored AppConfig, and the user's last threshold is read from private
 * SharedPreferences. The minus and plus buttons then move the threshold in 50 MB steps and write
 * each change back at once. On a tap with the auto-merge switch on, a silent video is first linked
 * to the first audio entry; the listener then gets the item, the switch state and the threshold,
 * and the sheet closes.
 */
package com.garrevan.Ysanalysis.ui.home.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.CoverResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource;
import com.garrevan.Ysanalysis.ui.home.adapter.FormatsAdapter;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 格式选择底部弹窗
 */
public class FormatsBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Built anew in initViews each time the view is created; updateList pushes a freshly built
     * item list into it.
     */
    private FormatsAdapter adapter;
    /**
     * Set only by newInstance and not kept in arguments; when null, every tab shows an empty list
     * and the subtitle tab is removed.
     */
    private MediaResource mediaResource;
    private OnResourceSelectedListener listener;

    private static final String TAG = "FormatsBottomSheetDialog";

    // SharedPreferences 相关
    private static final String PREFS_NAME = "FormatsDialogPrefs";
    /**
     * Key of the single int the user's last threshold is stored under, inside the PREFS_NAME file.
     */
    private static final String KEY_TRANSCODE_THRESHOLD = "transcodeSizeThresholdMB";
    private static final int MIN_THRESHOLD_MB = 0;
    private static final int DEFAULT_THRESHOLD_MB = 250;
    private static final int THRESHOLD_STEP_MB = 50;
    private static final int FALLBACK_MAX_THRESHOLD_MB = 800; // 备用最大阈值
    /**
     * Starts at 250 and is replaced by the stored value in initViews; only the buttons change it,
     * in 50 MB steps, and each selection passes it to the listener.
     */
    private int transcodeSizeThresholdMB = DEFAULT_THRESHOLD_MB; // 实际使用的阈值
    /**
     * Upper bound checked by the increase button; stays at 800 unless AppConfig carries a positive
     * whole-number limit.
     */
    private int maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB; // 最大阈值，从 AppConfig 加载

    public interface OnResourceSelectedListener {
        /**
         * item is whatever object the tapped row held: a VideoResource, an AudioResource, a
         * CoverResource or an element of the subtitle list; this dialog always passes true for
         * isDownloadAction.
         */
        void onResourceSelected(Object resource, boolean enableAutoMerge, boolean isDownloadAction, int transcodeThresholdMB);
    }

    /**
     * Stores the resource in a field rather than in arguments, so it is gone after the system
     * recreates the fragment.
     */
    public static FormatsBottomSheetDialog newInstance(MediaResource resource) {
        FormatsBottomSheetDialog dialog = new FormatsBottomSheetDialog();
        dialog.mediaResource = resource;
        return dialog;
    }

    public void setOnResourceSelectedListener(OnResourceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_formats_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored fragment has lost both the listener and the resource, which live only in
        // fields, so it closes itself instead of showing a sheet that could not report a choice.
        if (savedInstanceState != null && listener == null) {
            dismiss();
            return;
        }
        initViews(view);
    }

    private void initViews(View view) {
        // 1. Max threshold and user preference for the threshold
        loadMaxThresholdFromAppConfig();
        loadThresholdFromPrefs();

        // 2. Close button
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        // 3. Switch and TextViews related to merging and threshold
        SwitchCompat swAutoMerge = view.findViewById(R.id.sw_auto_merge);
        TextView tvAutoMergeStatus = view.findViewById(R.id.tv_auto_merge_status);
        TextView tvTranscodeThreshold = view.findViewById(R.id.tv_transcode_threshold);
        // 4. Set initial display for the threshold
        updateThresholdDisplay(tvTranscodeThreshold);

        // 5. Threshold decrease/increase button listeners
        view.findViewById(R.id.iv_decrease_threshold).setOnClickListener(v -> {
            // The bound is checked before the step, so from 250 five presses reach 0 and a sixth
            // press does nothing.
            if (transcodeSizeThresholdMB > MIN_THRESHOLD_MB) {
                transcodeSizeThresholdMB -= THRESHOLD_STEP_MB;
                updateThresholdDisplay(tvTranscodeThreshold);
                // Written on every press, so the next sheet that is opened starts from this value.
                saveThresholdToPrefs();
            }
        });
        view.findViewById(R.id.iv_increase_threshold).setOnClickListener(v -> {
            // The bound is checked before adding: with the fallback max of 800, eleven presses
            // take 250 to 800 and the next press does nothing.
            if (transcodeSizeThresholdMB < maxThresholdMB) { // 使用动态上限
                transcodeSizeThresholdMB += THRESHOLD_STEP_MB;
                updateThresholdDisplay(tvTranscodeThreshold);
                saveThresholdToPrefs();
            }
        });

        // 6. Switch listener
        swAutoMerge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tvAutoMergeStatus.setText(isChecked ? "已开启" : "已关闭");
            tvAutoMergeStatus.setTextColor(isChecked ? 0xFF4CAF50 : 0xFF999999);
        });

        // 7. RecyclerView setup
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FormatsAdapter();
        recyclerView.setAdapter(adapter);

        // Taps are ignored while no listener is set, and the sheet then stays open.
        adapter.setOnItemClickListener(item -> {
            if (listener != null) {
                if (item instanceof VideoResource) {
                    VideoResource vr = (VideoResource) item;
                    boolean enableAutoMerge = swAutoMerge.isChecked();
                    // A video without its own sound is the only case in which an audio entry gets
                    // attached.
                    boolean isMuted = !vr.isWithSound();

                    LogUtils.d(TAG, "[自动合成] autoMerge开关: " + enableAutoMerge + ", 视频无声: " + isMuted);

                    if (enableAutoMerge && isMuted) {
                        if (mediaResource != null && mediaResource.getAudioList() != null && !mediaResource.getAudioList().isEmpty()) {
                            // Always the first audio in the list; the tapped VideoResource object
                            // itself is modified, not a copy of it.
                            AudioResource audio = mediaResource.getAudioList().get(0);
                            vr.setAssociatedAudio(audio);
                            vr.setEnableAutoMerge(true);
                            LogUtils.d(TAG, "[自动合成] 已关联音频: " + audio.getQuality() + ", ext: " + audio.getExt());
                        } else {
                            LogUtils.w(TAG, "[自动合成] 未找到可用的音频资源,将只下载视频");
                        }
                    }
                }

                // 将自动合成状态和阈值也传递给回调
                listener.onResourceSelected(item, swAutoMerge.isChecked(), true, transcodeSizeThresholdMB);
                // Closes only after the listener has returned.
                dismiss();
            }
        });

        // 8. Tab setup
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        // 如果字幕列表为空,隐藏字幕 Tab
        if (mediaResource == null || mediaResource.getSubList() == null || mediaResource.getSubList().isEmpty()) {
            // Index 1 is taken as the subtitle tab, which matches updateList, where any position
            // other than 0 loads subtitles.
            TabLayout.Tab subtitleTab = tabLayout.getTabAt(1);
            if (subtitleTab != null) {
                tabLayout.removeTab(subtitleTab);
                LogUtils.d(TAG, "[Tab管理] 字幕资源为空,已隐藏字幕 Tab");
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position decides the content: 0 loads video and audio, and any other
                // position loads subtitles.
                updateList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // 9. Initial data load
        updateList(0);
    }

    private void updateList(int type) {
        // A new list is built on each call, so switching tabs replaces the adapter's items instead
        // of adding to them.
        List<Object> items = new ArrayList<>();
        if (mediaResource != null) {
            if (type == 0) { // Video/Audio
                if (mediaResource.getVideoList() != null) items.addAll(mediaResource.getVideoList());
                if (mediaResource.getAudioList() != null) items.addAll(mediaResource.getAudioList());
                if (mediaResource.getPreviewUrl() != null && !mediaResource.getPreviewUrl().isEmpty()) {
                    // The preview URL is wrapped as a CoverResource and placed last, after every
                    // video and audio entry.
                    items.add(new CoverResource(mediaResource.getPreviewUrl()));
                }
            } else { // Tab 1 is Subtitle
                if (mediaResource.getSubList() != null) items.addAll(mediaResource.getSubList());
            }
        }
        adapter.setItems(items);
    }

    private void loadThresholdFromPrefs() {
        if (getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Falls back to 250 when nothing has been stored yet; without a context the field
            // keeps its current value.
            transcodeSizeThresholdMB = prefs.getInt(KEY_TRANSCODE_THRESHOLD, DEFAULT_THRESHOLD_MB);
        }
    }

    private void saveThresholdToPrefs() {
        if (getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // apply writes in the background, so a button press does not wait on storage.
            prefs.edit().putInt(KEY_TRANSCODE_THRESHOLD, transcodeSizeThresholdMB).apply();
        }
    }

    private void updateThresholdDisplay(TextView textView) {
        // A threshold of 300, for example, shows as 小于300Mb.
        textView.setText("小于" + transcodeSizeThresholdMB + "Mb");
    }

    /**
     * 从 AppConfig 加载最大阈值
     */
    private void loadMaxThresholdFromAppConfig() {
        // Without a context nothing is read, and maxThresholdMB keeps its initial 800.
        if (getContext() != null) {
            AppConfig config = AppPreferences.getAppConfig(getContext());
            if (config != null && config.getLimit() != null) {
                try {
                    // The limit arrives as a string: "1000" sets the max to 1000, while "0", "-5",
                    // "abc" or a null limit all end at 800.
                    int parsedLimit = Integer.parseInt(config.getLimit());
                    if (parsedLimit > 0) {
                        this.maxThresholdMB = parsedLimit;
                        LogUtils.d(TAG, "[阈值设置] 从 AppConfig 加载最大阈值: " + this.maxThresholdMB + " MB");
                    } else {
                        LogUtils.w(TAG, "[阈值设置] AppConfig.limit 值无效: " + parsedLimit + ", 使用备用最大值: " + FALLBACK_MAX_THRESHOLD_MB);
                        this.maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;
                    }
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "[阈值设置] 解析 AppConfig.limit 失败: " + config.getLimit() + ", 使用备用最大值: " + FALLBACK_MAX_THRESHOLD_MB, e);
                    this.maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;
                }
            } else {
                LogUtils.w(TAG, "[阈值设置] AppConfig 或 limit 为 null, 使用备用最大值: " + FALLBACK_MAX_THRESHOLD_MB);
                this.maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;
            }
        }
    }
}
