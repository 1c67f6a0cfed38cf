/*
 * Lets the user pick formats for one batch task: video, audio, subtitle and cover choices per
 * format resource, plus the auto-merge switch and transcode threshold. start passes the task id,
 * and onCreate gives it to a ViewModel that holds all state. Each emission of the render signal
 * makes render() redraw the whole screen, rebuilding every section's views, while taps go back to
 * the ViewModel as toggles keyed by section index and resource id. Errors appear in a dialog that
 * clears the message, and a true finish event returns RESULT_OK and closes the screen.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.SubtitleResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource;
import com.garrevan.Ysanalysis.databinding.ActivityBatchTaskManualSelectionBinding;
import com.garrevan.Ysanalysis.databinding.ItemBatchManualOptionBinding;
import com.garrevan.Ysanalysis.databinding.ItemBatchManualSelectionSectionBinding;

import java.util.List;
import java.util.Locale;

/**
 * 批量任务手动选择格式页
 */
public class BatchTaskManualSelectionActivity extends AppCompatActivity {

    /**
     * Intent extra key, written by start and read in onCreate.
     */
    private static final String EXTRA_TASK_ID = "task_id";

    private ActivityBatchTaskManualSelectionBinding binding;
    private BatchTaskManualSelectionViewModel viewModel;
    private long taskId;

    public static void start(Context context, long taskId) {
        Intent intent = new Intent(context, BatchTaskManualSelectionActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityBatchTaskManualSelectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing extra yields -1, which is passed on to loadIfNeeded unchanged.
        taskId = getIntent().getLongExtra(EXTRA_TASK_ID, -1);
        // ViewModelProvider returns the same instance after a configuration change, so selection
        // state outlives recreation of this screen.
        viewModel = new ViewModelProvider(this).get(BatchTaskManualSelectionViewModel.class);

        // Insets, views and click handlers are set up and observers attached before loading
        // starts.
        setupSystemBars();
        initViews();
        observeViewModel();
        viewModel.loadIfNeeded(taskId);
    }

    private void setupSystemBars() {
        // The root takes only the side insets. The top inset goes to the toolbar and the bottom
        // one to the bottom bar, so none is applied twice.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, 0, systemBars.right, 0);
            return windowInsets;
        });

