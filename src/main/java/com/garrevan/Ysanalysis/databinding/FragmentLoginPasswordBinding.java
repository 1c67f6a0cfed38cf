/*
 * Binds the fragment_login_password layout, whose root is a ScrollView. It exposes sixteen child
 * views: a button, two checkboxes, two text inputs, four images, two LinearLayouts and five text
 * views. inflate loads the layout and hands its root to bind. bind resolves each id in a fixed
 * order, throws a NullPointerException naming the first one it cannot find, and otherwise casts
 * the root and stores every view in a final field. Callers reach the views through these fields
 * and add getRoot() to their hierarchy.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class FragmentLoginPasswordBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its ScrollView type, so callers get the concrete
   * root without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnPasswordLogin;

  @NonNull
  public final CheckBox cbPasswordPrivacy;

  @NonNull
  public final CheckBox cbPasswordUser;

  @NonNull
  public final EditText etPasswordAccount;

  @NonNull
  public final EditText etPasswordPassword;

  @NonNull
  public final ImageView ivLoginToggle;

  @NonNull
  public final ImageView ivPasswordLockIcon;

  @NonNull
  public final ImageView ivPasswordToggle;

  @NonNull
  public final ImageView ivPasswordWechatLogin;

  @NonNull
  public final LinearLayout layoutOtherLoginPw;

  @NonNull
  public final LinearLayout layoutSwitchSms;

  @NonNull
  public final TextView tvPasswordPhonePrefix;

  @NonNull
  public final TextView tvPasswordPrivacy;

  @NonNull
  public final TextView tvPasswordSwitchForget;

  @NonNull
  public final TextView tvPasswordSwitchSms;

  @NonNull
  public final TextView tvPasswordUser;

  /**
   * Private, so instances come only from bind after all sixteen lookups return non-null.
   */
  private FragmentLoginPasswordBinding(@NonNull ScrollView rootView,
      @NonNull Button btnPasswordLogin, @NonNull CheckBox cbPasswordPrivacy,
      @NonNull CheckBox cbPasswordUser, @NonNull EditText etPasswordAccount,
      @NonNull EditText etPasswordPassword, @NonNull ImageView ivLoginToggle,
      @NonNull ImageView ivPasswordLockIcon, @NonNull ImageView ivPasswordToggle,
      @NonNull ImageView ivPasswordWechatLogin, @NonNull LinearLayout layoutOtherLoginPw,
      @NonNull LinearLayout layoutSwitchSms, @NonNull TextView tvPasswordPhonePrefix,
      @NonNull TextView tvPasswordPrivacy, @NonNull TextView tvPasswordSwitchForget,
      @NonNull TextView tvPasswordSwitchSms, @NonNull TextView tvPasswordUser) {
    this.rootView = rootView;
    this.btnPasswordLogin = btnPasswordLogin;
    this.cbPasswordPrivacy = cbPasswordPrivacy;
    this.cbPasswordUser = cbPasswordUser;
    this.etPasswordAccount = etPasswordAccount;
    this.etPasswordPassword = etPasswordPassword;
    this.ivLoginToggle = ivLoginToggle;
    this.ivPasswordLockIcon = ivPasswordLockIcon;
    this.ivPasswordToggle = ivPasswordToggle;
    this.ivPasswordWechatLogin = ivPasswordWechatLogin;
    this.layoutOtherLoginPw = layoutOtherLoginPw;
    this.layoutSwitchSms = layoutSwitchSms;
    this.tvPasswordPhonePrefix = tvPasswordPhonePrefix;
    this.tvPasswordPrivacy = tvPasswordPrivacy;
    this.tvPasswordSwitchForget = tvPasswordSwitchForget;
    this.tvPasswordSwitchSms = tvPasswordSwitchSms;
    this.tvPasswordUser = tvPasswordUser;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no container to apply them, and nothing
    // is attached. The caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the ScrollView root rather than parent, which bind relies
    // on. parent must be non-null if attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_login_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order shown. Any view that exists is discarded if a later one is
   * missing, because nothing is returned until the final construction.
   */
  @NonNull
  public static FragmentLoginPasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      // Example: if cb_password_user and tv_password_user are both absent, the block exits at
      // cb_password_user, and that is the only id named.
      id = R.id.btn_password_login;
      Button btnPasswordLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnPasswordLogin == null) {
        break missingId;
      }

      id = R.id.cb_password_privacy;
      CheckBox cbPasswordPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPrivacy == null) {
        break missingId;
      }

      id = R.id.cb_password_user;
      CheckBox cbPasswordUser = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordUser == null) {
        break missingId;
      }

      id = R.id.et_password_account;
      EditText etPasswordAccount = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordAccount == null) {
        break missingId;
      }

      id = R.id.et_password_password;
      EditText etPasswordPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordPassword == null) {
        break missingId;
      }

      id = R.id.iv_login_toggle;
      ImageView ivLoginToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginToggle == null) {
        break missingId;
      }

      // This id name also appears in FragmentLoginForgetPasswordBinding. The lookup is scoped to
      // this rootView, so the two layouts do not mix.
      id = R.id.iv_password_lock_icon;
      ImageView ivPasswordLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordLockIcon == null) {
        break missingId;
      }

      id = R.id.iv_password_toggle;
      ImageView ivPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordToggle == null) {
        break missingId;
      }

      id = R.id.iv_password_wechat_login;
      ImageView ivPasswordWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordWechatLogin == null) {
        break missingId;
      }

      id = R.id.layout_other_login_pw;
      // findChildViewById returns its generic type unchecked, so a view with this id that is not a
      // LinearLayout throws ClassCastException at this assignment.
      LinearLayout layoutOtherLoginPw = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtherLoginPw == null) {
        break missingId;
      }

      id = R.id.layout_switch_sms;
      LinearLayout layoutSwitchSms = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitchSms == null) {
        break missingId;
      }

      id = R.id.tv_password_phone_prefix;
      TextView tvPasswordPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordPhonePrefix == null) {
        break missingId;
      }

      id = R.id.tv_password_privacy;
      TextView tvPasswordPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_password_switch_forget;
      TextView tvPasswordSwitchForget = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordSwitchForget == null) {
        break missingId;
      }

      id = R.id.tv_password_switch_sms;
      TextView tvPasswordSwitchSms = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordSwitchSms == null) {
        break missingId;
      }

      id = R.id.tv_password_user;
      TextView tvPasswordUser = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordUser == null) {
        break missingId;
      }

      // The cast is the last step. A non-ScrollView root passes every child check and then fails
      // here with ClassCastException.
      return new FragmentLoginPasswordBinding((ScrollView) rootView, btnPasswordLogin,
          cbPasswordPrivacy, cbPasswordUser, etPasswordAccount, etPasswordPassword, ivLoginToggle,
          ivPasswordLockIcon, ivPasswordToggle, ivPasswordWechatLogin, layoutOtherLoginPw,
          layoutSwitchSms, tvPasswordPhonePrefix, tvPasswordPrivacy, tvPasswordSwitchForget,
          tvPasswordSwitchSms, tvPasswordUser);
    }
    // id still holds the first missing id. getResourceName renders it as "package:id/entry" so the
    // exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
