/*
 * Binds the profile layout to typed view references. Both inflate methods build
 * R.layout.fragment_profile and pass it to bind. bind looks up nineteen views by ID, in
 * alphabetical ID order, and passes them to the private constructor. One entry is not stored as a
 * view: the view with ID layout_user_info_header is passed to LayoutUserInfoHeaderBinding.bind,
 * and the resulting binding object is kept instead. The first missing ID ends the lookups with a
 * NullPointerException naming it.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot. bind casts its argument to ScrollView, so the layout's
   * top element must be one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView ivProfileActivity;

  @NonNull
  public final ImageView ivProfileCleanCache;

  @NonNull
  public final ImageView ivProfileCustomerService;

  @NonNull
  public final ImageView ivProfileSettings;

  @NonNull
  public final ImageView ivProfileShare;

  @NonNull
  public final ImageView ivProfileVersion;

  @NonNull
  public final ImageView ivProfileVipIcon;

  /**
   * Holds the nested binding created from the view with ID layout_user_info_header, not that view
   * itself. Code reaches the header's contents through this object rather than through a View
   * reference.
   */
  @NonNull
  public final LayoutUserInfoHeaderBinding layoutUserInfoHeader;

  @NonNull
  public final RelativeLayout rlProfileActivity;

  @NonNull
  public final RelativeLayout rlProfileCleanCache;

  @NonNull
  public final RelativeLayout rlProfileCustomerService;

  @NonNull
  public final RelativeLayout rlProfileSettings;

  @NonNull
  public final RelativeLayout rlProfileShare;

  @NonNull
  public final RelativeLayout rlProfileVersion;

  @NonNull
  public final RelativeLayout rlProfileVip;

  @NonNull
  public final TextView tvProfileCacheSize;

  @NonNull
  public final TextView tvProfileVersion;

  @NonNull
  public final TextView tvProfileVipCount;

  @NonNull
  public final TextView tvProfileVipTitle;

  /**
   * Arguments are passed by position in bind. Seven parameters are ImageView and seven are
   * RelativeLayout, so swapping two of the same type would still compile but wire the wrong views
   * to these fields.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull ImageView ivProfileActivity,
      @NonNull ImageView ivProfileCleanCache, @NonNull ImageView ivProfileCustomerService,
      @NonNull ImageView ivProfileSettings, @NonNull ImageView ivProfileShare,
      @NonNull ImageView ivProfileVersion, @NonNull ImageView ivProfileVipIcon,
      @NonNull LayoutUserInfoHeaderBinding layoutUserInfoHeader,
      @NonNull RelativeLayout rlProfileActivity, @NonNull RelativeLayout rlProfileCleanCache,
      @NonNull RelativeLayout rlProfileCustomerService, @NonNull RelativeLayout rlProfileSettings,
      @NonNull RelativeLayout rlProfileShare, @NonNull RelativeLayout rlProfileVersion,
      @NonNull RelativeLayout rlProfileVip, @NonNull TextView tvProfileCacheSize,
      @NonNull TextView tvProfileVersion, @NonNull TextView tvProfileVipCount,
      @NonNull TextView tvProfileVipTitle) {
    this.rootView = rootView;
    this.ivProfileActivity = ivProfileActivity;
    this.ivProfileCleanCache = ivProfileCleanCache;
    this.ivProfileCustomerService = ivProfileCustomerService;
    this.ivProfileSettings = ivProfileSettings;
    this.ivProfileShare = ivProfileShare;
    this.ivProfileVersion = ivProfileVersion;
    this.ivProfileVipIcon = ivProfileVipIcon;
    this.layoutUserInfoHeader = layoutUserInfoHeader;
    this.rlProfileActivity = rlProfileActivity;
    this.rlProfileCleanCache = rlProfileCleanCache;
    this.rlProfileCustomerService = rlProfileCustomerService;
    this.rlProfileSettings = rlProfileSettings;
    this.rlProfileShare = rlProfileShare;
    this.rlProfileVersion = rlProfileVersion;
    this.rlProfileVip = rlProfileVip;
    this.tvProfileCacheSize = tvProfileCacheSize;
    this.tvProfileVersion = tvProfileVersion;
    this.tvProfileVipCount = tvProfileVipCount;
    this.tvProfileVipTitle = tvProfileVipTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no container layout parameters, and the caller must add
   * getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only informs the root's layout parameters, since inflation never attaches.
   * Attaching is done by addView afterwards, which needs a non-null parent whenever attachToParent
   * is true.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out and its ID is reported.
    int id;
    // id always holds the ID being tried when a break occurs. For example, if rl_profile_share is
    // absent, id equals R.id.rl_profile_share at the break, and the seven images, the header
    // binding and the four rows found before it are discarded.
    missingId: {
      id = R.id.iv_profile_activity;
      // The result is cast to ImageView on assignment, so a view of another class at this ID
      // throws a ClassCastException rather than taking the missing-ID path.
      ImageView ivProfileActivity = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileActivity == null) {
        break missingId;
      }

      id = R.id.iv_profile_clean_cache;
      ImageView ivProfileCleanCache = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileCleanCache == null) {
        break missingId;
      }

      id = R.id.iv_profile_customer_service;
      ImageView ivProfileCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileCustomerService == null) {
        break missingId;
      }

      id = R.id.iv_profile_settings;
      ImageView ivProfileSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileSettings == null) {
        break missingId;
      }

      id = R.id.iv_profile_share;
      ImageView ivProfileShare = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileShare == null) {
        break missingId;
      }

      id = R.id.iv_profile_version;
      ImageView ivProfileVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileVersion == null) {
        break missingId;
      }

      id = R.id.iv_profile_vip_icon;
      ImageView ivProfileVipIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileVipIcon == null) {
        break missingId;
      }

      id = R.id.layout_user_info_header;
      // Looked up as a plain View, because only the nested binding needs to know its type.
      View layoutUserInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfoHeader == null) {
        break missingId;
      }
      // The nested binding is built midway through the lookups. Any exception thrown by
      // LayoutUserInfoHeaderBinding.bind propagates straight out of this method, before the rl_
      // and tv_ views are checked. It does not pass through the missing-ID message below.
      LayoutUserInfoHeaderBinding binding_layoutUserInfoHeader = LayoutUserInfoHeaderBinding.bind(layoutUserInfoHeader);

      id = R.id.rl_profile_activity;
      RelativeLayout rlProfileActivity = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileActivity == null) {
        break missingId;
      }

      id = R.id.rl_profile_clean_cache;
      RelativeLayout rlProfileCleanCache = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileCleanCache == null) {
        break missingId;
      }

      id = R.id.rl_profile_customer_service;
      RelativeLayout rlProfileCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileCustomerService == null) {
        break missingId;
      }

      id = R.id.rl_profile_settings;
      RelativeLayout rlProfileSettings = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileSettings == null) {
        break missingId;
      }

      id = R.id.rl_profile_share;
      RelativeLayout rlProfileShare = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileShare == null) {
        break missingId;
      }

      id = R.id.rl_profile_version;
      RelativeLayout rlProfileVersion = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileVersion == null) {
        break missingId;
      }

      id = R.id.rl_profile_vip;
      RelativeLayout rlProfileVip = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileVip == null) {
        break missingId;
      }

      id = R.id.tv_profile_cache_size;
      TextView tvProfileCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileCacheSize == null) {
        break missingId;
      }

      id = R.id.tv_profile_version;
      TextView tvProfileVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileVersion == null) {
        break missingId;
      }

      id = R.id.tv_profile_vip_count;
      TextView tvProfileVipCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileVipCount == null) {
        break missingId;
      }

      id = R.id.tv_profile_vip_title;
      TextView tvProfileVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileVipTitle == null) {
        break missingId;
      }

      // The root must be a ScrollView here, or this cast throws a ClassCastException after all
      // nineteen lookups have succeeded.
      return new FragmentProfileBinding((ScrollView) rootView, ivProfileActivity,
          ivProfileCleanCache, ivProfileCustomerService, ivProfileSettings, ivProfileShare,
          ivProfileVersion, ivProfileVipIcon, binding_layoutUserInfoHeader, rlProfileActivity,
          rlProfileCleanCache, rlProfileCustomerService, rlProfileSettings, rlProfileShare,
          rlProfileVersion, rlProfileVip, tvProfileCacheSize, tvProfileVersion, tvProfileVipCount,
          tvProfileVipTitle);
    }
    // getResourceName converts the numeric ID into its full resource name for the message. Without
    // it, the exception would carry only an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
