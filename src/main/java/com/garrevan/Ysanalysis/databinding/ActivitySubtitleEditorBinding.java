/*
 * Binds the subtitle editor layout: a ConstraintLayout root plus twenty-seven public view fields,
 * among them EditTexts, a RecyclerView, a Toolbar, MaterialCardViews and a number of LinearLayouts
 * and TextViews. Twenty-six of the fields are found by ID under the root, and rootLayout is the
 * root itself. Both inflate overloads inflate R.layout.activity_subtitle_editor and pass the tree
 * to bind. bind builds the object only when every lookup succeeds; otherwise it throws a
 * NullPointerException naming the first absent ID.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garrevan.Ysanalysis.R;

public final class ActivitySubtitleEditorBinding implements ViewBinding {
  /**
   * Holds the same ConstraintLayout instance as rootLayout; getRoot returns this field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView bottomActionBar;

  /**
   * Typed as LinearLayout, not a button class. The type must match the layout element, or the
   * assignment in bind fails at runtime with ClassCastException.
   */
  @NonNull
  public final LinearLayout btnDeleteSubtitle;

  @NonNull
  public final LinearLayout btnInsertAfter;

  @NonNull
  public final LinearLayout btnInsertBefore;

  @NonNull
  public final LinearLayout btnMergeAfter;

  @NonNull
  public final LinearLayout btnMergeBefore;

  /**
   * btnNextSubtitle and btnPrevSubtitle are TextViews, so the same type rule applies: a layout
   * change to an unrelated widget class must be mirrored here.
   */
  @NonNull
  public final TextView btnNextSubtitle;

  @NonNull
  public final TextView btnPrevSubtitle;

  @NonNull
  public final LinearLayout btnSplitSubtitle;

  @NonNull
  public final MaterialCardView cardSubtitleList;

  @NonNull
  public final MaterialCardView editorCard;

  /**
   * Three EditText fields; the binding only holds them and does no parsing of their text.
   */
  @NonNull
  public final EditText etEndTime;

  @NonNull
  public final EditText etStartTime;

  @NonNull
  public final EditText etSubtitleText;

  /**
   * bind requires this view to be in the tree whatever its visibility, because a hidden view is
   * still found by ID and only a removed one fails.
   */
  @NonNull
  public final LinearLayout loadingOverlay;

  /**
   * Not an extra view: bind assigns the root itself here, so rootLayout and getRoot() return the
   * same object.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvSubtitles;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvEditorDuration;

  @NonNull
  public final TextView tvEditorIndex;

  @NonNull
  public final TextView tvEditorStats;

  @NonNull
  public final TextView tvEditorStatus;

  @NonNull
  public final TextView tvEditorTitle;

  @NonNull
  public final TextView tvLoadingMessage;

  @NonNull
  public final TextView tvSaveAction;

  @NonNull
  public final TextView tvSubtitleInfo;

  /**
   * Takes the twenty-eight views in field declaration order; bind passes the root twice, once as
   * rootView and once as rootLayout.
   */
  private ActivitySubtitleEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView bottomActionBar, @NonNull LinearLayout btnDeleteSubtitle,
      @NonNull LinearLayout btnInsertAfter, @NonNull LinearLayout btnInsertBefore,
      @NonNull LinearLayout btnMergeAfter, @NonNull LinearLayout btnMergeBefore,
      @NonNull TextView btnNextSubtitle, @NonNull TextView btnPrevSubtitle,
      @NonNull LinearLayout btnSplitSubtitle, @NonNull MaterialCardView cardSubtitleList,
      @NonNull MaterialCardView editorCard, @NonNull EditText etEndTime,
      @NonNull EditText etStartTime, @NonNull EditText etSubtitleText,
      @NonNull LinearLayout loadingOverlay, @NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView rvSubtitles, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvEditorDuration,
      @NonNull TextView tvEditorIndex, @NonNull TextView tvEditorStats,
      @NonNull TextView tvEditorStatus, @NonNull TextView tvEditorTitle,
      @NonNull TextView tvLoadingMessage, @NonNull TextView tvSaveAction,
      @NonNull TextView tvSubtitleInfo) {
    this.rootView = rootView;
    this.bottomActionBar = bottomActionBar;
    this.btnDeleteSubtitle = btnDeleteSubtitle;
    this.btnInsertAfter = btnInsertAfter;
    this.btnInsertBefore = btnInsertBefore;
    this.btnMergeAfter = btnMergeAfter;
    this.btnMergeBefore = btnMergeBefore;
    this.btnNextSubtitle = btnNextSubtitle;
    this.btnPrevSubtitle = btnPrevSubtitle;
    this.btnSplitSubtitle = btnSplitSubtitle;
    this.cardSubtitleList = cardSubtitleList;
    this.editorCard = editorCard;
    this.etEndTime = etEndTime;
    this.etStartTime = etStartTime;
    this.etSubtitleText = etSubtitleText;
    this.loadingOverlay = loadingOverlay;
    this.rootLayout = rootLayout;
    this.rvSubtitles = rvSubtitles;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvEditorDuration = tvEditorDuration;
    this.tvEditorIndex = tvEditorIndex;
    this.tvEditorStats = tvEditorStats;
    this.tvEditorStatus = tvEditorStatus;
    this.tvEditorTitle = tvEditorTitle;
    this.tvLoadingMessage = tvLoadingMessage;
    this.tvSaveAction = tvSaveAction;
    this.tvSubtitleInfo = tvSubtitleInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with a null parent, so the root is not attached
   * anywhere.
   */
  @NonNull
  public static ActivitySubtitleEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubtitleEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and addView below does the attaching;
    // attachToParent set with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_subtitle_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubtitleEditorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      // Lookups run in alphabetical order of their IDs, which decides what the exception reports.
      // For example, if both et_end_time and tv_save_action are missing, the message names
      // et_end_time.
      id = R.id.bottom_action_bar;
      MaterialCardView bottomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBar == null) {
        break missingId;
      }

      id = R.id.btn_delete_subtitle;
      LinearLayout btnDeleteSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_insert_after;
      LinearLayout btnInsertAfter = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertAfter == null) {
        break missingId;
      }

      id = R.id.btn_insert_before;
      LinearLayout btnInsertBefore = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertBefore == null) {
        break missingId;
      }

      id = R.id.btn_merge_after;
      LinearLayout btnMergeAfter = ViewBindings.findChildViewById(rootView, id);
      if (btnMergeAfter == null) {
        break missingId;
      }

      id = R.id.btn_merge_before;
      LinearLayout btnMergeBefore = ViewBindings.findChildViewById(rootView, id);
      if (btnMergeBefore == null) {
        break missingId;
      }

      id = R.id.btn_next_subtitle;
      TextView btnNextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnNextSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_prev_subtitle;
      TextView btnPrevSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_split_subtitle;
      LinearLayout btnSplitSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSplitSubtitle == null) {
        break missingId;
      }

      id = R.id.card_subtitle_list;
      MaterialCardView cardSubtitleList = ViewBindings.findChildViewById(rootView, id);
      if (cardSubtitleList == null) {
        break missingId;
      }

      id = R.id.editor_card;
      MaterialCardView editorCard = ViewBindings.findChildViewById(rootView, id);
      if (editorCard == null) {
        break missingId;
      }

      id = R.id.et_end_time;
      EditText etEndTime = ViewBindings.findChildViewById(rootView, id);
      if (etEndTime == null) {
        break missingId;
      }

      id = R.id.et_start_time;
      EditText etStartTime = ViewBindings.findChildViewById(rootView, id);
      if (etStartTime == null) {
        break missingId;
      }

      id = R.id.et_subtitle_text;
      EditText etSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (etSubtitleText == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      // The root is not looked up because ViewBindings.findChildViewById searches only the root's
      // children, so it could not match the root's own ID. This cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.rv_subtitles;
      RecyclerView rvSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (rvSubtitles == null) {
        break missingId;
      }

      // The merge layout binding also uses toolbar and toolbar_title. Each bind searches only its
      // own root, so the shared IDs never pick up views from the other layout.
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

      id = R.id.tv_editor_duration;
      TextView tvEditorDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorDuration == null) {
        break missingId;
      }

      id = R.id.tv_editor_index;
      TextView tvEditorIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorIndex == null) {
        break missingId;
      }

      id = R.id.tv_editor_stats;
      TextView tvEditorStats = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorStats == null) {
        break missingId;
      }

      id = R.id.tv_editor_status;
      TextView tvEditorStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorStatus == null) {
        break missingId;
      }

      id = R.id.tv_editor_title;
      TextView tvEditorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorTitle == null) {
        break missingId;
      }

      id = R.id.tv_loading_message;
      TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMessage == null) {
        break missingId;
      }

      id = R.id.tv_save_action;
      TextView tvSaveAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveAction == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_info;
      TextView tvSubtitleInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleInfo == null) {
        break missingId;
      }

      // Reached only after all twenty-six lookups returned non-null, so every field of the new
      // object is set.
      return new ActivitySubtitleEditorBinding((ConstraintLayout) rootView, bottomActionBar,
          btnDeleteSubtitle, btnInsertAfter, btnInsertBefore, btnMergeAfter, btnMergeBefore,
          btnNextSubtitle, btnPrevSubtitle, btnSplitSubtitle, cardSubtitleList, editorCard,
          etEndTime, etStartTime, etSubtitleText, loadingOverlay, rootLayout, rvSubtitles, toolbar,
          toolbarTitle, tvEditorDuration, tvEditorIndex, tvEditorStats, tvEditorStatus,
          tvEditorTitle, tvLoadingMessage, tvSaveAction, tvSubtitleInfo);
    }
    // If etStartTime was the first view missing, id still holds R.id.et_start_time here, and the
    // message ends in its full resource name, such as <package>:id/et_start_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
