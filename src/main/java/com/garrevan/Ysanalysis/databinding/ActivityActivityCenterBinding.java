/*
 * Wraps the activity_activity_center layout so callers get typed references to its root
 * LinearLayout and six child views instead of looking each one up by id. Both inflate overloads
 * build the view tree and hand it to bind, which resolves every required id in a fixed order. bind
 * either returns a fully populated binding or throws, naming the first id it could not find. Once
 * built, the binding holds no other state and none of its fields change.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ActivityActivityCenterBinding implements ViewBinding {

	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final CardView cardActivityCheckin;

	@NonNull
	public final CardView cardActivityShare;

	@NonNull
	public final ImageView ivActivityBack;

	@NonNull
	public final TextView tvActivityCheckinDetail;

	@NonNull
	public final TextView tvActivityShareDetail;

	@NonNull
	public final TextView tvActivityTitle;

	/**
	 * Private, so bind is the only way to obtain an instance, and bind calls it only after all six
	 * lookups succeed; that is why every field can be marked non-null.
	 */
	private ActivityActivityCenterBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardActivityCheckin, @NonNull CardView cardActivityShare,
      @NonNull ImageView ivActivityBack, @NonNull TextView tvActivityCheckinDetail,
      @NonNull TextView tvActivityShareDetail, @NonNull TextView tvActivityTitle) {
		this.rootView = rootView;
		this.cardActivityCheckin = cardActivityCheckin;
		this.cardActivityShare = cardActivityShare;
		this.ivActivityBack = ivActivityBack;
		this.tvActivityCheckinDetail = tvActivityCheckinDetail;
		this.tvActivityShareDetail = tvActivityShareDetail;
		this.tvActivityTitle = tvActivityTitle;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityActivityCenterBinding inflate(@NonNull LayoutInflater inflater) {
		// Uses no parent, so the root receives no layout params from a container and is not
		// attached to anything.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityActivityCenterBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Passes false so the inflater only uses parent for layout params, and attaching happens
		// in the addView below; that step needs parent to be non-null whenever attachToParent is
		// true.
		View root = inflater.inflate(R.layout.activity_activity_center, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivityActivityCenterBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.card_activity_checkin;
			CardView cardActivityCheckin = ViewBindings.findChildViewById(rootView, id);
			// Each lookup breaks out as soon as a view is absent. When several views are missing,
			// only the first one in this sequence is reported.
			if (cardActivityCheckin == null) {
				break missingId;
			}

			id = R.id.card_activity_share;
			CardView cardActivityShare = ViewBindings.findChildViewById(rootView, id);
			if (cardActivityShare == null) {
				break missingId;
			}

			id = R.id.iv_activity_back;
			ImageView ivActivityBack = ViewBindings.findChildViewById(rootView, id);
			if (ivActivityBack == null) {
				break missingId;
			}

			id = R.id.tv_activity_checkin_detail;
			TextView tvActivityCheckinDetail = ViewBindings.findChildViewById(rootView, id);
			if (tvActivityCheckinDetail == null) {
				break missingId;
			}

			id = R.id.tv_activity_share_detail;
			TextView tvActivityShareDetail = ViewBindings.findChildViewById(rootView, id);
			if (tvActivityShareDetail == null) {
				break missingId;
			}

			id = R.id.tv_activity_title;
			TextView tvActivityTitle = ViewBindings.findChildViewById(rootView, id);
			if (tvActivityTitle == null) {
				break missingId;
			}

			// The cast means a root that is not a LinearLayout fails here with ClassCastException,
			// not with the missing-view error.
			return new ActivityActivityCenterBinding((LinearLayout) rootView, cardActivityCheckin,
					cardActivityShare, ivActivityBack, tvActivityCheckinDetail,
					tvActivityShareDetail, tvActivityTitle);
		}
		// getResourceName turns the numeric id back into its package:type/entry name. For example,
		// a layout lacking the share card but having the check-in card yields "Missing required
		// view with ID: <package>:id/card_activity_share".
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
