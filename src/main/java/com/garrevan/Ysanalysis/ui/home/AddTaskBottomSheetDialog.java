/*
 * Shows a full-height bottom sheet where the user types, pastes or imports text. On submit it
 * pulls out every http or https link, stores each one as a pending task, and then offers to open
 * the batch extraction screen. A text watcher keeps the input at or under 2048 UTF-8 bytes by
 * reverting to lastValidText whenever an edit goes over, and the same watcher refreshes the submit
 * colour and the clear button. Paste, import and clear all change the text through setText, so
 * each passes through that watcher. The file picker launcher is registered in onCreate, views are
 * bound in onViewCreated, and onCreateDialog sets up the window and sheet behaviour.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.room.DBManager;
import com.garrevan.Ysanalysis.data.room.UrlTask;
import com.garrevan.Ysanalysis.data.room.UrlTaskStatus;
import com.garrevan.Ysanalysis.utils.ClipboardUtils;
import com.garrevan.Ysanalysis.utils.DialogHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Add Task BottomSheetDialog
 * Supports manual text input and .txt file import with 2KB size limit
 */
public class AddTaskBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Counted the same way the import loop counts: UTF-8 bytes per line plus one for each newline,
     * so an accepted file also fits the input limit.
     */
    private static final int MAX_FILE_SIZE = 2 * 1024;  // 2KB limit
    /**
     * This limit counts UTF-8 bytes, not characters: 700 Chinese characters take 2100 bytes and
     * are rejected, while 2048 ASCII characters fit.
     */
    private static final int MAX_INPUT_BYTES = 2048;  // 输入框最大字节数
    private static final int SUBMIT_BUTTON_DEFAULT_COLOR = android.graphics.Color.parseColor("#D9E57373");  // 默认状态颜色（半透明）
    private static final int SUBMIT_BUTTON_ACTIVE_COLOR = android.graphics.Color.parseColor("#ff2700");  // 输入有内容时颜色（鲜艳）
    private static final int ACTION_BUTTON_ENABLED_COLOR = Color.parseColor("#4D4D4D");
    private static final int ACTION_BUTTON_DISABLED_COLOR = Color.parseColor("#BFBFBF");
    private EditText etInput;
    private ActivityResultLauncher<Intent> filePickerLauncher;
    private OnTaskSubmitListener listener;
    private CardView btnSubmit;
    private TextView btnPaste;
    private TextView btnClear;
    /**
     * Starts empty, so if the very first accepted-or-not change already exceeds the limit, for
     * example an oversized paste into an empty box, the box is reverted to empty.
     */
    private String lastValidText = "";  // 保存上一次有效的输入（2048字节以内）

    /**
     * Notified with the trimmed input on every submit tap, whether or not it contained a URL.
     */
    public interface OnTaskSubmitListener {
        void onSubmit(String content);
    }

    public void setOnTaskSubmitListener(OnTaskSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The launcher is registered here because the Activity Result API requires registration
        // before the fragment is started.
        super.onCreate(savedInstanceState);
        // Apply default style
        setStyle(STYLE_NORMAL, 0);

        // Register file picker launcher
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick, or a result without a URI, is ignored silently.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            importTxtFile(uri);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup edge-to-edge system bars
        setupSystemBars(view);

        // Close button
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        // Get views
        etInput = view.findViewById(R.id.et_input);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnPaste = view.findViewById(R.id.btn_paste);
        btnClear = view.findViewById(R.id.btn_clear);

        // 初始化提交按钮颜色和操作控件状态
        updateSubmitButtonColor(etInput.getText());
        // Both run once with the initial text because the watcher only reacts to later edits, so
        // an empty box starts with the faded submit colour and a disabled clear button.
        updateActionButtons(etInput.getText());

        // 限制输入框最多2048字节，超出时提示并恢复上一次有效输入
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    // Bytes are counted on the whole text after every edit, so a single typed
                    // character and a long paste are checked the same way.
                    int byteLength = text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
                    if (byteLength > MAX_INPUT_BYTES) {
                        // 超出2048字节，回到之前的状态，并提示
                        etInput.setText(lastValidText);
                        // The setText above re-enters this watcher with lastValidText, which is
                        // within the limit, so that nested pass takes the else branch and stops
                        // there; the cursor is then moved to the end.
                        etInput.setSelection(lastValidText.length());
                        DialogHelper.showSingleButtonDialog(getContext(),
                                "提示",
                                "当前长度已超过2048字节，请先提交后再输入",
                                "确定",
                                null,
                                true);
                    } else {
                        // 更新最后有效输入
                        lastValidText = text;
                        // Button states are refreshed only for accepted text; after a rejection,
                        // the nested pass triggered by setText refreshes them.
                        updateSubmitButtonColor(s);
                        updateActionButtons(s);
                    }
                }
            }
        });

        // 粘贴按钮点击事件
        btnPaste.setOnClickListener(v -> pasteFromClipboard());

        // 清空按钮点击事件
        btnClear.setOnClickListener(v -> confirmClearInput());

        // Submit button
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // The trimmed text is what gets scanned, and it is also what the listener receives.
            String inputText = etInput.getText().toString().trim();
            // 正则批量提取http/https链接
            java.util.regex.Pattern urlPattern = java.util.regex.Pattern.compile("https?://\\S+?(?=https?://|\\s|$)");
            java.util.regex.Matcher matcher = urlPattern.matcher(inputText);
            List<UrlTask> taskList = new ArrayList<>();
            // Every task from one submit shares this single timestamp.
            long now = System.currentTimeMillis();
            while (matcher.find()) {
                String url = matcher.group();
                // Duplicates are not filtered: the same link pasted twice becomes two PENDING
                // tasks.
                UrlTask task = new UrlTask(url, UrlTaskStatus.PENDING.getValue(), now);
                taskList.add(task);
            }
            // With no match, a prompt is shown and the sheet stays open.
            if (taskList.isEmpty()) {
                DialogHelper.showSingleButtonDialog(getContext(),
                        "提示",
                        "请输入正确的URL",
                        "确定",
                        null,
                        true);
            } else {
                // 先批量入库
                DBManager.getInstance(getContext()).insertTasksAsync(taskList, () ->
                    DialogHelper.showSingleButtonDialog(getContext(),
                        "提示",
                        "成功添加" + taskList.size() + "条URL任务",
                        "确定",
                        (dialog, which) -> {
                            // 跳转批量解析页
                            if (getActivity() != null && !(getActivity() instanceof BatchExtractionActivity)) {
                                // Opening is skipped when the host activity already is
                                // BatchExtractionActivity; the sheet is dismissed either way.
                                BatchExtractionActivity.start(getActivity());
                            }
                            dismiss();
                        },
                        false));
            }
            // Runs right after the insert is started, without waiting for it, and also when no URL
            // was found.
            if (listener != null) {
                listener.onSubmit(inputText);
            }
        });

        // Import button from input toolbar
        view.findViewById(R.id.btn_import).setOnClickListener(v -> {
            // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream,
            // filtered here to text/plain.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            filePickerLauncher.launch(intent);
        });
    }

    /**
     * Import txt file with size limit check
     */
    private void importTxtFile(Uri uri) {
        try {
            // A null stream ends the import quietly, with no message.
            InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder content = new StringBuilder();
            String line;
            int totalBytes = 0;
            boolean exceedLimit = false;

            while ((line = reader.readLine()) != null) {
                // Example: lines of 1000 and 1040 bytes bring the running total to 1001, then
                // 2042, and both are accepted; a third line of 10 bytes makes 2053 and stops the
                // read. Each line is appended with the same single newline, so the accepted text
                // measures exactly totalBytes in UTF-8.
                totalBytes += line.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 1;  // +1 for newline

                if (totalBytes > MAX_FILE_SIZE) {
                    exceedLimit = true;
                    break;
                }
                content.append(line).append("\n");
            }

            inputStream.close();

            // An oversized file leaves the current input untouched.
            if (exceedLimit) {
                DialogHelper.showSingleButtonDialog(getContext(),
                        "提示",
                        "文件过大，请选择不超过 2KB 的 txt 文件",
                        "确定",
                        null,
                        true);
            } else {
                // Replaces any existing text rather than appending; the watcher then accepts it,
                // because it is within 2048 bytes.
                etInput.setText(content.toString());
                // Move cursor to end
                etInput.setSelection(etInput.getText().length());
            }
        } catch (Exception e) {
            // Any exception while opening or reading the file lands here, and its message is shown
            // to the user.
            e.printStackTrace();
            DialogHelper.showSingleButtonDialog(getContext(),
                    "提示",
                    "读取失败：" + e.getMessage(),
                    "确定",
                    null,
                    true);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog =
                (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // 配置边到边效果
        if (dialog.getWindow() != null) {
            // A transparent window together with setDecorFitsSystemWindows(false) lets the sheet
            // draw behind the status and navigation bars; setupSystemBars then pads the content
            // back inside them.
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(dialog.getWindow(), false);
            dialog.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            dialog.getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }

        // The sheet view exists only once the dialog is shown, so its size and behaviour are
        // adjusted in this listener.
        dialog.setOnShowListener(dialogInterface -> {
            com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog =
                    (com.google.android.material.bottomsheet.BottomSheetDialog) dialogInterface;
            android.widget.FrameLayout bottomSheet = bottomSheetDialog
                    .findViewById(com.google.android.material.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                // MATCH_PARENT makes the sheet full height. The rounded-top background, together
                // with clipToOutline and the BACKGROUND outline provider, clips the content to
                // those corners.
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomSheet.setBackgroundResource(R.drawable.bg_login_round_top);
                bottomSheet.setClipToOutline(true);
                bottomSheet.setOutlineProvider(android.view.ViewOutlineProvider.BACKGROUND);
                bottomSheet.setElevation(0f);

                com.google.android.material.bottomsheet.BottomSheetBehavior<android.widget.FrameLayout> behavior =
                        com.google.android.material.bottomsheet.BottomSheetBehavior.from(bottomSheet);

                behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
                // Opening fully expanded and skipping the collapsed state means a downward drag
                // hides the sheet instead of stopping halfway.
                behavior.setSkipCollapsed(true);
            }
        });

        return dialog;
    }

    private void setupSystemBars(View view) {
        // 响应根布局的 insets（处理底部导航栏）
        View rootLayout = view.findViewById(R.id.root_layout);
        // The root takes the side and bottom bar insets and leaves its top padding at zero,
        // because the toolbar listener below handles the top.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 底部导航栏填充（不包含顶部，顶部由 Toolbar 独立处理）
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            // Insets are returned unchanged rather than consumed.
            return insets;
        });

        // 单独处理 Toolbar - 为状态栏添加 paddingTop
        View toolbar = view.findViewById(R.id.toolbar);
        // Only the top padding is replaced with the status bar height; the toolbar's other
        // paddings are kept.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Toolbar 的 paddingTop 设置为状态栏高度
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // 请求应用 insets
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * 根据输入内容更新提交按钮颜色
     *
     * @param text 输入的文本
     */
    private void updateSubmitButtonColor(CharSequence text) {
        // Null until onViewCreated binds the views, so an early call does nothing.
        if (btnSubmit == null) {
            return;
        }

        // 检查输入框是否有内容（去除首尾空白字符后）
        boolean hasContent = text != null && text.toString().trim().length() > 0;

        // CardView 使用 setCardBackgroundColor 方法设置颜色
        int colorToUse = hasContent ? SUBMIT_BUTTON_ACTIVE_COLOR : SUBMIT_BUTTON_DEFAULT_COLOR;
        btnSubmit.setCardBackgroundColor(colorToUse);
    }

    private void updateActionButtons(CharSequence text) {
        // Clear is enabled only for non-blank text, matching the guard in confirmClearInput; paste
        // always keeps the enabled colour.
        if (btnClear == null) {
            return;
        }
        boolean hasContent = text != null && text.toString().trim().length() > 0;
        btnClear.setEnabled(hasContent);
        btnClear.setClickable(hasContent);
        btnClear.setTextColor(hasContent ? ACTION_BUTTON_ENABLED_COLOR : ACTION_BUTTON_DISABLED_COLOR);
        if (btnPaste != null) {
            btnPaste.setTextColor(ACTION_BUTTON_ENABLED_COLOR);
        }
    }

    /**
     * 从剪贴板粘贴文本到输入框
     */
    private void pasteFromClipboard() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The scene key and the rationale title and message are passed to ClipboardUtils, and the
        // outcome arrives through one of the three callbacks below.
        ClipboardUtils.requestClipboardTextWithRationale(getParentFragmentManager(), context, "scene_add_task_dialog", "添加任务剪贴板读取说明",
                "在添加任务界面，应用需要读取您的剪贴板内容以批量导入下载链接。是否允许读取？",
                new ClipboardUtils.OnClipboardPasteListener() {
                    @Override
                    public void onPaste(CharSequence text) {
                        // Pasted text is appended on a new line after any existing text rather
                        // than replacing it. Example: existing "a" and incoming "b" give "a\nb";
                        // existing "a\n" gives the same result without a doubled newline.
                        String existing = etInput.getText() != null ? etInput.getText().toString() : "";
                        String incoming = text.toString();
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(existing)) {
                            builder.append(existing);
                            if (!existing.endsWith("\n")) {
                                builder.append("\n");
                            }
                        }
                        builder.append(incoming);
                        // If the combined text tops 2048 bytes, the watcher reverts to the
                        // previous input, which drops the whole paste.
                        etInput.setText(builder.toString());
                        etInput.setSelection(etInput.getText().length());
                    }

                    @Override
                    public void onDenied() {
                        DialogHelper.showSingleButtonDialog(context,
                                "提示",
                                "未授权读取剪贴板",
                                getString(R.string.common_confirm),
                                null,
                                true);
                    }

                    @Override
                    public void onEmpty() {
                        DialogHelper.showSingleButtonDialog(context,
                                "提示",
                                getString(R.string.add_task_clipboard_empty),
                                getString(R.string.common_confirm),
                                null,
                                true);
                    }
                });
    }

    /**
     * 确认并清空输入框
     */
    private void confirmClearInput() {
        Context context = getContext();
        if (context == null || etInput == null) {
            return;
        }
        // Blank input returns without asking.
        if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
            return;
        }
        // Clearing through setText fires the watcher, which greys out the clear button and fades
        // the submit colour.
        DialogHelper.showTwoButtonDialog(context,
                "提示",
                getString(R.string.add_task_clear_confirm),
                getString(R.string.common_confirm),
                getString(R.string.common_cancel),
                (dialog, which) -> etInput.setText(""),
                null,
                true);
    }
}
