package com.garrevan.Ysanalysis.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

/**
 * 对话框辅助工具类
 * 提供统一的对话框创建和管理功能
 *
 */
public class DialogHelper {

    /**
     * 显示单按钮对话框
     *
     * @param context Context（最好是Activity）
     * @param title 标题
     * @param message 消息内容
     * @param confirmText 确认按钮文本
     * @param onConfirmListener 确认按钮点击监听器
     * @param cancelable 是否可取消
     * @return 对话框实例
     */
    public static AlertDialog showSingleButtonDialog(
            Context context,
            String title,
            String message,
            String confirmText,
            DialogInterface.OnClickListener onConfirmListener,
            boolean cancelable) {
        // The dialog is built and shown at once, so the context must be able to host a window.
        return createDialogBuilder(context, title, message, cancelable)
                .setPositiveButton(confirmText, (dialog, which) -> {
                    // A null listener is allowed; the button still dismisses the dialog.
                    if (onConfirmListener != null) {
                        onConfirmListener.onClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * 显示双按钮对话框
     *
     * @param context Context
     * @param title 标题
     * @param message 消息内容
     * @param positiveText 确认按钮文本
     * @param negativeText 取消按钮文本
     * @param onPositiveListener 确认按钮点击监听器
     * @param onNegativeListener 取消按钮点击监听器
     * @param cancelable 是否可取消
     * @return 对话框实例
     */
    public static AlertDialog showTwoButtonDialog(
            Context context,
            String title,
            String message,
            String positiveText,
            String negativeText,
            DialogInterface.OnClickListener onPositiveListener,
            DialogInterface.OnClickListener onNegativeListener,
            boolean cancelable) {
        // Either listener may be null; both buttons dismiss the dialog regardless.
        return createDialogBuilder(context, title, message, cancelable)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    if (onPositiveListener != null) {
                        onPositiveListener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    if (onNegativeListener != null) {
                        onNegativeListener.onClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * 显示单按钮对话框（使用资源ID）
     *
     * @param context Context
     * @param titleResId 标题资源ID
     * @param messageResId 消息内容资源ID
     * @param confirmTextResId 确认按钮文本资源ID
     * @param onConfirmListener 确认按钮点击监听器
     * @param cancelable 是否可取消
     * @return 对话框实例
     */
    public static AlertDialog showSingleButtonDialog(
            Context context,
            int titleResId,
            int messageResId,
            int confirmTextResId,
            DialogInterface.OnClickListener onConfirmListener,
            boolean cancelable) {
        // An id of 0 or an unresolvable title id gives a null title, so the title is omitted. The
        // message and button fall back to empty text.
        return showSingleButtonDialog(
                context,
                getStringResource(context, titleResId, null),
                getStringResource(context, messageResId, ""),
                getStringResource(context, confirmTextResId, ""),
                onConfirmListener,
                cancelable);
    }

    /**
     * 显示单按钮对话框（Fragment 版本）
     *
     * @param fragment Fragment
     * @param title 标题
     * @param message 消息内容
     * @param confirmText 确认按钮文本
     * @param onConfirmListener 确认按钮点击监听器
     * @param cancelable 是否可取消
     * @return 对话框实例
     */
    public static AlertDialog showSingleButtonDialog(
            Fragment fragment,
            String title,
            String message,
            String confirmText,
            DialogInterface.OnClickListener onConfirmListener,
            boolean cancelable) {
        // A detached Fragment has no context, so nothing is shown and null is returned. Callers
        // must handle that null.
        Context context = fragment.getContext();
        if (context == null) {
            return null;
        }
        return showSingleButtonDialog(context, title, message, confirmText, onConfirmListener, cancelable);
    }

    /**
     * 创建AlertDialog构建器（基础）
     *
     * @param context Context
     * @param title 标题
     * @param message 消息内容
     * @param cancelable 是否可取消
     * @return AlertDialog构建器
     */
    private static AlertDialog.Builder createDialogBuilder(
            Context context,
            String title,
            String message,
            boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        
        // A null or empty title leaves the title area out entirely.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        
        return builder;
    }

    /**
     * 安全地获取字符串资源
     *
     * @param context Context
     * @param resId 资源ID
     * @param defaultValue 默认值
     * @return 字符串资源或默认值
     */
    private static String getStringResource(Context context, int resId, String defaultValue) {
        // 0 is never a valid resource id, so no lookup is attempted.
        if (resId == 0) {
            return defaultValue;
        }
        // Any lookup failure falls back to the default instead of throwing.
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 检查Activity是否有效（用于判断是否可以显示对话框）
     *
     * @param context Context
     * @return 如果Context是有效的Activity或不是Activity返回true
     */
    private static boolean isActivityValid(Context context) {
        // Non-Activity contexts always count as valid.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * 显示错误提示对话框（简化版本）
     *
     * @param context Context
     * @param message 错误消息
     * @return 对话框实例
     */
    public static AlertDialog showErrorDialog(Context context, String message) {
        // No listener is passed, so the button only dismisses. Back and outside taps can also
        // close the dialog.
        return showSingleButtonDialog(context, "提示", message, "确定", null, true);
    }

    /**
     * 检查协议勾选状态并执行回调（单协议）
     * 如果已勾选，直接执行回调；否则弹出对话框询问是否同意
     *
     * @param context Context
     * @param cbAgreement 协议勾选框
     * @param onAgreed 已同意或用户选择同意后执行的回调
     */
    public static void checkAgreementAndExecute(Context context, CheckBox cbAgreement, Runnable onAgreed) {
        // cbAgreement and onAgreed must be non-null.
        if (cbAgreement.isChecked()) {
            // 已勾选，直接执行
            onAgreed.run();
        } else {
            // 未勾选，弹出对话框
            showTwoButtonDialog(context, "提示",
                    "请先阅读并同意用户协议",
                    "同意并登录", "取消",
                    (dialog, which) -> {
                        // Agreeing ticks the box and then runs onAgreed straight away. Cancel only
                        // closes the dialog.
                        cbAgreement.setChecked(true);
                        onAgreed.run();
                    },
                    null,
                    true);
        }
    }

    /**
     * 检查协议勾选状态并执行回调（双协议）
     * 如果全部已勾选，直接执行回调；否则弹出对话框询问是否同意,
     * 用户选择同意后只勾选两个协议，不执行回调
     *
     * @param context Context
     * @param cbAgreement0 协议 0 勾选框
     * @param cbAgreement1 协议 1 勾选框
     * @param onAgreed 全部已勾选时执行的回调
     */
    public static void checkAgreementsAndExecute(Context context, CheckBox cbAgreement0, CheckBox cbAgreement1, Runnable onAgreed) {
        // Unlike the single-box version, agreeing here only ticks both boxes. The user must
        // trigger the action again before onAgreed runs.
        boolean protocol0Checked = cbAgreement0.isChecked();
        boolean protocol1Checked = cbAgreement1.isChecked();

        if (protocol0Checked && protocol1Checked) {
            // 全部已勾选，直接执行
            onAgreed.run();
        } else {
            // 未全部勾选，弹出对话框
            String message;
            // cbAgreement0 pairs with the privacy policy and cbAgreement1 with the user agreement
            // in these messages.
            if (!protocol0Checked && !protocol1Checked) {
                message = "请先阅读并同意《隐私政策》和《用户协议》";
            } else if (!protocol0Checked) {
                message = "请先阅读并同意《隐私政策》";
            } else {
                message = "请先阅读并同意《用户协议》";
            }

            showTwoButtonDialog(context, "提示",
                    message,
                    "同意", "取消",
                    (dialog, which) -> {
                        cbAgreement0.setChecked(true);
                        cbAgreement1.setChecked(true);
                    },
                    null,
                    true);
        }
    }
}
