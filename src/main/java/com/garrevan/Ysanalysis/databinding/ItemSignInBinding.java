/*
 * Binds the item_sign_in layout, a CardView root with an image view and two text views. inflate
 * creates the view tree from the layout, optionally adds it to a parent, and passes it to bind,
 * which resolves the children by id in a fixed order. A missing child stops bind with an exception
 * naming that child, so a constructed holder always has all three fields set, and they stay fixed.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemSignInBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivSignInIcon;

  @NonNull
  public final TextView tvSignInDay;

  @NonNull
  public final TextView tvSignInReward;

  private ItemSignInBinding(@NonNull CardView rootView, @NonNull ImageView ivSignInIcon,
      @NonNull TextView tvSignInDay, @NonNull TextView tvSignInReward) {
    this.rootView = rootView;
    this.ivSignInIcon = ivSignInIcon;
    this.tvSignInDay = tvSignInDay;
    this.tvSignInReward = tvSignInReward;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the root is never attached by the inflater
    // here.
    View root = inflater.inflate(R.layout.item_sign_in, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSignInBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is updated before each lookup so that a break leaves it naming the child that failed.
    missingId: {
      id = R.id.iv_sign_in_icon;
      ImageView ivSignInIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSignInIcon == null) {
        break missingId;
      }

      id = R.id.tv_sign_in_day;
      TextView tvSignInDay = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInDay == null) {
        break missingId;
      }

      id = R.id.tv_sign_in_reward;
      TextView tvSignInReward = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInReward == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a CardView, only after all
      // children are found.
      return new ItemSignInBinding((CardView) rootView, ivSignInIcon, tvSignInDay, tvSignInReward);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without tv_sign_in_reward produces a message with that child's full
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
