/*
 * Wraps the text file editor layout so callers reach its views through typed final fields instead
 * of repeated lookups. Either inflate overload builds the view tree and passes its root to bind.
 * bind resolves seven children by id in a fixed order, stops at the first one absent, and
 * otherwise hands them, with the cast root, to the private constructor. It can also be called
 * directly on a tree inflated elsewhere.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garrevan.Ysanalysis.R;

// ========== ViewBinding: ActivityTextFileEditorBinding（文本文件编辑器）==========
public final class ActivityTextFileEditorBinding implements ViewBinding {

    /**
     * Same object as rootLayout: bind casts the root once and passes it under both names, so
     * getRoot() and rootLayout return one view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /** 编辑卡片（MaterialCardView） */
    @NonNull
    public final MaterialCardView editorCard;

    /** 编辑内容（EditText） */
    @NonNull
    public final EditText etContent;

    /** 加载遮罩（LinearLayout） */
    @NonNull
    public final LinearLayout loadingOverlay;

    /** 根布局（ConstraintLayout） */
    @NonNull
    public final ConstraintLayout rootLayout;

    /** 顶部工具栏（Toolbar） */
    @NonNull
    public final Toolbar toolbar;

    /** 工具栏标题（TextView） */
    @NonNull
    public final TextView toolbarTitle;

    /** 加载提示文本（TextView） */
    @NonNull
    public final TextView tvLoadingMessage;

    /** 保存操作文本（TextView） */
    @NonNull
    public final TextView tvSaveAction;

    /**
     * Private, so instances come only from bind, which has null-checked each looked-up child
     * before calling here.
     */
    private ActivityTextFileEditorBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull MaterialCardView editorCard,
                                           @NonNull EditText etContent,
                                           @NonNull LinearLayout loadingOverlay,
                                           @NonNull ConstraintLayout rootLayout,
                                           @NonNull Toolbar toolbar,
                                           @NonNull TextView toolbarTitle,
                                           @NonNull TextView tvLoadingMessage,
                                           @NonNull TextView tvSaveAction) {
        this.rootView = rootView;
        this.editorCard = editorCard;
        this.etContent = etContent;
        this.loadingOverlay = loadingOverlay;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.tvLoadingMessage = tvLoadingMessage;
        this.tvSaveAction = tvSaveAction;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTextFileEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTextFileEditorBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater use the parent's layout
        // params without adding the view. Attaching happens on the next line, so bind receives the
        // layout root either way.
        View root = inflater.inflate(R.layout.activity_text_file_editor, parent, false);
        // When attachToParent is true, parent must be non-null or addView is invoked on null.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityTextFileEditorBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup being attempted, so after a break it names the first view not
        // found; if only tv_save_action is absent, it still holds R.id.tv_save_action at the
        // throw.
        int id;
        // A failed lookup breaks out of this labelled block, skipping the return and reaching the
        // throw below; lookups after it are not attempted.
        getResources_missing:
        {
            id = R.id.editor_card;
            // ViewBindings.findChildViewById searches the root's children and their subtrees, not
            // the root itself. Its generic result is cast to the declared type, so a view with
            // this id but another class fails with ClassCastException.
            MaterialCardView editorCard = ViewBindings.findChildViewById(rootView, id);
            if (editorCard == null) break getResources_missing;
            id = R.id.et_content;
            EditText etContent = ViewBindings.findChildViewById(rootView, id);
            if (etContent == null) break getResources_missing;
            id = R.id.loading_overlay;
            LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) break getResources_missing;
            // The root is taken by cast rather than searched for, because a child search would not
            // match the root's own id. A root that is not a ConstraintLayout throws
            // ClassCastException here, before the remaining lookups run.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break getResources_missing;
            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) break getResources_missing;
            id = R.id.tv_loading_message;
            TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvLoadingMessage == null) break getResources_missing;
            id = R.id.tv_save_action;
            TextView tvSaveAction = ViewBindings.findChildViewById(rootView, id);
            if (tvSaveAction == null) break getResources_missing;
            return new ActivityTextFileEditorBinding(rootLayout, editorCard, etContent,
                    loadingOverlay, rootLayout, toolbar, toolbarTitle, tvLoadingMessage, tvSaveAction);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // identifies the missing view by name.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
