/*
 * Wraps the dialog_formats_bottom_sheet layout, rooted at a LinearLayout, in ten final view
 * fields: a close image, a tab strip, a RecyclerView, two row containers, a switch, two image
 * views, a threshold label and a status label. inflate leads into bind, which resolves every field
 * before the private constructor runs, so all of them are non-null once an instance exists. The
 * first view that cannot be found aborts binding with an exception naming its id.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.garrevan.Ysanalysis.R;

public final class DialogFormatsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDecreaseThreshold;

  @NonNull
  public final ImageView ivIncreaseThreshold;

  @NonNull
  public final LinearLayout llAutoMerge;

  @NonNull
  public final LinearLayout llAutoTranscode;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwitchCompat swAutoMerge;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvAutoMergeStatus;

  @NonNull
  public final TextView tvTranscodeThreshold;

  /**
   * Only stores the references in the order bind passes them, so each argument must already have
   * been checked for null.
   */
  private DialogFormatsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivDecreaseThreshold,
      @NonNull ImageView ivIncreaseThreshold, @NonNull LinearLayout llAutoMerge,
      @NonNull LinearLayout llAutoTranscode, @NonNull RecyclerView recyclerView,
      @NonNull SwitchCompat swAutoMerge, @NonNull TabLayout tabLayout,
      @NonNull TextView tvAutoMergeStatus, @NonNull TextView tvTranscodeThreshold) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivDecreaseThreshold = ivDecreaseThreshold;
    this.ivIncreaseThreshold = ivIncreaseThreshold;
    this.llAutoMerge = llAutoMerge;
    this.llAutoTranscode = llAutoTranscode;
    this.recyclerView = recyclerView;
    this.swAutoMerge = swAutoMerge;
    this.tabLayout = tabLayout;
    this.tvAutoMergeStatus = tvAutoMergeStatus;
    this.tvTranscodeThreshold = tvTranscodeThreshold;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFormatsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout_* attributes are dropped until the caller adds
    // it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFormatsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the LinearLayout root rather than parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_formats_bottom_sheet, parent, false);
    // A true flag needs a non-null parent, otherwise addView throws NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFormatsBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the resource being looked up, so after a break it names the missing view.
    // Lookups follow alphabetical id order, so a layout lacking both ll_auto_merge and tab_layout
    // reports ll_auto_merge.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_decrease_threshold;
      ImageView ivDecreaseThreshold = ViewBindings.findChildViewById(rootView, id);
      if (ivDecreaseThreshold == null) {
        break missingId;
      }

      id = R.id.iv_increase_threshold;
      ImageView ivIncreaseThreshold = ViewBindings.findChildViewById(rootView, id);
      if (ivIncreaseThreshold == null) {
        break missingId;
      }

      id = R.id.ll_auto_merge;
      LinearLayout llAutoMerge = ViewBindings.findChildViewById(rootView, id);
      if (llAutoMerge == null) {
        break missingId;
      }

      id = R.id.ll_auto_transcode;
      LinearLayout llAutoTranscode = ViewBindings.findChildViewById(rootView, id);
      if (llAutoTranscode == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The RecyclerView is looked up like every other child; an absent or differently typed view
      // stops binding here.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sw_auto_merge;
      SwitchCompat swAutoMerge = ViewBindings.findChildViewById(rootView, id);
      if (swAutoMerge == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_auto_merge_status;
      TextView tvAutoMergeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoMergeStatus == null) {
        break missingId;
      }

      id = R.id.tv_transcode_threshold;
      TextView tvTranscodeThreshold = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscodeThreshold == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogFormatsBottomSheetBinding((LinearLayout) rootView, ivClose,
          ivDecreaseThreshold, ivIncreaseThreshold, llAutoMerge, llAutoTranscode, recyclerView,
          swAutoMerge, tabLayout, tvAutoMergeStatus, tvTranscodeThreshold);
    }
    // Only the first missing id gets into the message; later lookups never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
