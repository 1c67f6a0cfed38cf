/*
 * Holds typed references to the video crop screen's views: an apply button, five aspect ratio
 * options, the CropOverlayView drawn over the player, the player card with its VideoView, playback
 * controls, a progress overlay and the toolbar. The inflate overloads build the tree from
 * activity_video_crop and pass its root to bind. bind looks up nineteen children in declaration
 * order, stops at the first one absent, and otherwise passes them all, with the root cast to
 * ConstraintLayout, to the private constructor. The resulting object only keeps these references,
 * reachable through final fields and getRoot().
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.ui.widget.CropOverlayView;

// ========== ViewBinding: ActivityVideoCropBinding（视频裁剪）==========
public final class ActivityVideoCropBinding implements ViewBinding {

    /**
     * Layout root returned by getRoot(); bind casts it to ConstraintLayout only after every child
     * lookup has succeeded.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /** 应用裁剪按钮 */
    @NonNull
    public final AppCompatButton btnApplyCrop;

    /** 预览播放按钮 */
    @NonNull
    public final ImageButton btnCropPlay;

    /** 比例按钮：1:1 */
    @NonNull
    public final TextView btnRatio11;

    /** 比例按钮：16:9 */
    @NonNull
    public final TextView btnRatio169;

    /** 比例按钮：3:4 */
    @NonNull
    public final TextView btnRatio34;

    /** 比例按钮：4:3 */
    @NonNull
    public final TextView btnRatio43;

    /** 比例按钮：9:16 */
    @NonNull
    public final TextView btnRatio916;

    /** 裁剪覆盖层（自定义 View） */
    @NonNull
    public final CropOverlayView cropOverlay;

    /**
     * Card around the player. It is a separate lookup from cropOverlay, so the two views can sit
     * anywhere under the root.
     */
    @NonNull
    public final CardView cvVideoPlayer;

    /** 进度覆盖层 */
    @NonNull
    public final FrameLayout flProgressOverlay;

    /** 控制栏 */
    @NonNull
    public final LinearLayout llCropControls;

    /**
     * Spinner under progress_circular; the same id name is bound by the compress screen's binding,
     * which is harmless since each bind searches only its own root.
     */
    @NonNull
    public final ProgressBar progressCircular;

    /** 播放进度条 */
    @NonNull
    public final SeekBar sbCropProgress;

    /**
     * Found as a descendant, not as the root; toolbarTitle below is a separate TextView rather
     * than the Toolbar's built-in title.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Separate title label; bind requires it, so a layout without it cannot produce this object.
     */
    @NonNull
    public final TextView toolbarTitle;

    /** 当前播放时间 */
    @NonNull
    public final TextView tvCropCurrent;

    /** 视频时长 */
    @NonNull
    public final TextView tvCropDuration;

    /**
     * Label inside the progress overlay frame. The frame, the spinner and this label are looked up
     * independently and each must exist.
     */
    @NonNull
    public final TextView tvProgressOverlay;

    /**
     * Preview player; the view under vv_crop_player must be a VideoView, or the assignment in bind
     * throws ClassCastException.
     */
    @NonNull
    public final VideoView vvCropPlayer;

    /**
     * Private, so instances come only from bind, which has null-checked each of the nineteen child
     * arguments before calling it.
     */
    private ActivityVideoCropBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull AppCompatButton btnApplyCrop,
                                      @NonNull ImageButton btnCropPlay,
                                      @NonNull TextView btnRatio11,
                                      @NonNull TextView btnRatio169,
                                      @NonNull TextView btnRatio34,
                                      @NonNull TextView btnRatio43,
                                      @NonNull TextView btnRatio916,
                                      @NonNull CropOverlayView cropOverlay,
                                      @NonNull CardView cvVideoPlayer,
                                      @NonNull FrameLayout flProgressOverlay,
                                      @NonNull LinearLayout llCropControls,
                                      @NonNull ProgressBar progressCircular,
                                      @NonNull SeekBar sbCropProgress,
                                      @NonNull Toolbar toolbar,
                                      @NonNull TextView toolbarTitle,
                                      @NonNull TextView tvCropCurrent,
                                      @NonNull TextView tvCropDuration,
                                      @NonNull TextView tvProgressOverlay,
                                      @NonNull VideoView vvCropPlayer) {
        this.rootView = rootView;
        this.btnApplyCrop = btnApplyCrop;
        this.btnCropPlay = btnCropPlay;
        this.btnRatio11 = btnRatio11;
        this.btnRatio169 = btnRatio169;
        this.btnRatio34 = btnRatio34;
        this.btnRatio43 = btnRatio43;
        this.btnRatio916 = btnRatio916;
        this.cropOverlay = cropOverlay;
        this.cvVideoPlayer = cvVideoPlayer;
        this.flProgressOverlay = flProgressOverlay;
        this.llCropControls = llCropControls;
        this.progressCircular = progressCircular;
        this.sbCropProgress = sbCropProgress;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.tvCropCurrent = tvCropCurrent;
        this.tvCropDuration = tvCropDuration;
        this.tvProgressOverlay = tvProgressOverlay;
        this.vvCropPlayer = vvCropPlayer;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVideoCropBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVideoCropBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater use the parent's layout
        // params without adding the view; the next line attaches it, so bind receives the layout
        // root in both cases.
        View root = inflater.inflate(R.layout.activity_video_crop, parent, false);
        // When attachToParent is true, parent must be non-null for addView to run on a real group.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityVideoCropBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the first missing
        // view; if only crop_overlay is absent, it holds R.id.crop_overlay at the throw.
        int id;
        // A failed null check breaks out of this labelled block, skipping the return and reaching
        // the throw below; lookups after the failing one are not attempted.
        getResources_missing:
        {
            id = R.id.btn_apply_crop;
            // findChildViewById searches the root's children and their subtrees but not the root
            // itself. Its generic result is cast to AppCompatButton on assignment, so a view of
            // another class under this id throws ClassCastException.
            AppCompatButton btnApplyCrop = ViewBindings.findChildViewById(rootView, id);
            if (btnApplyCrop == null) break getResources_missing;
            id = R.id.btn_crop_play;
            ImageButton btnCropPlay = ViewBindings.findChildViewById(rootView, id);
            if (btnCropPlay == null) break getResources_missing;
            // Ratio ids keep underscores (btn_ratio_1_1) while the fields drop them (btnRatio11).
            // Renaming one of these ids in the layout removes its R.id field, so this reference
            // stops compiling.
            id = R.id.btn_ratio_1_1;
            TextView btnRatio11 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio11 == null) break getResources_missing;
            id = R.id.btn_ratio_16_9;
            TextView btnRatio169 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio169 == null) break getResources_missing;
            id = R.id.btn_ratio_3_4;
            TextView btnRatio34 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio34 == null) break getResources_missing;
            id = R.id.btn_ratio_4_3;
            TextView btnRatio43 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio43 == null) break getResources_missing;
            id = R.id.btn_ratio_9_16;
            TextView btnRatio916 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio916 == null) break getResources_missing;
            id = R.id.crop_overlay;
            // The view under crop_overlay must be a CropOverlayView or a subclass of it; a plain
            // View there passes the null check but fails the cast on assignment.
            CropOverlayView cropOverlay = ViewBindings.findChildViewById(rootView, id);
            if (cropOverlay == null) break getResources_missing;
            id = R.id.cv_video_player;
            CardView cvVideoPlayer = ViewBindings.findChildViewById(rootView, id);
            if (cvVideoPlayer == null) break getResources_missing;
            id = R.id.fl_progress_overlay;
            FrameLayout flProgressOverlay = ViewBindings.findChildViewById(rootView, id);
            if (flProgressOverlay == null) break getResources_missing;
            id = R.id.ll_crop_controls;
            LinearLayout llCropControls = ViewBindings.findChildViewById(rootView, id);
            if (llCropControls == null) break getResources_missing;
            id = R.id.progress_circular;
            ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
            if (progressCircular == null) break getResources_missing;
            id = R.id.sb_crop_progress;
            SeekBar sbCropProgress = ViewBindings.findChildViewById(rootView, id);
            if (sbCropProgress == null) break getResources_missing;
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break getResources_missing;
            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) break getResources_missing;
            id = R.id.tv_crop_current;
            TextView tvCropCurrent = ViewBindings.findChildViewById(rootView, id);
            if (tvCropCurrent == null) break getResources_missing;
            id = R.id.tv_crop_duration;
            TextView tvCropDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvCropDuration == null) break getResources_missing;
            id = R.id.tv_progress_overlay;
            TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
            if (tvProgressOverlay == null) break getResources_missing;
            id = R.id.vv_crop_player;
            VideoView vvCropPlayer = ViewBindings.findChildViewById(rootView, id);
            if (vvCropPlayer == null) break getResources_missing;
            // Casting here, after all nineteen lookups succeed, means a root that is not a
            // ConstraintLayout yields ClassCastException, not the missing-view exception.
            return new ActivityVideoCropBinding((ConstraintLayout) rootView, btnApplyCrop, btnCropPlay,
                    btnRatio11, btnRatio169, btnRatio34, btnRatio43, btnRatio916, cropOverlay,
                    cvVideoPlayer, flProgressOverlay, llCropControls, progressCircular,
                    sbCropProgress, toolbar, toolbarTitle, tvCropCurrent, tvCropDuration,
                    tvProgressOverlay, vvCropPlayer);
        }
        // getResourceName turns the recorded id into its package:type/entry name, so the message
        // names the missing view rather than a raw number.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
