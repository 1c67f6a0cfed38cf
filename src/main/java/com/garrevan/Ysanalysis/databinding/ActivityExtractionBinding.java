/*
 * Binds the views of the activity_extraction layout to typed public fields so callers can reach
 * them without their own ID lookups. A caller either inflates the layout through one of the
 * inflate methods or hands an already inflated root to bind, and both paths end in bind. bind
 * looks up every required view by resource ID in a fixed order and throws on the first one it
 * cannot find, so a returned binding never holds a null field. The instance keeps no state beyond
 * these final view references.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * ViewBinding class generated for activity_extraction.xml
 */
public final class ActivityExtractionBinding implements ViewBinding {
    /**
     * The top-level view returned by getRoot; bind passes the same ConstraintLayout here and to
     * rootLayout, so both fields refer to one object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not found by a lookup: it is the root view itself cast to ConstraintLayout, so it always
     * equals what getRoot returns.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public final ImageView btnClear;

    @NonNull
    public final ImageView btnHistory;

    @NonNull
    public final TextView tvCookieHint;

    @NonNull
    public final ImageView ivCookieStatus;

    @NonNull
    public final LinearLayout layoutExtractMode;

    @NonNull
    public final LinearLayout layoutImportMode;

    /**
     * These three tab views and the two mode layouts are only exposed here; the binding holds no
     * selection state and changes no visibility.
     */
    @NonNull
    public final TextView tabExtract;

    @NonNull
    public final TextView tabImport;

    @NonNull
    public final TextView tabBatchExtract;

    @NonNull
    public final LinearLayout containerExtractInput;

    @NonNull
    public final EditText etLink;

    @NonNull
    public final TextView btnPaste;

    @NonNull
    public final AppCompatButton btnExtract;

    @NonNull
    public final LinearLayout containerImportInput;

    @NonNull
    public final TextView btnImportAction;

    @NonNull
    public final TextView tvTutorial;

    @NonNull
    public final TextView tvFaq;

    @NonNull
    public final ImageView ivResourceIcon;

    @NonNull
    public final TextView tvResourceName;

    @NonNull
    public final LinearLayout llExtracting;

    @NonNull
    public final ProgressBar pbExtracting;

    @NonNull
    public final LinearLayout llDownloadProgress;

    @NonNull
    public final ProgressBar pbDownload;

    @NonNull
    public final TextView tvDownloadPercent;

    @NonNull
    public final TextView tvDownloadStatus;

    /**
     * This overlay and the views declared after it are each resolved by their own ID against the
     * whole root tree, so bind does not require them to be children of this FrameLayout.
     */
    @NonNull
    public final FrameLayout overlayVideoProcessing;

    @NonNull
    public final FrameLayout slideshowContainer;

    @NonNull
    public final ProgressBar pbVideoProcess;

    @NonNull
    public final TextView tvProcessPercent;

    @NonNull
    public final TextView tvProcessType;

