/*
 * Binds the views of the activity_video_joint layout to typed, final fields so callers reach them
 * without searching the tree themselves. A binding is made either by an inflate overload, which
 * inflates the layout and passes its root to bind, or by calling bind directly on a root that was
 * inflated elsewhere. bind looks up 19 child ids in a fixed order and constructs the object only
 * when every one is found. The first missing id ends the search with a NullPointerException naming
 * that id. The root is cast to ConstraintLayout and exposed through getRoot.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * The constructor is private, so bind is the only way an instance is made, and that is what keeps
 * every public field below non-null.
 */
public final class ActivityVideoJointBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the same object given to bind, cast to ConstraintLayout,
   * so a layout whose top element is another type fails with ClassCastException when bind builds
   * the instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is filled from the id spelled like its name in snake case, for example
   * btnJointExport from R.id.btn_joint_export, and is never reassigned.
   */
  @NonNull
  public final AppCompatButton btnJointExport;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llControls;

  @NonNull
  public final LinearLayout llVideoInfoGroup;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final RecyclerView rvVideoList;

  @NonNull
  public final SeekBar sbProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvInfoCodec;

  @NonNull
  public final TextView tvInfoFps;

  @NonNull
  public final TextView tvInfoResolution;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final VideoView vvPlayer;

  /**
   * Only stores the references and checks nothing. bind must therefore pass the arguments in this
   * exact order: swapping two of the TextView arguments would still compile but would wire the
   * wrong views.
   */
  private ActivityVideoJointBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnJointExport, @NonNull ImageButton btnPlay,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llControls, @NonNull LinearLayout llVideoInfoGroup,
      @NonNull ProgressBar progressCircular, @NonNull RecyclerView rvVideoList,
      @NonNull SeekBar sbProgress, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvDuration, @NonNull TextView tvHint,
      @NonNull TextView tvInfoCodec, @NonNull TextView tvInfoFps, @NonNull TextView tvInfoResolution,
      @NonNull TextView tvProgressOverlay, @NonNull VideoView vvPlayer) {
    this.rootView = rootView;
    this.btnJointExport = btnJointExport;
    this.btnPlay = btnPlay;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llControls = llControls;
    this.llVideoInfoGroup = llVideoInfoGroup;
    this.progressCircular = progressCircular;
    this.rvVideoList = rvVideoList;
    this.sbProgress = sbProgress;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDuration = tvDuration;
    this.tvHint = tvHint;
    this.tvInfoCodec = tvInfoCodec;
    this.tvInfoFps = tvInfoFps;
    this.tvInfoResolution = tvInfoResolution;
    this.tvProgressOverlay = tvProgressOverlay;
    this.vvPlayer = vvPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoJointBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params generated from a parent, so the caller must
    // attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoJointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. A non-null parent only lets the inflater
    // build fitting layout params for the root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_video_joint, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so if a required view is missing, the root has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoJointBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The labeled block gives one exit for all failures. Each null lookup breaks out past the
    // return and reaches the throw with id set to the first missing id in lookup order. If both
    // tv_hint and vv_player were absent, tv_hint would be named, since it is checked earlier.
    missingId: {
      id = R.id.btn_joint_export;
      AppCompatButton btnJointExport = ViewBindings.findChildViewById(rootView, id);
      if (btnJointExport == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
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

      id = R.id.ll_controls;
      LinearLayout llControls = ViewBindings.findChildViewById(rootView, id);
      if (llControls == null) {
        break missingId;
      }

      id = R.id.ll_video_info_group;
      LinearLayout llVideoInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (llVideoInfoGroup == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.rv_video_list;
      RecyclerView rvVideoList = ViewBindings.findChildViewById(rootView, id);
      if (rvVideoList == null) {
        break missingId;
      }

      id = R.id.sb_progress;
      SeekBar sbProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbProgress == null) {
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

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_info_codec;
      TextView tvInfoCodec = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoCodec == null) {
        break missingId;
      }

      id = R.id.tv_info_fps;
      TextView tvInfoFps = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoFps == null) {
        break missingId;
      }

      id = R.id.tv_info_resolution;
      TextView tvInfoResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoResolution == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.vv_player;
      VideoView vvPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvPlayer == null) {
        break missingId;
      }

      // Reached only when all 19 lookups returned views.
      return new ActivityVideoJointBinding((ConstraintLayout) rootView, btnJointExport, btnPlay,
          cvVideoPlayer, flProgressOverlay, llControls, llVideoInfoGroup, progressCircular,
          rvVideoList, sbProgress, toolbar, toolbarTitle, tvCurrentTime, tvDuration, tvHint,
          tvInfoCodec, tvInfoFps, tvInfoResolution, tvProgressOverlay, vvPlayer);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
