/*
 * Binds the activity_audio_preview layout to a ConstraintLayout root and eighteen required
 * descendants: a play button, a seek bar, time labels, cover image and text, and a card of
 * file-detail value labels. The inflate overloads produce the tree and delegate to bind. bind
 * resolves each id in turn and fails fast on the first absent one, naming it in a
 * NullPointerException. When all are present, it passes them positionally to the private
 * constructor, which stores them in public final fields. After construction nothing is looked up
 * again, so later changes to the layout's structure are not reflected in the fields.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ActivityAudioPreviewBinding implements ViewBinding {

	/**
	 * Only reachable through getRoot, which returns it typed as ConstraintLayout.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageButton btnAudioPlay;

	@NonNull
	public final CardView cvAudioInfo;

	@NonNull
	public final CardView cvAudioPlayer;

	@NonNull
	public final ImageView ivAudioCover;

	@NonNull
	public final LinearLayout llAudioControls;

	@NonNull
	public final SeekBar sbAudioProgress;

	@NonNull
	public final Toolbar toolbar;

	@NonNull
	public final TextView toolbarTitle;

	@NonNull
	public final TextView tvAudioCoverName;

	@NonNull
	public final TextView tvAudioCoverTitle;

	@NonNull
	public final TextView tvAudioCurrent;

	@NonNull
	public final TextView tvAudioDuration;

	/**
	 * The six tvAudioFile*Value fields are all plain TextViews distinguished only by id. Code
	 * filling them must pick the right field, because the types give no protection against writing
	 * to the wrong one.
	 */
	@NonNull
	public final TextView tvAudioFileBitrateValue;

	@NonNull
	public final TextView tvAudioFileDurationValue;

	@NonNull
	public final TextView tvAudioFileFormatValue;

	@NonNull
	public final TextView tvAudioFileNameValue;

	@NonNull
	public final TextView tvAudioFileSampleRateValue;

	@NonNull
	public final TextView tvAudioFileSizeValue;

	/**
	 * Eighteen positional parameters, including a run of ten TextViews, must match the order of
	 * the call in bind. A transposed pair of TextViews would still compile but route text to the
	 * wrong label.
	 */
	private ActivityAudioPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnAudioPlay, @NonNull CardView cvAudioInfo,
      @NonNull CardView cvAudioPlayer, @NonNull ImageView ivAudioCover,
      @NonNull LinearLayout llAudioControls, @NonNull SeekBar sbAudioProgress,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull TextView tvAudioCoverName, @NonNull TextView tvAudioCoverTitle,
      @NonNull TextView tvAudioCurrent, @NonNull TextView tvAudioDuration,
      @NonNull TextView tvAudioFileBitrateValue, @NonNull TextView tvAudioFileDurationValue,
      @NonNull TextView tvAudioFileFormatValue, @NonNull TextView tvAudioFileNameValue,
      @NonNull TextView tvAudioFileSampleRateValue, @NonNull TextView tvAudioFileSizeValue) {
		this.rootView = rootView;
		this.btnAudioPlay = btnAudioPlay;
		this.cvAudioInfo = cvAudioInfo;
		this.cvAudioPlayer = cvAudioPlayer;
		this.ivAudioCover = ivAudioCover;
		this.llAudioControls = llAudioControls;
		this.sbAudioProgress = sbAudioProgress;
		this.toolbar = toolbar;
		this.toolbarTitle = toolbarTitle;
		this.tvAudioCoverName = tvAudioCoverName;
		this.tvAudioCoverTitle = tvAudioCoverTitle;
		this.tvAudioCurrent = tvAudioCurrent;
		this.tvAudioDuration = tvAudioDuration;
		this.tvAudioFileBitrateValue = tvAudioFileBitrateValue;
		this.tvAudioFileDurationValue = tvAudioFileDurationValue;
		this.tvAudioFileFormatValue = tvAudioFileFormatValue;
		this.tvAudioFileNameValue = tvAudioFileNameValue;
		this.tvAudioFileSampleRateValue = tvAudioFileSampleRateValue;
		this.tvAudioFileSizeValue = tvAudioFileSizeValue;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		// Returns the exact root passed to bind, so callers attach this instance when showing the
		// screen.
		return rootView;
	}

	@NonNull
	public static ActivityAudioPreviewBinding inflate(@NonNull LayoutInflater inflater) {
		// Equivalent to inflating with no parent and no attaching, leaving the root detached for
		// the caller to place.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityAudioPreviewBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToParent is applied by hand below instead of being passed to the inflater. A true
		// value therefore requires a non-null parent, or addView throws.
		View root = inflater.inflate(R.layout.activity_audio_preview, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivityAudioPreviewBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first missing view.
		int id;
		missingId: {
			// Ids are checked alphabetically by name. A layout missing both cv_audio_info and
			// tv_audio_file_size_value reports cv_audio_info, and the later id is discovered only
			// after the first is restored.
			id = R.id.btn_audio_play;
			ImageButton btnAudioPlay = ViewBindings.findChildViewById(rootView, id);
			if (btnAudioPlay == null) {
				break missingId;
			}

			id = R.id.cv_audio_info;
			CardView cvAudioInfo = ViewBindings.findChildViewById(rootView, id);
			if (cvAudioInfo == null) {
				break missingId;
			}

			id = R.id.cv_audio_player;
			CardView cvAudioPlayer = ViewBindings.findChildViewById(rootView, id);
			if (cvAudioPlayer == null) {
				break missingId;
			}

			id = R.id.iv_audio_cover;
			ImageView ivAudioCover = ViewBindings.findChildViewById(rootView, id);
			if (ivAudioCover == null) {
				break missingId;
			}

			id = R.id.ll_audio_controls;
			LinearLayout llAudioControls = ViewBindings.findChildViewById(rootView, id);
			if (llAudioControls == null) {
				break missingId;
			}

			id = R.id.sb_audio_progress;
			SeekBar sbAudioProgress = ViewBindings.findChildViewById(rootView, id);
			if (sbAudioProgress == null) {
				break missingId;
			}

			// The toolbar and toolbar_title ids are shared with the audio extract layout, but the
			// search is limited to this root's descendants, so each binding gets its own views.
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

			id = R.id.tv_audio_cover_name;
			TextView tvAudioCoverName = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioCoverName == null) {
				break missingId;
			}

			id = R.id.tv_audio_cover_title;
			TextView tvAudioCoverTitle = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioCoverTitle == null) {
				break missingId;
			}

			id = R.id.tv_audio_current;
			TextView tvAudioCurrent = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioCurrent == null) {
				break missingId;
			}

			id = R.id.tv_audio_duration;
			TextView tvAudioDuration = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioDuration == null) {
				break missingId;
			}

			id = R.id.tv_audio_file_bitrate_value;
			TextView tvAudioFileBitrateValue = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioFileBitrateValue == null) {
				break missingId;
			}

			id = R.id.tv_audio_file_duration_value;
			TextView tvAudioFileDurationValue = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioFileDurationValue == null) {
				break missingId;
			}

			id = R.id.tv_audio_file_format_value;
			TextView tvAudioFileFormatValue = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioFileFormatValue == null) {
				break missingId;
			}

			id = R.id.tv_audio_file_name_value;
			TextView tvAudioFileNameValue = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioFileNameValue == null) {
				break missingId;
			}

			// Assignment to id comes before the lookup, which keeps id accurate for the error
			// message if this view is the one that is missing.
			id = R.id.tv_audio_file_sample_rate_value;
			TextView tvAudioFileSampleRateValue = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioFileSampleRateValue == null) {
				break missingId;
			}

			id = R.id.tv_audio_file_size_value;
			TextView tvAudioFileSizeValue = ViewBindings.findChildViewById(rootView, id);
			if (tvAudioFileSizeValue == null) {
				break missingId;
			}

			// Reached only when every lookup succeeded. A root that is not a ConstraintLayout
			// fails at this cast with ClassCastException, not with the missing-view message.
			return new ActivityAudioPreviewBinding((ConstraintLayout) rootView, btnAudioPlay,
					cvAudioInfo, cvAudioPlayer, ivAudioCover, llAudioControls, sbAudioProgress,
					toolbar, toolbarTitle, tvAudioCoverName, tvAudioCoverTitle, tvAudioCurrent,
					tvAudioDuration, tvAudioFileBitrateValue, tvAudioFileDurationValue,
					tvAudioFileFormatValue, tvAudioFileNameValue, tvAudioFileSampleRateValue,
					tvAudioFileSizeValue);
		}
		// The resource name has the package:type/entry form. For example, a missing cover image
		// reports "Missing required view with ID: <package>:id/iv_audio_cover".
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
