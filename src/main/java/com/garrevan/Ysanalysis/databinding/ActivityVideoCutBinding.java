/*
 * Binds the views of the video-cutting layout, activity_video_cut, to typed, non-null fields so
 * callers can reach each control without repeated id lookups. Callers either inflate the layout
 * through one of the two inflate overloads, which both finish in bind, or pass an already inflated
 * tree straight to bind. bind looks up eighteen child views by id in a fixed order and builds an
 * instance only when every one is found. The first missing id stops the search and becomes an
 * exception that names it. An instance holds no state beyond these final references, which the
 * private constructor sets once.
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
import com.garrevan.Ysanalysis.widget.VideoTrimTimelineView;

public final class ActivityVideoCutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its type is ConstraintLayout because bind casts
   * the root it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCutExport;

  @NonNull
  public final ImageButton btnCutPlay;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llCutControls;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final SeekBar sbCutProgress;

  /**
   * The app's own timeline widget. bind accepts it only if the view under timeline_view is a
   * VideoTrimTimelineView or a subclass of it.
   */
  @NonNull
  public final VideoTrimTimelineView timelineView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvCutCurrent;

  @NonNull
  public final TextView tvCutDuration;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final TextView tvTrimDuration;

  @NonNull
  public final TextView tvTrimEnd;

  @NonNull
  public final TextView tvTrimInfo;

  @NonNull
  public final TextView tvTrimStart;

  @NonNull
  public final VideoView vvCutPlayer;

  private ActivityVideoCutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCutExport, @NonNull ImageButton btnCutPlay,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llCutControls, @NonNull ProgressBar progressCircular,
      @NonNull SeekBar sbCutProgress, @NonNull VideoTrimTimelineView timelineView,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull TextView tvCutCurrent,
      @NonNull TextView tvCutDuration, @NonNull TextView tvProgressOverlay,
      @NonNull TextView tvTrimDuration, @NonNull TextView tvTrimEnd, @NonNull TextView tvTrimInfo,
      @NonNull TextView tvTrimStart, @NonNull VideoView vvCutPlayer) {
    this.rootView = rootView;
    this.btnCutExport = btnCutExport;
    this.btnCutPlay = btnCutPlay;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llCutControls = llCutControls;
    this.progressCircular = progressCircular;
    this.sbCutProgress = sbCutProgress;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvCutCurrent = tvCutCurrent;
    this.tvCutDuration = tvCutDuration;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvTrimDuration = tvTrimDuration;
    this.tvTrimEnd = tvTrimEnd;
    this.tvTrimInfo = tvTrimInfo;
    this.tvTrimStart = tvTrimStart;
    this.vvCutPlayer = vvCutPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the very view that was passed to bind, not a parent or a wrapper.
    return rootView;
  }

  @NonNull
  public static ActivityVideoCutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-based layout params and stays detached; the
    // caller has to place getRoot() into a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than
    // parent, which is what bind needs; a given parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_video_cut, parent, false);
    if (attachToParent) {
      // Attaching happens here instead, so passing attachToParent as true requires a non-null
      // parent, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoCutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Views are looked up in this fixed order and the first failure ends the block, so when
      // several views are absent only the earliest in this sequence is reported.
      id = R.id.btn_cut_export;
      AppCompatButton btnCutExport = ViewBindings.findChildViewById(rootView, id);
      if (btnCutExport == null) {
        break missingId;
      }

      id = R.id.btn_cut_play;
      ImageButton btnCutPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnCutPlay == null) {
        break missingId;
      }

      id = R.id.cv_video_player;
      CardView cvVideoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cvVideoPlayer == null) {
        break missingId;
      }

      id = R.id.fl_progress_overlay;
      FrameLayout flProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flProgressOverlay == null) {
        break missingId;
      }

      id = R.id.ll_cut_controls;
      LinearLayout llCutControls = ViewBindings.findChildViewById(rootView, id);
      if (llCutControls == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.sb_cut_progress;
      SeekBar sbCutProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbCutProgress == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      // Each result is cast to the field's type on assignment, so a view found under this id but
      // of another class fails with a ClassCastException rather than the missing-view message.
      VideoTrimTimelineView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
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

      id = R.id.tv_cut_current;
      TextView tvCutCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCutCurrent == null) {
        break missingId;
      }

      id = R.id.tv_cut_duration;
      TextView tvCutDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvCutDuration == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.tv_trim_duration;
      TextView tvTrimDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimDuration == null) {
        break missingId;
      }

      id = R.id.tv_trim_end;
      TextView tvTrimEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimEnd == null) {
        break missingId;
      }

      id = R.id.tv_trim_info;
      TextView tvTrimInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimInfo == null) {
        break missingId;
      }

      id = R.id.tv_trim_start;
      TextView tvTrimStart = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimStart == null) {
        break missingId;
      }

      id = R.id.vv_cut_player;
      VideoView vvCutPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvCutPlayer == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the cast assumes the layout root is a
      // ConstraintLayout and throws a ClassCastException otherwise.
      return new ActivityVideoCutBinding((ConstraintLayout) rootView, btnCutExport, btnCutPlay,
          cvVideoPlayer, flProgressOverlay, llCutControls, progressCircular, sbCutProgress,
          timelineView, toolbar, toolbarTitle, tvCutCurrent, tvCutDuration, tvProgressOverlay,
          tvTrimDuration, tvTrimEnd, tvTrimInfo, tvTrimStart, vvCutPlayer);
    }
    // Reached only through a break, so id still holds the lookup that failed. For example, if
    // tv_trim_end is absent, the search stops there, id is R.id.tv_trim_end, and getResourceName
    // yields a full name ending in id/tv_trim_end for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled by throwing instead of returning null, which keeps bind's
    // @NonNull result true and never hands out a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
