/*
 * Binds the seventeen views of the activity_video_thumbnail layout to typed fields: a merge
 * button, a progress overlay, a toolbar, and two parallel image and video groups, each with a
 * CardView, an ImageView preview, a LinearLayout, a hint and a reselect TextView, plus a video
 * info TextView. inflate produces the tree and hands it to bind, which also accepts trees inflated
 * elsewhere. bind checks each id in a fixed order and either returns a fully populated binding or
 * throws naming the first id it could not find.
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

public final class ActivityVideoThumbnailBinding implements ViewBinding {
  /**
   * Private root exposed through getRoot; set from the view bind received after the
   * ConstraintLayout cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnMerge;

  @NonNull
  public final CardView cvImageFile;

  @NonNull
  public final CardView cvVideoFile;

  @NonNull
  public final FrameLayout flProgressOverlay;

  /**
   * ivImagePreview and ivVideoPreview are both ImageViews, as are the CardView and LinearLayout
   * pairs of their kinds, so bind checks presence and type but cannot tell the two sides apart if
   * their ids are swapped in the layout.
   */
  @NonNull
  public final ImageView ivImagePreview;

  @NonNull
  public final ImageView ivVideoPreview;

  @NonNull
  public final LinearLayout llImageEmpty;

  @NonNull
  public final LinearLayout llVideoEmpty;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvImageHint;

  @NonNull
  public final TextView tvProgressOverlay;

  @NonNull
  public final TextView tvReselectImage;

  @NonNull
  public final TextView tvReselectVideo;

  @NonNull
  public final TextView tvVideoHint;

  @NonNull
  public final TextView tvVideoInfo;

  /**
   * Private; bind is the only caller and passes references in its lookup order, all already
   * checked for null.
   */
  private ActivityVideoThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnMerge, @NonNull CardView cvImageFile,
      @NonNull CardView cvVideoFile, @NonNull FrameLayout flProgressOverlay,
      @NonNull ImageView ivImagePreview, @NonNull ImageView ivVideoPreview,
      @NonNull LinearLayout llImageEmpty, @NonNull LinearLayout llVideoEmpty,
      @NonNull ProgressBar progressCircular, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvImageHint,
      @NonNull TextView tvProgressOverlay, @NonNull TextView tvReselectImage,
      @NonNull TextView tvReselectVideo, @NonNull TextView tvVideoHint,
      @NonNull TextView tvVideoInfo) {
    this.rootView = rootView;
    this.btnMerge = btnMerge;
    this.cvImageFile = cvImageFile;
    this.cvVideoFile = cvVideoFile;
    this.flProgressOverlay = flProgressOverlay;
    this.ivImagePreview = ivImagePreview;
    this.ivVideoPreview = ivVideoPreview;
    this.llImageEmpty = llImageEmpty;
    this.llVideoEmpty = llVideoEmpty;
    this.progressCircular = progressCircular;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvImageHint = tvImageHint;
    this.tvProgressOverlay = tvProgressOverlay;
    this.tvReselectImage = tvReselectImage;
    this.tvReselectVideo = tvReselectVideo;
    this.tvVideoHint = tvVideoHint;
    this.tvVideoInfo = tvVideoInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root bind stored, which for inflate is the inflated layout root.
    return rootView;
  }

  @NonNull
  public static ActivityVideoThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is held at false so the returned view is the layout root that bind needs, not
    // parent; parent, when given, still shapes the layout params.
    View root = inflater.inflate(R.layout.activity_video_thumbnail, parent, false);
    if (attachToParent) {
      // Manual attach after inflation; calling with attachToParent true and a null parent makes
      // addView throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes any tree whose root is a ConstraintLayout and whose descendants carry all seventeen ids;
   * the lookups skip the root view itself.
   */
  @NonNull
  public static ActivityVideoThumbnailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because the block ends at the first failed lookup, reordering these steps changes which id
    // appears in the error when several are missing; the order has no other effect.
    missingId: {
      id = R.id.btn_merge;
      AppCompatButton btnMerge = ViewBindings.findChildViewById(rootView, id);
      if (btnMerge == null) {
        break missingId;
      }

      id = R.id.cv_image_file;
      CardView cvImageFile = ViewBindings.findChildViewById(rootView, id);
      if (cvImageFile == null) {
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

      id = R.id.iv_image_preview;
      ImageView ivImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivImagePreview == null) {
        break missingId;
      }

      id = R.id.iv_video_preview;
      ImageView ivVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPreview == null) {
        break missingId;
      }

      id = R.id.ll_image_empty;
      LinearLayout llImageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llImageEmpty == null) {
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

      // Worked case: with tv_image_hint absent, the eleven lookups before it pass, this one
      // returns null, and id stays R.id.tv_image_hint for the error message.
      id = R.id.tv_image_hint;
      TextView tvImageHint = ViewBindings.findChildViewById(rootView, id);
      if (tvImageHint == null) {
        break missingId;
      }

      id = R.id.tv_progress_overlay;
      TextView tvProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressOverlay == null) {
        break missingId;
      }

      id = R.id.tv_reselect_image;
      TextView tvReselectImage = ViewBindings.findChildViewById(rootView, id);
      if (tvReselectImage == null) {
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

      id = R.id.tv_video_info;
      TextView tvVideoInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoInfo == null) {
        break missingId;
      }

      // Only reached when all seventeen lookups returned views; the root cast can still throw
      // ClassCastException for a root that is not a ConstraintLayout.
      return new ActivityVideoThumbnailBinding((ConstraintLayout) rootView, btnMerge, cvImageFile,
          cvVideoFile, flProgressOverlay, ivImagePreview, ivVideoPreview, llImageEmpty, llVideoEmpty,
          progressCircular, toolbar, toolbarTitle, tvImageHint, tvProgressOverlay, tvReselectImage,
          tvReselectVideo, tvVideoHint, tvVideoInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the full resource name, so a missing tv_image_hint
    // reads as the prefix followed by its package:id/tv_image_hint name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
