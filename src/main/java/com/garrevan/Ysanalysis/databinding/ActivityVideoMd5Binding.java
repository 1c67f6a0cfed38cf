/*
 * Binds the views of the activity_video_md5 layout to typed, final fields. The inflate overloads
 * inflate that layout and pass the new root to bind, and bind can also be called on a root
 * inflated elsewhere. bind checks 16 child ids in a fixed order and stops at the first missing one
 * with a NullPointerException naming it. rootLayout is not looked up as a child but taken from the
 * root itself, so it and getRoot return the same ConstraintLayout.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Built only by bind through the private constructor, so every public field holds a view that was
 * found.
 */
public final class ActivityVideoMd5Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnRefreshMd5;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final EditText etNewMd5;

  @NonNull
  public final EditText etOldMd5;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llControls;

  @NonNull
  public final ProgressBar progressCircular;

  /**
   * Not looked up by id. bind sets it to the root view itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final SeekBar sbProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final VideoView vvPlayer;

  /**
   * Stores references only. rootView and rootLayout receive the same object, and the argument
   * order must match the call in bind.
   */
  private ActivityVideoMd5Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnRefreshMd5,
      @NonNull AppCompatButton btnSave, @NonNull CardView cvVideoPlayer,
      @NonNull EditText etNewMd5, @NonNull EditText etOldMd5,
      @NonNull FrameLayout flProgressOverlay, @NonNull LinearLayout llControls,
      @NonNull ProgressBar progressCircular, @NonNull ConstraintLayout rootLayout,
      @NonNull SeekBar sbProgress, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvProgressOverlay,
      @NonNull TextView tvTotalTime, @NonNull VideoView vvPlayer) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnRefreshMd5 = btnRefreshMd5;
    this.btnSave = btnSave;
    this.cvVideoPlayer = cvVideoPlayer;
    this.etNewMd5 = etNewMd5;
    this.etOldMd5 = etOldMd5;
    this.flProgressOverlay = flProgressOverlay;
    this.llControls = llControls;
    this.progressCircular = progressCircular;
    this.rootLayout = rootLayout;
    this.sbProgress = sbProgress;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvCurrentTime = tvCurrentTime;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvTotalTime = tvTotalTime;
    this.vvPlayer = vvPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoMd5Binding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the caller is responsible for
    // placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoMd5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater so that attaching stays under this method's control.
    // A non-null parent still lets the inflater give the root matching layout params.
    View root = inflater.inflate(R.layout.activity_video_md5, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any addView, so a failed bind leaves the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoMd5Binding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every lookup follows the same pattern: set id, look the view up, and break to the throw on
    // null. The reported id is therefore the first missing one in this order. With both et_old_md5
    // and tv_total_time absent, et_old_md5 is named.
    missingId: {
      id = R.id.btn_play;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_refresh_md5;
      ImageButton btnRefreshMd5 = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshMd5 == null) {
        break missingId;
      }

      id = R.id.btn_save;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cv_video_player;
      CardView cvVideoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cvVideoPlayer == null) {
        break missingId;
      }

      id = R.id.et_new_md5;
      EditText etNewMd5 = ViewBindings.findChildViewById(rootView, id);
      if (etNewMd5 == null) {
        break missingId;
      }

      id = R.id.et_old_md5;
      EditText etOldMd5 = ViewBindings.findChildViewById(rootView, id);
      if (etOldMd5 == null) {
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

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      // This cast happens before sb_progress and the later ids are checked, so a root that is not
      // a ConstraintLayout throws ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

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

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.vv_player;
      VideoView vvPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvPlayer == null) {
        break missingId;
      }

      // The same root is cast again for rootView, and this cast cannot fail because the cast above
      // already passed.
      return new ActivityVideoMd5Binding((ConstraintLayout) rootView, btnPlay, btnRefreshMd5,
          btnSave, cvVideoPlayer, etNewMd5, etOldMd5, flProgressOverlay, llControls,
          progressCircular, rootLayout, sbProgress, toolbar, toolbarTitle, tvCurrentTime,
          tvProgressOverlay, tvTotalTime, vvPlayer);
    }
    // The numeric id is converted to its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
