/*
 * Shows a bottom sheet where the user edits a batch download template, and returns a new template
 * on save. The template comes in through newInstance. It is kept in a field and also as Gson JSON
 * in the fragment arguments, and is read back from the arguments when the field is empty.
 * onViewCreated fills the mode, checkbox, picker and threshold widgets from it and wires listeners
 * that keep them in step. On save it reads every widget into a fresh template for the registered
 * listener. The threshold's upper bound comes from the stored app config and must be loaded before
 * the template's value is clamped.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.google.gson.Gson;

/**
 * Edit dialog for batch download template.
 */
public class BatchTemplateEditDialog extends BottomSheetDialogFragment {

    /**
     * Receives the template built on save; it is called only if it was set through
     * setOnTemplateSavedListener before the user presses save.
     */
    public interface OnTemplateSavedListener {
        void onSaved(BatchDownloadTemplate template);
    }

    /**
     * Options for the quality picker; a stored quality not in this list is shown as the fallback
     * instead (see sanitizeSelection).
     */
    private static final String[] VIDEO_QUALITIES = {"2160", "1440", "1080", "720", "480", "360", "240", "144"};
    /**
     * Options for the subtitle language picker; the first entry is also the fallback used when the
     * stored or shown language is empty or unknown.
     */
    private static final String[] SUBTITLE_LANGUAGES = {"中文简体", "中文繁体", "英语", "日语", "韩语", "俄语", "法语", "德语"};
    private static final int MIN_THRESHOLD_MB = 0;
    private static final int DEFAULT_THRESHOLD_MB = 200;
    /**
     * Used as the upper threshold bound whenever the app config cannot supply a positive integer
     * limit.
     */
    private static final int FALLBACK_MAX_THRESHOLD_MB = 800;
    /**
     * Amount each tap on the increase or decrease button moves the threshold by.
     */
    private static final int THRESHOLD_STEP_MB = 50;
    private static final String ARG_TEMPLATE = "template";

    /**
     * Set directly by newInstance; it is null after the system recreates the fragment, and
     * onViewCreated then rebuilds it from ARG_TEMPLATE.
     */
    private BatchDownloadTemplate template;
    private OnTemplateSavedListener listener;

    /**
     * Current stepper value and the value written to the saved template; it is changed only by
     * normalizeThreshold and the two step buttons.
     */
    private int transcodeThresholdMB = DEFAULT_THRESHOLD_MB;
    /**
     * Upper limit for the stepper, replaced by loadMaxThresholdFromAppConfig each time the view is
     * created.
     */
    private int maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;