    private ActivityExtractionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout rootLayout,
            @NonNull Toolbar toolbar,
            @NonNull TextView toolbarTitle,
            @NonNull ImageView btnClear,
            @NonNull ImageView btnHistory,
            @NonNull TextView tvCookieHint,
            @NonNull ImageView ivCookieStatus,
            @NonNull LinearLayout layoutExtractMode,
            @NonNull LinearLayout layoutImportMode,
            @NonNull TextView tabExtract,
            @NonNull TextView tabImport,
            @NonNull TextView tabBatchExtract,
            @NonNull LinearLayout containerExtractInput,
            @NonNull EditText etLink,
            @NonNull TextView btnPaste,
            @NonNull AppCompatButton btnExtract,
            @NonNull LinearLayout containerImportInput,
            @NonNull TextView btnImportAction,
            @NonNull TextView tvTutorial,
            @NonNull TextView tvFaq,
            @NonNull ImageView ivResourceIcon,
            @NonNull TextView tvResourceName,
            @NonNull LinearLayout llExtracting,
            @NonNull ProgressBar pbExtracting,
            @NonNull LinearLayout llDownloadProgress,
            @NonNull ProgressBar pbDownload,
            @NonNull TextView tvDownloadPercent,
            @NonNull TextView tvDownloadStatus,
            @NonNull FrameLayout overlayVideoProcessing,
            @NonNull FrameLayout slideshowContainer,
            @NonNull ProgressBar pbVideoProcess,
            @NonNull TextView tvProcessPercent,
            @NonNull TextView tvProcessType) {
        // Many parameters share a type such as TextView, so the argument order in bind must match
        // this parameter order exactly; a swapped pair would still compile but bind the wrong view
        // to a field.
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.btnClear = btnClear;
        this.btnHistory = btnHistory;
        this.tvCookieHint = tvCookieHint;
        this.ivCookieStatus = ivCookieStatus;
        this.layoutExtractMode = layoutExtractMode;
        this.layoutImportMode = layoutImportMode;
        this.tabExtract = tabExtract;
        this.tabImport = tabImport;
        this.tabBatchExtract = tabBatchExtract;
        this.containerExtractInput = containerExtractInput;
        this.etLink = etLink;
        this.btnPaste = btnPaste;
        this.btnExtract = btnExtract;
        this.containerImportInput = containerImportInput;
        this.btnImportAction = btnImportAction;
        this.tvTutorial = tvTutorial;
        this.tvFaq = tvFaq;
        this.ivResourceIcon = ivResourceIcon;
        this.tvResourceName = tvResourceName;
        this.llExtracting = llExtracting;
        this.pbExtracting = pbExtracting;
        this.llDownloadProgress = llDownloadProgress;
        this.pbDownload = pbDownload;
        this.tvDownloadPercent = tvDownloadPercent;
        this.tvDownloadStatus = tvDownloadStatus;
        this.overlayVideoProcessing = overlayVideoProcessing;
        this.slideshowContainer = slideshowContainer;
        this.pbVideoProcess = pbVideoProcess;
        this.tvProcessPercent = tvProcessPercent;
        this.tvProcessType = tvProcessType;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the inflated top-level layout, the same object held in rootLayout.
        return rootView;
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the XML root are not resolved against
     * any container, and the result is not attached anywhere.
     */
    @NonNull
    public static ActivityExtractionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityExtractionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; the parent is passed only so the root gets
        // layout params, and attaching is done by hand below. When attachToParent is true the
        // parent must be non-null, because addView is called on it directly.
        View root = inflater.inflate(R.layout.activity_extraction, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate paths finish here, so a layout missing a required ID fails at inflate time
        // with the same exception bind throws.
        return bind(root);
    }

    /**
     * Resolves each required view under rootView and builds the binding, or throws
     * NullPointerException naming the first required ID that is absent.
     */
    @NonNull
    public static ActivityExtractionBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break it still holds the ID whose
        // lookup just failed, which the error message below reports.
        int id;
        // Breaking out of this block skips the constructor call and falls through to the error
        // path; reaching the end of the block means every lookup returned a view.
        missingId:
        {
            // IDs are checked in alphabetical order of their resource names, and only the first
            // missing one is reported; for example, if both btn_history and tv_faq are absent, the
            // message names btn_history.
            id = R.id.btn_clear;
            ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btn_extract;
            AppCompatButton btnExtract = ViewBindings.findChildViewById(rootView, id);
            if (btnExtract == null) {
                break missingId;
            }

            id = R.id.btn_history;
            ImageView btnHistory = ViewBindings.findChildViewById(rootView, id);
            if (btnHistory == null) {
                break missingId;
            }

            id = R.id.btn_import_action;
            TextView btnImportAction = ViewBindings.findChildViewById(rootView, id);
            if (btnImportAction == null) {
                break missingId;
            }

            id = R.id.btn_paste;
            TextView btnPaste = ViewBindings.findChildViewById(rootView, id);
            if (btnPaste == null) {
                break missingId;
            }

            id = R.id.container_extract_input;
            LinearLayout containerExtractInput = ViewBindings.findChildViewById(rootView, id);
            if (containerExtractInput == null) {
                break missingId;
            }

            id = R.id.container_import_input;
            LinearLayout containerImportInput = ViewBindings.findChildViewById(rootView, id);
            if (containerImportInput == null) {
                break missingId;
            }

            id = R.id.et_link;
            EditText etLink = ViewBindings.findChildViewById(rootView, id);
            if (etLink == null) {
                break missingId;
            }

            id = R.id.iv_cookie_status;
            ImageView ivCookieStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivCookieStatus == null) {
                break missingId;
            }

            id = R.id.iv_resource_icon;
            ImageView ivResourceIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivResourceIcon == null) {
                break missingId;
            }

            id = R.id.layout_extract_mode;
            LinearLayout layoutExtractMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutExtractMode == null) {
                break missingId;
            }

            id = R.id.layout_import_mode;
            LinearLayout layoutImportMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutImportMode == null) {
                break missingId;
            }

            id = R.id.ll_download_progress;
            LinearLayout llDownloadProgress = ViewBindings.findChildViewById(rootView, id);
            if (llDownloadProgress == null) {
                break missingId;
            }

            id = R.id.ll_extracting;
            LinearLayout llExtracting = ViewBindings.findChildViewById(rootView, id);
            if (llExtracting == null) {
                break missingId;
            }

            id = R.id.overlay_video_processing;
            FrameLayout overlayVideoProcessing = ViewBindings.findChildViewById(rootView, id);
            if (overlayVideoProcessing == null) {
                break missingId;
            }

            id = R.id.pb_download;
            ProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
            if (pbDownload == null) {
                break missingId;
            }

            id = R.id.pb_extracting;
            ProgressBar pbExtracting = ViewBindings.findChildViewById(rootView, id);
            if (pbExtracting == null) {
                break missingId;
            }

            id = R.id.pb_video_process;
            ProgressBar pbVideoProcess = ViewBindings.findChildViewById(rootView, id);
            if (pbVideoProcess == null) {
                break missingId;
            }

            // The root is used directly rather than looked up by ID; the cast throws
            // ClassCastException if the layout's root is not a ConstraintLayout, but only after
            // all the lookups above have succeeded.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.slideshowContainer;
            FrameLayout slideshowContainer = ViewBindings.findChildViewById(rootView, id);
            if (slideshowContainer == null) {
                break missingId;
            }

            id = R.id.tab_batch_extract;
            TextView tabBatchExtract = ViewBindings.findChildViewById(rootView, id);
            if (tabBatchExtract == null) {
                break missingId;
            }

            id = R.id.tab_extract;
            TextView tabExtract = ViewBindings.findChildViewById(rootView, id);
            if (tabExtract == null) {
                break missingId;
            }

            id = R.id.tab_import;
            TextView tabImport = ViewBindings.findChildViewById(rootView, id);
            if (tabImport == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            id = R.id.tv_cookie_hint;
            TextView tvCookieHint = ViewBindings.findChildViewById(rootView, id);
            if (tvCookieHint == null) {
                break missingId;
            }

            id = R.id.tv_download_percent;
            TextView tvDownloadPercent = ViewBindings.findChildViewById(rootView, id);
            if (tvDownloadPercent == null) {
                break missingId;
            }

            id = R.id.tv_download_status;
            TextView tvDownloadStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvDownloadStatus == null) {
                break missingId;
            }

            id = R.id.tv_faq;
            TextView tvFaq = ViewBindings.findChildViewById(rootView, id);
            if (tvFaq == null) {
                break missingId;
            }

            id = R.id.tv_process_percent;
            TextView tvProcessPercent = ViewBindings.findChildViewById(rootView, id);
            if (tvProcessPercent == null) {
                break missingId;
            }

            id = R.id.tv_process_type;
            TextView tvProcessType = ViewBindings.findChildViewById(rootView, id);
            if (tvProcessType == null) {
                break missingId;
            }

            id = R.id.tv_resource_name;
            TextView tvResourceName = ViewBindings.findChildViewById(rootView, id);
            if (tvResourceName == null) {
                break missingId;
            }

            id = R.id.tv_tutorial;
            TextView tvTutorial = ViewBindings.findChildViewById(rootView, id);
            if (tvTutorial == null) {
                break missingId;
            }

            // rootLayout is passed twice, once as the private root behind getRoot and once as the
            // public rootLayout field.
            return new ActivityExtractionBinding(rootLayout, rootLayout, toolbar,
                    toolbarTitle, btnClear, btnHistory, tvCookieHint, ivCookieStatus, layoutExtractMode,
                    layoutImportMode, tabExtract, tabImport, tabBatchExtract, containerExtractInput,
                    etLink, btnPaste, btnExtract, containerImportInput,
                    btnImportAction, tvTutorial, tvFaq, ivResourceIcon,
                    tvResourceName, llExtracting, pbExtracting, llDownloadProgress,
                    pbDownload, tvDownloadPercent, tvDownloadStatus, overlayVideoProcessing,
                    slideshowContainer, pbVideoProcess, tvProcessPercent, tvProcessType);
        }
        // Turns the numeric ID left by the failed lookup into its full resource name, in the form
        // package:id/name, so the message says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only through a break above; each successful path has already returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