        // Only the top padding is replaced with the status bar height. It is replaced, not added,
        // so repeated inset passes do not stack.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return windowInsets;
        });

        // The bar's own padding is captured once so each inset pass adds the system bottom inset
        // to the original value. For example, 16 plus a 48 inset gives 64 every time instead of
        // growing.
        final int initialBottomPadding = binding.layoutBottomBar.getPaddingBottom();
        final int initialLeftPadding = binding.layoutBottomBar.getPaddingLeft();
        final int initialTopPadding = binding.layoutBottomBar.getPaddingTop();
        final int initialRightPadding = binding.layoutBottomBar.getPaddingRight();
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutBottomBar, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(initialLeftPadding, initialTopPadding, initialRightPadding,
                    initialBottomPadding + systemBars.bottom);
            return windowInsets;
        });
    }

    private void initViews() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        // Repeats the checks behind the button's enabled state, and also blocks a second confirm
        // while a submit is in progress.
        binding.btnConfirm.setOnClickListener(v -> {
            if (!viewModel.canSubmit() || viewModel.isSubmitting()) {
                return;
            }
            viewModel.confirmSelection();
        });
        binding.ivDecreaseThreshold.setOnClickListener(v -> viewModel.decreaseThreshold());
        binding.ivIncreaseThreshold.setOnClickListener(v -> viewModel.increaseThreshold());
    }

    private void observeViewModel() {
        // The signal's value is ignored; every emission means redraw everything.
        viewModel.getRenderSignal().observe(this, ignored -> render());
        // An empty message means nothing to show. The message is cleared from the positive button
        // and again on dismiss, because the button also dismisses the dialog.
        viewModel.getErrorMessage().observe(this, message -> {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> viewModel.clearErrorMessage())
                    .setOnDismissListener(dialog -> viewModel.clearErrorMessage())
                    .show();
        });
        // Only an explicit true closes the screen. The result tells the caller a selection was
        // submitted.
        viewModel.getFinishEvent().observe(this, shouldFinish -> {
            if (Boolean.TRUE.equals(shouldFinish)) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Redraws all state from the ViewModel; nothing here keeps its own copy between renders.
     */
    private void render() {
        binding.toolbarTitle.setText(viewModel.getNavigationTitle());

        boolean loading = viewModel.isLoading();
        binding.layoutLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        // While loading, the spinner replaces the whole scrollable content.
        binding.scrollContent.setVisibility(loading ? View.GONE : View.VISIBLE);

        // With no loaded task, the URL is blanked so no earlier value remains.
        if (viewModel.getTask() != null) {
            binding.tvUrlValue.setText(viewModel.getTask().url);
        } else {
            binding.tvUrlValue.setText("");
        }

        bindSummaryRow(binding.layoutTitleRow, binding.tvTitleValue, viewModel.getTitle());
        bindSummaryRow(binding.layoutUploaderRow, binding.tvUploaderValue, viewModel.getUploader());
        bindSummaryRow(binding.layoutUploadDateRow, binding.tvUploadDateValue, viewModel.getUploadDate());

        bindAutoMerge();
        updateThresholdDisplay();
        bindNoticeCard();
        renderSections();
        updateBottomBar();
    }

    /**
     * Rows with an empty value are hidden, and their text is cleared so no earlier value stays in
     * the view.
     */
    private void bindSummaryRow(View row, TextView valueView, String value) {
        boolean visible = !TextUtils.isEmpty(value);
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            valueView.setText(value);
        } else {
            valueView.setText("");
        }
    }

    /**
     * The listener is detached before setChecked, so setting the switch from state does not call
     * back into setMergeSilentVideo and trigger another render.
     */
    private void bindAutoMerge() {
        binding.swAutoMerge.setOnCheckedChangeListener(null);
        boolean enabled = viewModel.getTemplate().mergeSilentVideo;
        binding.swAutoMerge.setChecked(enabled);
        binding.tvAutoMergeStatus.setText(enabled ? "已开启" : "已关闭");
        // Green for on and gray for off, as opaque ARGB literals.
        binding.tvAutoMergeStatus.setTextColor(enabled ? 0xFF4CAF50 : 0xFF999999);
        binding.swAutoMerge.setOnCheckedChangeListener((buttonView, isChecked) -> viewModel.setMergeSilentVideo(isChecked));
    }

    private void updateThresholdDisplay() {
        // Built from the template value: a threshold of 50 shows "小于50Mb".
        binding.tvTranscodeThreshold.setText("小于" + viewModel.getTemplate().transcodeThresholdMB + "Mb");
    }

    private void bindNoticeCard() {
        String nonFormatResourceNotice = viewModel.getNonFormatResourceNotice();
        boolean hasNotice = !TextUtils.isEmpty(nonFormatResourceNotice);
        binding.cardNonFormatNotice.setVisibility(hasNotice ? View.VISIBLE : View.GONE);
        if (hasNotice) {
            binding.tvNonFormatNotice.setText(nonFormatResourceNotice);
        }
        // The empty notice shows exactly when the ViewModel has no sections.
        binding.cardEmptyNotice.setVisibility(viewModel.getSections().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Every render discards all section views and inflates new ones, so the index captured in each
     * click handler always matches the section's position in the list.
     */
    private void renderSections() {
        binding.layoutSectionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        List<FormatSelectionSection> sections = viewModel.getSections();
        for (int i = 0; i < sections.size(); i++) {
            FormatSelectionSection section = sections.get(i);
            ItemBatchManualSelectionSectionBinding sectionBinding =
                    ItemBatchManualSelectionSectionBinding.inflate(inflater, binding.layoutSectionsContainer, false);
            bindSection(sectionBinding, section, i);
            binding.layoutSectionsContainer.addView(sectionBinding.getRoot());
        }
    }

    private void bindSection(
            ItemBatchManualSelectionSectionBinding sectionBinding,
            FormatSelectionSection section,
            int index
    ) {
        // The heading is 1-based: section index 0 is shown as "格式资源 1".
        sectionBinding.tvSectionTitle.setText(String.format(Locale.getDefault(), "格式资源 %d", index + 1));
        sectionBinding.tvSelectedBadge.setVisibility(section.hasAnySelection() ? View.VISIBLE : View.GONE);

        // The merge notice appears only when a silent video is chosen in this section and merging
        // is switched on.
        boolean showMergeNotice = section.getSelectedSilentVideo() != null
                && viewModel.getTemplate().mergeSilentVideo;
        sectionBinding.tvMergeNotice.setVisibility(showMergeNotice ? View.VISIBLE : View.GONE);

        bindVideoBlock(sectionBinding, section, index);
        bindAudioBlock(sectionBinding, section, index);
        bindSubtitleBlock(sectionBinding, section, index);
        bindCoverBlock(sectionBinding, section, index);
    }

    private void bindVideoBlock(
            ItemBatchManualSelectionSectionBinding sectionBinding,
            FormatSelectionSection section,
            int index
    ) {
        // A null resource or an empty list hides the block. The old options are removed before the
        // early return so a hidden block keeps no stale rows.
        List<VideoResource> videos = section.resource == null ? null : section.resource.getVideoList();
        boolean visible = videos != null && !videos.isEmpty();
        sectionBinding.layoutVideoBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
        sectionBinding.layoutVideoOptions.removeAllViews();
        if (!visible) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (VideoResource video : videos) {
            // Size followed by a sound flag, for example "未知大小 · 无声" when the size is not known.
            String subtitle = formatSize(video.getFilesize()) + " · " + (video.isWithSound() ? "有声" : "无声");
            // Video is single-choice: the row is marked when its id equals the section's one
            // selected video id.
            View row = createOptionRow(
                    inflater,
                    sectionBinding.layoutVideoOptions,
                    safeText(video.getQuality()) + " (" + safeText(video.getExt()).toLowerCase(Locale.ROOT) + ")",
                    subtitle,
                    TextUtils.equals(section.selectedVideoId, video.getId()),
                    true,
                    v -> viewModel.toggleVideo(index, video.getId())
            );
            sectionBinding.layoutVideoOptions.addView(row);
        }
    }

    private void bindAudioBlock(
            ItemBatchManualSelectionSectionBinding sectionBinding,
            FormatSelectionSection section,
            int index
    ) {
        List<AudioResource> audios = section.resource == null ? null : section.resource.getAudioList();
        boolean visible = audios != null && !audios.isEmpty();
        sectionBinding.layoutAudioBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
        sectionBinding.layoutAudioOptions.removeAllViews();
        if (!visible) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (AudioResource audio : audios) {
            // Audio is multi-choice: each row is marked if its id is in the section's selected
            // audio set.
            View row = createOptionRow(
                    inflater,
                    sectionBinding.layoutAudioOptions,
                    safeText(audio.getQuality()) + " (" + safeText(audio.getExt()).toLowerCase(Locale.ROOT) + ")",
                    formatSize(audio.getFilesize()),
                    section.selectedAudioIds.contains(audio.getId()),
                    false,
                    v -> viewModel.toggleAudio(index, audio.getId())
            );
            sectionBinding.layoutAudioOptions.addView(row);
        }
    }

    private void bindSubtitleBlock(
            ItemBatchManualSelectionSectionBinding sectionBinding,
            FormatSelectionSection section,
            int index
    ) {
        List<SubtitleResource> subtitles = section.resource == null ? null : section.resource.getSubList();
        boolean visible = subtitles != null && !subtitles.isEmpty();
        sectionBinding.layoutSubtitleBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
        sectionBinding.layoutSubtitleOptions.removeAllViews();
        if (!visible) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (SubtitleResource subtitle : subtitles) {
            // The subtitle's quality is the title and its extension, in upper case, is the second
            // line.
            View row = createOptionRow(
                    inflater,
                    sectionBinding.layoutSubtitleOptions,
                    safeText(subtitle.getQuality()),
                    safeText(subtitle.getExt()).toUpperCase(Locale.ROOT),
                    section.selectedSubtitleIds.contains(subtitle.getId()),
                    false,
                    v -> viewModel.toggleSubtitle(index, subtitle.getId())
            );
            sectionBinding.layoutSubtitleOptions.addView(row);
        }
    }

    private void bindCoverBlock(
            ItemBatchManualSelectionSectionBinding sectionBinding,
            FormatSelectionSection section,
            int index
    ) {
        // The cover option exists only when the resource has a non-empty preview URL, and it has a
        // single on/off row.
        boolean visible = section.resource != null && !TextUtils.isEmpty(section.resource.getPreviewUrl());
        sectionBinding.layoutCoverBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
        sectionBinding.layoutCoverOptions.removeAllViews();
        if (!visible) {
            return;
        }

        View row = createOptionRow(
                LayoutInflater.from(this),
                sectionBinding.layoutCoverOptions,
                "保存封面图片",
                "使用当前资源预览图",
                section.includeCover,
                false,
                v -> viewModel.toggleCover(index)
        );
        sectionBinding.layoutCoverOptions.addView(row);
    }

    /**
     * singleSelection changes only the icon, a blue-filled circle versus checkbox icons. Which
     * choices are exclusive is decided by the ViewModel toggle in clickListener.
     */
    private View createOptionRow(
            LayoutInflater inflater,
            ViewGroup parent,
            String title,
            String subtitle,
            boolean isSelected,
            boolean singleSelection,
            View.OnClickListener clickListener
    ) {
        ItemBatchManualOptionBinding optionBinding = ItemBatchManualOptionBinding.inflate(inflater, parent, false);

        optionBinding.tvOptionTitle.setText(title);
        optionBinding.tvOptionSubtitle.setText(subtitle);
        // An empty subtitle hides the second line entirely.
        optionBinding.tvOptionSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        optionBinding.layoutOptionRoot.setBackgroundResource(
                isSelected ? R.drawable.bg_batch_manual_option_selected : R.drawable.bg_batch_manual_option
        );

        if (singleSelection) {
            optionBinding.ivOptionIcon.setImageResource(isSelected
                    ? R.drawable.ic_circle_fill
                    : R.drawable.ic_circle);
            optionBinding.ivOptionIcon.setColorFilter(isSelected
                    ? Color.parseColor("#007AFF")
                    : ContextCompat.getColor(this, android.R.color.darker_gray));
        } else {
            optionBinding.ivOptionIcon.setImageResource(isSelected
                    ? R.drawable.ic_multi_select_checked
                    : R.drawable.ic_multi_select_unchecked);
            // Checkbox icons are shown with their own colors, with no tint.
            optionBinding.ivOptionIcon.clearColorFilter();
        }

        optionBinding.getRoot().setOnClickListener(clickListener);
        return optionBinding.getRoot();
    }

    /**
     * Enabled follows canSubmit only; a second tap during a submit is blocked by the click
     * handler.
     */
    private void updateBottomBar() {
        boolean submitting = viewModel.isSubmitting();
        boolean enabled = viewModel.canSubmit();

        binding.pbConfirm.setVisibility(submitting ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the label's space, so the button does not change size
        // while the spinner shows.
        binding.tvConfirm.setVisibility(submitting ? View.INVISIBLE : View.VISIBLE);
        binding.btnConfirm.setEnabled(enabled);
        // The disabled look uses both reduced alpha and a separate background drawable.
        binding.btnConfirm.setAlpha(enabled ? 1f : 0.65f);
        binding.btnConfirm.setBackgroundResource(enabled
                ? R.drawable.bg_batch_manual_primary_button
                : R.drawable.bg_batch_manual_primary_button_disabled);
    }

    /**
     * Zero or negative sizes count as unknown. Other sizes use the platform's short, locale-aware
     * file size text.
     */
    private String formatSize(long bytes) {
        if (bytes <= 0L) {
            return "未知大小";
        }
        return Formatter.formatShortFileSize(this, bytes);
    }

    /**
     * Null or empty becomes "未知", which also keeps the later toLowerCase and toUpperCase calls
     * from running on null.
     */
    private String safeText(String value) {
        return TextUtils.isEmpty(value) ? "未知" : value;
    }
}
