/*
 * Binds the item_file_category_empty layout, a LinearLayout root with one required text view,
 * through the same inflate-then-bind path as the other holders.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemFileCategoryEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCategoryEmptyText;

  private ItemFileCategoryEmptyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvCategoryEmptyText) {
    this.rootView = rootView;
    this.tvCategoryEmptyText = tvCategoryEmptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileCategoryEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileCategoryEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters here; attaching is done separately below.
    View root = inflater.inflate(R.layout.item_file_category_empty, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileCategoryEmptyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With a single lookup, any failure reports tv_category_empty_text.
    missingId: {
      id = R.id.tv_category_empty_text;
      TextView tvCategoryEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryEmptyText == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new ItemFileCategoryEmptyBinding((LinearLayout) rootView, tvCategoryEmptyText);
    }
    // Converts the id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
