/*
 * Holds typed references to the views of the video transcode screen, so callers avoid repeated id
 * lookups. An instance comes either from inflate, which builds the layout and then hands the tree
 * to bind, or from bind on a view tree that is already inflated. bind finds nine required child
 * views by id in a fixed order and passes them, with the root, to the private constructor. Every
 * public field is therefore set once and is never null afterwards. A layout that lacks any of
 * those ids makes bind throw rather than return a partly filled object.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public final class ActivityVideoTranscodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnQualityPriority;

  @NonNull
  public final TextView btnSizePriority;

  @NonNull
  public final AppCompatButton btnStartTranscode;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvProgressOverlay;

  private ActivityVideoTranscodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnQualityPriority, @NonNull TextView btnSizePriority,
      @NonNull AppCompatButton btnStartTranscode, @NonNull FrameLayout flProgressOverlay,
      @NonNull ImageView ivPreview, @NonNull ProgressBar progressCircular, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvProgressOverlay) {
    this.rootView = rootView;
    this.btnQualityPriority = btnQualityPriority;
    this.btnSizePriority = btnSizePriority;
    this.btnStartTranscode = btnStartTranscode;
    this.flProgressOverlay = flProgressOverlay;
    this.ivPreview = ivPreview;
    this.progressCircular = progressCircular;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvProgressOverlay = tvProgressOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoTranscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: with no parent, the inflater has no container from which to derive
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoTranscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout params that match the
    // parent's type, and leaves attaching to the next step. parent must be non-null whenever
    // attachToParent is true, because it is dereferenced there.
    View root = inflater.inflate(R.layout.activity_video_transcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoTranscodeBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    missingId: {
      // Lookups run in this order, so only the first gap is reported. If both btn_quality_priority
      // and btn_size_priority were absent, the error would name btn_quality_priority alone.
      id = R.id.btn_quality_priority;
      TextView btnQualityPriority = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityPriority == null) {
        break missingId;
      }

      id = R.id.btn_size_priority;
      TextView btnSizePriority = ViewBindings.findChildViewById(rootView, id);
      if (btnSizePriority == null) {
        break missingId;
      }

      id = R.id.btn_start_transcode;
      AppCompatButton btnStartTranscode = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTranscode == null) {
        break missingId;
      }

      id = R.id.fl_progress_overlay;
      FrameLayout flProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flProgressOverlay == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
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

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Any other root type fails here with
      // ClassCastException, not with the missing-view error below.
      return new ActivityVideoTranscodeBinding((ConstraintLayout) rootView, btnQualityPriority,
          btnSizePriority, btnStartTranscode, flProgressOverlay, ivPreview, progressCircular,
          toolbar, toolbarTitle, tvProgressOverlay);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, an
    // absent preview image yields a message ending in id/iv_preview, which tells the maintainer
    // which layout entry to restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
