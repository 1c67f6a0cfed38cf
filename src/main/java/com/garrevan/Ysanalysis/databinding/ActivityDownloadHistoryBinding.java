/*
 * Gives typed access to the views of the download history layout: a toolbar, a list inside a card,
 * a loading indicator, an empty-state panel and a bottom bar of selection actions. Instances come
 * only from bind, which both inflate overloads call after building the view tree. bind reports the
 * first missing view by its resource name through a NullPointerException. The root field and
 * getRoot refer to the same ConstraintLayout.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ActivityDownloadHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnDeleteSelected;

  /**
   * Buttons
   */
  @NonNull
  public final TextView btnSelect;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final LinearLayout llBottomBar;

  /**
   * Empty State
   */
  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Set by bind from the root view itself, not from an id lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * List Container
   */
  @NonNull
  public final CardView rvContainer;

  /**
   * Main List
   */
  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Arguments must match the order in bind's call. Four parameters are TextViews, so a swap among
   * them still compiles but binds the wrong view.
   */
  private ActivityDownloadHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnDeleteSelected, @NonNull TextView btnSelect,
      @NonNull TextView btnSelectAll, @NonNull LinearLayout llBottomBar,
      @NonNull LinearLayout llEmpty, @NonNull ProgressBar pbLoading,
      @NonNull ConstraintLayout root, @NonNull CardView rvContainer,
      @NonNull RecyclerView rvHistory, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.btnDeleteSelected = btnDeleteSelected;
    this.btnSelect = btnSelect;
    this.btnSelectAll = btnSelectAll;
    this.llBottomBar = llBottomBar;
    this.llEmpty = llEmpty;
    this.pbLoading = pbLoading;
    this.root = root;
    this.rvContainer = rvContainer;
    this.rvHistory = rvHistory;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root. A non-null parent is used only to build its
    // layout params.
    View root = inflater.inflate(R.layout.activity_download_history, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in alphabetical order of the ids, so when several views are missing, the first one
   * in that order is the one reported.
   */
  @NonNull
  public static ActivityDownloadHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    missingId: {
      id = R.id.btn_delete_selected;
      TextView btnDeleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelected == null) {
        break missingId;
      }

      id = R.id.btn_select;
      TextView btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.ll_bottom_bar;
      LinearLayout llBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (llBottomBar == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // If the inflated root is not a ConstraintLayout, this cast throws a ClassCastException
      // instead of the missing-view error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.rv_container;
      CardView rvContainer = ViewBindings.findChildViewById(rootView, id);
      if (rvContainer == null) {
        break missingId;
      }

      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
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

      return new ActivityDownloadHistoryBinding((ConstraintLayout) rootView, btnDeleteSelected,
          btnSelect, btnSelectAll, llBottomBar, llEmpty, pbLoading, root, rvContainer, rvHistory,
          toolbar, toolbarTitle);
    }
    // Reached only through a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
