/*
 * Holds the views of one item_download_history row: a CardView root with two text views named for
 * copy and delete actions, a selection checkbox, and time and URL text views. Callers either
 * inflate the layout, optionally attaching it to a parent, or pass an existing root to bind. bind
 * finds the five children in a fixed order and fails on the first one absent, so a returned holder
 * always has every field set. The fields are final and public, so adapters read them directly and
 * cannot swap them.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemDownloadHistoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as TextView, so the layout may use any TextView subclass under this id but not an
   * unrelated view type.
   */
  @NonNull
  public final TextView btnCopy;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final CheckBox cbSelect;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUrl;

  private ItemDownloadHistoryBinding(@NonNull CardView rootView, @NonNull TextView btnCopy,
      @NonNull TextView btnDelete, @NonNull CheckBox cbSelect, @NonNull TextView tvTime,
      @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnDelete = btnDelete;
    this.cbSelect = cbSelect;
    this.tvTime = tvTime;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that passes no parent and no attach, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the row root itself rather than the
    // parent, which bind needs for its cast.
    View root = inflater.inflate(R.layout.item_download_history, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Breaking out leaves id set to the child that was not found, which the code after the block
    // reports.
    missingId: {
      id = R.id.btn_copy;
      TextView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.cb_select;
      CheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException after all lookups
      // have succeeded.
      return new ItemDownloadHistoryBinding((CardView) rootView, btnCopy, btnDelete, cbSelect,
          tvTime, tvUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException whose message names the missing view, e.g.
    // an id named btn_delete.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
