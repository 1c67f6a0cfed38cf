/*
 * Binds the batch task card layout item_batch_task to typed fields for its URL, status, date,
 * error, progress bar and text, resource count, copy control, check mark and format-action area.
 * bind resolves all twelve children by id. It either returns a binding with every field set or
 * throws a NullPointerException naming the first missing id. Both inflate overloads finish through
 * bind, and the CardView root is reached only through getRoot.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ItemBatchTaskBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnCopy;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivFormatAction;

  /**
   * The format-action container, its icon and its label are each looked up by their own id, so
   * bind does not depend on how they are nested.
   */
  @NonNull
  public final LinearLayout layoutFormatAction;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvFormatAction;

  @NonNull
  public final TextView tvProgressText;

  @NonNull
  public final TextView tvResourcesCount;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUrl;

  /**
   * Only bind calls this, after all twelve lookups succeeded; it assigns the references unchanged.
   */
  private ItemBatchTaskBinding(@NonNull CardView rootView, @NonNull TextView btnCopy,
      @NonNull ImageView ivCheck, @NonNull ImageView ivFormatAction,
      @NonNull LinearLayout layoutFormatAction, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDate, @NonNull TextView tvError, @NonNull TextView tvFormatAction,
      @NonNull TextView tvProgressText, @NonNull TextView tvResourcesCount,
      @NonNull TextView tvStatus, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.ivCheck = ivCheck;
    this.ivFormatAction = ivFormatAction;
    this.layoutFormatAction = layoutFormatAction;
    this.progressBar = progressBar;
    this.tvDate = tvDate;
    this.tvError = tvError;
    this.tvFormatAction = tvFormatAction;
    this.tvProgressText = tvProgressText;
    this.tvResourcesCount = tvResourcesCount;
    this.tvStatus = tvStatus;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the card receives no container layout parameters and is not
   * attached to anything.
   */
  @NonNull
  public static ItemBatchTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent may be true only with a non-null parent, since the root is then added via
   * parent.addView.
   */
  @NonNull
  public static ItemBatchTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_batch_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchTaskBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If tv_error is absent, the six earlier lookups pass, id equals R.id.tv_error at the break,
    // and the thrown message names that entry. A view found under an id but of another type fails
    // instead with a ClassCastException at its assignment.
    missingId: {
      id = R.id.btn_copy;
      TextView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_format_action;
      ImageView ivFormatAction = ViewBindings.findChildViewById(rootView, id);
      if (ivFormatAction == null) {
        break missingId;
      }

      id = R.id.layout_format_action;
      LinearLayout layoutFormatAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutFormatAction == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_format_action;
      TextView tvFormatAction = ViewBindings.findChildViewById(rootView, id);
      if (tvFormatAction == null) {
        break missingId;
      }

      id = R.id.tv_progress_text;
      TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      id = R.id.tv_resources_count;
      TextView tvResourcesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvResourcesCount == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // The root is cast to CardView only here, after all twelve lookups have succeeded.
      return new ItemBatchTaskBinding((CardView) rootView, btnCopy, ivCheck, ivFormatAction,
          layoutFormatAction, progressBar, tvDate, tvError, tvFormatAction, tvProgressText,
          tvResourcesCount, tvStatus, tvUrl);
    }
    // Converts the failing id into its resource name so the exception shows which entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
