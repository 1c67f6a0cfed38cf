/*
 * Gives the audio/video merge screen typed, non-null references to the views of its layout, so
 * callers read fields instead of calling findViewById. Callers get an instance from either inflate
 * overload, which inflates the layout and then delegates to bind, or they call bind on a root they
 * inflated themselves. bind looks up each id under the root in a fixed order and throws at the
 * first one it cannot find. Only when every lookup succeeds does it pass the views to the private
 * constructor. All fields are final, so an instance keeps pointing at the views found at bind
 * time.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * Instances are immutable holders, and no method caches or reuses one, so each call to inflate or
 * bind returns a new object.
 */
public final class ActivityAudioVideoMergeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnMerge;

  @NonNull
  public final CardView cvAudioFile;

  @NonNull
  public final CardView cvVideoFile;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final ImageView ivAudioPreview;

  @NonNull
  public final ImageView ivVideoPreview;

  @NonNull
  public final LinearLayout llAudioEmpty;

  @NonNull
  public final LinearLayout llVideoEmpty;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvAudioHint;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final TextView tvReselectAudio;

  @NonNull
  public final TextView tvReselectVideo;

  @NonNull
  public final TextView tvVideoHint;

  private ActivityAudioVideoMergeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnMerge, @NonNull CardView cvAudioFile,
      @NonNull CardView cvVideoFile, @NonNull FrameLayout flProgressOverlay,
      @NonNull ImageView ivAudioPreview, @NonNull ImageView ivVideoPreview,
      @NonNull LinearLayout llAudioEmpty, @NonNull LinearLayout llVideoEmpty,
      @NonNull ProgressBar progressCircular, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvAudioHint,
      @NonNull TextView tvProgressOverlay, @NonNull TextView tvReselectAudio,
      @NonNull TextView tvReselectVideo, @NonNull TextView tvVideoHint) {
    this.rootView = rootView;
    this.btnMerge = btnMerge;
    this.cvAudioFile = cvAudioFile;
    this.cvVideoFile = cvVideoFile;
    this.flProgressOverlay = flProgressOverlay;
    this.ivAudioPreview = ivAudioPreview;
    this.ivVideoPreview = ivVideoPreview;
    this.llAudioEmpty = llAudioEmpty;
    this.llVideoEmpty = llVideoEmpty;
    this.progressCircular = progressCircular;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvAudioHint = tvAudioHint;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvReselectAudio = tvReselectAudio;
    this.tvReselectVideo = tvReselectVideo;
    this.tvVideoHint = tvVideoHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioVideoMergeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means no parent layout params apply during inflation and the
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioVideoMergeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent; attaching is done by hand below, which keeps bind working on the new root. If
    // attachToParent is true and the parent is null, the addView call fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_audio_video_merge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioVideoMergeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this block with id still holding the id being searched
    // for, so the code after the block can name that view; the success path returns from inside
    // the block and never reaches the throw.
    missingId: {
      id = R.id.btn_merge;
      // findChildViewById returns null when the id is not found below the root, which sends
      // control to the error path; for example, if the layout had no btn_merge, id would stay
      // R.id.btn_merge and the message would name it.
      AppCompatButton btnMerge = ViewBindings.findChildViewById(rootView, id);
      if (btnMerge == null) {
        break missingId;
      }

      id = R.id.cv_audio_file;
      CardView cvAudioFile = ViewBindings.findChildViewById(rootView, id);
      if (cvAudioFile == null) {
        break missingId;
      }

      id = R.id.cv_video_file;
      CardView cvVideoFile = ViewBindings.findChildViewById(rootView, id);
      if (cvVideoFile == null) {
        break missingId;
      }

      id = R.id.fl_progress_overlay;
      FrameLayout flProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flProgressOverlay == null) {
        break missingId;
      }

      id = R.id.iv_audio_preview;
      ImageView ivAudioPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioPreview == null) {
        break missingId;
      }

      id = R.id.iv_video_preview;
      ImageView ivVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPreview == null) {
        break missingId;
      }

      id = R.id.ll_audio_empty;
      LinearLayout llAudioEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llAudioEmpty == null) {
        break missingId;
      }

      id = R.id.ll_video_empty;
      LinearLayout llVideoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llVideoEmpty == null) {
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

      id = R.id.tv_audio_hint;
      TextView tvAudioHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioHint == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.tv_reselect_audio;
      TextView tvReselectAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvReselectAudio == null) {
        break missingId;
      }

      id = R.id.tv_reselect_video;
      TextView tvReselectVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvReselectVideo == null) {
        break missingId;
      }

      id = R.id.tv_video_hint;
      TextView tvVideoHint = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoHint == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityAudioVideoMergeBinding((ConstraintLayout) rootView, btnMerge, cvAudioFile,
          cvVideoFile, flProgressOverlay, ivAudioPreview, ivVideoPreview, llAudioEmpty,
          llVideoEmpty, progressCircular, toolbar, toolbarTitle, tvAudioHint, tvProgressOverlay,
          tvReselectAudio, tvReselectVideo, tvVideoHint);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
