/*
 * Binds the SMS login layout to typed view references. Both inflate methods build
 * R.layout.fragment_login_sms and pass the result to bind. bind finds each of the sixteen child
 * views by ID and hands them, with the ScrollView root, to the private constructor, which stores
 * them as final public fields. Because both paths end in bind, a layout that lacks any listed ID
 * fails at binding time with a NullPointerException naming that ID, not later when a field is
 * used.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.widget.NoClipboardEditText;

public final class FragmentLoginSmsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the view it is given to ScrollView,
   * so the layout's top element must be one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSmsGetCode;

  @NonNull
  public final Button btnSmsLogin;

  @NonNull
  public final CheckBox cbSmsPrivacy;

  @NonNull
  public final CheckBox cbSmsUser;

  /**
   * findChildViewById's generic result is cast to the declared type on assignment. The view with
   * ID et_sms_code must therefore be a NoClipboardEditText, or bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final NoClipboardEditText etSmsCode;

  @NonNull
  public final NoClipboardEditText etSmsPhone;

  @NonNull
  public final ImageView ivCodeIcon;

  @NonNull
  public final ImageView ivLoginToggle;

  @NonNull
  public final ImageView ivSmsWechatLogin;

  @NonNull
  public final LinearLayout layoutOtherLoginSms;

  @NonNull
  public final LinearLayout layoutSwitchPassword;

  @NonNull
  public final TextView tvSmsPhonePrefix;

  @NonNull
  public final TextView tvSmsPrivacy;

  @NonNull
  public final TextView tvSmsSwitchPassword;

  @NonNull
  public final TextView tvSmsTip;

  @NonNull
  public final TextView tvSmsUser;

  private FragmentLoginSmsBinding(@NonNull ScrollView rootView, @NonNull Button btnSmsGetCode,
      @NonNull Button btnSmsLogin, @NonNull CheckBox cbSmsPrivacy, @NonNull CheckBox cbSmsUser,
      @NonNull NoClipboardEditText etSmsCode, @NonNull NoClipboardEditText etSmsPhone,
      @NonNull ImageView ivCodeIcon, @NonNull ImageView ivLoginToggle,
      @NonNull ImageView ivSmsWechatLogin, @NonNull LinearLayout layoutOtherLoginSms,
      @NonNull LinearLayout layoutSwitchPassword, @NonNull TextView tvSmsPhonePrefix,
      @NonNull TextView tvSmsPrivacy, @NonNull TextView tvSmsSwitchPassword,
      @NonNull TextView tvSmsTip, @NonNull TextView tvSmsUser) {
    this.rootView = rootView;
    this.btnSmsGetCode = btnSmsGetCode;
    this.btnSmsLogin = btnSmsLogin;
    this.cbSmsPrivacy = cbSmsPrivacy;
    this.cbSmsUser = cbSmsUser;
    this.etSmsCode = etSmsCode;
    this.etSmsPhone = etSmsPhone;
    this.ivCodeIcon = ivCodeIcon;
    this.ivLoginToggle = ivLoginToggle;
    this.ivSmsWechatLogin = ivSmsWechatLogin;
    this.layoutOtherLoginSms = layoutOtherLoginSms;
    this.layoutSwitchPassword = layoutSwitchPassword;
    this.tvSmsPhonePrefix = tvSmsPhonePrefix;
    this.tvSmsPrivacy = tvSmsPrivacy;
    this.tvSmsSwitchPassword = tvSmsSwitchPassword;
    this.tvSmsTip = tvSmsTip;
    this.tvSmsUser = tvSmsUser;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater gives the root no layout parameters from a container, and the
   * caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentLoginSmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to LayoutInflater only so the root's layout parameters can be built for
   * it. Attachment there is always false and is done separately by addView, so attachToParent true
   * with a null parent throws a NullPointerException.
   */
  @NonNull
  public static FragmentLoginSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSmsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out and its ID is reported.
    int id;
    // id always holds the ID being tried when a break happens. For example, if tv_sms_tip is
    // absent, id equals R.id.tv_sms_tip at the break, and the fourteen views already found are
    // dropped. Lookups run in alphabetical ID order, so the reported view is the first missing one
    // in that order, not in layout order.
    missingId: {
      id = R.id.btn_sms_get_code;
      Button btnSmsGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsGetCode == null) {
        break missingId;
      }

      id = R.id.btn_sms_login;
      Button btnSmsLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsLogin == null) {
        break missingId;
      }

      id = R.id.cb_sms_privacy;
      CheckBox cbSmsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbSmsPrivacy == null) {
        break missingId;
      }

      id = R.id.cb_sms_user;
      CheckBox cbSmsUser = ViewBindings.findChildViewById(rootView, id);
      if (cbSmsUser == null) {
        break missingId;
      }

      id = R.id.et_sms_code;
      NoClipboardEditText etSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (etSmsCode == null) {
        break missingId;
      }

      id = R.id.et_sms_phone;
      NoClipboardEditText etSmsPhone = ViewBindings.findChildViewById(rootView, id);
      if (etSmsPhone == null) {
        break missingId;
      }

      id = R.id.iv_code_icon;
      ImageView ivCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCodeIcon == null) {
        break missingId;
      }

      id = R.id.iv_login_toggle;
      ImageView ivLoginToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginToggle == null) {
        break missingId;
      }

      id = R.id.iv_sms_wechat_login;
      ImageView ivSmsWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivSmsWechatLogin == null) {
        break missingId;
      }

      id = R.id.layout_other_login_sms;
      LinearLayout layoutOtherLoginSms = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtherLoginSms == null) {
        break missingId;
      }

      id = R.id.layout_switch_password;
      LinearLayout layoutSwitchPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitchPassword == null) {
        break missingId;
      }

      id = R.id.tv_sms_phone_prefix;
      TextView tvSmsPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsPhonePrefix == null) {
        break missingId;
      }

      id = R.id.tv_sms_privacy;
      TextView tvSmsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_sms_switch_password;
      TextView tvSmsSwitchPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsSwitchPassword == null) {
        break missingId;
      }

      id = R.id.tv_sms_tip;
      TextView tvSmsTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsTip == null) {
        break missingId;
      }

      id = R.id.tv_sms_user;
      TextView tvSmsUser = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsUser == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails here with a ClassCastException, even after all
      // sixteen children were found.
      return new FragmentLoginSmsBinding((ScrollView) rootView, btnSmsGetCode, btnSmsLogin,
          cbSmsPrivacy, cbSmsUser, etSmsCode, etSmsPhone, ivCodeIcon, ivLoginToggle,
          ivSmsWechatLogin, layoutOtherLoginSms, layoutSwitchPassword, tvSmsPhonePrefix,
          tvSmsPrivacy, tvSmsSwitchPassword, tvSmsTip, tvSmsUser);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
