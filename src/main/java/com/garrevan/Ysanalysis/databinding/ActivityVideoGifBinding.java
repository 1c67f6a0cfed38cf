/*
 * Binds the views of the GIF-making layout, activity_video_gif, to typed, non-null fields so
 * callers can reach them without repeated id lookups. The inflate overloads inflate that layout
 * and pass it to bind, and bind also accepts a tree inflated elsewhere. bind resolves eighteen
 * child views by id in a fixed order and creates an instance only when all are present; the first
 * absent id stops the search and is thrown as an exception naming it. Several ids, such as
 * cv_video_player, fl_progress_overlay, timeline_view and tv_trim_start, are the same ones the
 * cutting screen's binding resolves. The instance holds nothing beyond these final references.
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

public final class ActivityVideoGifBinding implements ViewBinding {
  /**
   * Private, exposed only through getRoot, and typed as ConstraintLayout because bind casts the
   * root it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnGifExport;

  @NonNull
  public final ImageButton btnGifPlay;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llGifControls;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final SeekBar sbGifProgress;

  /**
   * The app's own timeline widget; the view under timeline_view must be a VideoTrimTimelineView or
   * a subclass, or assigning it in bind fails.
   */
  @NonNull
  public final VideoTrimTimelineView timelineView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvGifCurrent;

  @NonNull
  public final TextView tvGifDuration;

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
  public final VideoView vvGifPlayer;

  /**
   * Private so bind is the only caller; bind reaches it only after every lookup succeeded, which
   * keeps each field non-null.
   */
  private ActivityVideoGifBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnGifExport, @NonNull ImageButton btnGifPlay,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llGifControls, @NonNull ProgressBar progressCircular,
      @NonNull SeekBar sbGifProgress, @NonNull VideoTrimTimelineView timelineView,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull TextView tvGifCurrent,
      @NonNull TextView tvGifDuration, @NonNull TextView tvProgressOverlay,
      @NonNull TextView tvTrimDuration, @NonNull TextView tvTrimEnd, @NonNull TextView tvTrimInfo,
      @NonNull TextView tvTrimStart, @NonNull VideoView vvGifPlayer) {
    this.rootView = rootView;
    this.btnGifExport = btnGifExport;
    this.btnGifPlay = btnGifPlay;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llGifControls = llGifControls;
    this.progressCircular = progressCircular;
    this.sbGifProgress = sbGifProgress;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvGifCurrent = tvGifCurrent;
    this.tvGifDuration = tvGifDuration;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvTrimDuration = tvTrimDuration;
    this.tvTrimEnd = tvTrimEnd;
    this.tvTrimInfo = tvTrimInfo;
    this.tvTrimStart = tvTrimStart;
    this.vvGifPlayer = vvGifPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityVideoGifBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-based layout params and stays detached until
    // the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoGifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the GIF layout's own root rather than parent,
    // which is what bind searches; parent still supplies layout params when present.
    View root = inflater.inflate(R.layout.activity_video_gif, parent, false);
    if (attachToParent) {
      // Attaching is done by hand, so attachToParent set to true needs a non-null parent, or this
      // call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoGifBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Views are resolved in this order and the block ends at the first failure, so with several
      // absent views only the earliest one here is reported.
      id = R.id.btn_gif_export;
      AppCompatButton btnGifExport = ViewBindings.findChildViewById(rootView, id);
      if (btnGifExport == null) {
        break missingId;
      }

      id = R.id.btn_gif_play;
      ImageButton btnGifPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnGifPlay == null) {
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

      id = R.id.ll_gif_controls;
      LinearLayout llGifControls = ViewBindings.findChildViewById(rootView, id);
      if (llGifControls == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.sb_gif_progress;
      SeekBar sbGifProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbGifProgress == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      // The result is cast to VideoTrimTimelineView on assignment; a view of another class under
      // timeline_view raises a ClassCastException instead of the missing-view message.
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

      id = R.id.tv_gif_current;
      TextView tvGifCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvGifCurrent == null) {
        break missingId;
      }

      id = R.id.tv_gif_duration;
      TextView tvGifDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvGifDuration == null) {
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

      id = R.id.vv_gif_player;
      VideoView vvGifPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvGifPlayer == null) {
        break missingId;
      }

      // Reached only when all eighteen views were found; the cast throws a ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActivityVideoGifBinding((ConstraintLayout) rootView, btnGifExport, btnGifPlay,
          cvVideoPlayer, flProgressOverlay, llGifControls, progressCircular, sbGifProgress,
          timelineView, toolbar, toolbarTitle, tvGifCurrent, tvGifDuration, tvProgressOverlay,
          tvTrimDuration, tvTrimEnd, tvTrimInfo, tvTrimStart, vvGifPlayer);
    }
    // Only a break leads here, so id holds the failed lookup. For example, if btn_gif_play is
    // missing, btn_gif_export has already been found, the search stops at btn_gif_play, and the
    // message ends with a full name ending in id/btn_gif_play.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in a thrown exception rather than a null result, so bind's @NonNull
    // return holds and no partial binding escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
