/*
 * Gives typed access to the child views of the item_video_joint_slot layout, whose root is a
 * ConstraintLayout. Inflation and binding follow one path: inflate builds the views and hands the
 * root to bind. bind resolves five children by id and either constructs the binding or throws,
 * naming the first absent one.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemVideoJointSlotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final View vSelectionBorder;

  @NonNull
  public final View vSelectionOverlay;

  private ItemVideoJointSlotBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivDelete, @NonNull ImageView ivThumbnail,
      @NonNull View vSelectionBorder, @NonNull View vSelectionOverlay) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivDelete = ivDelete;
    this.ivThumbnail = ivThumbnail;
    this.vSelectionBorder = vSelectionBorder;
    this.vSelectionOverlay = vSelectionOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoJointSlotBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root built without a parent. To show it, the caller adds getRoot to a
    // container or uses the three-argument overload instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoJointSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means bind always gets
    // the slot's root rather than the parent. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_video_joint_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoJointSlotBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checked in the order add, delete, thumbnail, border, overlay. If several are absent, only
    // the earliest in this order is reported.
    missingId: {
      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.v_selection_border;
      View vSelectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (vSelectionBorder == null) {
        break missingId;
      }

      id = R.id.v_selection_overlay;
      View vSelectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vSelectionOverlay == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a ConstraintLayout.
      return new ItemVideoJointSlotBinding((ConstraintLayout) rootView, ivAdd, ivDelete,
          ivThumbnail, vSelectionBorder, vSelectionOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
