/*
 * Binds the fragment_home_large_card layout, rooted at a CardView, to a badge text view, an icon
 * and title and subtitle text views. FragmentHomeBinding.bind calls bind here on the view it finds
 * at left_big_card, while inflate builds the card as a standalone tree. Either way, bind returns a
 * binding only when all four children are found.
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

public final class FragmentHomeLargeCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as TextView; the lookup result is assigned to that type, so a view of another class at
   * badge_hot fails in bind with ClassCastException.
   */
  @NonNull
  public final TextView badgeHot;

  @NonNull
  public final ImageView ivCardIcon;

  @NonNull
  public final TextView tvCardSubtitle;

  @NonNull
  public final TextView tvCardTitle;

  private FragmentHomeLargeCardBinding(@NonNull CardView rootView, @NonNull TextView badgeHot,
      @NonNull ImageView ivCardIcon, @NonNull TextView tvCardSubtitle,
      @NonNull TextView tvCardTitle) {
    this.rootView = rootView;
    this.badgeHot = badgeHot;
    this.ivCardIcon = ivCardIcon;
    this.tvCardSubtitle = tvCardSubtitle;
    this.tvCardTitle = tvCardTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeLargeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with false. When attachToParent is true, parent must not be
   * null, since addView is called on it.
   */
  @NonNull
  public static FragmentHomeLargeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home_large_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When called from FragmentHomeBinding, a NullPointerException raised here for a missing view
   * reaches that caller unchanged and names the id inside this card.
   */
  @NonNull
  public static FragmentHomeLargeCardBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named.
    int id;
    missingId: {
      id = R.id.badge_hot;
      TextView badgeHot = ViewBindings.findChildViewById(rootView, id);
      if (badgeHot == null) {
        break missingId;
      }

      id = R.id.iv_card_icon;
      ImageView ivCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCardIcon == null) {
        break missingId;
      }

      id = R.id.tv_card_subtitle;
      TextView tvCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCardSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_card_title;
      TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCardTitle == null) {
        break missingId;
      }

      // The CardView cast runs only after all four lookups succeed, so a missing child is reported
      // ahead of a wrong root type.
      return new FragmentHomeLargeCardBinding((CardView) rootView, badgeHot, ivCardIcon,
          tvCardSubtitle, tvCardTitle);
    }
    // For example, if tv_card_title alone is absent, the first three lookups succeed and the
    // message names tv_card_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
