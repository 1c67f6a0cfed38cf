/*
 * Binds the selection-section card layout to typed fields for its title, selected badge and merge
 * notice, plus four pairs of containers for audio, cover, subtitle and video; each pair is a block
 * view and an options view. Inflating always finishes in bind. bind resolves the eleven children
 * by id in alphabetical order of their ids and fails with a NullPointerException naming the first
 * absent one. On success, every field of the returned object is non-null.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemBatchManualSelectionSectionBinding implements ViewBinding {
  /**
   * This is the CardView at the top of the layout. Every other field comes from a child search, so
   * none of them is this card, and getRoot is the only way to reach it.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each block and options container is found by its own id anywhere under the card. bind does not
   * depend on one being nested inside the other.
   */
  @NonNull
  public final LinearLayout layoutAudioBlock;

  @NonNull
  public final LinearLayout layoutAudioOptions;

  @NonNull
  public final LinearLayout layoutCoverBlock;

  @NonNull
  public final LinearLayout layoutCoverOptions;

  @NonNull
  public final LinearLayout layoutSubtitleBlock;

  @NonNull
  public final LinearLayout layoutSubtitleOptions;

  @NonNull
  public final LinearLayout layoutVideoBlock;

  @NonNull
  public final LinearLayout layoutVideoOptions;

  @NonNull
  public final TextView tvMergeNotice;

  @NonNull
  public final TextView tvSectionTitle;

  @NonNull
  public final TextView tvSelectedBadge;

  /**
   * Called only from bind once all eleven lookups have succeeded; it copies the references without
   * checks.
   */
  private ItemBatchManualSelectionSectionBinding(@NonNull CardView rootView,
      @NonNull LinearLayout layoutAudioBlock, @NonNull LinearLayout layoutAudioOptions,
      @NonNull LinearLayout layoutCoverBlock, @NonNull LinearLayout layoutCoverOptions,
      @NonNull LinearLayout layoutSubtitleBlock, @NonNull LinearLayout layoutSubtitleOptions,
      @NonNull LinearLayout layoutVideoBlock, @NonNull LinearLayout layoutVideoOptions,
      @NonNull TextView tvMergeNotice, @NonNull TextView tvSectionTitle,
      @NonNull TextView tvSelectedBadge) {
    this.rootView = rootView;
    this.layoutAudioBlock = layoutAudioBlock;
    this.layoutAudioOptions = layoutAudioOptions;
    this.layoutCoverBlock = layoutCoverBlock;
    this.layoutCoverOptions = layoutCoverOptions;
    this.layoutSubtitleBlock = layoutSubtitleBlock;
    this.layoutSubtitleOptions = layoutSubtitleOptions;
    this.layoutVideoBlock = layoutVideoBlock;
    this.layoutVideoOptions = layoutVideoOptions;
    this.tvMergeNotice = tvMergeNotice;
    this.tvSectionTitle = tvSectionTitle;
    this.tvSelectedBadge = tvSelectedBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatchManualSelectionSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because the root is then added with
   * parent.addView.
   */
  @NonNull
  public static ItemBatchManualSelectionSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the card gets layout parameters suited to that container; attaching
    // is done separately below.
    View root = inflater.inflate(R.layout.item_batch_manual_selection_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchManualSelectionSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup. For example, with layout_cover_options absent, the
    // three lookups before it pass, id holds R.id.layout_cover_options at the break, and the
    // exception names that entry.
    missingId: {
      id = R.id.layout_audio_block;
      LinearLayout layoutAudioBlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudioBlock == null) {
        break missingId;
      }

      id = R.id.layout_audio_options;
      LinearLayout layoutAudioOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudioOptions == null) {
        break missingId;
      }

      id = R.id.layout_cover_block;
      LinearLayout layoutCoverBlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoverBlock == null) {
        break missingId;
      }

      id = R.id.layout_cover_options;
      LinearLayout layoutCoverOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoverOptions == null) {
        break missingId;
      }

      id = R.id.layout_subtitle_block;
      LinearLayout layoutSubtitleBlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubtitleBlock == null) {
        break missingId;
      }

      id = R.id.layout_subtitle_options;
      LinearLayout layoutSubtitleOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubtitleOptions == null) {
        break missingId;
      }

      id = R.id.layout_video_block;
      LinearLayout layoutVideoBlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoBlock == null) {
        break missingId;
      }

      id = R.id.layout_video_options;
      LinearLayout layoutVideoOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoOptions == null) {
        break missingId;
      }

      id = R.id.tv_merge_notice;
      TextView tvMergeNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvMergeNotice == null) {
        break missingId;
      }

      id = R.id.tv_section_title;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      id = R.id.tv_selected_badge;
      TextView tvSelectedBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedBadge == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a missing child is reported before a
      // root of the wrong type could cause a ClassCastException.
      return new ItemBatchManualSelectionSectionBinding((CardView) rootView, layoutAudioBlock,
          layoutAudioOptions, layoutCoverBlock, layoutCoverOptions, layoutSubtitleBlock,
          layoutSubtitleOptions, layoutVideoBlock, layoutVideoOptions, tvMergeNotice, tvSectionTitle,
          tvSelectedBadge);
    }
    // Turns the failing numeric id into its resource name so the message identifies which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
