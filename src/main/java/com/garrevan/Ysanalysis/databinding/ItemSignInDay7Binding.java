/*
 * Binds the item_sign_in_day7 layout, a CardView root with one required text view, through the
 * shared inflate-then-bind path; bind throws naming the text view if it is absent.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemSignInDay7Binding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tvSignInDay7Description;

  private ItemSignInDay7Binding(@NonNull CardView rootView,
      @NonNull TextView tvSignInDay7Description) {
    this.rootView = rootView;
    this.tvSignInDay7Description = tvSignInDay7Description;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSignInDay7Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSignInDay7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false; the optional attach is done below so bind always gets the card root.
    View root = inflater.inflate(R.layout.item_sign_in_day7, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSignInDay7Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With one lookup, the only possible failure is tv_sign_in_day7_description.
    missingId: {
      id = R.id.tv_sign_in_day7_description;
      TextView tvSignInDay7Description = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInDay7Description == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      return new ItemSignInDay7Binding((CardView) rootView, tvSignInDay7Description);
    }
    // Resolves the numeric id to a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
