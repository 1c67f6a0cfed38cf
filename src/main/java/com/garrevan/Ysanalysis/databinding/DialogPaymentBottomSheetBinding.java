/*
 * Ties the views of the dialog_payment_bottom_sheet layout to typed final fields so callers can
 * reach each view without their own lookups. Callers start from either inflate overload, which
 * inflates the layout and passes the root to bind; bind can also be called on a root inflated
 * elsewhere. bind looks up nineteen children by id in a fixed order and builds the object only
 * when every one is found. Otherwise it throws, naming the first missing id. The root is held
 * twice, in rootView and in llDialogRoot, and both fields point to the same ConstraintLayout.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class DialogPaymentBottomSheetBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the passed view to ConstraintLayout, so a layout with any
   * other root type fails with ClassCastException instead of reaching the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirmPayment;

  @NonNull
  public final ImageView ivAlipayCheck;

  @NonNull
  public final ImageView ivAlipayIcon;

  @NonNull
  public final ImageView ivDialogClose;

  @NonNull
  public final ImageView ivWechatCheck;

  @NonNull
  public final ImageView ivWechatIcon;

  @NonNull
  public final LinearLayout llAlipay;

  @NonNull
  public final LinearLayout llAmountSection;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this is the same object as
   * rootView, and changes made through either field affect the one view.
   */
  @NonNull
  public final ConstraintLayout llDialogRoot;

  @NonNull
  public final LinearLayout llPaymentMethods;

  @NonNull
  public final LinearLayout llWechat;

  @NonNull
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final TextView tvAlipayName;

  @NonNull
  public final TextView tvAmountLabel;

  @NonNull
  public final TextView tvAmountValue;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvWechatName;

  @NonNull
  public final View viewDividerMiddle;

  @NonNull
  public final View viewDividerTop;

  @NonNull
  public final View viewDragHandle;

  /**
   * Only bind calls this private constructor, and only after every lookup has returned non-null,
   * so each field is set once and is never null.
   */
  private DialogPaymentBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConfirmPayment, @NonNull ImageView ivAlipayCheck,
      @NonNull ImageView ivAlipayIcon, @NonNull ImageView ivDialogClose,
      @NonNull ImageView ivWechatCheck, @NonNull ImageView ivWechatIcon,
      @NonNull LinearLayout llAlipay, @NonNull LinearLayout llAmountSection,
      @NonNull ConstraintLayout llDialogRoot, @NonNull LinearLayout llPaymentMethods,
      @NonNull LinearLayout llWechat, @NonNull RelativeLayout rlTitleBar,
      @NonNull TextView tvAlipayName, @NonNull TextView tvAmountLabel,
      @NonNull TextView tvAmountValue, @NonNull TextView tvDialogTitle,
      @NonNull TextView tvWechatName, @NonNull View viewDividerMiddle,
      @NonNull View viewDividerTop, @NonNull View viewDragHandle) {
    this.rootView = rootView;
    this.btnConfirmPayment = btnConfirmPayment;
    this.ivAlipayCheck = ivAlipayCheck;
    this.ivAlipayIcon = ivAlipayIcon;
    this.ivDialogClose = ivDialogClose;
    this.ivWechatCheck = ivWechatCheck;
    this.ivWechatIcon = ivWechatIcon;
    this.llAlipay = llAlipay;
    this.llAmountSection = llAmountSection;
    this.llDialogRoot = llDialogRoot;
    this.llPaymentMethods = llPaymentMethods;
    this.llWechat = llWechat;
    this.rlTitleBar = rlTitleBar;
    this.tvAlipayName = tvAlipayName;
    this.tvAmountLabel = tvAmountLabel;
    this.tvAmountValue = tvAmountValue;
    this.tvDialogTitle = tvDialogTitle;
    this.tvWechatName = tvWechatName;
    this.viewDividerMiddle = viewDividerMiddle;
    this.viewDividerTop = viewDividerTop;
    this.viewDragHandle = viewDragHandle;
  }

  /**
   * Returns the root as its concrete ConstraintLayout type, narrowing ViewBinding's View return
   * type so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated without parent layout params and stays
   * detached until the caller attaches it.
   */
  @NonNull
  public static DialogPaymentBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it
   * directly.
   */
  @NonNull
  public static DialogPaymentBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params here,
    // and the one attach, if any, happens through addView below.
    View root = inflater.inflate(R.layout.dialog_payment_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a layout with a missing view throws with its root already
    // added to parent.
    return bind(root);
  }

  /**
   * Walks the ids in a fixed order and leaves the labelled block at the first null lookup; control
   * reaches the return inside the block only when all lookups succeed. For example, if
   * iv_wechat_check and tv_wechat_name are both absent, the break after the iv_wechat_check lookup
   * fires first, so the exception names iv_wechat_check and the later lookups are never made.
   */
  @NonNull
  public static DialogPaymentBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named.
    int id;
    missingId: {
      id = R.id.btn_confirm_payment;
      // The lookup result is assigned to AppCompatButton, so a view of another class at this id
      // fails with ClassCastException, not with the missing-view message; the same holds for every
      // typed lookup below.
      AppCompatButton btnConfirmPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPayment == null) {
        break missingId;
      }

      id = R.id.iv_alipay_check;
      ImageView ivAlipayCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivAlipayCheck == null) {
        break missingId;
      }

      id = R.id.iv_alipay_icon;
      ImageView ivAlipayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAlipayIcon == null) {
        break missingId;
      }

      id = R.id.iv_dialog_close;
      ImageView ivDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogClose == null) {
        break missingId;
      }

      id = R.id.iv_wechat_check;
      ImageView ivWechatCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivWechatCheck == null) {
        break missingId;
      }

      id = R.id.iv_wechat_icon;
      ImageView ivWechatIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWechatIcon == null) {
        break missingId;
      }

      id = R.id.ll_alipay;
      LinearLayout llAlipay = ViewBindings.findChildViewById(rootView, id);
      if (llAlipay == null) {
        break missingId;
      }

      id = R.id.ll_amount_section;
      LinearLayout llAmountSection = ViewBindings.findChildViewById(rootView, id);
      if (llAmountSection == null) {
        break missingId;
      }

      // The root needs no lookup and is cast directly. This cast runs before the remaining
      // lookups, so a root of the wrong type throws ClassCastException even if later views are
      // also missing.
      ConstraintLayout llDialogRoot = (ConstraintLayout) rootView;

      id = R.id.ll_payment_methods;
      LinearLayout llPaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (llPaymentMethods == null) {
        break missingId;
      }

      id = R.id.ll_wechat;
      LinearLayout llWechat = ViewBindings.findChildViewById(rootView, id);
      if (llWechat == null) {
        break missingId;
      }

      id = R.id.rl_title_bar;
      RelativeLayout rlTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (rlTitleBar == null) {
        break missingId;
      }

      id = R.id.tv_alipay_name;
      TextView tvAlipayName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlipayName == null) {
        break missingId;
      }

      id = R.id.tv_amount_label;
      TextView tvAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountLabel == null) {
        break missingId;
      }

      id = R.id.tv_amount_value;
      TextView tvAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountValue == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_wechat_name;
      TextView tvWechatName = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatName == null) {
        break missingId;
      }

      id = R.id.view_divider_middle;
      View viewDividerMiddle = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerMiddle == null) {
        break missingId;
      }

      id = R.id.view_divider_top;
      View viewDividerTop = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerTop == null) {
        break missingId;
      }

      id = R.id.view_drag_handle;
      View viewDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (viewDragHandle == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; both casts yield the same
      // reference as llDialogRoot.
      return new DialogPaymentBottomSheetBinding((ConstraintLayout) rootView, btnConfirmPayment,
          ivAlipayCheck, ivAlipayIcon, ivDialogClose, ivWechatCheck, ivWechatIcon, llAlipay,
          llAmountSection, llDialogRoot, llPaymentMethods, llWechat, rlTitleBar, tvAlipayName,
          tvAmountLabel, tvAmountValue, tvDialogTitle, tvWechatName, viewDividerMiddle,
          viewDividerTop, viewDragHandle);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null;
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
