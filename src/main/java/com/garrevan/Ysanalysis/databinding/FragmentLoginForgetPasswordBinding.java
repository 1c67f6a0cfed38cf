/*
 * Binds the fragment_login_forget_password layout, whose root is a ScrollView. It holds ten child
 * views: two buttons, three text inputs, three images and two text views. inflate creates the tree
 * and passes its root to bind. bind looks up each child by id in a fixed order and throws at the
 * first one missing. Only when all ten are found does it cast the root and build the binding, so
 * any instance has every field set to a view from that one tree.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class FragmentLoginForgetPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnForgetGetCode;

  @NonNull
  public final Button btnForgetReset;

  @NonNull
  public final EditText etForgetCode;

  @NonNull
  public final EditText etForgetNewPassword;

  @NonNull
  public final EditText etForgetPhone;

  @NonNull
  public final ImageView ivCodeIcon;

  @NonNull
  public final ImageView ivForgetNewPasswordToggle;

  @NonNull
  public final ImageView ivPasswordLockIcon;

  @NonNull
  public final TextView tvForgetBackLogin;

  @NonNull
  public final TextView tvForgetPhonePrefix;

  /**
   * Private, and called only from bind once all ten lookups have succeeded, so no field can be
   * null.
   */
  private FragmentLoginForgetPasswordBinding(@NonNull ScrollView rootView,
      @NonNull Button btnForgetGetCode, @NonNull Button btnForgetReset,
      @NonNull EditText etForgetCode, @NonNull EditText etForgetNewPassword,
      @NonNull EditText etForgetPhone, @NonNull ImageView ivCodeIcon,
      @NonNull ImageView ivForgetNewPasswordToggle, @NonNull ImageView ivPasswordLockIcon,
      @NonNull TextView tvForgetBackLogin, @NonNull TextView tvForgetPhonePrefix) {
    this.rootView = rootView;
    this.btnForgetGetCode = btnForgetGetCode;
    this.btnForgetReset = btnForgetReset;
    this.etForgetCode = etForgetCode;
    this.etForgetNewPassword = etForgetNewPassword;
    this.etForgetPhone = etForgetPhone;
    this.ivCodeIcon = ivCodeIcon;
    this.ivForgetNewPasswordToggle = ivForgetNewPasswordToggle;
    this.ivPasswordLockIcon = ivPasswordLockIcon;
    this.tvForgetBackLogin = tvForgetBackLogin;
    this.tvForgetPhonePrefix = tvForgetPhonePrefix;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, because attaching would make it return parent
    // instead of the ScrollView root that bind expects. Attaching is done afterwards with addView,
    // which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_login_forget_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches only inside rootView, so ids reused in other layouts do not interfere.
   * The order of the lookups decides which id is reported when several are absent.
   */
  @NonNull
  public static FragmentLoginForgetPasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      // Example: if both et_forget_code and tv_forget_back_login are missing, the block exits at
      // et_forget_code and only that id is named.
      id = R.id.btn_forget_get_code;
      Button btnForgetGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnForgetGetCode == null) {
        break missingId;
      }

      id = R.id.btn_forget_reset;
      Button btnForgetReset = ViewBindings.findChildViewById(rootView, id);
      if (btnForgetReset == null) {
        break missingId;
      }

      id = R.id.et_forget_code;
      EditText etForgetCode = ViewBindings.findChildViewById(rootView, id);
      if (etForgetCode == null) {
        break missingId;
      }

      id = R.id.et_forget_new_password;
      EditText etForgetNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etForgetNewPassword == null) {
        break missingId;
      }

      id = R.id.et_forget_phone;
      EditText etForgetPhone = ViewBindings.findChildViewById(rootView, id);
      if (etForgetPhone == null) {
        break missingId;
      }

      id = R.id.iv_code_icon;
      ImageView ivCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCodeIcon == null) {
        break missingId;
      }

      id = R.id.iv_forget_new_password_toggle;
      ImageView ivForgetNewPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivForgetNewPasswordToggle == null) {
        break missingId;
      }

      // The same id name, iv_password_lock_icon, is also bound by FragmentLoginPasswordBinding.
      // Here it is resolved only against this layout's root.
      id = R.id.iv_password_lock_icon;
      ImageView ivPasswordLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordLockIcon == null) {
        break missingId;
      }

      id = R.id.tv_forget_back_login;
      TextView tvForgetBackLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetBackLogin == null) {
        break missingId;
      }

      id = R.id.tv_forget_phone_prefix;
      TextView tvForgetPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPhonePrefix == null) {
        break missingId;
      }

      // The cast runs after all child lookups. A root that is not a ScrollView therefore throws
      // ClassCastException here, even though every child was found.
      return new FragmentLoginForgetPasswordBinding((ScrollView) rootView, btnForgetGetCode,
          btnForgetReset, etForgetCode, etForgetNewPassword, etForgetPhone, ivCodeIcon,
          ivForgetNewPasswordToggle, ivPasswordLockIcon, tvForgetBackLogin, tvForgetPhonePrefix);
    }
    // getResourceName turns the numeric id into its "package:id/entry" form, so the message shows
    // a readable name such as one ending in id/et_forget_phone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
