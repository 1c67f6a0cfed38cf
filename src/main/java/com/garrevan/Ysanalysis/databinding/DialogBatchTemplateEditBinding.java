/*
 * Wraps the view tree of the dialog_batch_template_edit layout, whose root is a ScrollView, in one
 * object with a final typed field for each required child view, so callers never do their own id
 * lookups. Either inflate overload leads into bind, which resolves every child by id before the
 * private constructor runs, so a binding never exists with a null field. A single missing view
 * fails the whole bind with an exception that names its id. The object holds only these view
 * references, and getRoot hands back the top of the tree.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class DialogBatchTemplateEditBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as ScrollView rather
   * than plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final SwitchCompat cbAudio;

  @NonNull
  public final SwitchCompat cbCover;

  @NonNull
  public final SwitchCompat cbMerge;

  @NonNull
  public final SwitchCompat cbSubtitle;

  @NonNull
  public final SwitchCompat cbVideo;

  @NonNull
  public final TextView etQuality;

  @NonNull
  public final TextView etSubtitleLanguage;

  @NonNull
  public final TextView etTranscodeThreshold;

  @NonNull
  public final ImageView ivDecreaseThreshold;

  @NonNull
  public final ImageView ivIncreaseThreshold;

  @NonNull
  public final LinearLayout layoutQualityPicker;

  @NonNull
  public final LinearLayout layoutSubtitlePicker;

  @NonNull
  public final RadioButton rbModeAuto;

  @NonNull
  public final RadioButton rbModeManual;

  @NonNull
  public final RadioGroup rgMode;

  @NonNull
  public final TextView tvAutoMergeStatus;

  /**
   * Private so that every instance comes out of bind, after all eighteen child lookups have
   * returned non-null views; it only stores the references.
   */
  private DialogBatchTemplateEditBinding(@NonNull ScrollView rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnSave, @NonNull SwitchCompat cbAudio, @NonNull SwitchCompat cbCover,
      @NonNull SwitchCompat cbMerge, @NonNull SwitchCompat cbSubtitle,
      @NonNull SwitchCompat cbVideo, @NonNull TextView etQuality,
      @NonNull TextView etSubtitleLanguage, @NonNull TextView etTranscodeThreshold,
      @NonNull ImageView ivDecreaseThreshold, @NonNull ImageView ivIncreaseThreshold,
      @NonNull LinearLayout layoutQualityPicker, @NonNull LinearLayout layoutSubtitlePicker,
      @NonNull RadioButton rbModeAuto, @NonNull RadioButton rbModeManual,
      @NonNull RadioGroup rgMode, @NonNull TextView tvAutoMergeStatus) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.cbAudio = cbAudio;
    this.cbCover = cbCover;
    this.cbMerge = cbMerge;
    this.cbSubtitle = cbSubtitle;
    this.cbVideo = cbVideo;
    this.etQuality = etQuality;
    this.etSubtitleLanguage = etSubtitleLanguage;
    this.etTranscodeThreshold = etTranscodeThreshold;
    this.ivDecreaseThreshold = ivDecreaseThreshold;
    this.ivIncreaseThreshold = ivIncreaseThreshold;
    this.layoutQualityPicker = layoutQualityPicker;
    this.layoutSubtitlePicker = layoutSubtitlePicker;
    this.rbModeAuto = rbModeAuto;
    this.rbModeManual = rbModeManual;
    this.rgMode = rgMode;
    this.tvAutoMergeStatus = tvAutoMergeStatus;
  }

  /**
   * Returns the very view that bind received and cast to ScrollView; the override narrows the
   * return type from View.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBatchTemplateEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater drops the layout_* attributes of the XML root, so the
    // root gets no layout parameters until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBatchTemplateEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is requested, so inflate returns the layout's
    // own root instead of parent; a non-null parent is still used to build fitting layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_batch_template_edit, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView, so a parent
    // must be passed whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child is reported only once the root is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static DialogBatchTemplateEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id, so a break leaves id holding exactly the resource
    // that was absent. Lookups run in alphabetical order of id name and stop at the first miss: if
    // both cb_cover and rg_mode are absent, only cb_cover is reported.
    missingId: {
      id = R.id.btn_cancel;
      // The generic result is checked against the declared type on assignment, so a child of the
      // wrong class ends the bind with ClassCastException rather than a null.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cb_audio;
      SwitchCompat cbAudio = ViewBindings.findChildViewById(rootView, id);
      if (cbAudio == null) {
        break missingId;
      }

      id = R.id.cb_cover;
      SwitchCompat cbCover = ViewBindings.findChildViewById(rootView, id);
      if (cbCover == null) {
        break missingId;
      }

      id = R.id.cb_merge;
      SwitchCompat cbMerge = ViewBindings.findChildViewById(rootView, id);
      if (cbMerge == null) {
        break missingId;
      }

      id = R.id.cb_subtitle;
      SwitchCompat cbSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cbSubtitle == null) {
        break missingId;
      }

      id = R.id.cb_video;
      SwitchCompat cbVideo = ViewBindings.findChildViewById(rootView, id);
      if (cbVideo == null) {
        break missingId;
      }

      id = R.id.et_quality;
      TextView etQuality = ViewBindings.findChildViewById(rootView, id);
      if (etQuality == null) {
        break missingId;
      }

      id = R.id.et_subtitle_language;
      TextView etSubtitleLanguage = ViewBindings.findChildViewById(rootView, id);
      if (etSubtitleLanguage == null) {
        break missingId;
      }

      id = R.id.et_transcode_threshold;
      TextView etTranscodeThreshold = ViewBindings.findChildViewById(rootView, id);
      if (etTranscodeThreshold == null) {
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

      id = R.id.layout_quality_picker;
      LinearLayout layoutQualityPicker = ViewBindings.findChildViewById(rootView, id);
      if (layoutQualityPicker == null) {
        break missingId;
      }

      id = R.id.layout_subtitle_picker;
      LinearLayout layoutSubtitlePicker = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubtitlePicker == null) {
        break missingId;
      }

      id = R.id.rb_mode_auto;
      RadioButton rbModeAuto = ViewBindings.findChildViewById(rootView, id);
      if (rbModeAuto == null) {
        break missingId;
      }

      id = R.id.rb_mode_manual;
      RadioButton rbModeManual = ViewBindings.findChildViewById(rootView, id);
      if (rbModeManual == null) {
        break missingId;
      }

      id = R.id.rg_mode;
      RadioGroup rgMode = ViewBindings.findChildViewById(rootView, id);
      if (rgMode == null) {
        break missingId;
      }

      id = R.id.tv_auto_merge_status;
      TextView tvAutoMergeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoMergeStatus == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the cast throws ClassCastException if
      // the layout root is not a ScrollView.
      return new DialogBatchTemplateEditBinding((ScrollView) rootView, btnCancel, btnSave, cbAudio,
          cbCover, cbMerge, cbSubtitle, cbVideo, etQuality, etSubtitleLanguage,
          etTranscodeThreshold, ivDecreaseThreshold, ivIncreaseThreshold, layoutQualityPicker,
          layoutSubtitlePicker, rbModeAuto, rbModeManual, rgMode, tvAutoMergeStatus);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
