/*
 * Holds typed references to the video compression screen's views: three level options, a start
 * button, a card with a VideoView, a play button, a seek bar, time labels, a progress overlay and
 * the toolbar. The inflate overloads build the tree from activity_video_compress and pass its root
 * to bind. bind looks up sixteen children in declaration order and stops at the first one absent.
 * Otherwise it hands them all, with the root cast to ConstraintLayout, to the private constructor.
 * Callers then reach the screen only through these final fields and getRoot().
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

// ========== ViewBinding: ActivityVideoCompressBinding（视频压缩）==========
public final class ActivityVideoCompressBinding implements ViewBinding {

    /**
     * Layout root returned by getRoot(); bind casts it to ConstraintLayout only after all sixteen
     * children were found.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /** 压缩级别：高 */
    @NonNull
    public final TextView btnCompressHigh;

    /** 压缩级别：轻 */
    @NonNull
    public final TextView btnCompressLight;

    /** 压缩级别：中 */
    @NonNull
    public final TextView btnCompressNormal;

    /** 预览播放按钮 */
    @NonNull
    public final ImageButton btnCompressPlay;

    /** 开始压缩按钮 */
    @NonNull
    public final AppCompatButton btnStartCompress;

    /**
     * Card around the player; like each field it is non-null, because bind refuses to build the
     * object when the view is missing.
     */
    @NonNull
    public final CardView cvVideoPlayer;

    /** 进度覆盖层 */
    @NonNull
    public final FrameLayout flProgressOverlay;

    /** 控制栏 */
    @NonNull
    public final LinearLayout llCompressControls;

    /**
     * Circular spinner under progress_circular. The crop screen's binding looks up the same id
     * name, which works because each bind searches only its own root.
     */
    @NonNull
    public final ProgressBar progressCircular;

    /** 播放进度条 */
    @NonNull
    public final SeekBar sbCompressProgress;

    /**
     * Found as a descendant like any other child; toolbarTitle is a separate TextView, not the
     * Toolbar's built-in title.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toolbarTitle;

    /** 当前播放时间 */
    @NonNull
    public final TextView tvCompressCurrent;

    /** 视频时长 */
    @NonNull
    public final TextView tvCompressDuration;

    /**
     * Label inside the progress overlay. The overlay frame, the spinner and this label are three
     * separate lookups, each required.
     */
    @NonNull
    public final TextView tvProgressOverlay;

    /**
     * Preview player; the view under vv_compress_player must be a VideoView, or the assignment in
     * bind fails with ClassCastException.
     */
    @NonNull
    public final VideoView vvCompressPlayer;

    /**
     * Private, so the only way to get an instance is bind, which has checked each child argument
     * for null first.
     */
    private ActivityVideoCompressBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull TextView btnCompressHigh,
                                          @NonNull TextView btnCompressLight,
                                          @NonNull TextView btnCompressNormal,
                                          @NonNull ImageButton btnCompressPlay,
                                          @NonNull AppCompatButton btnStartCompress,
                                          @NonNull CardView cvVideoPlayer,
                                          @NonNull FrameLayout flProgressOverlay,
                                          @NonNull LinearLayout llCompressControls,
                                          @NonNull ProgressBar progressCircular,
                                          @NonNull SeekBar sbCompressProgress,
                                          @NonNull Toolbar toolbar,
                                          @NonNull TextView toolbarTitle,
                                          @NonNull TextView tvCompressCurrent,
                                          @NonNull TextView tvCompressDuration,
                                          @NonNull TextView tvProgressOverlay,
                                          @NonNull VideoView vvCompressPlayer) {
        this.rootView = rootView;
        this.btnCompressHigh = btnCompressHigh;
        this.btnCompressLight = btnCompressLight;
        this.btnCompressNormal = btnCompressNormal;
        this.btnCompressPlay = btnCompressPlay;
        this.btnStartCompress = btnStartCompress;
        this.cvVideoPlayer = cvVideoPlayer;
        this.flProgressOverlay = flProgressOverlay;
        this.llCompressControls = llCompressControls;
        this.progressCircular = progressCircular;
        this.sbCompressProgress = sbCompressProgress;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.tvCompressCurrent = tvCompressCurrent;
        this.tvCompressDuration = tvCompressDuration;
        this.tvProgressOverlay = tvProgressOverlay;
        this.vvCompressPlayer = vvCompressPlayer;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVideoCompressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVideoCompressBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Passing parent with attach forced to false lets the inflater apply the parent's layout
        // params without adding the view; attaching is done separately so bind always gets the
        // layout root.
        View root = inflater.inflate(R.layout.activity_video_compress, parent, false);
        // When attachToParent is true, parent must be non-null for addView to be reached on a real
        // group.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityVideoCompressBinding bind(@NonNull View rootView) {
        // Records the id of the current lookup so the throw can name the first missing view; if
        // only vv_compress_player is absent, it still holds that id when the block is left.
        int id;
        // Each failed null check breaks out of this labelled block, skipping the return and
        // reaching the throw; no later lookup runs.
        getResources_missing:
        {
            id = R.id.btn_compress_high;
            // findChildViewById searches the root's children and their subtrees but not the root
            // itself; its generic result is cast to TextView on assignment, so a differently typed
            // view with this id throws ClassCastException.
            TextView btnCompressHigh = ViewBindings.findChildViewById(rootView, id);
            if (btnCompressHigh == null) break getResources_missing;
            id = R.id.btn_compress_light;
            TextView btnCompressLight = ViewBindings.findChildViewById(rootView, id);
            if (btnCompressLight == null) break getResources_missing;
            id = R.id.btn_compress_normal;
            TextView btnCompressNormal = ViewBindings.findChildViewById(rootView, id);
            if (btnCompressNormal == null) break getResources_missing;
            id = R.id.btn_compress_play;
            ImageButton btnCompressPlay = ViewBindings.findChildViewById(rootView, id);
            if (btnCompressPlay == null) break getResources_missing;
            id = R.id.btn_start_compress;
            AppCompatButton btnStartCompress = ViewBindings.findChildViewById(rootView, id);
            if (btnStartCompress == null) break getResources_missing;
            id = R.id.cv_video_player;
            CardView cvVideoPlayer = ViewBindings.findChildViewById(rootView, id);
            if (cvVideoPlayer == null) break getResources_missing;
            id = R.id.fl_progress_overlay;
            FrameLayout flProgressOverlay = ViewBindings.findChildViewById(rootView, id);
            if (flProgressOverlay == null) break getResources_missing;
            id = R.id.ll_compress_controls;
            LinearLayout llCompressControls = ViewBindings.findChildViewById(rootView, id);
            if (llCompressControls == null) break getResources_missing;
            id = R.id.progress_circular;
            ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
            if (progressCircular == null) break getResources_missing;
            id = R.id.sb_compress_progress;
            SeekBar sbCompressProgress = ViewBindings.findChildViewById(rootView, id);
            if (sbCompressProgress == null) break getResources_missing;
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break getResources_missing;
            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) break getResources_missing;
            id = R.id.tv_compress_current;
            TextView tvCompressCurrent = ViewBindings.findChildViewById(rootView, id);
            if (tvCompressCurrent == null) break getResources_missing;
            id = R.id.tv_compress_duration;
            TextView tvCompressDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvCompressDuration == null) break getResources_missing;
            id = R.id.tv_progress_overlay;
            TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
            if (tvProgressOverlay == null) break getResources_missing;
            id = R.id.vv_compress_player;
            VideoView vvCompressPlayer = ViewBindings.findChildViewById(rootView, id);
            if (vvCompressPlayer == null) break getResources_missing;
            // The cast happens only after all sixteen lookups succeed; a root that is not a
            // ConstraintLayout throws ClassCastException here instead of the missing-view
            // exception.
            return new ActivityVideoCompressBinding((ConstraintLayout) rootView, btnCompressHigh,
                    btnCompressLight, btnCompressNormal, btnCompressPlay, btnStartCompress,
                    cvVideoPlayer, flProgressOverlay, llCompressControls, progressCircular,
                    sbCompressProgress, toolbar, toolbarTitle, tvCompressCurrent, tvCompressDuration,
                    tvProgressOverlay, vvCompressPlayer);
        }
        // getResourceName turns the recorded id into its package:type/entry name, so the message
        // identifies the missing view by name rather than by number.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
