/*
 * Wraps the dialog_login_bottom_sheet layout in typed fields, keeping the root as a plain View so
 * no particular root class is required. bind requires three child views, accepts an absent title
 * bar as null, and reuses the root itself as llDialogRoot, so those two fields refer to one
 * object.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class DialogLoginBottomSheetBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout flFragmentContainer;

  @NonNull
  public final ImageView ivDialogClose;

  /**
   * Assigned from rootView, not looked up, since the child search never matches the root view
   * itself.
   */
  @NonNull
  public final View llDialogRoot;

  /**
   * Null when the inflated tree has no such child, so callers must check it before use.
   */
  @Nullable
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogLoginBottomSheetBinding(@NonNull View rootView,
      @NonNull FrameLayout flFragmentContainer, @NonNull ImageView ivDialogClose,
      @NonNull View llDialogRoot, @Nullable RelativeLayout rlTitleBar,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.flFragmentContainer = flFragmentContainer;
    this.ivDialogClose = ivDialogClose;
    this.llDialogRoot = llDialogRoot;
    this.rlTitleBar = rlTitleBar;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's root comes back rather than parent; attaching is
    // done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_login_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fl_fragment_container;
      FrameLayout flFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (flFragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_dialog_close;
      ImageView ivDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogClose == null) {
        break missingId;
      }

      // Optional: not present in every layout variant
      RelativeLayout rlTitleBar = ViewBindings.findChildViewById(rootView, R.id.rl_title_bar);

      // id is not updated for the title-bar lookup, so an error message can only ever name one of
      // the three required ids.
      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // rootView is passed twice, as root and as llDialogRoot; both parameters are typed View, so
      // no cast is needed and any root class is accepted.
      return new DialogLoginBottomSheetBinding(rootView, flFragmentContainer, ivDialogClose,
          rootView, rlTitleBar, tvDialogTitle);
    }
    // Reached only through a break, with id still holding the first required view that was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
