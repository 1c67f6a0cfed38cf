/*
 * Gives typed access to the views of the layout_user_info_header layout: an avatar image and a
 * text group with two TextViews, under a RelativeLayout root. Both inflate overloads end in bind,
 * which finds each child by id, stops at the first one missing and throws with its resource name.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class LayoutUserInfoHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivUserInfoAvatar;

  @NonNull
  public final LinearLayout llUserInfoText;

  /**
   * The same object as rootView; bind takes it by casting the root rather than looking it up among
   * the children.
   */
  @NonNull
  public final RelativeLayout rlUserInfoContainer;

  @NonNull
  public final TextView tvUserInfoMainText;

  @NonNull
  public final TextView tvUserInfoSubText;

  private LayoutUserInfoHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivUserInfoAvatar, @NonNull LinearLayout llUserInfoText,
      @NonNull RelativeLayout rlUserInfoContainer, @NonNull TextView tvUserInfoMainText,
      @NonNull TextView tvUserInfoSubText) {
    this.rootView = rootView;
    this.ivUserInfoAvatar = ivUserInfoAvatar;
    this.llUserInfoText = llUserInfoText;
    this.rlUserInfoContainer = rlUserInfoContainer;
    this.tvUserInfoMainText = tvUserInfoMainText;
    this.tvUserInfoSubText = tvUserInfoSubText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserInfoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and returns the root unattached; the caller adds it where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUserInfoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation so bind gets this layout's root, not the parent. An
    // attachToParent of true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_user_info_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUserInfoHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_user_info_avatar;
      ImageView ivUserInfoAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserInfoAvatar == null) {
        break missingId;
      }

      id = R.id.ll_user_info_text;
      LinearLayout llUserInfoText = ViewBindings.findChildViewById(rootView, id);
      if (llUserInfoText == null) {
        break missingId;
      }

      // Reaching this line means the root held the earlier children, so it is non-null. A root
      // that is not a RelativeLayout makes this cast throw ClassCastException before the text
      // views are looked up.
      RelativeLayout rlUserInfoContainer = (RelativeLayout) rootView;

      id = R.id.tv_user_info_main_text;
      TextView tvUserInfoMainText = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfoMainText == null) {
        break missingId;
      }

      id = R.id.tv_user_info_sub_text;
      TextView tvUserInfoSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfoSubText == null) {
        break missingId;
      }

      return new LayoutUserInfoHeaderBinding((RelativeLayout) rootView, ivUserInfoAvatar,
          llUserInfoText, rlUserInfoContainer, tvUserInfoMainText, tvUserInfoSubText);
    }
    // Only reached by a break, so id names the first view, in lookup order, that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
