/*
 * Wraps an inflated sign-in layout whose root is a LinearLayout and exposes five of its child
 * views as typed final fields. Callers either inflate R.layout.activity_sign_in through one of the
 * inflate overloads or pass an already inflated tree to bind. Both paths end in bind, which looks
 * up each view by ID and is the only caller of the private constructor. A view missing from the
 * tree makes bind throw instead of returning a partly filled object.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ActivitySignInBinding implements ViewBinding {
  /**
   * Same object getRoot returns; it is typed as LinearLayout because bind casts the root to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSignIn;

  @NonNull
  public final ImageView ivSignInBack;

  @NonNull
  public final LinearLayout llSignInGrid;

  @NonNull
  public final TextView tvSignInDays;

  @NonNull
  public final TextView tvSignInTitle;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private ActivitySignInBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnSignIn,
      @NonNull ImageView ivSignInBack, @NonNull LinearLayout llSignInGrid,
      @NonNull TextView tvSignInDays, @NonNull TextView tvSignInTitle) {
    this.rootView = rootView;
    this.btnSignIn = btnSignIn;
    this.ivSignInBack = ivSignInBack;
    this.llSignInGrid = llSignInGrid;
    this.tvSignInDays = tvSignInDays;
    this.tvSignInTitle = tvSignInTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater with attach false, so it only supplies layout parameters;
   * the view is added below only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignInBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.btn_sign_in;
      AppCompatButton btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      // Lookups run in field order, so if btn_sign_in is present and iv_sign_in_back is absent,
      // the exception names iv_sign_in_back and the later IDs are never checked.
      id = R.id.iv_sign_in_back;
      ImageView ivSignInBack = ViewBindings.findChildViewById(rootView, id);
      if (ivSignInBack == null) {
        break missingId;
      }

      id = R.id.ll_sign_in_grid;
      LinearLayout llSignInGrid = ViewBindings.findChildViewById(rootView, id);
      if (llSignInGrid == null) {
        break missingId;
      }

      id = R.id.tv_sign_in_days;
      TextView tvSignInDays = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInDays == null) {
        break missingId;
      }

      id = R.id.tv_sign_in_title;
      TextView tvSignInTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree passed in does not start with a
      // LinearLayout.
      return new ActivitySignInBinding((LinearLayout) rootView, btnSignIn, ivSignInBack,
          llSignInGrid, tvSignInDays, tvSignInTitle);
    }
    // getResourceName yields the full package:id/name form, giving a message such as "Missing
    // required view with ID: <package>:id/tv_sign_in_days".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
