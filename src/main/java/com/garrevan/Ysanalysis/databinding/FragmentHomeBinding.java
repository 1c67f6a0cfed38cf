/*
 * Binds the fragment_home layout and, for four of its children that have binding classes of their
 * own, builds nested bindings. Callers reach views inside each card through fields such as
 * leftBigCard. bind looks up each top-level id in order. For a card, it finds the card's root by
 * id and passes it straight to that card class's bind, which may throw for a view missing inside
 * the card. The other fields are plain views, among them a RecyclerView and a FrameLayout, and the
 * root is a ConstraintLayout returned by getRoot.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomContentContainer;

  /**
   * Holds the binding that FragmentHomeSmallCardBinding.bind built from the view with id
   * bottom_left_small_card, not that view itself; the other three card fields follow the same
   * pattern with their own classes.
   */
  @NonNull
  public final FragmentHomeSmallCardBinding bottomLeftSmallCard;

  @NonNull
  public final FragmentHomeSmallCardRightBinding bottomRightSmallCard;

  @NonNull
  public final ConstraintLayout cardGrid;

  @NonNull
  public final FragmentHomeLargeCardBinding leftBigCard;

  @NonNull
  public final ConstraintLayout rightColumn;

  @NonNull
  public final RecyclerView rvTools;

  @NonNull
  public final FrameLayout slideshowContainer;

  @NonNull
  public final CardView toolsCard;

  @NonNull
  public final FragmentHomeMediumCardBinding topMediumCard;

  @NonNull
  public final TextView tvHomeTitle;

  @NonNull
  public final TextView tvToolsTitle;

  /**
   * Receives the four card bindings already built, so the views inside each card were checked
   * before this runs.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomContentContainer,
      @NonNull FragmentHomeSmallCardBinding bottomLeftSmallCard,
      @NonNull FragmentHomeSmallCardRightBinding bottomRightSmallCard,
      @NonNull ConstraintLayout cardGrid, @NonNull FragmentHomeLargeCardBinding leftBigCard,
      @NonNull ConstraintLayout rightColumn, @NonNull RecyclerView rvTools,
      @NonNull FrameLayout slideshowContainer, @NonNull CardView toolsCard,
      @NonNull FragmentHomeMediumCardBinding topMediumCard, @NonNull TextView tvHomeTitle,
      @NonNull TextView tvToolsTitle) {
    this.rootView = rootView;
    this.bottomContentContainer = bottomContentContainer;
    this.bottomLeftSmallCard = bottomLeftSmallCard;
    this.bottomRightSmallCard = bottomRightSmallCard;
    this.cardGrid = cardGrid;
    this.leftBigCard = leftBigCard;
    this.rightColumn = rightColumn;
    this.rvTools = rvTools;
    this.slideshowContainer = slideshowContainer;
    this.toolsCard = toolsCard;
    this.topMediumCard = topMediumCard;
    this.tvHomeTitle = tvHomeTitle;
    this.tvToolsTitle = tvToolsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with false, and addView attaches the root only when
   * attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups and nested binds interleave in one pass, and the first failure at either level ends
   * the method with an exception.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named.
    int id;
    missingId: {
      id = R.id.bottom_content_container;
      LinearLayout bottomContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContentContainer == null) {
        break missingId;
      }

      id = R.id.bottom_left_small_card;
      // Found as a plain View, because this level only needs the card's root; the card's typed
      // child views come from the nested bind below.
      View bottomLeftSmallCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftSmallCard == null) {
        break missingId;
      }
      // If this nested bind throws, its exception names the id missing inside the card and
      // propagates from here. The outer message is never built, and the later top-level ids are
      // not looked up.
      FragmentHomeSmallCardBinding bindingBottomLeftSmallCard = FragmentHomeSmallCardBinding.bind(bottomLeftSmallCard);

      id = R.id.bottom_right_small_card;
      View bottomRightSmallCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightSmallCard == null) {
        break missingId;
      }
      FragmentHomeSmallCardRightBinding bindingBottomRightSmallCard = FragmentHomeSmallCardRightBinding.bind(bottomRightSmallCard);

      id = R.id.card_grid;
      ConstraintLayout cardGrid = ViewBindings.findChildViewById(rootView, id);
      if (cardGrid == null) {
        break missingId;
      }

      id = R.id.left_big_card;
      View leftBigCard = ViewBindings.findChildViewById(rootView, id);
      if (leftBigCard == null) {
        break missingId;
      }
      // Same pattern as the small cards: FragmentHomeLargeCardBinding.bind checks the badge, icon,
      // subtitle and title inside the card found at left_big_card.
      FragmentHomeLargeCardBinding bindingLeftBigCard = FragmentHomeLargeCardBinding.bind(leftBigCard);

      id = R.id.right_column;
      ConstraintLayout rightColumn = ViewBindings.findChildViewById(rootView, id);
      if (rightColumn == null) {
        break missingId;
      }

      id = R.id.rvTools;
      RecyclerView rvTools = ViewBindings.findChildViewById(rootView, id);
      if (rvTools == null) {
        break missingId;
      }

      id = R.id.slideshowContainer;
      FrameLayout slideshowContainer = ViewBindings.findChildViewById(rootView, id);
      if (slideshowContainer == null) {
        break missingId;
      }

      id = R.id.toolsCard;
      CardView toolsCard = ViewBindings.findChildViewById(rootView, id);
      if (toolsCard == null) {
        break missingId;
      }

      id = R.id.top_medium_card;
      View topMediumCard = ViewBindings.findChildViewById(rootView, id);
      if (topMediumCard == null) {
        break missingId;
      }
      FragmentHomeMediumCardBinding bindingTopMediumCard = FragmentHomeMediumCardBinding.bind(topMediumCard);

      id = R.id.tv_home_title;
      TextView tvHomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeTitle == null) {
        break missingId;
      }

      id = R.id.tvToolsTitle;
      TextView tvToolsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolsTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every top-level lookup and all four
      // nested binds have succeeded.
      return new FragmentHomeBinding((ConstraintLayout) rootView, bottomContentContainer,
          bindingBottomLeftSmallCard, bindingBottomRightSmallCard, cardGrid, bindingLeftBigCard,
          rightColumn, rvTools, slideshowContainer, toolsCard, bindingTopMediumCard, tvHomeTitle,
          tvToolsTitle);
    }
    // id names the last top-level id tried. A failure inside a card never reaches this line,
    // because the card's bind throws on its own.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
