/*
 * Binds the item_subtitle_entry layout, a MaterialCardView root with an image view, a LinearLayout
 * and four text views. inflate builds the tree, optionally attaches it, and hands the root to
 * bind, which looks up the six children in a fixed order and throws naming the first one missing.
 * cardRoot is not looked up: it is the root itself, so it and getRoot() return the same object.
 * All fields are final and set once in the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garrevan.Ysanalysis.R;

public final class ItemSubtitleEntryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same view as rootView; bind assigns both from the one root.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final ImageView ivChevron;

  /**
   * Exposed as a LinearLayout, so callers can add or change its children directly.
   */
  @NonNull
  public final LinearLayout llBadge;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvSubtitleLabel;

  @NonNull
  public final TextView tvTimeRange;

  private ItemSubtitleEntryBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardRoot, @NonNull ImageView ivChevron, @NonNull LinearLayout llBadge,
      @NonNull TextView tvIndex, @NonNull TextView tvPreview, @NonNull TextView tvSubtitleLabel,
      @NonNull TextView tvTimeRange) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.ivChevron = ivChevron;
    this.llBadge = llBadge;
    this.tvIndex = tvIndex;
    this.tvPreview = tvPreview;
    this.tvSubtitleLabel = tvSubtitleLabel;
    this.tvTimeRange = tvTimeRange;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubtitleEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubtitleEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the card root that bind casts.
    View root = inflater.inflate(R.layout.item_subtitle_entry, parent, false);
    // A null parent with this flag true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubtitleEntryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a MaterialCardView throws
      // ClassCastException even when every child exists.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      // cardRoot cannot be missing, so the reported id always comes from one of the six lookups
      // below.
      id = R.id.iv_chevron;
      ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivChevron == null) {
        break missingId;
      }

      // Requires exactly a LinearLayout or a subclass under ll_badge; another ViewGroup type would
      // fail the implicit cast.
      id = R.id.ll_badge;
      LinearLayout llBadge = ViewBindings.findChildViewById(rootView, id);
      if (llBadge == null) {
        break missingId;
      }

      id = R.id.tv_index;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_label;
      TextView tvSubtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleLabel == null) {
        break missingId;
      }

      id = R.id.tv_time_range;
      TextView tvTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeRange == null) {
        break missingId;
      }

      // rootView is cast again here, giving the same object already stored in cardRoot.
      return new ItemSubtitleEntryBinding((MaterialCardView) rootView, cardRoot, ivChevron, llBadge,
          tvIndex, tvPreview, tvSubtitleLabel, tvTimeRange);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a card lacking tv_preview but having the earlier three children reports
    // tv_preview.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
