/*
 * Wraps the transmission screen's view tree in an object that holds typed references to its named
 * views, so callers use fields instead of repeated lookups. Both inflate overloads build the tree
 * from R.layout.fragment_transmission and pass it to bind, which is also the entry point when the
 * tree already exists. bind looks up each required child by id in a fixed order, stops at the
 * first one that is absent, and throws a NullPointerException naming it. Otherwise it hands every
 * reference to the private constructor, so each field filled by a lookup is non-null in any
 * instance. The batch-actions area is exposed as a nested binding object rather than a plain view.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.garrevan.Ysanalysis.R;

public final class FragmentTransmissionBinding implements ViewBinding {
  /**
   * This is the top of the layout: bind casts the passed view to CoordinatorLayout and stores it
   * here, and getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView btnCancelSelection;

  @NonNull
  public final MaterialButton btnSelectAll;

  @NonNull
  public final ImageButton btnToggleSelection;

  @NonNull
  public final ImageView btnToggleServer;

  @NonNull
  public final MaterialCardView cardDiscoverDevices;

  @NonNull
  public final MaterialCardView cardImportFile;

  @NonNull
  public final MaterialCardView cardImportPhotos;

  @NonNull
  public final MaterialCardView cardSyncShare;

  /**
   * This is the same object as rootView. The root is taken by casting rootView rather than by a
   * child lookup, so this field and getRoot() refer to one view.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Holds whatever LayoutBatchActionsBinding.bind returns for the view found under
   * R.id.layout_batch_actions_container, not that View itself.
   */
  @NonNull
  public final LayoutBatchActionsBinding layoutBatchActionsContainer;

  @NonNull
  public final LinearLayout layoutStatusIndicator;

  @NonNull
  public final RecyclerView recyclerFiles;

  @NonNull
  public final TextView tvListTitle;

  @NonNull
  public final TextView tvServerStatus;

  @NonNull
  public final TextView tvServerUrl;

  @NonNull
  public final View viewStatusDot;

  /**
   * Only bind calls this, after every lookup has succeeded; it stores the references and makes no
   * checks of its own.
   */
  private FragmentTransmissionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnCancelSelection, @NonNull MaterialButton btnSelectAll,
      @NonNull ImageButton btnToggleSelection, @NonNull ImageView btnToggleServer,
      @NonNull MaterialCardView cardDiscoverDevices, @NonNull MaterialCardView cardImportFile,
      @NonNull MaterialCardView cardImportPhotos, @NonNull MaterialCardView cardSyncShare,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LayoutBatchActionsBinding layoutBatchActionsContainer,
      @NonNull LinearLayout layoutStatusIndicator, @NonNull RecyclerView recyclerFiles,
      @NonNull TextView tvListTitle, @NonNull TextView tvServerStatus, @NonNull TextView tvServerUrl,
      @NonNull View viewStatusDot) {
    this.rootView = rootView;
    this.btnCancelSelection = btnCancelSelection;
    this.btnSelectAll = btnSelectAll;
    this.btnToggleSelection = btnToggleSelection;
    this.btnToggleServer = btnToggleServer;
    this.cardDiscoverDevices = cardDiscoverDevices;
    this.cardImportFile = cardImportFile;
    this.cardImportPhotos = cardImportPhotos;
    this.cardSyncShare = cardSyncShare;
    this.coordinatorLayout = coordinatorLayout;
    this.layoutBatchActionsContainer = layoutBatchActionsContainer;
    this.layoutStatusIndicator = layoutStatusIndicator;
    this.recyclerFiles = recyclerFiles;
    this.tvListTitle = tvListTitle;
    this.tvServerStatus = tvServerStatus;
    this.tvServerUrl = tvServerUrl;
    this.viewStatusDot = viewStatusDot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent there is no container to turn the root's layout attributes into layout
   * parameters, and the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentTransmissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent may be true only when parent is non-null, because the root is then added
   * through parent.addView.
   */
  @NonNull
  public static FragmentTransmissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters suited to parent while
    // leaving attachment to the check below.
    View root = inflater.inflate(R.layout.fragment_transmission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also be called directly on a tree inflated elsewhere. rootView must be a CoordinatorLayout
   * with every id below somewhere beneath it, or the call throws.
   */
  @NonNull
  public static FragmentTransmissionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so that a break out of this block leaves it holding the id that
    // failed. For example, if btn_toggle_server is absent, the three earlier lookups have passed,
    // id equals R.id.btn_toggle_server, and the message below names that entry.
    missingId: {
      id = R.id.btn_cancel_selection;
      TextView btnCancelSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSelection == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      MaterialButton btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.btn_toggle_selection;
      ImageButton btnToggleSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleSelection == null) {
        break missingId;
      }

      id = R.id.btn_toggle_server;
      ImageView btnToggleServer = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleServer == null) {
        break missingId;
      }

      id = R.id.card_discover_devices;
      MaterialCardView cardDiscoverDevices = ViewBindings.findChildViewById(rootView, id);
      if (cardDiscoverDevices == null) {
        break missingId;
      }

      id = R.id.card_import_file;
      MaterialCardView cardImportFile = ViewBindings.findChildViewById(rootView, id);
      if (cardImportFile == null) {
        break missingId;
      }

      id = R.id.card_import_photos;
      MaterialCardView cardImportPhotos = ViewBindings.findChildViewById(rootView, id);
      if (cardImportPhotos == null) {
        break missingId;
      }

      id = R.id.card_sync_share;
      MaterialCardView cardSyncShare = ViewBindings.findChildViewById(rootView, id);
      if (cardSyncShare == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root is taken by cast instead. A
      // missing view earlier in the block throws before this cast runs.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.layout_batch_actions_container;
      View layoutBatchActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutBatchActionsContainer == null) {
        break missingId;
      }
      // The nested binding is created as soon as its container is found, before the remaining
      // lookups run.
      LayoutBatchActionsBinding binding_layoutBatchActionsContainer = LayoutBatchActionsBinding.bind(layoutBatchActionsContainer);

      id = R.id.layout_status_indicator;
      LinearLayout layoutStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusIndicator == null) {
        break missingId;
      }

      id = R.id.recycler_files;
      RecyclerView recyclerFiles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFiles == null) {
        break missingId;
      }

      id = R.id.tv_list_title;
      TextView tvListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListTitle == null) {
        break missingId;
      }

      id = R.id.tv_server_status;
      TextView tvServerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvServerStatus == null) {
        break missingId;
      }

      id = R.id.tv_server_url;
      TextView tvServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvServerUrl == null) {
        break missingId;
      }

      id = R.id.view_status_dot;
      View viewStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusDot == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast again for the rootView field,
      // which yields the same object as coordinatorLayout.
      return new FragmentTransmissionBinding((CoordinatorLayout) rootView, btnCancelSelection,
          btnSelectAll, btnToggleSelection, btnToggleServer, cardDiscoverDevices, cardImportFile,
          cardImportPhotos, cardSyncShare, coordinatorLayout, binding_layoutBatchActionsContainer,
          layoutStatusIndicator, recyclerFiles, tvListTitle, tvServerStatus, tvServerUrl,
          viewStatusDot);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable entry. Any missing view ends here rather than producing a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
