/*
 * Gives typed access to the views of the batch-task manual selection layout, so callers use fields
 * instead of repeated lookups. Both inflate overloads build the view tree from the layout resource
 * and then hand its root to bind. bind looks up each required child, throws a NullPointerException
 * naming the first one it cannot find, and otherwise passes all of them to the private
 * constructor. The finished object only holds these references, and its root is stored twice, as
 * the private root behind getRoot and as the public rootLayout field.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * Instances are fixed holders: every field is final and set once by the private constructor, and
 * only bind calls that constructor. A caller holding a binding can therefore rely on none of its
 * fields being null.
 */
public final class ActivityBatchTaskManualSelectionBinding implements ViewBinding {
  /**
   * Backs getRoot. It is the same object as rootLayout, because bind passes the cast root view to
   * both constructor parameters.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnConfirm;

  @NonNull
  public final CardView cardEmptyNotice;

  @NonNull
  public final CardView cardNonFormatNotice;

  @NonNull
  public final ImageView ivDecreaseThreshold;

  @NonNull
  public final ImageView ivIncreaseThreshold;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutSectionsContainer;

  @NonNull
  public final LinearLayout layoutTitleRow;

  @NonNull
  public final LinearLayout layoutUploadDateRow;

  @NonNull
  public final LinearLayout layoutUploaderRow;

  @NonNull
  public final LinearLayout layoutUrlRow;

  @NonNull
  public final ProgressBar pbConfirm;

  /**
   * Not found by an id lookup. bind sets it to the root view itself, so it is always identical to
   * what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final SwitchCompat swAutoMerge;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvAutoMergeStatus;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvEmptyNotice;

  @NonNull
  public final TextView tvNonFormatNotice;

  @NonNull
  public final TextView tvTitleValue;

  @NonNull
  public final TextView tvTranscodeThreshold;

  @NonNull
  public final TextView tvUploadDateValue;

  @NonNull
  public final TextView tvUploaderValue;

  @NonNull
  public final TextView tvUrlValue;

  /**
   * Arguments must arrive in the order bind supplies them. Ten parameters are TextViews and seven
   * are LinearLayouts, so swapping two of the same type still compiles but quietly binds the wrong
   * widget to a field.
   */
  private ActivityBatchTaskManualSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnConfirm, @NonNull CardView cardEmptyNotice,
      @NonNull CardView cardNonFormatNotice, @NonNull ImageView ivDecreaseThreshold,
      @NonNull ImageView ivIncreaseThreshold, @NonNull LinearLayout layoutBottomBar,
      @NonNull LinearLayout layoutLoading, @NonNull LinearLayout layoutSectionsContainer,
      @NonNull LinearLayout layoutTitleRow, @NonNull LinearLayout layoutUploadDateRow,
      @NonNull LinearLayout layoutUploaderRow, @NonNull LinearLayout layoutUrlRow,
      @NonNull ProgressBar pbConfirm, @NonNull ConstraintLayout rootLayout,
      @NonNull NestedScrollView scrollContent, @NonNull SwitchCompat swAutoMerge,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull TextView tvAutoMergeStatus, @NonNull TextView tvConfirm,
      @NonNull TextView tvEmptyNotice, @NonNull TextView tvNonFormatNotice,
      @NonNull TextView tvTitleValue, @NonNull TextView tvTranscodeThreshold,
      @NonNull TextView tvUploadDateValue, @NonNull TextView tvUploaderValue,
      @NonNull TextView tvUrlValue) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.cardEmptyNotice = cardEmptyNotice;
    this.cardNonFormatNotice = cardNonFormatNotice;
    this.ivDecreaseThreshold = ivDecreaseThreshold;
    this.ivIncreaseThreshold = ivIncreaseThreshold;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutLoading = layoutLoading;
    this.layoutSectionsContainer = layoutSectionsContainer;
    this.layoutTitleRow = layoutTitleRow;
    this.layoutUploadDateRow = layoutUploadDateRow;
    this.layoutUploaderRow = layoutUploaderRow;
    this.layoutUrlRow = layoutUrlRow;
    this.pbConfirm = pbConfirm;
    this.rootLayout = rootLayout;
    this.scrollContent = scrollContent;
    this.swAutoMerge = swAutoMerge;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvAutoMergeStatus = tvAutoMergeStatus;
    this.tvConfirm = tvConfirm;
    this.tvEmptyNotice = tvEmptyNotice;
    this.tvNonFormatNotice = tvNonFormatNotice;
    this.tvTitleValue = tvTitleValue;
    this.tvTranscodeThreshold = tvTranscodeThreshold;
    this.tvUploadDateValue = tvUploadDateValue;
    this.tvUploaderValue = tvUploaderValue;
    this.tvUrlValue = tvUrlValue;
  }

  /**
   * Returns the root captured when the binding was made, not a new inflation, so repeated calls
   * give the same view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's XML layout attributes are not
   * resolved against any container.
   */
  @NonNull
  public static ActivityBatchTaskManualSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatchTaskManualSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent. A
    // non-null parent is then only used to build the root's layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_batch_task_manual_selection, parent, false);
    // When attachToParent is true the parent must be non-null, since it is used directly for
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root has been attached, so if a view is missing the exception is
    // thrown with the root already added to the parent.
    return bind(root);
  }

  /**
   * The lookups run in alphabetical order of the ids, and the search stops at the first absent
   * view. For example, if btn_confirm is found but card_empty_notice is not, id holds
   * R.id.card_empty_notice at the break, no later view is searched, and that name is the one
   * reported.
   */
  @NonNull
  public static ActivityBatchTaskManualSelectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure below can name the missing view.
    int id;
    // The labeled block is left normally only through the return at its end. Every break falls
    // through to the shared error code after the block.
    missingId: {
      id = R.id.btn_confirm;
      FrameLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.card_empty_notice;
      CardView cardEmptyNotice = ViewBindings.findChildViewById(rootView, id);
      if (cardEmptyNotice == null) {
        break missingId;
      }

      id = R.id.card_non_format_notice;
      CardView cardNonFormatNotice = ViewBindings.findChildViewById(rootView, id);
      if (cardNonFormatNotice == null) {
        break missingId;
      }

      id = R.id.iv_decrease_threshold;
      ImageView ivDecreaseThreshold = ViewBindings.findChildViewById(rootView, id);
      if (ivDecreaseThreshold == null) {
        break missingId;
      }

      id = R.id.iv_increase_threshold;
      ImageView ivIncreaseThreshold = ViewBindings.findChildViewById(rootView, id);
      if (ivIncreaseThreshold == null) {
        break missingId;
      }

      id = R.id.layout_bottom_bar;
      LinearLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_sections_container;
      LinearLayout layoutSectionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutSectionsContainer == null) {
        break missingId;
      }

      id = R.id.layout_title_row;
      LinearLayout layoutTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleRow == null) {
        break missingId;
      }

      id = R.id.layout_upload_date_row;
      LinearLayout layoutUploadDateRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutUploadDateRow == null) {
        break missingId;
      }

      id = R.id.layout_uploader_row;
      LinearLayout layoutUploaderRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutUploaderRow == null) {
        break missingId;
      }

      id = R.id.layout_url_row;
      LinearLayout layoutUrlRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutUrlRow == null) {
        break missingId;
      }

      id = R.id.pb_confirm;
      ProgressBar pbConfirm = ViewBindings.findChildViewById(rootView, id);
      if (pbConfirm == null) {
        break missingId;
      }

      // Needs no lookup because the root is the layout's top view. If the inflated root is not a
      // ConstraintLayout, this cast fails with a ClassCastException rather than the missing-view
      // error, and only after the earlier lookups have succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.sw_auto_merge;
      SwitchCompat swAutoMerge = ViewBindings.findChildViewById(rootView, id);
      if (swAutoMerge == null) {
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

      id = R.id.tv_auto_merge_status;
      TextView tvAutoMergeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoMergeStatus == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_empty_notice;
      TextView tvEmptyNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyNotice == null) {
        break missingId;
      }

      id = R.id.tv_non_format_notice;
      TextView tvNonFormatNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNonFormatNotice == null) {
        break missingId;
      }

      id = R.id.tv_title_value;
      TextView tvTitleValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleValue == null) {
        break missingId;
      }

      id = R.id.tv_transcode_threshold;
      TextView tvTranscodeThreshold = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscodeThreshold == null) {
        break missingId;
      }

      id = R.id.tv_upload_date_value;
      TextView tvUploadDateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadDateValue == null) {
        break missingId;
      }

      id = R.id.tv_uploader_value;
      TextView tvUploaderValue = ViewBindings.findChildViewById(rootView, id);
      if (tvUploaderValue == null) {
        break missingId;
      }

      id = R.id.tv_url_value;
      TextView tvUrlValue = ViewBindings.findChildViewById(rootView, id);
      if (tvUrlValue == null) {
        break missingId;
      }

      return new ActivityBatchTaskManualSelectionBinding((ConstraintLayout) rootView, btnConfirm,
          cardEmptyNotice, cardNonFormatNotice, ivDecreaseThreshold, ivIncreaseThreshold,
          layoutBottomBar, layoutLoading, layoutSectionsContainer, layoutTitleRow,
          layoutUploadDateRow, layoutUploaderRow, layoutUrlRow, pbConfirm, rootLayout, scrollContent,
          swAutoMerge, toolbar, toolbarTitle, tvAutoMergeStatus, tvConfirm, tvEmptyNotice,
          tvNonFormatNotice, tvTitleValue, tvTranscodeThreshold, tvUploadDateValue,
          tvUploaderValue, tvUrlValue);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so the message shows the view's name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
