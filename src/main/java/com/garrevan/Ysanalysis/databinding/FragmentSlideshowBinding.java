/*
 * Binds the slideshow layout, whose root is a ConstraintLayout, to its five child views: a
 * CardView, the indicatorContainer LinearLayout, a ProgressBar, an error TextView and a
 * ViewPager2. Both inflate methods build R.layout.fragment_slideshow, attach it only on request,
 * and pass it to bind. bind finds each view by ID and throws a NullPointerException naming the
 * first one missing.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garrevan.Ysanalysis.R;

public final class FragmentSlideshowBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final ViewPager2 viewPager2;

  private FragmentSlideshowBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull LinearLayout indicatorContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView tvError, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.indicatorContainer = indicatorContainer;
    this.progressBar = progressBar;
    this.tvError = tvError;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, and attaching is left to addView. attachToParent true with a null
   * parent therefore throws a NullPointerException.
   */
  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSlideshowBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out and its ID is reported.
    int id;
    // id always holds the ID being tried when a break occurs. For example, if progressBar is
    // absent, id equals R.id.progressBar, and the cardView and indicatorContainer already found
    // are discarded. Because these IDs are camelCase, the reported resource name ends in
    // id/progressBar.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root is not a ConstraintLayout, even though all
      // five children were found.
      return new FragmentSlideshowBinding((ConstraintLayout) rootView, cardView, indicatorContainer,
          progressBar, tvError, viewPager2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
