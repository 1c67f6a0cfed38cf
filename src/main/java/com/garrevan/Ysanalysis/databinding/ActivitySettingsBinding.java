/*
 * Wraps the inflated activity_settings layout so callers get typed references to its views instead
 * of repeated id lookups. Both inflate methods end in bind, and bind can also be called on a view
 * that already exists. bind looks up all 35 ids below the root, and only if every one is found
 * does it call the private constructor, which stores them in final fields. If any id is missing,
 * bind throws rather than returning a partly filled object, so every public field of a returned
 * instance is non-null, and getRoot hands back the root LinearLayout.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * Instances come only from bind, because the constructor is private; the object holds nothing but
 * view references and sets no listeners or text itself.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the passed root to LinearLayout, so
   * a root of any other type fails with ClassCastException before this is set.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView although its id starts with btn_: bind assigns the lookup result to this
   * type, so the layout's view must be a TextView or subclass, or the assignment throws
   * ClassCastException.
   */
  @NonNull
  public final TextView btnChangePasswordCancel;

  @NonNull
  public final TextView btnChangePasswordConfirm;

  @NonNull
  public final TextView btnDeleteAccountCancel;

  @NonNull
  public final TextView btnDeleteAccountConfirm;

  @NonNull
  public final TextView btnSettingsLogout;

  /**
   * Typed as plain View, so any view class satisfies divider_code and divider_delete_code; bind
   * checks only that each exists.
   */
  @NonNull
  public final View dividerCode;

  @NonNull
  public final View dividerDeleteCode;

  /**
   * The three EditText fields are looked up like every other view, with no optional lookups, so
   * each input must exist even if a screen section never uses it.
   */
  @NonNull
  public final EditText etChangePasswordCode;

  @NonNull
  public final EditText etChangePasswordNewPassword;

  @NonNull
  public final EditText etDeleteAccountCode;

  /**
   * The four ImageView ids must resolve to ImageView or a subclass; bind checks type and presence
   * only, not any drawable or visibility.
   */
  @NonNull
  public final ImageView ivChangePasswordCodeIcon;

  @NonNull
  public final ImageView ivChangePasswordLockIcon;

  @NonNull
  public final ImageView ivChangePasswordToggle;

  @NonNull
  public final ImageView ivDeleteAccountCodeIcon;

  /**
   * findChildViewById searches below the root, so this nested LinearLayout is a different view
   * from rootView even though both have the same type.
   */
  @NonNull
  public final LinearLayout llSettingsMenuCard;

  /**
   * Changing the container type of any of these four ids in the layout means changing the field,
   * the constructor parameter and the local in bind together, since all three are declared as
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rlSettingsChangePassword;

  @NonNull
  public final RelativeLayout rlSettingsLogoutAccount;

  @NonNull
  public final RelativeLayout rlSettingsPrivacyPolicy;

  @NonNull
  public final RelativeLayout rlSettingsUserAgreement;

  /**
   * bind requires all three ScrollView ids in the same inflated tree regardless of their
   * visibility, because id lookup also finds invisible and gone views and there is no optional
   * lookup.
   */
  @NonNull
  public final ScrollView scrollViewChangePassword;

  @NonNull
  public final ScrollView scrollViewDeleteAccount;

  @NonNull
  public final ScrollView scrollViewSettings;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar; the two classes are
   * unrelated, so a layout using the platform class for this id fails the assignment in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvChangePasswordPhone;

  @NonNull
  public final TextView tvChangePasswordSendCode;

  @NonNull
  public final TextView tvChangePasswordUserId;

  @NonNull
  public final TextView tvChangePasswordVipExpire;

  @NonNull
  public final TextView tvDeleteAccountPhone;

  @NonNull
  public final TextView tvDeleteAccountSendCode;

  @NonNull
  public final TextView tvDeleteAccountUserId;

  @NonNull
  public final TextView tvDeleteAccountVipExpire;

  @NonNull
  public final TextView tvSettingsPhone;

  @NonNull
  public final TextView tvSettingsUserId;

  @NonNull
  public final TextView tvSettingsVipExpire;

  /**
   * Called only from bind, with every lookup already checked non-null. Many adjacent parameters
   * share the TextView or RelativeLayout type, so the compiler cannot catch two swapped arguments;
   * the argument order in bind's call must follow this list exactly.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnChangePasswordCancel, @NonNull TextView btnChangePasswordConfirm,
      @NonNull TextView btnDeleteAccountCancel, @NonNull TextView btnDeleteAccountConfirm,
      @NonNull TextView btnSettingsLogout, @NonNull View dividerCode,
      @NonNull View dividerDeleteCode, @NonNull EditText etChangePasswordCode,
      @NonNull EditText etChangePasswordNewPassword, @NonNull EditText etDeleteAccountCode,
      @NonNull ImageView ivChangePasswordCodeIcon, @NonNull ImageView ivChangePasswordLockIcon,
      @NonNull ImageView ivChangePasswordToggle, @NonNull ImageView ivDeleteAccountCodeIcon,
      @NonNull LinearLayout llSettingsMenuCard, @NonNull RelativeLayout rlSettingsChangePassword,
      @NonNull RelativeLayout rlSettingsLogoutAccount,
      @NonNull RelativeLayout rlSettingsPrivacyPolicy,
      @NonNull RelativeLayout rlSettingsUserAgreement,
      @NonNull ScrollView scrollViewChangePassword, @NonNull ScrollView scrollViewDeleteAccount,
      @NonNull ScrollView scrollViewSettings, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvChangePasswordPhone,
      @NonNull TextView tvChangePasswordSendCode, @NonNull TextView tvChangePasswordUserId,
      @NonNull TextView tvChangePasswordVipExpire, @NonNull TextView tvDeleteAccountPhone,
      @NonNull TextView tvDeleteAccountSendCode, @NonNull TextView tvDeleteAccountUserId,
      @NonNull TextView tvDeleteAccountVipExpire, @NonNull TextView tvSettingsPhone,
      @NonNull TextView tvSettingsUserId, @NonNull TextView tvSettingsVipExpire) {
    this.rootView = rootView;
    this.btnChangePasswordCancel = btnChangePasswordCancel;
    this.btnChangePasswordConfirm = btnChangePasswordConfirm;
    this.btnDeleteAccountCancel = btnDeleteAccountCancel;
    this.btnDeleteAccountConfirm = btnDeleteAccountConfirm;
    this.btnSettingsLogout = btnSettingsLogout;
    this.dividerCode = dividerCode;
    this.dividerDeleteCode = dividerDeleteCode;
    this.etChangePasswordCode = etChangePasswordCode;
    this.etChangePasswordNewPassword = etChangePasswordNewPassword;
    this.etDeleteAccountCode = etDeleteAccountCode;
    this.ivChangePasswordCodeIcon = ivChangePasswordCodeIcon;
    this.ivChangePasswordLockIcon = ivChangePasswordLockIcon;
    this.ivChangePasswordToggle = ivChangePasswordToggle;
    this.ivDeleteAccountCodeIcon = ivDeleteAccountCodeIcon;
    this.llSettingsMenuCard = llSettingsMenuCard;
    this.rlSettingsChangePassword = rlSettingsChangePassword;
    this.rlSettingsLogoutAccount = rlSettingsLogoutAccount;
    this.rlSettingsPrivacyPolicy = rlSettingsPrivacyPolicy;
    this.rlSettingsUserAgreement = rlSettingsUserAgreement;
    this.scrollViewChangePassword = scrollViewChangePassword;
    this.scrollViewDeleteAccount = scrollViewDeleteAccount;
    this.scrollViewSettings = scrollViewSettings;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvChangePasswordPhone = tvChangePasswordPhone;
    this.tvChangePasswordSendCode = tvChangePasswordSendCode;
    this.tvChangePasswordUserId = tvChangePasswordUserId;
    this.tvChangePasswordVipExpire = tvChangePasswordVipExpire;
    this.tvDeleteAccountPhone = tvDeleteAccountPhone;
    this.tvDeleteAccountSendCode = tvDeleteAccountSendCode;
    this.tvDeleteAccountUserId = tvDeleteAccountUserId;
    this.tvDeleteAccountVipExpire = tvDeleteAccountVipExpire;
    this.tvSettingsPhone = tvSettingsPhone;
    this.tvSettingsUserId = tvSettingsUserId;
    this.tvSettingsVipExpire = tvSettingsVipExpire;
  }

  /**
   * Returns the same LinearLayout passed to bind, narrowing ViewBinding's View return type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes produce no LayoutParams and the root is attached
   * nowhere; the caller must add it to a hierarchy.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to LayoutInflater.inflate lets parent supply LayoutParams without attaching, so
   * bind always receives the layout's own root rather than the parent. When attachToParent is
   * true, parent must not be null, because addView is called on it.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching happens before bind, so if a view is missing, the root is already inside parent
    // when the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in alphabetical order of id name. For example, if both toolbar and
   * tv_settings_phone were absent, the message would name toolbar, since its check comes earlier.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // A break jumps past the return to the code after the block, so the resource-name lookup and
    // the throw run only on failure.
    missingId: {
      id = R.id.btn_change_password_cancel;
      // findChildViewById searches the children of rootView, not rootView itself, so an id placed
      // on the root counts as missing.
      TextView btnChangePasswordCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePasswordCancel == null) {
        break missingId;
      }

      id = R.id.btn_change_password_confirm;
      TextView btnChangePasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePasswordConfirm == null) {
        break missingId;
      }

      id = R.id.btn_delete_account_cancel;
      TextView btnDeleteAccountCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccountCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete_account_confirm;
      TextView btnDeleteAccountConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccountConfirm == null) {
        break missingId;
      }

      id = R.id.btn_settings_logout;
      TextView btnSettingsLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsLogout == null) {
        break missingId;
      }

      id = R.id.divider_code;
      View dividerCode = ViewBindings.findChildViewById(rootView, id);
      if (dividerCode == null) {
        break missingId;
      }

      id = R.id.divider_delete_code;
      View dividerDeleteCode = ViewBindings.findChildViewById(rootView, id);
      if (dividerDeleteCode == null) {
        break missingId;
      }

      id = R.id.et_change_password_code;
      EditText etChangePasswordCode = ViewBindings.findChildViewById(rootView, id);
      if (etChangePasswordCode == null) {
        break missingId;
      }

      id = R.id.et_change_password_new_password;
      EditText etChangePasswordNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etChangePasswordNewPassword == null) {
        break missingId;
      }

      id = R.id.et_delete_account_code;
      EditText etDeleteAccountCode = ViewBindings.findChildViewById(rootView, id);
      if (etDeleteAccountCode == null) {
        break missingId;
      }

      id = R.id.iv_change_password_code_icon;
      ImageView ivChangePasswordCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChangePasswordCodeIcon == null) {
        break missingId;
      }

      id = R.id.iv_change_password_lock_icon;
      ImageView ivChangePasswordLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChangePasswordLockIcon == null) {
        break missingId;
      }

      id = R.id.iv_change_password_toggle;
      ImageView ivChangePasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivChangePasswordToggle == null) {
        break missingId;
      }

      id = R.id.iv_delete_account_code_icon;
      ImageView ivDeleteAccountCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteAccountCodeIcon == null) {
        break missingId;
      }

      id = R.id.ll_settings_menu_card;
      LinearLayout llSettingsMenuCard = ViewBindings.findChildViewById(rootView, id);
      if (llSettingsMenuCard == null) {
        break missingId;
      }

      id = R.id.rl_settings_change_password;
      RelativeLayout rlSettingsChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsChangePassword == null) {
        break missingId;
      }

      id = R.id.rl_settings_logout_account;
      RelativeLayout rlSettingsLogoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsLogoutAccount == null) {
        break missingId;
      }

      id = R.id.rl_settings_privacy_policy;
      RelativeLayout rlSettingsPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.rl_settings_user_agreement;
      RelativeLayout rlSettingsUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsUserAgreement == null) {
        break missingId;
      }

      id = R.id.scroll_view_change_password;
      ScrollView scrollViewChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewChangePassword == null) {
        break missingId;
      }

      id = R.id.scroll_view_delete_account;
      ScrollView scrollViewDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewDeleteAccount == null) {
        break missingId;
      }

      id = R.id.scroll_view_settings;
      ScrollView scrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSettings == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_change_password_phone;
      TextView tvChangePasswordPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePasswordPhone == null) {
        break missingId;
      }

      id = R.id.tv_change_password_send_code;
      TextView tvChangePasswordSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePasswordSendCode == null) {
        break missingId;
      }

      id = R.id.tv_change_password_user_id;
      TextView tvChangePasswordUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePasswordUserId == null) {
        break missingId;
      }

      id = R.id.tv_change_password_vip_expire;
      TextView tvChangePasswordVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePasswordVipExpire == null) {
        break missingId;
      }

      id = R.id.tv_delete_account_phone;
      TextView tvDeleteAccountPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccountPhone == null) {
        break missingId;
      }

      id = R.id.tv_delete_account_send_code;
      TextView tvDeleteAccountSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccountSendCode == null) {
        break missingId;
      }

      id = R.id.tv_delete_account_user_id;
      TextView tvDeleteAccountUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccountUserId == null) {
        break missingId;
      }

      id = R.id.tv_delete_account_vip_expire;
      TextView tvDeleteAccountVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccountVipExpire == null) {
        break missingId;
      }

      id = R.id.tv_settings_phone;
      TextView tvSettingsPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsPhone == null) {
        break missingId;
      }

      id = R.id.tv_settings_user_id;
      TextView tvSettingsUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsUserId == null) {
        break missingId;
      }

      id = R.id.tv_settings_vip_expire;
      TextView tvSettingsVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsVipExpire == null) {
        break missingId;
      }

      // Reached only after all 35 checks pass; if the root is not a LinearLayout, this cast throws
      // ClassCastException instead of the missing-view exception.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnChangePasswordCancel,
          btnChangePasswordConfirm, btnDeleteAccountCancel, btnDeleteAccountConfirm,
          btnSettingsLogout, dividerCode, dividerDeleteCode, etChangePasswordCode,
          etChangePasswordNewPassword, etDeleteAccountCode, ivChangePasswordCodeIcon,
          ivChangePasswordLockIcon, ivChangePasswordToggle, ivDeleteAccountCodeIcon,
          llSettingsMenuCard, rlSettingsChangePassword, rlSettingsLogoutAccount,
          rlSettingsPrivacyPolicy, rlSettingsUserAgreement, scrollViewChangePassword,
          scrollViewDeleteAccount, scrollViewSettings, toolbar, toolbarTitle, tvChangePasswordPhone,
          tvChangePasswordSendCode, tvChangePasswordUserId, tvChangePasswordVipExpire,
          tvDeleteAccountPhone, tvDeleteAccountSendCode, tvDeleteAccountUserId,
          tvDeleteAccountVipExpire, tvSettingsPhone, tvSettingsUserId, tvSettingsVipExpire);
    }
    // id still holds the value set just before the failed lookup; getResourceName gives the
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here with the id's name surfaces a layout lacking a view at bind time, instead of as
    // a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
