/*
 * Binds the item_file_category_header layout: a LinearLayout root with two image views, two text
 * views and a divider held as a plain View. inflate creates the tree from the layout and
 * optionally adds it to a parent, then delegates to bind, which looks up the five children in a
 * fixed order. If any lookup returns null, bind stops at once and throws with that child's
 * resource name, so no holder is ever built with a null field. The fields are public and final and
 * keep pointing at the same views for the holder's life.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemFileCategoryHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCategoryIcon;

  @NonNull
  public final ImageView ivExpandArrow;

  @NonNull
  public final TextView tvCategoryCount;

  @NonNull
  public final TextView tvCategoryName;

  /**
   * Declared as View, so any view type placed under view_divider satisfies the lookup.
   */
  @NonNull
  public final View viewDivider;

  private ItemFileCategoryHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCategoryIcon, @NonNull ImageView ivExpandArrow,
      @NonNull TextView tvCategoryCount, @NonNull TextView tvCategoryName,
      @NonNull View viewDivider) {
    this.rootView = rootView;
    this.ivCategoryIcon = ivCategoryIcon;
    this.ivExpandArrow = ivExpandArrow;
    this.tvCategoryCount = tvCategoryCount;
    this.tvCategoryName = tvCategoryName;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is neither attached nor given parent
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the root's layout attributes be resolved against
    // the parent without adding it yet.
    View root = inflater.inflate(R.layout.item_file_category_header, parent, false);
    // When true, parent must be non-null; addView on null throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileCategoryHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block acts as an early exit; falling out of it only happens through a break, so
    // the code below runs only on a missing child.
    missingId: {
      id = R.id.iv_category_icon;
      ImageView ivCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryIcon == null) {
        break missingId;
      }

      id = R.id.iv_expand_arrow;
      ImageView ivExpandArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandArrow == null) {
        break missingId;
      }

      id = R.id.tv_category_count;
      TextView tvCategoryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryCount == null) {
        break missingId;
      }

      id = R.id.tv_category_name;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = R.id.view_divider;
      // No cast is needed since the field type is View; a null result still counts as missing.
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout, which is checked only
      // after all five children are found.
      return new ItemFileCategoryHeaderBinding((LinearLayout) rootView, ivCategoryIcon,
          ivExpandArrow, tvCategoryCount, tvCategoryName, viewDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example a layout lacking tv_category_count but having the two images yields a message
    // naming tv_category_count.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
