/*
 * Binds the views of the frame-extraction layout, activity_video_frame_extract, to typed, non-null
 * fields so callers can reach them without repeated id lookups. Both inflate overloads inflate
 * that layout and hand the result to bind, which can also be called on a tree inflated elsewhere.
 * bind resolves thirteen child views by id in a fixed order and builds an instance only if all of
 * them exist. The first absent id ends the search and is reported through an exception. The
 * instance holds only these final references, set once by the private constructor.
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

public final class ActivityVideoFrameExtractBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed as ConstraintLayout because bind casts the
   * view it is given to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnExtractPlay;

  @NonNull
  public final AppCompatButton btnExtractSave;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llExtractControls;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final SeekBar sbExtractProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvExtractCurrent;

  @NonNull
  public final TextView tvExtractDuration;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final VideoView vvExtractPlayer;

  /**
   * Only bind calls this, and only after all thirteen lookups returned views, so no argument can
   * be null here.
   */
  private ActivityVideoFrameExtractBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnExtractPlay, @NonNull AppCompatButton btnExtractSave,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llExtractControls, @NonNull ProgressBar progressCircular,
      @NonNull SeekBar sbExtractProgress, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvExtractCurrent,
      @NonNull TextView tvExtractDuration, @NonNull TextView tvProgressOverlay,
      @NonNull VideoView vvExtractPlayer) {
    this.rootView = rootView;
    this.btnExtractPlay = btnExtractPlay;
    this.btnExtractSave = btnExtractSave;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llExtractControls = llExtractControls;
    this.progressCircular = progressCircular;
    this.sbExtractProgress = sbExtractProgress;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvExtractCurrent = tvExtractCurrent;
    this.tvExtractDuration = tvExtractDuration;
    this.tvProgressOverlay = tvProgressOverlay;
    this.vvExtractPlayer = vvExtractPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoFrameExtractBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without parent-based layout params and is left
    // detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoFrameExtractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the extraction layout's root instead of parent;
    // bind must receive that root to find its children.
    View root = inflater.inflate(R.layout.activity_video_frame_extract, parent, false);
    if (attachToParent) {
      // Manual attach: attachToParent set to true with a null parent makes this call throw a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoFrameExtractBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookup order is fixed and stops at the first failure, so only the earliest absent view in
      // this sequence is ever named.
      id = R.id.btn_extract_play;
      ImageButton btnExtractPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnExtractPlay == null) {
        break missingId;
      }

      id = R.id.btn_extract_save;
      AppCompatButton btnExtractSave = ViewBindings.findChildViewById(rootView, id);
      if (btnExtractSave == null) {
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

      id = R.id.ll_extract_controls;
      LinearLayout llExtractControls = ViewBindings.findChildViewById(rootView, id);
      if (llExtractControls == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.sb_extract_progress;
      // The found view is cast to SeekBar on assignment; a view of another class under this id
      // raises a ClassCastException, not the missing-view error.
      SeekBar sbExtractProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbExtractProgress == null) {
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

      id = R.id.tv_extract_current;
      TextView tvExtractCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvExtractCurrent == null) {
        break missingId;
      }

      id = R.id.tv_extract_duration;
      TextView tvExtractDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvExtractDuration == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.vv_extract_player;
      VideoView vvExtractPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvExtractPlayer == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the cast throws a ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ActivityVideoFrameExtractBinding((ConstraintLayout) rootView, btnExtractPlay,
          btnExtractSave, cvVideoPlayer, flProgressOverlay, llExtractControls, progressCircular,
          sbExtractProgress, toolbar, toolbarTitle, tvExtractCurrent, tvExtractDuration,
          tvProgressOverlay, vvExtractPlayer);
    }
    // Only a break gets here, so id is the failed lookup. For example, if tv_extract_duration is
    // missing, the search stops at it, and the message ends with its full resource name, ending in
    // id/tv_extract_duration.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps bind's @NonNull promise; callers never receive a
    // half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
