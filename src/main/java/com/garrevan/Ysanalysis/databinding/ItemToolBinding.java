/*
 * Binds the item_tool layout, a LinearLayout root holding an image view and a text view. Either
 * inflate overload builds the tree and passes its root to bind, which finds both children by id
 * and throws naming the first one absent. A built holder therefore has both fields non-null, and
 * they are final.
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

public final class ItemToolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivHomeToolIcon;

  @NonNull
  public final TextView tvHomeToolTitle;

  private ItemToolBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivHomeToolIcon,
      @NonNull TextView tvHomeToolTitle) {
    this.rootView = rootView;
    this.ivHomeToolIcon = ivHomeToolIcon;
    this.tvHomeToolTitle = tvHomeToolTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent helps build layout parameters, while attaching is left to the check below.
    View root = inflater.inflate(R.layout.item_tool, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemToolBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // iv_home_tool_icon is checked first, so it is reported when both children are absent.
    missingId: {
      id = R.id.iv_home_tool_icon;
      ImageView ivHomeToolIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeToolIcon == null) {
        break missingId;
      }

      id = R.id.tv_home_tool_title;
      TextView tvHomeToolTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeToolTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemToolBinding((LinearLayout) rootView, ivHomeToolIcon, tvHomeToolTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message appends the absent child's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
