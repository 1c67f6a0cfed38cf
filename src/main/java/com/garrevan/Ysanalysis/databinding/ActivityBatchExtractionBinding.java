/*
 * Gives the batch extraction screen typed, non-null references to the views of its layout. Either
 * inflate overload inflates the layout without attaching it, optionally adds it to a parent, and
 * hands the root to bind; bind can also be called on a root inflated elsewhere. bind resolves the
 * ids one by one in a fixed order, throws at the first missing one, and otherwise builds the
 * binding through the private constructor. rootLayout is filled by casting the root rather than by
 * a lookup, so it and rootView point to the same view.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * Fields prefixed btn are TextView, CardView, ImageView or LinearLayout instances rather than a
 * Button type, so code using them should not cast them to Button.
 */
public final class ActivityBatchExtractionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnAction;

  @NonNull
  public final CardView btnAddTaskCenter;

  @NonNull
  public final ImageView btnAddTaskNav;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnEditTemplate;

  @NonNull
  public final LinearLayout btnSelectAll;

  @NonNull
  public final ImageView ivSelectAll;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final CardView layoutContent;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final CardView layoutTemplateBanner;

  /**
   * Holds the same object as rootView; bind fills it by casting the root instead of searching for
   * it, so it can never be the view reported as missing.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvTasks;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final TextView tvTemplateDescription;

  @NonNull
  public final TextView tvTemplateSummary;

  private ActivityBatchExtractionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnAction, @NonNull CardView btnAddTaskCenter,
      @NonNull ImageView btnAddTaskNav, @NonNull TextView btnDelete,
      @NonNull TextView btnEditTemplate, @NonNull LinearLayout btnSelectAll,
      @NonNull ImageView ivSelectAll, @NonNull LinearLayout layoutBottomBar,
      @NonNull CardView layoutContent, @NonNull LinearLayout layoutEmpty,
      @NonNull CardView layoutTemplateBanner, @NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView rvTasks, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull TextView tvSelectAll, @NonNull TextView tvTemplateDescription,
      @NonNull TextView tvTemplateSummary) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnAddTaskCenter = btnAddTaskCenter;
    this.btnAddTaskNav = btnAddTaskNav;
    this.btnDelete = btnDelete;
    this.btnEditTemplate = btnEditTemplate;
    this.btnSelectAll = btnSelectAll;
    this.ivSelectAll = ivSelectAll;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutContent = layoutContent;
    this.layoutEmpty = layoutEmpty;
    this.layoutTemplateBanner = layoutTemplateBanner;
    this.rootLayout = rootLayout;
    this.rvTasks = rvTasks;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvSelectAll = tvSelectAll;
    this.tvTemplateDescription = tvTemplateDescription;
    this.tvTemplateSummary = tvTemplateSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBatchExtractionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false inflates the layout without parent layout params and leaves it
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatchExtractionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, which keeps root as the layout's own root for
    // bind; when attachToParent is true the caller must pass a parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_batch_extraction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBatchExtractionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of the block with id set to the view being looked for, so the
    // throw after the block can report it; a full set of views returns from inside the block.
    missingId: {
      id = R.id.btn_action;
      // findChildViewById yields null when the id is absent beneath the root; for example, a
      // layout lacking btn_delete would pass the first three lookups, stop at the fourth, and
      // report btn_delete.
      TextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_add_task_center;
      CardView btnAddTaskCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTaskCenter == null) {
        break missingId;
      }

      id = R.id.btn_add_task_nav;
      ImageView btnAddTaskNav = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTaskNav == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit_template;
      TextView btnEditTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTemplate == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      LinearLayout btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.iv_select_all;
      ImageView ivSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectAll == null) {
        break missingId;
      }

      id = R.id.layout_bottom_bar;
      LinearLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = R.id.layout_content;
      CardView layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_template_banner;
      CardView layoutTemplateBanner = ViewBindings.findChildViewById(rootView, id);
      if (layoutTemplateBanner == null) {
        break missingId;
      }

      // No lookup is made here; the root is cast directly, which throws ClassCastException if it
      // is not a ConstraintLayout and never takes the missing-id path.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.rv_tasks;
      RecyclerView rvTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvTasks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_template_description;
      TextView tvTemplateDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateDescription == null) {
        break missingId;
      }

      id = R.id.tv_template_summary;
      TextView tvTemplateSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateSummary == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so the first and thirteenth arguments are the
      // same object.
      return new ActivityBatchExtractionBinding((ConstraintLayout) rootView, btnAction, btnAddTaskCenter, btnAddTaskNav, btnDelete, btnEditTemplate, btnSelectAll, ivSelectAll, layoutBottomBar, layoutContent, layoutEmpty, layoutTemplateBanner, rootLayout, rvTasks, toolbar, toolbarTitle, tvSelectAll, tvTemplateDescription, tvTemplateSummary);
    }
    // Converts the numeric id left in id into its resource name, so the exception says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
