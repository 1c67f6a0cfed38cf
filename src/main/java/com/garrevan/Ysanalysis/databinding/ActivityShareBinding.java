/*
 * Holds typed references to the nine views of the activity_share layout under a LinearLayout root.
 * Both inflate methods end in bind, which looks up each id below the root in turn and builds an
 * instance only when all are found; otherwise it throws NullPointerException naming the first
 * missing id. Every public field of a returned instance is therefore non-null.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatButton, so the view for btn_share_submit must be that class or a subclass; a
   * plain Button instance fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnShareSubmit;

  @NonNull
  public final EditText etShareLink;

  @NonNull
  public final ImageView ivShareBack;

  @NonNull
  public final ImageView ivShareHistory;

  @NonNull
  public final ImageView ivShareLinkAction;

  @NonNull
  public final TextView tvShareChangeTemplate;

  @NonNull
  public final TextView tvShareCopy;

  @NonNull
  public final TextView tvShareTemplateContent;

  @NonNull
  public final TextView tvShareTitle;

  /**
   * Only bind calls this; four adjacent TextView parameters mean a swapped argument still
   * compiles, so bind's call must keep this order.
   */
  private ActivityShareBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnShareSubmit, @NonNull EditText etShareLink,
      @NonNull ImageView ivShareBack, @NonNull ImageView ivShareHistory,
      @NonNull ImageView ivShareLinkAction, @NonNull TextView tvShareChangeTemplate,
      @NonNull TextView tvShareCopy, @NonNull TextView tvShareTemplateContent,
      @NonNull TextView tvShareTitle) {
    this.rootView = rootView;
    this.btnShareSubmit = btnShareSubmit;
    this.etShareLink = etShareLink;
    this.ivShareBack = ivShareBack;
    this.ivShareHistory = ivShareHistory;
    this.ivShareLinkAction = ivShareLinkAction;
    this.tvShareChangeTemplate = tvShareChangeTemplate;
    this.tvShareCopy = tvShareCopy;
    this.tvShareTemplateContent = tvShareTemplateContent;
    this.tvShareTitle = tvShareTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false so parent only informs LayoutParams, then adds the root
   * itself; a true flag with a null parent fails at addView.
   */
  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If both iv_share_back and tv_share_title were absent, only iv_share_back would be named,
   * because its check comes first.
   */
  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.btn_share_submit;
      // findChildViewById searches only below rootView, so the root itself cannot supply any of
      // these ids.
      AppCompatButton btnShareSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnShareSubmit == null) {
        break missingId;
      }

      id = R.id.et_share_link;
      EditText etShareLink = ViewBindings.findChildViewById(rootView, id);
      if (etShareLink == null) {
        break missingId;
      }

      id = R.id.iv_share_back;
      ImageView ivShareBack = ViewBindings.findChildViewById(rootView, id);
      if (ivShareBack == null) {
        break missingId;
      }

      id = R.id.iv_share_history;
      ImageView ivShareHistory = ViewBindings.findChildViewById(rootView, id);
      if (ivShareHistory == null) {
        break missingId;
      }

      id = R.id.iv_share_link_action;
      ImageView ivShareLinkAction = ViewBindings.findChildViewById(rootView, id);
      if (ivShareLinkAction == null) {
        break missingId;
      }

      id = R.id.tv_share_change_template;
      TextView tvShareChangeTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvShareChangeTemplate == null) {
        break missingId;
      }

      id = R.id.tv_share_copy;
      TextView tvShareCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvShareCopy == null) {
        break missingId;
      }

      id = R.id.tv_share_template_content;
      TextView tvShareTemplateContent = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTemplateContent == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout; any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new ActivityShareBinding((LinearLayout) rootView, btnShareSubmit, etShareLink,
          ivShareBack, ivShareHistory, ivShareLinkAction, tvShareChangeTemplate, tvShareCopy,
          tvShareTemplateContent, tvShareTitle);
    }
    // Reached only through a break, with id left at the failed lookup; the name is in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