    /**
     * A null template becomes a default one so the dialog always has values to show. Its JSON copy
     * in the arguments lets the template be restored when the fragment is rebuilt without this
     * factory.
     */
    public static BatchTemplateEditDialog newInstance(BatchDownloadTemplate template) {
        BatchTemplateEditDialog dialog = new BatchTemplateEditDialog();
        dialog.template = template == null ? new BatchDownloadTemplate() : template;
        Bundle args = new Bundle();
        args.putString(ARG_TEMPLATE, new Gson().toJson(dialog.template));
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTemplateSavedListener(OnTemplateSavedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_batch_template_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RadioGroup rgMode = view.findViewById(R.id.rg_mode);
        CompoundButton cbVideo = view.findViewById(R.id.cb_video);
        CompoundButton cbCover = view.findViewById(R.id.cb_cover);
        CompoundButton cbAudio = view.findViewById(R.id.cb_audio);
        CompoundButton cbSubtitle = view.findViewById(R.id.cb_subtitle);
        CompoundButton cbMerge = view.findViewById(R.id.cb_merge);
        TextView tvMergeStatus = view.findViewById(R.id.tv_auto_merge_status);
        View pickerQuality = view.findViewById(R.id.layout_quality_picker);
        TextView etQuality = view.findViewById(R.id.et_quality);
        View pickerSubtitle = view.findViewById(R.id.layout_subtitle_picker);
        TextView etSubtitle = view.findViewById(R.id.et_subtitle_language);
        TextView etTranscodeThreshold = view.findViewById(R.id.et_transcode_threshold);

        // Restore from the arguments only when the field is empty, as happens after recreation.
        if (template == null && getArguments() != null) {
            template = new Gson().fromJson(getArguments().getString(ARG_TEMPLATE), BatchDownloadTemplate.class);
        }
        BatchDownloadTemplate base = template == null ? new BatchDownloadTemplate() : template;
        // Must run before normalizeThreshold below, because the clamp reads maxThresholdMB.
        loadMaxThresholdFromAppConfig();

        rgMode.check(base.mode == BatchDownloadTemplate.Mode.AUTO ? R.id.rb_mode_auto : R.id.rb_mode_manual);
        cbVideo.setChecked(base.includeVideo);
        cbCover.setChecked(base.includeCover);
        cbAudio.setChecked(base.includeAudio);
        cbSubtitle.setChecked(base.includeSubtitles);
        cbMerge.setChecked(base.mergeSilentVideo);
        // An unknown stored quality such as 1500 falls back to 2160; a stored 140 is shown as 144.
        etQuality.setText(sanitizeSelection(base.preferredVideoQuality, VIDEO_QUALITIES, "2160"));
        etSubtitle.setText(sanitizeSelection(base.preferredSubtitleLanguage, SUBTITLE_LANGUAGES, "中文简体"));
        transcodeThresholdMB = normalizeThreshold(base.transcodeThresholdMB);
        updateThresholdDisplay(etTranscodeThreshold);
        // Initial state is synced here because the listeners attached next react only to later
        // changes.
        updateAutoMergeStatus(tvMergeStatus, cbMerge.isChecked());
        syncPickerVisibility(pickerQuality, cbVideo.isChecked());
        syncPickerVisibility(pickerSubtitle, cbSubtitle.isChecked());

        cbVideo.setOnCheckedChangeListener((buttonView, isChecked) -> syncPickerVisibility(pickerQuality, isChecked));
        cbSubtitle.setOnCheckedChangeListener((buttonView, isChecked) -> syncPickerVisibility(pickerSubtitle, isChecked));
        cbMerge.setOnCheckedChangeListener((buttonView, isChecked) -> updateAutoMergeStatus(tvMergeStatus, isChecked));

        bindMenuPicker(pickerQuality, etQuality, VIDEO_QUALITIES);
        bindMenuPicker(pickerSubtitle, etSubtitle, SUBTITLE_LANGUAGES);

        // Each tap moves the value by 50 MB only while it is above the minimum (or below the
        // maximum, in the next handler). For example, with a max of 800, 750 goes to 800 and
        // further increase taps do nothing.
        view.findViewById(R.id.iv_decrease_threshold).setOnClickListener(v -> {
            if (transcodeThresholdMB > MIN_THRESHOLD_MB) {
                transcodeThresholdMB -= THRESHOLD_STEP_MB;
                updateThresholdDisplay(etTranscodeThreshold);
            }
        });

        view.findViewById(R.id.iv_increase_threshold).setOnClickListener(v -> {
            if (transcodeThresholdMB < maxThresholdMB) {
                transcodeThresholdMB += THRESHOLD_STEP_MB;
                updateThresholdDisplay(etTranscodeThreshold);
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // A fresh template is built from widget state, so the loaded template is never
            // modified; the dialog closes whether or not a listener is set.
            BatchDownloadTemplate saved = new BatchDownloadTemplate();
            // Any checked id other than manual, including none checked (-1), is saved as AUTO.
            saved.mode = rgMode.getCheckedRadioButtonId() == R.id.rb_mode_manual ? BatchDownloadTemplate.Mode.MANUAL : BatchDownloadTemplate.Mode.AUTO;
            saved.includeVideo = cbVideo.isChecked();
            saved.includeCover = cbCover.isChecked();
            saved.includeAudio = cbAudio.isChecked();
            saved.includeSubtitles = cbSubtitle.isChecked();
            saved.mergeSilentVideo = cbMerge.isChecked();
            saved.preferredVideoQuality = etQuality.getText() == null ? "2160" : etQuality.getText().toString();
            saved.preferredSubtitleLanguage = etSubtitle.getText() == null ? "中文简体" : etSubtitle.getText().toString();
            saved.transcodeThresholdMB = transcodeThresholdMB;
            if (listener != null) {
                listener.onSaved(saved);
            }
            dismiss();
        });
    }

    /**
     * Trims the value, maps 140 to 144, then returns the matching array entry; empty, null or
     * unmatched values give the fallback. For example, " 720 " yields 720 and "abc" yields the
     * fallback.
     */
    private String sanitizeSelection(String value, String[] available, String fallback) {
        if (!TextUtils.isEmpty(value)) {
            String normalizedValue = value.trim();
            if ("140".equals(normalizedValue)) {
                normalizedValue = "144";
            }
            for (String item : available) {
                if (item.equals(normalizedValue)) {
                    return item;
                }
            }
        }
        return fallback;
    }

    private void syncPickerVisibility(View container, boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new popup on each click. Each option's array index is used as its menu item id and
     * order, so a chosen item maps straight back to options[index].
     */
    private void bindMenuPicker(View container, TextView target, String[] options) {
        container.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(requireContext(), container);
            for (int i = 0; i < options.length; i++) {
                popupMenu.getMenu().add(0, i, i, options[i]);
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                int index = item.getItemId();
                if (index >= 0 && index < options.length) {
                    target.setText(options[index]);
                }
                return true;
            });
            popupMenu.show();
        });
    }

    private void updateThresholdDisplay(TextView tvThreshold) {
        tvThreshold.setText("小于" + transcodeThresholdMB + "Mb");
    }

    private void updateAutoMergeStatus(TextView tvStatus, boolean enabled) {
        tvStatus.setText(enabled ? "已开启" : "已关闭");
        tvStatus.setTextColor(enabled ? 0xFF4CAF50 : 0xFF999999);
    }

    /**
     * Clamps into 0..maxThresholdMB: -50 gives 0, 1000 with a max of 800 gives 800, and 300 stays
     * 300. Values are not rounded to the step size.
     */
    private int normalizeThreshold(int value) {
        if (value < MIN_THRESHOLD_MB) {
            return MIN_THRESHOLD_MB;
        }
        return Math.min(value, maxThresholdMB);
    }

    /**
     * Reads the limit string from the stored app config. A missing context or config, an empty or
     * non-numeric limit, or a parsed value of zero or less all leave the 800 MB fallback. For
     * example, "600" sets 600 and "-5" gives 800.
     */
    private void loadMaxThresholdFromAppConfig() {
        if (getContext() == null) {
            maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;
            return;
        }

        AppConfig appConfig = AppPreferences.getAppConfig(getContext());
        if (appConfig == null || TextUtils.isEmpty(appConfig.getLimit())) {
            maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;
            return;
        }

        try {
            int parsed = Integer.parseInt(appConfig.getLimit());
            maxThresholdMB = parsed > 0 ? parsed : FALLBACK_MAX_THRESHOLD_MB;
        } catch (NumberFormatException e) {
            maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;
        }
    }
}
