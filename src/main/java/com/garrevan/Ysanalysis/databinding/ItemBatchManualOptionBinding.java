/*
 * Binds the option-row layout item_batch_manual_option to typed fields for its icon, title and
 * subtitle views. inflate builds the tree and passes it to bind, which looks up the three children
 * by id and throws a NullPointerException naming the first one missing.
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

public final class ItemBatchManualOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOptionIcon;

  /**
   * This is not a separate child: bind fills it by casting rootView, so it is the same
   * LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout layoutOptionRoot;

  @NonNull
  public final TextView tvOptionSubtitle;

  @NonNull
  public final TextView tvOptionTitle;

  private ItemBatchManualOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivOptionIcon, @NonNull LinearLayout layoutOptionRoot,
      @NonNull TextView tvOptionSubtitle, @NonNull TextView tvOptionTitle) {
    this.rootView = rootView;
    this.ivOptionIcon = ivOptionIcon;
    this.layoutOptionRoot = layoutOptionRoot;
    this.tvOptionSubtitle = tvOptionSubtitle;
    this.tvOptionTitle = tvOptionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatchManualOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since the root is then added through
   * parent.addView.
   */
  @NonNull
  public static ItemBatchManualOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_batch_manual_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchManualOptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress. If tv_option_title is absent, id equals
    // R.id.tv_option_title when the break lands on the throw, and the message names that entry.
    missingId: {
      id = R.id.iv_option_icon;
      ImageView ivOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionIcon == null) {
        break missingId;
      }

      // This cast runs after the icon lookup, so a root that is not a LinearLayout throws
      // ClassCastException only when the icon was found.
      LinearLayout layoutOptionRoot = (LinearLayout) rootView;

      id = R.id.tv_option_subtitle;
      TextView tvOptionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_option_title;
      TextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      return new ItemBatchManualOptionBinding((LinearLayout) rootView, ivOptionIcon,
          layoutOptionRoot, tvOptionSubtitle, tvOptionTitle);
    }
    // Converts the failing id into its resource name for the exception message instead of showing
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
