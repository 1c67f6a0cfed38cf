/*
 * Built-in text editor for one file, described by intent extras. It reads the file through
 * FileTransferManager on a single-thread executor and writes edits back with the charset reported
 * at load time. originalContent is the baseline: save is enabled only when the editor text differs
 * from it and no load or save is running. Back, whether from the toolbar or the system, asks
 * before discarding changes. The baseline and charset survive recreation, so a restored editor
 * does not read the file again.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.TextFileContent;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.databinding.ActivityTextFileEditorBinding;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.service.TextFileOperationException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 内置文本编辑器：读取文本文件，修改后保存（按原编码写回）
 */
public class TextFileEditorActivity extends AppCompatActivity {

    /**
     * These keys are written by createIntent and read back by buildTransferFileFromIntent, so the
     * two must stay in step.
     */
    private static final String EXTRA_FILE_NAME = "extra_file_name";
    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_CONTENT_URI = "extra_content_uri";
    private static final String EXTRA_FILE_EXTENSION = "extra_file_extension";
    private static final String EXTRA_MIME_TYPE = "extra_mime_type";

    private ActivityTextFileEditorBinding binding;
    private FileTransferManager fileTransferManager;
    /**
     * One thread runs load and save in order, and it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TransferFile transferFile;
    /**
     * Compared against the editor text to decide whether there are unsaved changes; it is updated
     * after a load and after a successful save.
     */
    private String originalContent = "";
    /**
     * Starts as UTF-8 and takes the charset from the load; an empty value also falls back to
     * UTF-8. It is passed unchanged to saveTextFile.
     */
    private String charsetName = "UTF-8";
    /**
     * True while a load or save runs; it blocks save, back and editing.
     */
    private boolean isBusy = false;
    /**
     * Becomes true only after a successful load, so a recreation before then reads the file again
     * instead of restoring an empty baseline.
     */
    private boolean contentLoaded = false;

    private static final String STATE_ORIGINAL_CONTENT = "state_original_content";
    private static final String STATE_CHARSET_NAME = "state_charset_name";

