/*
 * Binds the views of the activity_video_mirror layout to typed, final fields. An inflate overload
 * inflates that layout and passes the root to bind, and bind also accepts a root inflated
 * elsewhere. bind finds 15 child ids in a fixed order and builds the binding only when all are
 * present. Otherwise it throws a NullPointerException naming the first id it could not find. The
 * root must be a ConstraintLayout, which getRoot returns.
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

/**
 * Only bind can create an instance, since the constructor is private, and this keeps every public
 * view field non-null.
 */
public final class ActivityVideoMirrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnApplyMirror;

  /**
   * Declared as TextView, so the view with this id may be any TextView or subclass.
   * btnVerticalMirror is typed the same way.
   */
  @NonNull
  public final TextView btnHorizontalMirror;

  @NonNull
  public final ImageButton btnMirrorPlay;

  @NonNull
  public final TextView btnVerticalMirror;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llMirrorControls;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final SeekBar sbMirrorProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvMirrorCurrent;

  @NonNull
  public final TextView tvMirrorDuration;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final VideoView vvMirrorPlayer;

  /**
   * Assigns each argument to its field without checks. bind's call must follow this parameter
   * order, which the compiler cannot verify among the six TextView parameters.
   */
  private ActivityVideoMirrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnApplyMirror, @NonNull TextView btnHorizontalMirror,
      @NonNull ImageButton btnMirrorPlay, @NonNull TextView btnVerticalMirror,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llMirrorControls, @NonNull ProgressBar progressCircular,
      @NonNull SeekBar sbMirrorProgress, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull TextView tvMirrorCurrent, @NonNull TextView tvMirrorDuration,
      @NonNull TextView tvProgressOverlay, @NonNull VideoView vvMirrorPlayer) {
    this.rootView = rootView;
    this.btnApplyMirror = btnApplyMirror;
    this.btnHorizontalMirror = btnHorizontalMirror;
    this.btnMirrorPlay = btnMirrorPlay;
    this.btnVerticalMirror = btnVerticalMirror;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llMirrorControls = llMirrorControls;
    this.progressCircular = progressCircular;
    this.sbMirrorProgress = sbMirrorProgress;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvMirrorCurrent = tvMirrorCurrent;
    this.tvMirrorDuration = tvMirrorDuration;
    this.tvProgressOverlay = tvProgressOverlay;
    this.vvMirrorPlayer = vvMirrorPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoMirrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any parent, so the caller still has to add the returned root to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoMirrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. If parent is given, it is used only to create
    // the root's layout params.
    View root = inflater.inflate(R.layout.activity_video_mirror, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind validates it, so a missing view is reported only after the
    // root is already in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoMirrorBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in this order, and the first null breaks out of the block to the throw below.
    // For instance, with btn_vertical_mirror and vv_mirror_player both missing,
    // btn_vertical_mirror is reported. If a view with one of these ids has an incompatible type,
    // the assignment fails with ClassCastException instead.
    missingId: {
      id = R.id.btn_apply_mirror;
      AppCompatButton btnApplyMirror = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyMirror == null) {
        break missingId;
      }

      id = R.id.btn_horizontal_mirror;
      TextView btnHorizontalMirror = ViewBindings.findChildViewById(rootView, id);
      if (btnHorizontalMirror == null) {
        break missingId;
      }

      id = R.id.btn_mirror_play;
      ImageButton btnMirrorPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnMirrorPlay == null) {
        break missingId;
      }

      id = R.id.btn_vertical_mirror;
      TextView btnVerticalMirror = ViewBindings.findChildViewById(rootView, id);
      if (btnVerticalMirror == null) {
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

      id = R.id.ll_mirror_controls;
      LinearLayout llMirrorControls = ViewBindings.findChildViewById(rootView, id);
      if (llMirrorControls == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.sb_mirror_progress;
      SeekBar sbMirrorProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbMirrorProgress == null) {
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

      id = R.id.tv_mirror_current;
      TextView tvMirrorCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvMirrorCurrent == null) {
        break missingId;
      }

      id = R.id.tv_mirror_duration;
      TextView tvMirrorDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvMirrorDuration == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.vv_mirror_player;
      VideoView vvMirrorPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvMirrorPlayer == null) {
        break missingId;
      }

      // Reached once all 15 views were found. The root cast here is the only type check on
      // rootView itself.
      return new ActivityVideoMirrorBinding((ConstraintLayout) rootView, btnApplyMirror,
          btnHorizontalMirror, btnMirrorPlay, btnVerticalMirror, cvVideoPlayer, flProgressOverlay,
          llMirrorControls, progressCircular, sbMirrorProgress, toolbar, toolbarTitle,
          tvMirrorCurrent, tvMirrorDuration, tvProgressOverlay, vvMirrorPlayer);
    }
    // Looks up the resource name of the failing id, so the exception message identifies the view
    // rather than giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
