/*
 * Binds the activity_main layout's fragment container and bottom navigation view to typed fields.
 * The inflate methods inflate the layout and pass its root to bind, which resolves each required
 * view by ID and throws naming the first missing one, so every field of a returned binding is
 * non-null.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garrevan.Ysanalysis.R;

/**
 * ViewBinding class generated for activity_main.xml
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout flFragmentContainer;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    /**
     * The root view itself cast to ConstraintLayout, the same object getRoot returns.
     */
    @NonNull
    public final ConstraintLayout main;

    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout flFragmentContainer,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull ConstraintLayout main) {
        this.rootView = rootView;
        this.flFragmentContainer = flFragmentContainer;
        this.bottomNavigation = bottomNavigation;
        this.main = main;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; when attachToParent is true the root is added to the parent
        // by hand, so the parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Keeps the last ID tried, so after a break it names the view that was not found.
        int id;
        missingId:
        {
            // Lookups run in alphabetical order of ID name, and only the first missing ID is
            // reported.
            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.fl_fragment_container;
            FrameLayout flFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (flFragmentContainer == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a ConstraintLayout.
            ConstraintLayout main = (ConstraintLayout) rootView;

            return new ActivityMainBinding(main, flFragmentContainer,
                    bottomNavigation, main);
        }
        // Builds the error from the full resource name of the failed ID; only reached by a break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
