/*
 * Reads clipboard text for a named scene, but only after the user has accepted an explanation
 * sheet once for that scene. Acceptance is saved as a boolean under the scene key in a private
 * preferences file, so later requests with the same key skip the sheet and read at once. Declining
 * saves nothing, so the sheet appears again next time. Results go to the listener as pasted text,
 * an empty clipboard or a denial.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.ui.synchronization.PermissionRationaleBottomSheet;

/**
 * 剪贴板读取：每个场景首次读取前弹出说明底部弹窗，用户允许后记住该场景，再读取剪贴板文本
 */
public final class ClipboardUtils {

    private static final String PREFS_NAME = "clipboard_rationale";

    /**
     * onPaste gets the first clip item as text; onEmpty covers a missing clipboard service, no
     * clip, no items or blank text; onDenied comes from the sheet's cancel action.
     */
    public interface OnClipboardPasteListener {
        void onPaste(CharSequence text);

        void onDenied();

        void onEmpty();
    }

    private ClipboardUtils() {
    }

    public static void requestClipboardTextWithRationale(FragmentManager fragmentManager, Context context,
                                                         String sceneKey, String title, String message,
                                                         OnClipboardPasteListener listener) {
        Context appContext = context.getApplicationContext();
        if (appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(sceneKey, false)) {
            readClipboard(appContext, listener);
            return;
        }
        // The fragment tag includes the scene key, e.g. "ClipboardRationale_search" for the key
        // "search".
        PermissionRationaleBottomSheet.newInstance(title, message,
                context.getString(R.string.clipboard_rationale_allow), context.getString(R.string.clipboard_rationale_deny),
                new PermissionRationaleBottomSheet.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(sceneKey, true).apply();
                        readClipboard(appContext, listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onDenied();
                    }
                }).show(fragmentManager, "ClipboardRationale_" + sceneKey);
    }

    private static void readClipboard(Context context, OnClipboardPasteListener listener) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Only the first item is read; coerceToText turns non-text items such as URIs into text.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
        // Whitespace-only text counts as empty, e.g. "  \n" leads to onEmpty, while non-blank text
        // is passed on untrimmed.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim())) {
            listener.onEmpty();
        } else {
            listener.onPaste(text);
        }
    }
}
