/*
 * Binds the add-task dialog. The layout has an input field, paste, clear and import actions, a
 * submit card, a close icon, an icon image, an action-button row and a header frame. inflate
 * builds the layout and delegates to bind, which finds each required child by id in a fixed order
 * and throws on the first one that is absent. rootLayout needs no lookup because it is the root
 * view itself, so rootLayout and getRoot() return the same object. Every public field is set once
 * in the private constructor.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class DialogAddTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnClear;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnImport;

  @NonNull
  public final TextView btnPaste;

  /**
   * The submit control is typed as CardView, so only View and CardView methods are available on
   * it, not Button ones.
   */
  @NonNull
  public final CardView btnSubmit;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView ivTxtIcon;

  @NonNull
  public final LinearLayout layoutActionButtons;

  /**
   * This is the same instance as rootView, exposed as a public field under a second name.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Typed as FrameLayout, unlike the Toolbar field behind the same id name in other screen
   * bindings. The view at R.id.toolbar in this layout must be a FrameLayout or a subclass of it,
   * otherwise the generic lookup's cast fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout toolbar;

  /**
   * Arguments are positional, and several share the TextView type. The call in bind must keep this
   * exact order, or views end up in the wrong fields without any compile error.
   */
  private DialogAddTaskBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnClear,
      @NonNull ImageView btnClose, @NonNull TextView btnImport, @NonNull TextView btnPaste,
      @NonNull CardView btnSubmit, @NonNull EditText etInput, @NonNull ImageView ivTxtIcon,
      @NonNull LinearLayout layoutActionButtons, @NonNull ConstraintLayout rootLayout,
      @NonNull FrameLayout toolbar) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnImport = btnImport;
    this.btnPaste = btnPaste;
    this.btnSubmit = btnSubmit;
    this.etInput = etInput;
    this.ivTxtIcon = ivTxtIcon;
    this.layoutActionButtons = layoutActionButtons;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root keeps layout params that match the
    // parent's type. parent must be non-null whenever attachToParent is true, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.dialog_add_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddTaskBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    missingId: {
      // The lookup order sets which id is reported first. With both btn_clear and et_input
      // missing, the message names btn_clear.
      id = R.id.btn_clear;
      TextView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_import;
      TextView btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btn_paste;
      TextView btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      CardView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.iv_txt_icon;
      ImageView ivTxtIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTxtIcon == null) {
        break missingId;
      }

      id = R.id.layout_action_buttons;
      LinearLayout layoutActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionButtons == null) {
        break missingId;
      }

      // Placed between two lookups, but it changes no id. If the root is not a ConstraintLayout,
      // this throws ClassCastException instead of the missing-view exception, and toolbar is never
      // looked up.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      FrameLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DialogAddTaskBinding((ConstraintLayout) rootView, btnClear, btnClose, btnImport,
          btnPaste, btnSubmit, etInput, ivTxtIcon, layoutActionButtons, rootLayout, toolbar);
    }
    // Converts the id left in "id" into its package:type/entry name. For example, a missing input
    // field produces a message ending in id/et_input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
