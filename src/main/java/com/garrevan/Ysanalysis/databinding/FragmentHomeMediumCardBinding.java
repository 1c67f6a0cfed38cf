/*
 * Wraps the fragment_home_medium_card layout in a typed object. inflate builds the view tree and
 * passes its root to bind, which finds the icon, subtitle and title views inside it and returns a
 * binding holding them with the root CardView. bind can also be called directly on a root that was
 * inflated elsewhere. All fields are final and set once, so a binding keeps the views found when
 * it was built.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class FragmentHomeMediumCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivMediumCardIcon;

  @NonNull
  public final TextView tvMediumCardSubtitle;

  @NonNull
  public final TextView tvMediumCardTitle;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every child
   * lookup has returned non-null.
   */
  private FragmentHomeMediumCardBinding(@NonNull CardView rootView,
      @NonNull ImageView ivMediumCardIcon, @NonNull TextView tvMediumCardSubtitle,
      @NonNull TextView tvMediumCardTitle) {
    this.rootView = rootView;
    this.ivMediumCardIcon = ivMediumCardIcon;
    this.tvMediumCardSubtitle = tvMediumCardSubtitle;
    this.tvMediumCardTitle = tvMediumCardTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMediumCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMediumCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, because attaching would make it return the parent rather
    // than the layout root, and bind would then search the wrong view. parent still supplies
    // layout params, and when attachToParent is true it must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_home_medium_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMediumCardBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.iv_medium_card_icon;
      ImageView ivMediumCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMediumCardIcon == null) {
        break missingId;
      }

      id = R.id.tv_medium_card_subtitle;
      TextView tvMediumCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMediumCardSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_medium_card_title;
      TextView tvMediumCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMediumCardTitle == null) {
        break missingId;
      }

      return new FragmentHomeMediumCardBinding((CardView) rootView, ivMediumCardIcon,
          tvMediumCardSubtitle, tvMediumCardTitle);
    }
    // Example: the icon is found but tv_medium_card_subtitle is absent, so id still holds that
    // subtitle id here and the title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