    /**
     * With a null transferFile no extras are set, and the editor opens straight to its error
     * dialog.
     */
    public static Intent createIntent(Context context, TransferFile transferFile) {
        Intent intent = new Intent(context, TextFileEditorActivity.class);
        if (transferFile != null) {
            intent.putExtra(EXTRA_FILE_NAME, transferFile.getName());
            intent.putExtra(EXTRA_FILE_PATH, transferFile.getFilePath());
            intent.putExtra(EXTRA_CONTENT_URI, transferFile.getContentUri());
            intent.putExtra(EXTRA_FILE_EXTENSION, transferFile.getFileExtension());
            intent.putExtra(EXTRA_MIME_TYPE, transferFile.getMimeTypeValue());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityTextFileEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        fileTransferManager = FileTransferManager.getInstance(this);
        transferFile = buildTransferFileFromIntent();

        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom padding takes the larger of the navigation bar and the keyboard. For
            // example, with a 48 px bar and an 800 px keyboard the padding is 800, so the text
            // stays above the keyboard.
            view.setPadding(bars.left, 0, bars.right, Math.max(bars.bottom, ime.bottom));
            return insets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
            return insets;
        });
        binding.toolbar.setNavigationOnClickListener(v -> handleBack());
        binding.tvSaveAction.setText(R.string.text_editor_save);
        binding.tvSaveAction.setOnClickListener(v -> {
            if (binding.tvSaveAction.isEnabled()) {
                saveFile();
            }
        });
        binding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes whether save should be enabled.
                updateSaveActionState();
            }
        });
        // System back goes through the same unsaved-change check as the toolbar arrow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });

        // Without a path or URI there is nothing to open; the dialog finishes the activity, and
        // the return skips loading.
        if (transferFile == null) {
            showMessageDialog("无法打开文件", "当前文件信息不完整，暂时无法编辑。", true);
            return;
        }
        binding.toolbarTitle.setText(TextUtils.isEmpty(transferFile.getName())
                ? getString(R.string.text_editor_title) : transferFile.getName());
        // On restore the file is not read again; the saved baseline and charset are reused, and
        // the save state is recomputed against the current text.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ORIGINAL_CONTENT)) {
            originalContent = savedInstanceState.getString(STATE_ORIGINAL_CONTENT, "");
            charsetName = savedInstanceState.getString(STATE_CHARSET_NAME, "UTF-8");
            contentLoaded = true;
            updateSaveActionState();
            return;
        }
        loadFile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before a load finishes nothing is stored, so recreation at that point falls back to
        // loadFile.
        if (contentLoaded) {
            outState.putString(STATE_ORIGINAL_CONTENT, originalContent);
            outState.putString(STATE_CHARSET_NAME, charsetName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    private TransferFile buildTransferFileFromIntent() {
        Intent intent = getIntent();
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        String contentUri = intent.getStringExtra(EXTRA_CONTENT_URI);
        // At least one of a file path or a content URI is needed to build the file.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(contentUri)) {
            return null;
        }
        TransferFile file = new TransferFile();
        file.setName(intent.getStringExtra(EXTRA_FILE_NAME));
        file.setFilePath(filePath);
        file.setContentUri(contentUri);
        file.setFileExtension(intent.getStringExtra(EXTRA_FILE_EXTENSION));
        file.setMimeTypeValue(intent.getStringExtra(EXTRA_MIME_TYPE));
        return file;
    }

    private void loadFile() {
        // Busy is set before the read is queued, so the user cannot edit or save while the file
        // loads.
        setBusy(true, getString(R.string.text_editor_loading));
        executor.execute(() -> {
            try {
                TextFileContent content = fileTransferManager.readTextFile(transferFile);
                runOnUiThread(() -> {
                    originalContent = content.getContent();
                    charsetName = TextUtils.isEmpty(content.getCharsetName()) ? "UTF-8" : content.getCharsetName();
                    // setText fires the text watcher while isBusy is still true, so save stays
                    // disabled. setBusy(false) then recomputes it, and since the text equals the
                    // baseline it stays off.
                    binding.etContent.setText(originalContent);
                    contentLoaded = true;
                    setBusy(false, "");
                });
            } catch (TextFileOperationException e) {
                runOnUiThread(() -> {
                    setBusy(false, "");
                    // A file that cannot be read leaves nothing to edit, so confirming the dialog
                    // closes the editor.
                    showMessageDialog("无法打开文件", e.getUserMessage(), true);
                });
            }
        });
    }

    private void saveFile() {
        // Stops a second save, for example from the unsaved-changes dialog while a save is already
        // running.
        if (isBusy || transferFile == null) {
            return;
        }
        // The text is captured on the UI thread before the write, so the stored baseline matches
        // exactly what was written.
        String content = currentText();
        setBusy(true, getString(R.string.text_editor_saving));
        executor.execute(() -> {
            try {
                fileTransferManager.saveTextFile(transferFile, content, charsetName);
                runOnUiThread(() -> {
                    originalContent = content;
                    setBusy(false, "");
                    // RESULT_OK tells the caller the file was changed; the editor closes only
                    // after a successful save.
                    setResult(RESULT_OK);
                    finish();
                });
            } catch (TextFileOperationException e) {
                runOnUiThread(() -> {
                    setBusy(false, "");
                    // On a failed save the editor stays open with the edits intact, so the user
                    // can retry.
                    showMessageDialog("保存失败", e.getUserMessage(), false);
                });
            }
        });
    }

    private void handleBack() {
        // Back is ignored during a load or save so the running operation can finish.
        if (isBusy) {
            return;
        }
        if (!hasUnsavedChanges()) {
            finish();
            return;
        }
        // Save runs saveFile, which closes the editor on success. Don't save discards the edits,
        // and cancel keeps editing.
        new MaterialAlertDialogBuilder(this)
                .setTitle("尚未保存")
                .setMessage("当前文件内容已修改，是否先保存再离开？")
                .setPositiveButton("保存", (dialog, which) -> saveFile())
                .setNegativeButton("不保存", (dialog, which) -> finish())
                .setNeutralButton("取消", null)
                .show();
    }

    private String currentText() {
        // Treats a null Editable as empty text.
        return binding.etContent.getText() == null ? "" : binding.etContent.getText().toString();
    }

    private boolean hasUnsavedChanges() {
        // Without a file there is nothing to save, so this is always false then.
        return transferFile != null && !currentText().equals(originalContent);
    }

    private void setBusy(boolean busy, String message) {
        isBusy = busy;
        binding.loadingOverlay.setVisibility(busy ? View.VISIBLE : View.GONE);
        binding.tvLoadingMessage.setText(message);
        // Editing is disabled while busy, so the text cannot change under a save that is running.
        binding.etContent.setEnabled(!busy);
        updateSaveActionState();
    }

    private void updateSaveActionState() {
        boolean enabled = !isBusy && hasUnsavedChanges();
        binding.tvSaveAction.setEnabled(enabled);
        // A disabled save action is dimmed to 45% opacity.
        binding.tvSaveAction.setAlpha(enabled ? 1f : 0.45f);
    }

    private void showMessageDialog(String title, String message, boolean finishOnConfirm) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("知道了", (dialog, which) -> {
                    if (finishOnConfirm) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
