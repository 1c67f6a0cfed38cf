/*
 * Binds the fragment_home_small_card_right layout. It looks up the same two ids,
 * iv_small_card_icon and tv_small_card_text, as FragmentHomeSmallCardBinding, so the two classes
 * have matching field names and differ only in which layout inflate loads. bind finds both
 * children inside the given root, throws on the first one missing, and otherwise keeps them with
 * the root CardView.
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

public final class FragmentHomeSmallCardRightBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivSmallCardIcon;

  @NonNull
  public final TextView tvSmallCardText;

  private FragmentHomeSmallCardRightBinding(@NonNull CardView rootView,
      @NonNull ImageView ivSmallCardIcon, @NonNull TextView tvSmallCardText) {
    this.rootView = rootView;
    this.ivSmallCardIcon = ivSmallCardIcon;
    this.tvSmallCardText = tvSmallCardText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeSmallCardRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeSmallCardRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return this layout's root, not parent, so bind searches the
    // right tree. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home_small_card_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeSmallCardRightBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.iv_small_card_icon;
      ImageView ivSmallCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSmallCardIcon == null) {
        break missingId;
      }

      id = R.id.tv_small_card_text;
      TextView tvSmallCardText = ViewBindings.findChildViewById(rootView, id);
      if (tvSmallCardText == null) {
        break missingId;
      }

      return new FragmentHomeSmallCardRightBinding((CardView) rootView, ivSmallCardIcon,
          tvSmallCardText);
    }
    // Example: the icon is present but tv_small_card_text is missing, so id still holds that text
    // id and the message names it in full resource-name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
