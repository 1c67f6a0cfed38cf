/*
 * Gives typed field access to the sixteen views of the activity_video_speed layout. Both inflate
 * overloads inflate that layout and pass the result to bind, which can also take a tree inflated
 * elsewhere. bind looks up each view under the root in a fixed order, builds the binding only when
 * none is missing, and otherwise throws naming the first absent id. The root must be a
 * ConstraintLayout, and each field is final and set once through the private constructor.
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

public final class ActivityVideoSpeedBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the exact view passed to bind after the ConstraintLayout cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSpeedExtract;

  @NonNull
  public final ImageButton btnSpeedPlay;

  @NonNull
  public final CardView cvVideoPlayer;

  @NonNull
  public final FrameLayout flProgressOverlay;

  @NonNull
  public final LinearLayout llSpeedControls;

  @NonNull
  public final ProgressBar progressCircular;

  /**
   * sbSpeedProgress and sbSpeedSelector share the SeekBar type, so only their distinct ids keep
   * them apart; swapping those ids in the layout would not fail in bind.
   */
  @NonNull
  public final SeekBar sbSpeedProgress;

  @NonNull
  public final SeekBar sbSpeedSelector;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvProcessType;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final TextView tvSpeedCurrent;

  @NonNull
  public final TextView tvSpeedDisplay;

  @NonNull
  public final TextView tvSpeedDuration;

  @NonNull
  public final VideoView vvSpeedPlayer;

  /**
   * Only bind calls this, after checking every view, so each assignment stores a non-null
   * reference.
   */
  private ActivityVideoSpeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSpeedExtract, @NonNull ImageButton btnSpeedPlay,
      @NonNull CardView cvVideoPlayer, @NonNull FrameLayout flProgressOverlay,
      @NonNull LinearLayout llSpeedControls, @NonNull ProgressBar progressCircular,
      @NonNull SeekBar sbSpeedProgress, @NonNull SeekBar sbSpeedSelector, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvProcessType,
      @NonNull TextView tvProgressOverlay, @NonNull TextView tvSpeedCurrent,
      @NonNull TextView tvSpeedDisplay, @NonNull TextView tvSpeedDuration,
      @NonNull VideoView vvSpeedPlayer) {
    this.rootView = rootView;
    this.btnSpeedExtract = btnSpeedExtract;
    this.btnSpeedPlay = btnSpeedPlay;
    this.cvVideoPlayer = cvVideoPlayer;
    this.flProgressOverlay = flProgressOverlay;
    this.llSpeedControls = llSpeedControls;
    this.progressCircular = progressCircular;
    this.sbSpeedProgress = sbSpeedProgress;
    this.sbSpeedSelector = sbSpeedSelector;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvProcessType = tvProcessType;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvSpeedCurrent = tvSpeedCurrent;
    this.tvSpeedDisplay = tvSpeedDisplay;
    this.tvSpeedDuration = tvSpeedDuration;
    this.vvSpeedPlayer = vvSpeedPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Same object bind received; for inflate callers that is the inflated root, never the parent.
    return rootView;
  }

  @NonNull
  public static ActivityVideoSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is detached and gets no parent layout params;
    // attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so inflate returns this layout's root instead of parent,
    // while parent still supplies layout params when non-null.
    View root = inflater.inflate(R.layout.activity_video_speed, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; with null, addView throws
      // NullPointerException after inflation has already run.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree containing the required ids, whether from inflate or from elsewhere; the
   * lookups search below the root, and the root itself is only cast.
   */
  @NonNull
  public static ActivityVideoSpeedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // R.id values are app-wide, so ids such as toolbar and progress_circular are the same
    // constants other layouts use; confining each lookup to rootView's tree keeps them apart.
    missingId: {
      id = R.id.btn_speed_extract;
      AppCompatButton btnSpeedExtract = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedExtract == null) {
        break missingId;
      }

      id = R.id.btn_speed_play;
      ImageButton btnSpeedPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedPlay == null) {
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

      id = R.id.ll_speed_controls;
      LinearLayout llSpeedControls = ViewBindings.findChildViewById(rootView, id);
      if (llSpeedControls == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.sb_speed_progress;
      SeekBar sbSpeedProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbSpeedProgress == null) {
        break missingId;
      }

      // Worked case: if sb_speed_selector is missing, the seven lookups before it pass, this one
      // returns null, and the break leaves id equal to R.id.sb_speed_selector for the message.
      id = R.id.sb_speed_selector;
      SeekBar sbSpeedSelector = ViewBindings.findChildViewById(rootView, id);
      if (sbSpeedSelector == null) {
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

      id = R.id.tv_speed_current;
      TextView tvSpeedCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedCurrent == null) {
        break missingId;
      }

      id = R.id.tv_speed_display;
      TextView tvSpeedDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedDisplay == null) {
        break missingId;
      }

      id = R.id.tv_speed_duration;
      TextView tvSpeedDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedDuration == null) {
        break missingId;
      }

      id = R.id.vv_speed_player;
      VideoView vvSpeedPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vvSpeedPlayer == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the ConstraintLayout cast throws
      // ClassCastException if the root has another type, even though every child was found.
      return new ActivityVideoSpeedBinding((ConstraintLayout) rootView, btnSpeedExtract, btnSpeedPlay,
          cvVideoPlayer, flProgressOverlay, llSpeedControls, progressCircular, sbSpeedProgress,
          sbSpeedSelector, toolbar, toolbarTitle, tvProcessType, tvProgressOverlay, tvSpeedCurrent,
          tvSpeedDisplay, tvSpeedDuration, vvSpeedPlayer);
    }
    // getResourceName gives the full package:id/entry form, and throws Resources.NotFoundException
    // if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
