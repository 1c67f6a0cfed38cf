/*
 * Binds the activity_review layout's title, back image and action button to typed fields. Both
 * inflate methods inflate the layout and pass its root to bind, which finds each required view by
 * ID in turn and throws on the first missing one, naming its resource. A returned binding
 * therefore has every field set, and getRoot gives back the layout's LinearLayout root.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * ViewBinding class generated for activity_review.xml
 */
public final class ActivityReviewBinding implements ViewBinding {
    /**
     * The root itself, obtained by casting rather than by an ID lookup.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton btnReviewGo;

    @NonNull
    public final ImageView ivReviewBack;

    @NonNull
    public final TextView tvReviewTitle;

    private ActivityReviewBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnReviewGo,
            @NonNull ImageView ivReviewBack,
            @NonNull TextView tvReviewTitle) {
        this.rootView = rootView;
        this.btnReviewGo = btnReviewGo;
        this.ivReviewBack = ivReviewBack;
        this.tvReviewTitle = tvReviewTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is never left to the inflater; with attachToParent true the parent must be
        // non-null, since addView is called on it directly.
        View root = inflater.inflate(R.layout.activity_review, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReviewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The ID is stored before each lookup so that a break leaves the failing ID in place
            // for the message.
            id = R.id.btn_review_go;
            AppCompatButton btnReviewGo = ViewBindings.findChildViewById(rootView, id);
            if (btnReviewGo == null) {
                break missingId;
            }

            id = R.id.iv_review_back;
            ImageView ivReviewBack = ViewBindings.findChildViewById(rootView, id);
            if (ivReviewBack == null) {
                break missingId;
            }

            id = R.id.tv_review_title;
            TextView tvReviewTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvReviewTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout; it
            // runs only after all three lookups have succeeded.
            return new ActivityReviewBinding((LinearLayout) rootView, btnReviewGo, ivReviewBack,
                    tvReviewTitle);
        }
        // Only reached by a break, with id holding the first ID, in lookup order, that had no
        // matching view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
