/*
 * Collects typed references to the views of the activity_video_reverse layout, so callers use
 * fields instead of repeated id lookups. Both inflate overloads end in bind, and bind can also
 * take a tree inflated elsewhere. bind resolves eighteen child views in a fixed order and builds
 * the binding only when every one is found; otherwise it throws with the resource name of the
 * first id that failed. Every field is final and assigned once in the private constructor, so an
 * instance always refers to one inflated tree whose root is a ConstraintLayout.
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

public final class ActivityVideoReverseBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the same object bind received, already cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is non-null once bind succeeds and holds the view found under the
   * matching R.id; btnReverseAudioOnly, btnReverseMute, btnReverseOriginalAudio and btnReverseSync
   * are typed TextView, so they expose only TextView methods.
   */
  @NonNull
  public final TextView btnReverseAudioOnly;

  @NonNull
  public final AppCompatButton btnReverseExtract;

  @NonNull
  public final TextView btnReverseMute;

  @NonNull
  public final TextView btnReverseOriginalAudio;

  @NonNull
  public final ImageButton btnReversePlay;

  @NonNull
  public final TextView btnReverseSync;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llReverseControls;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final SeekBar sbReverseProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvProcessType;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final TextView tvReverseCurrent;

  @NonNull
  public final TextView tvReverseDuration;

  @NonNull
  public final VideoView vvReversePlayer;

  /**
   * Private, so instances come only from bind, which has already rejected any missing view.
   */
  private ActivityVideoReverseBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnReverseAudioOnly, @NonNull AppCompatButton btnReverseExtract,
      @NonNull TextView btnReverseMute, @NonNull TextView btnReverseOriginalAudio,
      @NonNull ImageButton btnReversePlay, @NonNull TextView btnReverseSync,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llReverseControls, @NonNull ProgressBar progressCircular,
      @NonNull SeekBar sbReverseProgress, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvProcessType,
      @NonNull TextView tvProgressOverlay, @NonNull TextView tvReverseCurrent,
      @NonNull TextView tvReverseDuration, @NonNull VideoView vvReversePlayer) {
    this.rootView = rootView;
    this.btnReverseAudioOnly = btnReverseAudioOnly;
    this.btnReverseExtract = btnReverseExtract;
    this.btnReverseMute = btnReverseMute;
    this.btnReverseOriginalAudio = btnReverseOriginalAudio;
    this.btnReversePlay = btnReversePlay;
    this.btnReverseSync = btnReverseSync;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llReverseControls = llReverseControls;
    this.progressCircular = progressCircular;
    this.sbReverseProgress = sbReverseProgress;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvProcessType = tvProcessType;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvReverseCurrent = tvReverseCurrent;
    this.tvReverseDuration = tvReverseDuration;
    this.vvReversePlayer = vvReversePlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the object bind was given, so after inflate it is the freshly inflated top-level
    // view, not the parent.
    return rootView;
  }

  @NonNull
  public static ActivityVideoReverseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoReverseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than
    // parent; parent is still passed so layout params are generated for it.
    View root = inflater.inflate(R.layout.activity_video_reverse, parent, false);
    // Attaching happens by hand after inflation, which keeps root as the value bound; with
    // attachToParent true, parent must not be null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing a required id fails exactly as a direct
    // bind call does.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose tree contains every required id; any such tree
   * works, not only one made by inflate.
   */
  @NonNull
  public static ActivityVideoReverseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every step sets id before its lookup, so a break leaves id naming the view not found; when
    // several are missing, only the first in this order is reported.
    missingId: {
      id = R.id.btn_reverse_audio_only;
      // findChildViewById searches only below rootView; its generic result is cast on assignment,
      // so a view of another type under this id throws ClassCastException.
      TextView btnReverseAudioOnly = ViewBindings.findChildViewById(rootView, id);
      if (btnReverseAudioOnly == null) {
        break missingId;
      }

      id = R.id.btn_reverse_extract;
      AppCompatButton btnReverseExtract = ViewBindings.findChildViewById(rootView, id);
      if (btnReverseExtract == null) {
        break missingId;
      }

      id = R.id.btn_reverse_mute;
      TextView btnReverseMute = ViewBindings.findChildViewById(rootView, id);
      if (btnReverseMute == null) {
        break missingId;
      }

      id = R.id.btn_reverse_original_audio;
      TextView btnReverseOriginalAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnReverseOriginalAudio == null) {
        break missingId;
      }

      id = R.id.btn_reverse_play;
      ImageButton btnReversePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnReversePlay == null) {
        break missingId;
      }

      id = R.id.btn_reverse_sync;
      TextView btnReverseSync = ViewBindings.findChildViewById(rootView, id);
      if (btnReverseSync == null) {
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

      id = R.id.ll_reverse_controls;
      LinearLayout llReverseControls = ViewBindings.findChildViewById(rootView, id);
      if (llReverseControls == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.sb_reverse_progress;
      SeekBar sbReverseProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbReverseProgress == null) {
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

      id = R.id.tv_process_type;
      TextView tvProcessType = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessType == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.tv_reverse_current;
      TextView tvReverseCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvReverseCurrent == null) {
        break missingId;
      }

      id = R.id.tv_reverse_duration;
      TextView tvReverseDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvReverseDuration == null) {
        break missingId;
      }

      id = R.id.vv_reverse_player;
      VideoView vvReversePlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvReversePlayer == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed, so no constructor argument is null; the
      // cast throws ClassCastException if the root is another View type.
      return new ActivityVideoReverseBinding((ConstraintLayout) rootView, btnReverseAudioOnly,
          btnReverseExtract, btnReverseMute, btnReverseOriginalAudio, btnReversePlay,
          btnReverseSync, cvVideoPlayer, flProgressOverlay, llReverseControls, progressCircular,
          sbReverseProgress, toolbar, toolbarTitle, tvProcessType, tvProgressOverlay,
          tvReverseCurrent, tvReverseDuration, vvReversePlayer);
    }
    // For example, if only vv_reverse_player is absent, the seventeen earlier lookups pass, the
    // last one breaks out with id set to R.id.vv_reverse_player, and getResourceName returns its
    // full name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers receive either a complete binding or an
    // exception, never a partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
