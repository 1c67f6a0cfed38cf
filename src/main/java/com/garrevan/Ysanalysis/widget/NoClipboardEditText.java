/*
 * An EditText that blocks copy, cut and paste. It turns off long-press and text selection, and
 * sets an action-mode callback that refuses to create the floating text toolbar. It also drops any
 * clipboard menu ids that still reach onTextContextMenuItem. All three constructors call init, so
 * inflated views and views built in code behave the same.
 */
package com.garrevan.Ysanalysis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 禁止复制、剪切、粘贴的输入框（手机号、验证码输入）
 */
public class NoClipboardEditText extends AppCompatEditText {

    public NoClipboardEditText(Context context) {
        super(context);
        init();
    }

    public NoClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLongClickable(false);
        setTextIsSelectable(false);
        // Returning false from onCreateActionMode cancels the action mode, so no toolbar appears.
        // One instance serves both selection and insertion.
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        setCustomSelectionActionModeCallback(noMenu);
        setCustomInsertionActionModeCallback(noMenu);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // 拦截剪切、复制、粘贴
        if (id == android.R.id.cut || id == android.R.id.copy
                || id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            // Returning false reports the item as not handled, so the superclass never runs the
            // clipboard operation. Other ids, such as select-all, still go to super.
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
