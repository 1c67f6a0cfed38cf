/*
 * Binds the fragment_bind_phone layout, rooted at a ScrollView, to two buttons, two
 * NoClipboardEditText fields, an image and two text views. Callers get an instance from either
 * inflate overload, both of which end in bind, or they call bind directly on an existing root.
 * bind checks each child id in the same order as the fields are declared. It either returns a
 * binding with every field filled or throws, naming the first absent id.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.widget.NoClipboardEditText;

public final class FragmentBindPhoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBind;

  @NonNull
  public final Button btnBindGetCode;

  /**
   * Typed as the app's own NoClipboardEditText, so the view at et_bind_code must be that class or
   * a subclass for bind to succeed.
   */
  @NonNull
  public final NoClipboardEditText etBindCode;

  @NonNull
  public final NoClipboardEditText etBindPhone;

  @NonNull
  public final ImageView ivCodeIcon;

  @NonNull
  public final TextView tvBindBackLogin;

  @NonNull
  public final TextView tvBindPhonePrefix;

  /**
   * Private, so bind is the only way in; by the time it runs, each argument has passed a null
   * check.
   */
  private FragmentBindPhoneBinding(@NonNull ScrollView rootView, @NonNull Button btnBind,
      @NonNull Button btnBindGetCode, @NonNull NoClipboardEditText etBindCode,
      @NonNull NoClipboardEditText etBindPhone, @NonNull ImageView ivCodeIcon,
      @NonNull TextView tvBindBackLogin, @NonNull TextView tvBindPhonePrefix) {
    this.rootView = rootView;
    this.btnBind = btnBind;
    this.btnBindGetCode = btnBindGetCode;
    this.etBindCode = etBindCode;
    this.etBindPhone = etBindPhone;
    this.ivCodeIcon = ivCodeIcon;
    this.tvBindBackLogin = tvBindBackLogin;
    this.tvBindPhonePrefix = tvBindPhonePrefix;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view; when attachToParent is true, parent must be non-null
   * because addView is called on it.
   */
  @NonNull
  public static FragmentBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bind_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null lookup ends the labelled block, and the code after it builds the error from whichever
   * id was assigned last.
   */
  @NonNull
  public static FragmentBindPhoneBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named.
    int id;
    missingId: {
      id = R.id.btn_bind;
      Button btnBind = ViewBindings.findChildViewById(rootView, id);
      if (btnBind == null) {
        break missingId;
      }

      id = R.id.btn_bind_get_code;
      Button btnBindGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnBindGetCode == null) {
        break missingId;
      }

      id = R.id.et_bind_code;
      // The result is assigned to NoClipboardEditText, so a plain EditText declared at this id in
      // the layout fails with ClassCastException here rather than with the missing-view message.
      NoClipboardEditText etBindCode = ViewBindings.findChildViewById(rootView, id);
      if (etBindCode == null) {
        break missingId;
      }

      id = R.id.et_bind_phone;
      NoClipboardEditText etBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (etBindPhone == null) {
        break missingId;
      }

      id = R.id.iv_code_icon;
      ImageView ivCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCodeIcon == null) {
        break missingId;
      }

      id = R.id.tv_bind_back_login;
      TextView tvBindBackLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBindBackLogin == null) {
        break missingId;
      }

      id = R.id.tv_bind_phone_prefix;
      TextView tvBindPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvBindPhonePrefix == null) {
        break missingId;
      }

      // The ScrollView cast happens only after all seven lookups succeed; a root of another type
      // fails here with ClassCastException.
      return new FragmentBindPhoneBinding((ScrollView) rootView, btnBind, btnBindGetCode,
          etBindCode, etBindPhone, ivCodeIcon, tvBindBackLogin, tvBindPhonePrefix);
    }
    // For example, if et_bind_phone is absent, the first three lookups succeed, id is left at
    // et_bind_phone, and that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
