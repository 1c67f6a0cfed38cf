/*
 * Gives typed access to the views of the layout_batch_actions layout, a CardView root holding four
 * LinearLayout groups plus an icon and a label. inflate builds the layout and delegates to bind,
 * which resolves each child by id and stops at the first absent one. cardBatchActions is the root
 * itself, so the binding exposes the card twice.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * 批量操作按钮布局绑定类
 * 包含保存、删除、压缩、分享按钮
 */
public final class LayoutBatchActionsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout btnBatchCompress;

  @NonNull
  public final LinearLayout btnBatchDelete;

  @NonNull
  public final LinearLayout btnBatchSave;

  @NonNull
  public final LinearLayout btnBatchShare;

  /**
   * Same object as rootView; bind assigns it by casting the root, not from a child lookup.
   */
  @NonNull
  public final CardView cardBatchActions;

  @NonNull
  public final ImageView ivBatchSave;

  @NonNull
  public final TextView tvBatchSave;

  private LayoutBatchActionsBinding(@NonNull CardView rootView,
      @NonNull LinearLayout btnBatchCompress, @NonNull LinearLayout btnBatchDelete,
      @NonNull LinearLayout btnBatchSave, @NonNull LinearLayout btnBatchShare,
      @NonNull CardView cardBatchActions, @NonNull ImageView ivBatchSave,
      @NonNull TextView tvBatchSave) {
    this.rootView = rootView;
    this.btnBatchCompress = btnBatchCompress;
    this.btnBatchDelete = btnBatchDelete;
    this.btnBatchSave = btnBatchSave;
    this.btnBatchShare = btnBatchShare;
    this.cardBatchActions = cardBatchActions;
    this.ivBatchSave = ivBatchSave;
    this.tvBatchSave = tvBatchSave;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBatchActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBatchActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so bind receives this card's root, and the parent only supplies layout
    // parameters. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_batch_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBatchActionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of lookups fixes which id is reported. With btn_batch_delete and tv_batch_save
    // both absent, the message names btn_batch_delete.
    missingId: {
      id = R.id.btn_batch_compress;
      LinearLayout btnBatchCompress = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchCompress == null) {
        break missingId;
      }

      id = R.id.btn_batch_delete;
      LinearLayout btnBatchDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchDelete == null) {
        break missingId;
      }

      id = R.id.btn_batch_save;
      LinearLayout btnBatchSave = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchSave == null) {
        break missingId;
      }

      id = R.id.btn_batch_share;
      LinearLayout btnBatchShare = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchShare == null) {
        break missingId;
      }

      // There is no lookup or null check here because the root is taken as the card directly. A
      // root of another type makes this cast throw ClassCastException before ivBatchSave is looked
      // up.
      CardView cardBatchActions = (CardView) rootView;

      id = R.id.iv_batch_save;
      ImageView ivBatchSave = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchSave == null) {
        break missingId;
      }

      id = R.id.tv_batch_save;
      TextView tvBatchSave = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchSave == null) {
        break missingId;
      }

      return new LayoutBatchActionsBinding((CardView) rootView, btnBatchCompress, btnBatchDelete,
          btnBatchSave, btnBatchShare, cardBatchActions, ivBatchSave, tvBatchSave);
    }
    // Only reached by a break, so id is the one whose lookup returned null; it is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
