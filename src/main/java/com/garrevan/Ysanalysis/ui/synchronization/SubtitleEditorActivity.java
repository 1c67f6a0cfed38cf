/*
 * Full-screen editor that loads a subtitle text file through FileTransferManager on a single
 * background thread, parses it into numbered time-ranged entries, and lets the user edit, insert,
 * merge, split and delete them before writing the result back with the file's original charset.
 * Data flows from the raw text through parseSubtitleContent into the shared subtitleEntries list.
 * That list is shown by SubtitleEntryAdapter, edited through three EditText fields bound to the
 * entry at selectedIndex, and turned back into text by serializeEntries. Unsaved state is found by
 * comparing the current serialization with the one taken right after loading or saving. Every
 * structural action first copies the editor fields into the selected entry, then rebuilds the list
 * and re-binds the editor.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.TextFileContent;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.databinding.ActivitySubtitleEditorBinding;
import com.garrevan.Ysanalysis.databinding.ItemSubtitleEntryBinding;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.service.TextFileOperationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lives from onCreate to onDestroy; all list and field mutations run on the main thread, while
 * file reads and writes run on the executor and post their results back with runOnUiThread.
 */
public class SubtitleEditorActivity extends AppCompatActivity {

    private static final String EXTRA_FILE_NAME = "extra_file_name";
    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_CONTENT_URI = "extra_content_uri";
    private static final String EXTRA_FILE_EXTENSION = "extra_file_extension";
    private static final String EXTRA_MIME_TYPE = "extra_mime_type";
    /**
     * Matches an SRT-style time line such as "00:00:01,000 --> 00:00:02,500", accepting either ','
     * or '.' before the milliseconds and any trailing settings text after whitespace; groups 1 and
     * 2 capture the start and end stamps.
     */
    private static final Pattern TIME_LINE_PATTERN = Pattern.compile("^(\\d{2}:\\d{2}:\\d{2}[,.]\\d{3})\\s*-->\\s*(\\d{2}:\\d{2}:\\d{2}[,.]\\d{3})(?:\\s+.*)?$");

    private ActivitySubtitleEditorBinding binding;
    private FileTransferManager fileTransferManager;
    /**
     * A single thread keeps a load and a save from running at the same time; shutdownNow in
     * onDestroy interrupts any pending work.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The working model; entry objects are shared by reference with the adapter's own list, so
     * field edits show up there after notifyItemChanged.
     */
    private final List<SubtitleEntry> subtitleEntries = new ArrayList<>();
    private SubtitleEntryAdapter adapter;

    private TransferFile transferFile;
    /**
     * Baseline text used to detect edits; compared against serializeEntries output, so it must
     * always be produced by the same serializer with time normalization on.
     */
    private String originalSerializedContent = "";
    /**
     * Charset reported by the read, reused on save so the file keeps its encoding; defaults to
     * UTF-8 when the read gives none.
     */
    private String charsetName = "UTF-8";
    private String lastSavedLabel = "";

    private boolean isLoading = false;
    private boolean isSaving = false;
    private boolean hasUnsavedChanges = false;
    /**
     * Set while the editor fields are filled programmatically so the text watchers do not write
     * half-bound values back into an entry.
     */
    private boolean suppressEditorUpdates = false;
    /**
     * Index into subtitleEntries of the entry bound to the editor, or -1 when none is selected.
     */
    private int selectedIndex = -1;

    public static void start(Context context, TransferFile transferFile) {
        context.startActivity(createIntent(context, transferFile));
    }

    /**
     * With a null file the intent carries no extras, and buildTransferFileFromIntent then yields
     * null, so onCreate shows the error dialog.
     */
    public static Intent createIntent(Context context, TransferFile transferFile) {
        Intent intent = new Intent(context, SubtitleEditorActivity.class);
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
        binding = ActivitySubtitleEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // All views and listeners are set up before the null check, so the error dialog opens over
        // a fully built, though empty, screen.
        fileTransferManager = FileTransferManager.getInstance(this);
        transferFile = buildTransferFileFromIntent();

        setupSystemBars();
        setupToolbar();
        setupRecyclerView();
        setupEditor();
        setupOperationBar();

        if (transferFile == null) {
            showMessageDialog("无法打开文件", "当前文件信息不完整，暂时无法编辑。", true);
            return;
        }

        loadSubtitleFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding is cleared here; every background callback checks it for null before
        // touching views, because a read or save may finish after the activity is gone.
        executor.shutdownNow();
        binding = null;
    }

    private void setupSystemBars() {
        // Bottom padding uses the larger of the navigation bar and keyboard insets, so the editor
        // fields stay above the soft keyboard when it opens.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            int bottomInset = Math.max(systemBars.bottom, ime.bottom);
            view.setPadding(systemBars.left, 0, systemBars.right, bottomInset);
            return insets;
        });

        // Only the toolbar takes the status-bar height as top padding, keeping its own side and
        // bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(view.getPaddingLeft(), systemBars.top,
                    view.getPaddingRight(), view.getPaddingBottom());
            return insets;
        });
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(view -> handleBack());
        // The enabled check guards against clicks that arrive while updateSaveActionState has
        // disabled the action.
        binding.tvSaveAction.setOnClickListener(view -> {
            if (binding.tvSaveAction.isEnabled()) {
                saveSubtitleFile();
            }
        });
        // Routes system back through handleBack so unsaved edits prompt the same dialog as the
        // toolbar navigation button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new SubtitleEntryAdapter(position -> selectEntry(position, true));
        binding.rvSubtitles.setLayoutManager(new LinearLayoutManager(this));
        binding.rvSubtitles.setAdapter(adapter);
    }

    private void setupEditor() {
        // Time fields pass true so onEditorFieldChanged may clear an entry's repair flag once its
        // range becomes valid; the text field never does.
        addEditorWatcher(binding.etStartTime, true);
        addEditorWatcher(binding.etEndTime, true);
        addEditorWatcher(binding.etSubtitleText, false);

        binding.btnPrevSubtitle.setOnClickListener(view -> selectRelativeEntry(-1));
        binding.btnNextSubtitle.setOnClickListener(view -> selectRelativeEntry(1));
    }

    /**
     * Each structural action goes through a confirmation dialog first; the action itself runs only
     * on the positive button.
     */
    private void setupOperationBar() {
        binding.btnInsertBefore.setOnClickListener(view ->
                showConfirmDialog("\u5411\u524d\u63d2\u5165",
                        "\u786e\u5b9a\u8981\u5728\u5f53\u524d\u5b57\u5e55\u524d\u63d2\u5165\u4e00\u6761\u65b0\u5b57\u5e55\u5417\uff1f",
                        () -> insertSubtitleEntry(true)));
        binding.btnInsertAfter.setOnClickListener(view ->
                showConfirmDialog("\u5411\u540e\u63d2\u5165",
                        "\u786e\u5b9a\u8981\u5728\u5f53\u524d\u5b57\u5e55\u540e\u63d2\u5165\u4e00\u6761\u65b0\u5b57\u5e55\u5417\uff1f",
                        () -> insertSubtitleEntry(false)));
        binding.btnMergeBefore.setOnClickListener(view ->
                showConfirmDialog("\u5411\u524d\u5408\u5e76",
                        "\u786e\u5b9a\u8981\u5c06\u5f53\u524d\u5b57\u5e55\u4e0e\u4e0a\u4e00\u6761\u5b57\u5e55\u5408\u5e76\u5417\uff1f",
                        this::mergeWithPreviousEntry));
        binding.btnMergeAfter.setOnClickListener(view ->
                showConfirmDialog("\u5411\u540e\u5408\u5e76",
                        "\u786e\u5b9a\u8981\u5c06\u5f53\u524d\u5b57\u5e55\u4e0e\u4e0b\u4e00\u6761\u5b57\u5e55\u5408\u5e76\u5417\uff1f",
                        this::mergeWithNextEntry));
        binding.btnSplitSubtitle.setOnClickListener(view ->
                showConfirmDialog("\u62c6\u5206\u5b57\u5e55",
                        "\u786e\u5b9a\u8981\u5728\u5149\u6807\u4f4d\u7f6e\u62c6\u5206\u5f53\u524d\u5b57\u5e55\u5417\uff1f",
                        this::splitCurrentEntry));
        binding.btnDeleteSubtitle.setOnClickListener(view ->
                showConfirmDialog("\u5220\u9664\u5b57\u5e55",
                        "\u786e\u5b9a\u8981\u5220\u9664\u5f53\u524d\u9009\u4e2d\u7684\u5b57\u5e55\u5417\uff1f",
                        this::deleteCurrentEntry));
    }

    private void showConfirmDialog(String title, String message, Runnable onConfirm) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("\u786e\u5b9a", (d, w) -> onConfirm.run())
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    private void addEditorWatcher(EditText editText, boolean timeField) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onEditorFieldChanged(timeField);
            }
        });
    }

    /**
     * Returns null when neither a file path nor a content URI is present, since the read needs at
     * least one of them; name, extension and MIME type may be null.
     */
    private TransferFile buildTransferFileFromIntent() {
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_FILE_NAME);
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        String contentUri = intent.getStringExtra(EXTRA_CONTENT_URI);
        String extension = intent.getStringExtra(EXTRA_FILE_EXTENSION);
        String mimeType = intent.getStringExtra(EXTRA_MIME_TYPE);
        if ((filePath == null || filePath.isEmpty()) &&
                (contentUri == null || contentUri.isEmpty())) {
            return null;
        }
        TransferFile file = new TransferFile();
        file.setName(name);
        file.setFilePath(filePath);
        file.setContentUri(contentUri);
        file.setFileExtension(extension);
        file.setMimeTypeValue(mimeType);
        return file;
    }

    /**
     * Shows the file name (or a default title when empty) and the loading overlay, then reads on
     * the executor and hands the result or error to the main thread.
     */
    private void loadSubtitleFile() {
        binding.toolbarTitle.setText(TextUtils.isEmpty(transferFile.getName()) ? "\u5b57\u5e55\u7f16\u8f91" : transferFile.getName());
        setBusyState(true, false, "\u6b63\u5728\u8bfb\u53d6\u5b57\u5e55...");
        executor.execute(() -> {
            try {
                TextFileContent content = fileTransferManager.readTextFile(transferFile);
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    showLoadedContent(content);
                });
            } catch (TextFileOperationException e) {
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    setBusyState(false, false, "");
                    // The read error dialog finishes the activity on confirm, since there is
                    // nothing to edit.
                    showMessageDialog("无法打开文件", e.getUserMessage(), true);
                });
            }
        });
    }

    /**
     * Replaces the model with the parsed entries and records the baseline serialization, so a file
     * whose only differences are '.' instead of ',' in its times does not count as modified.
     */
    private void showLoadedContent(TextFileContent content) {
        subtitleEntries.clear();
        ParsedSubtitleData parsedData = parseSubtitleContent(content == null ? "" : content.getContent());
        subtitleEntries.addAll(parsedData.entries);
        charsetName = content == null || TextUtils.isEmpty(content.getCharsetName()) ? "UTF-8" : content.getCharsetName();
        originalSerializedContent = serializeEntries(subtitleEntries, true);
        hasUnsavedChanges = false;
        // The label starts from the file's creation time, shown as HH:mm; it becomes the save time
        // after a successful save.
        lastSavedLabel = formatTimeLabel(transferFile.getCreatedAt());
        // The same list instance is passed here, but submitList copies its items into the
        // adapter's own list.
        adapter.submitList(subtitleEntries);
        updateMetaInfo();
        setBusyState(false, false, "");

        if (!subtitleEntries.isEmpty()) {
            // Selection is done after setBusyState clears the loading flag, so the editor and
            // operation buttons come up enabled.
            selectEntry(0, false);
        } else {
            clearEditor();
        }

        if (parsedData.usedFallback) {
            Toast.makeText(this, "字幕格式已自动适配为单条可编辑内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the fields with suppression on so the watchers ignore the resets, then disables
     * editing and every operation until an entry is selected.
     */
    private void clearEditor() {
        suppressEditorUpdates = true;
        binding.etStartTime.setText("");
        binding.etEndTime.setText("");
        binding.etSubtitleText.setText("");
        binding.tvEditorIndex.setText("000 / 000");
        binding.tvEditorDuration.setText("--");
        binding.tvEditorStats.setText("0 字 | 0 行 | 0 CPS");
        binding.tvEditorStatus.setText("未选择字幕");
        suppressEditorUpdates = false;
        binding.etStartTime.setEnabled(false);
        binding.etEndTime.setEnabled(false);
        binding.etSubtitleText.setEnabled(false);
        binding.btnPrevSubtitle.setEnabled(false);
        binding.btnNextSubtitle.setEnabled(false);
        setOperationBarEnabled(false);
        updateSaveActionState();
    }

    /**
     * Used by the previous/next buttons; a target outside the list is ignored, so pressing next on
     * the last entry does nothing.
     */
    private void selectRelativeEntry(int offset) {
        if (subtitleEntries.isEmpty() || selectedIndex == -1) {
            return;
        }
        int targetIndex = selectedIndex + offset;
        if (targetIndex >= 0 && targetIndex < subtitleEntries.size()) {
            selectEntry(targetIndex, true);
        }
    }

    /**
     * Copies the editor into the currently selected entry before moving selectedIndex, so pending
     * edits stay with the entry they were typed into.
     */
    private void selectEntry(int position, boolean smoothScroll) {
        if (position < 0 || position >= subtitleEntries.size()) {
            return;
        }
        syncEditorToCurrentEntry();
        selectedIndex = position;
        adapter.setSelectedPosition(position);
        bindEntryToEditor(subtitleEntries.get(position));
        if (smoothScroll) {
            binding.rvSubtitles.smoothScrollToPosition(position);
        }
    }

    /**
     * Suppression is needed because each setText fires afterTextChanged; without it the watcher
     * would sync after the start time is set while the end and text fields still hold the previous
     * entry's values, overwriting the new entry.
     */
    private void bindEntryToEditor(SubtitleEntry entry) {
        suppressEditorUpdates = true;
        binding.etStartTime.setEnabled(true);
        binding.etEndTime.setEnabled(true);
        binding.etSubtitleText.setEnabled(true);
        binding.btnPrevSubtitle.setEnabled(selectedIndex > 0);
        binding.btnNextSubtitle.setEnabled(selectedIndex < subtitleEntries.size() - 1);
        binding.etStartTime.setText(entry.startTime);
        binding.etEndTime.setText(entry.endTime);
        binding.etSubtitleText.setText(entry.text);
        // Places the caret at the end of the text, which is also where splitCurrentEntry treats
        // the cursor as unusable and falls back to the first line break.
        binding.etSubtitleText.setSelection(binding.etSubtitleText.getText() == null ? 0 : binding.etSubtitleText.getText().length());
        binding.tvEditorIndex.setText(String.format(Locale.getDefault(), "%03d / %d", entry.displayIndex, subtitleEntries.size()));
        binding.tvEditorDuration.setText(entry.getDurationLabel());
        binding.tvEditorStats.setText(entry.getStatsLabel());
        binding.tvEditorStatus.setText(entry.isTimeRangeValid() ? "时间轴正常" : "时间轴异常");
        binding.tvEditorStatus.setTextColor(getColor(entry.isTimeRangeValid()
                ? android.R.color.holo_green_dark
                : android.R.color.holo_red_dark));
        suppressEditorUpdates = false;
        // Operations stay disabled while a load or save is in progress even though an entry is
        // bound.
        setOperationBarEnabled(!isLoading && !isSaving);
        updateSaveActionState();
    }

    /**
     * Runs after every keystroke in the three fields: it syncs the editor into the entry,
     * refreshes the list row and the duration, stats and status labels, and re-evaluates whether
     * saving is possible.
     */
    private void onEditorFieldChanged(boolean timeChanged) {
        if (suppressEditorUpdates || isLoading || isSaving || selectedIndex == -1 || selectedIndex >= subtitleEntries.size()) {
            return;
        }
        syncEditorToCurrentEntry();
        SubtitleEntry entry = subtitleEntries.get(selectedIndex);
        // A parsed block without a valid time line keeps needsTimeRepair set until the user types
        // a start and end where end is not before start, e.g. 00:00:01,000 and 00:00:01,000 clears
        // it.
        if (timeChanged && parseTimeToMillis(entry.startTime) >= 0 && parseTimeToMillis(entry.endTime) >= parseTimeToMillis(entry.startTime)) {
            entry.needsTimeRepair = false;
        }
        adapter.notifyItemChanged(selectedIndex);
        binding.tvEditorDuration.setText(entry.getDurationLabel());
        binding.tvEditorStats.setText(entry.getStatsLabel());
        binding.tvEditorStatus.setText(entry.isTimeRangeValid() ? "\u65f6\u95f4\u8f74\u6b63\u5e38" : "\u65f6\u95f4\u8f74\u5f02\u5e38");
        binding.tvEditorStatus.setTextColor(getColor(entry.isTimeRangeValid()
                ? android.R.color.holo_green_dark
                : android.R.color.holo_red_dark));
        updateSaveActionState();
    }

    private void insertSubtitleEntry(boolean beforeCurrent) {
        if (isLoading || isSaving) {
            return;
        }
        syncEditorToCurrentEntry();
        // With no selection the new entry is appended; otherwise it goes at the selected index
        // (before) or just after it, and the clamp keeps it within 0..size.
        int targetIndex = selectedIndex == -1 ? subtitleEntries.size() : (beforeCurrent ? selectedIndex : selectedIndex + 1);
        targetIndex = Math.max(0, Math.min(targetIndex, subtitleEntries.size()));
        SubtitleEntry reference = selectedIndex == -1 || selectedIndex >= subtitleEntries.size() ? null : subtitleEntries.get(selectedIndex);
        // The new entry copies the reference entry's time range and repair flag with empty text,
        // or gets a 00:00:00,000 range when there is no reference.
        SubtitleEntry newEntry = createInsertedEntry(reference);
        subtitleEntries.add(targetIndex, newEntry);
        refreshAfterStructureChange(targetIndex);
    }

    /**
     * Needs an entry above the selected one; the previous entry takes the current end time, the
     * two texts joined by a newline, and stays flagged if either was flagged, then the current
     * entry is removed.
     */
    private void mergeWithPreviousEntry() {
        if (isLoading || isSaving) {
            return;
        }
        if (selectedIndex <= 0 || selectedIndex >= subtitleEntries.size()) {
            Toast.makeText(this, "请选择要合并的字幕", Toast.LENGTH_SHORT).show();
            return;
        }
        syncEditorToCurrentEntry();
        SubtitleEntry previous = subtitleEntries.get(selectedIndex - 1);
        SubtitleEntry current = subtitleEntries.get(selectedIndex);
        previous.endTime = current.endTime;
        previous.text = mergeSubtitleText(previous.text, current.text);
        previous.needsTimeRepair = previous.needsTimeRepair || current.needsTimeRepair;
        subtitleEntries.remove(selectedIndex);
        // Selection moves to the merged entry, which now sits at the old index minus one.
        refreshAfterStructureChange(selectedIndex - 1);
    }

    private void mergeWithNextEntry() {
        if (isLoading || isSaving) {
            return;
        }
        // Needs an entry below the selected one, so the last entry cannot be merged forward.
        if (selectedIndex == -1 || selectedIndex >= subtitleEntries.size() - 1) {
            Toast.makeText(this, "\u8bf7\u9009\u62e9\u8981\u5408\u5e76\u7684\u5b57\u5e55", Toast.LENGTH_SHORT).show();
            return;
        }
        syncEditorToCurrentEntry();
        SubtitleEntry current = subtitleEntries.get(selectedIndex);
        SubtitleEntry next = subtitleEntries.get(selectedIndex + 1);
        current.endTime = next.endTime;
        current.text = mergeSubtitleText(current.text, next.text);
        current.needsTimeRepair = current.needsTimeRepair || next.needsTimeRepair;
        subtitleEntries.remove(selectedIndex + 1);
        refreshAfterStructureChange(selectedIndex);
    }

    /**
     * Splits the selected entry at the text cursor into two entries that share the midpoint of the
     * original time range, so the range must parse and end must be strictly after start.
     */
    private void splitCurrentEntry() {
        if (isLoading || isSaving) {
            return;
        }
        if (selectedIndex == -1 || selectedIndex >= subtitleEntries.size()) {
            Toast.makeText(this, "\u8bf7\u9009\u62e9\u8981\u62c6\u5206\u7684\u5b57\u5e55", Toast.LENGTH_SHORT).show();
            return;
        }
        syncEditorToCurrentEntry();
        SubtitleEntry current = subtitleEntries.get(selectedIndex);
        long startMillis = parseTimeToMillis(current.startTime);
        long endMillis = parseTimeToMillis(current.endTime);
        if (startMillis < 0 || endMillis <= startMillis) {
            Toast.makeText(this, "请先修正时间轴后再拆分", Toast.LENGTH_SHORT).show();
            return;
        }

        String currentText = safeText(current.text);
        if (currentText.isEmpty()) {
            Toast.makeText(this, "请先输入字幕文本", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a usable cursor position, fall back to splitting after the first line break
        int cursor = binding.etSubtitleText.getSelectionStart();
        // A cursor at 0 or at the very end cannot split the text; for "ab\ncd" with the caret at
        // the end, the first break is at 2, so the cursor moves to 3.
        if (cursor <= 0 || cursor >= currentText.length()) {
            int firstLineBreak = currentText.indexOf('\n');
            if (firstLineBreak > 0 && firstLineBreak < currentText.length() - 1) {
                cursor = firstLineBreak + 1;
            }
        }
        if (cursor <= 0 || cursor >= currentText.length()) {
            Toast.makeText(this, "\u8bf7\u628a\u5149\u6807\u653e\u5728\u8981\u62c6\u5206\u7684\u4f4d\u7f6e", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both halves are trimmed, so a split that leaves only whitespace on one side is rejected.
        String firstText = currentText.substring(0, cursor).trim();
        String secondText = currentText.substring(cursor).trim();
        if (firstText.isEmpty() || secondText.isEmpty()) {
            Toast.makeText(this, "当前位置无法拆分字幕", Toast.LENGTH_SHORT).show();
            return;
        }

        // Integer division rounds the midpoint down: start 1000 ms and end 4001 ms give 1000 +
        // 3001 / 2 = 2500 ms, i.e. 00:00:02,500.
        long pivotMillis = startMillis + (endMillis - startMillis) / 2;
        String pivotTime = formatTime(pivotMillis);
        // The copy keeps the original end time, so the second entry runs from the pivot to the old
        // end.
        SubtitleEntry secondEntry = copyEntry(current);

        current.endTime = pivotTime;
        current.text = firstText;
        // Both halves clear the repair flag because the range was just proven valid.
        current.needsTimeRepair = false;

        secondEntry.startTime = pivotTime;
        secondEntry.text = secondText;
        secondEntry.needsTimeRepair = false;

        subtitleEntries.add(selectedIndex + 1, secondEntry);
        refreshAfterStructureChange(selectedIndex);
    }

    /**
     * Removes the selected entry and keeps the selection on the entry that moves into its place,
     * or on the new last one when the last was removed.
     */
    private void deleteCurrentEntry() {
        if (isLoading || isSaving) {
            return;
        }
        if (selectedIndex == -1 || selectedIndex >= subtitleEntries.size()) {
            Toast.makeText(this, "\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u5b57\u5e55", Toast.LENGTH_SHORT).show();
            return;
        }
        syncEditorToCurrentEntry();
        subtitleEntries.remove(selectedIndex);
        // Deleting the only entry leaves one blank 00:00:00,000 entry so the editor always has
        // something to bind.
        if (subtitleEntries.isEmpty()) {
            subtitleEntries.add(createBlankEntry(1));
            selectedIndex = 0;
        } else if (selectedIndex >= subtitleEntries.size()) {
            selectedIndex = subtitleEntries.size() - 1;
        }
        refreshAfterStructureChange(selectedIndex);
    }

    /**
     * Copies the three editor fields into the selected entry, trimming only the time fields so
     * text keeps its inner and edge whitespace, then recomputes the unsaved flag by full
     * serialization.
     */
    private void syncEditorToCurrentEntry() {
        if (selectedIndex == -1 || selectedIndex >= subtitleEntries.size()) {
            return;
        }
        SubtitleEntry entry = subtitleEntries.get(selectedIndex);
        entry.startTime = getTrimmedEditorText(binding.etStartTime);
        entry.endTime = getTrimmedEditorText(binding.etEndTime);
        entry.text = getRawEditorText(binding.etSubtitleText);
        hasUnsavedChanges = !serializeEntries(subtitleEntries, true).equals(originalSerializedContent);
        updateMetaInfo();
    }

    /**
     * Shared tail of every structural change: renumber, push a copy of the list to the adapter,
     * clamp and re-bind the selection, and recompute the unsaved flag and save button.
     */
    private void refreshAfterStructureChange(int targetIndex) {
        reindexEntries();
        adapter.submitList(new ArrayList<>(subtitleEntries));
        if (subtitleEntries.isEmpty()) {
            selectedIndex = -1;
            clearEditor();
            hasUnsavedChanges = !serializeEntries(subtitleEntries, true).equals(originalSerializedContent);
            updateMetaInfo();
            updateSaveActionState();
            return;
        }
        selectedIndex = Math.max(0, Math.min(targetIndex, subtitleEntries.size() - 1));
        adapter.setSelectedPosition(selectedIndex);
        bindEntryToEditor(subtitleEntries.get(selectedIndex));
        // Posting the scroll lets the RecyclerView lay out the replaced data first, so the target
        // row exists when scrolling.
        binding.rvSubtitles.post(() -> binding.rvSubtitles.scrollToPosition(selectedIndex));
        hasUnsavedChanges = !serializeEntries(subtitleEntries, true).equals(originalSerializedContent);
        updateMetaInfo();
        updateSaveActionState();
        setOperationBarEnabled(true);
    }

    private void setOperationBarEnabled(boolean enabled) {
        binding.btnInsertBefore.setEnabled(enabled);
        binding.btnInsertAfter.setEnabled(enabled);
        binding.btnMergeBefore.setEnabled(enabled);
        binding.btnMergeAfter.setEnabled(enabled);
        binding.btnSplitSubtitle.setEnabled(enabled);
        binding.btnDeleteSubtitle.setEnabled(enabled);
        float alpha = enabled ? 1f : 0.45f;
        binding.btnInsertBefore.setAlpha(alpha);
        binding.btnInsertAfter.setAlpha(alpha);
        binding.btnMergeBefore.setAlpha(alpha);
        binding.btnMergeAfter.setAlpha(alpha);
        binding.btnSplitSubtitle.setAlpha(alpha);
        binding.btnDeleteSubtitle.setAlpha(alpha);
    }

    /**
     * displayIndex shows the 1-based position; inserted and split entries carry placeholder values
     * until this runs.
     */
    private void reindexEntries() {
        for (int i = 0; i < subtitleEntries.size(); i++) {
            subtitleEntries.get(i).displayIndex = i + 1;
        }
    }

    /**
     * Null-safe join of two trimmed texts; if either is empty the other is returned alone, so
     * merging never yields a leading or trailing newline.
     */
    private static String mergeSubtitleText(String first, String second) {
        String safeFirst = safeText(first).trim();
        String safeSecond = safeText(second).trim();
        if (safeFirst.isEmpty()) {
            return safeSecond;
        }
        if (safeSecond.isEmpty()) {
            return safeFirst;
        }
        return safeFirst + "\n" + safeSecond;
    }

    private static SubtitleEntry createInsertedEntry(SubtitleEntry reference) {
        SubtitleEntry entry = new SubtitleEntry();
        if (reference != null) {
            entry.startTime = reference.startTime;
            entry.endTime = reference.endTime;
            entry.needsTimeRepair = reference.needsTimeRepair;
        } else {
            entry.startTime = formatTime(0);
            entry.endTime = formatTime(0);
            entry.needsTimeRepair = false;
        }
        entry.text = "";
        entry.displayIndex = 1;
        return entry;
    }

    private static SubtitleEntry copyEntry(SubtitleEntry source) {
        SubtitleEntry entry = new SubtitleEntry();
        entry.displayIndex = source.displayIndex;
        entry.startTime = source.startTime;
        entry.endTime = source.endTime;
        entry.text = source.text;
        entry.needsTimeRepair = source.needsTimeRepair;
        return entry;
    }

    private SubtitleEntry createBlankEntry(int index) {
        SubtitleEntry entry = new SubtitleEntry();
        entry.displayIndex = index;
        entry.startTime = formatTime(0);
        entry.endTime = formatTime(0);
        entry.text = "";
        entry.needsTimeRepair = false;
        return entry;
    }

    /**
     * Validates every entry's time range, serializes on the main thread, then writes on the
     * executor; on success it updates the baseline, sets RESULT_OK and finishes the activity.
     */
    private void saveSubtitleFile() {
        if (isLoading || isSaving || transferFile == null) {
            return;
        }
        syncEditorToCurrentEntry();
        // A non-null message means an entry failed validation, and that entry has already been
        // selected for the user.
        String validationMessage = validateEntries();
        if (!TextUtils.isEmpty(validationMessage)) {
            showMessageDialog("\u4fdd\u5b58\u5931\u8d25", validationMessage, false);
            return;
        }

        // Captured before the background write so later edits cannot change what is saved, and
        // reused as the new baseline on success.
        String content = serializeEntries(subtitleEntries, true);
        setBusyState(false, true, "正在保存字幕...");
        executor.execute(() -> {
            try {
                fileTransferManager.saveTextFile(transferFile, content, charsetName);
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    originalSerializedContent = content;
                    hasUnsavedChanges = false;
                    lastSavedLabel = formatNowLabel();
                    updateMetaInfo();
                    setResult(RESULT_OK);
                    setBusyState(false, false, "");
                    finish();
                });
            } catch (TextFileOperationException e) {
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    setBusyState(false, false, "");
                    // On failure the dialog leaves the activity open with the edits intact so the
                    // user can retry.
                    showMessageDialog("保存失败", e.getUserMessage(), false);
                });
            }
        });
    }

    /**
     * Returns null when every entry has a valid range; otherwise selects the first invalid entry
     * and returns a message naming its display index.
     */
    private String validateEntries() {
        for (int i = 0; i < subtitleEntries.size(); i++) {
            SubtitleEntry entry = subtitleEntries.get(i);
            if (!entry.isTimeRangeValid()) {
                selectEntry(i, true);
                return "\u7b2c " + entry.displayIndex + " \u6761\u5b57\u5e55\u7684\u65f6\u95f4\u683c\u5f0f\u4e0d\u6b63\u786e";
            }
        }
        return null;
    }

    /**
     * Ignored during a save; otherwise it syncs the editor first so edits typed since the last
     * structural change count toward the unsaved check.
     */
    private void handleBack() {
        if (isSaving) {
            return;
        }
        syncEditorToCurrentEntry();
        if (!hasUnsavedChanges) {
            finish();
            return;
        }
        // Choosing save here runs the normal save path, which finishes the activity on success;
        // the neutral button just closes the dialog.
        new MaterialAlertDialogBuilder(this)
                .setTitle("\u5c1a\u672a\u4fdd\u5b58")
                .setMessage("\u5f53\u524d\u5b57\u5e55\u5185\u5bb9\u5df2\u4fee\u6539\uff0c\u662f\u5426\u5148\u4fdd\u5b58\u518d\u79bb\u5f00\uff1f")
                .setPositiveButton("\u4fdd\u5b58", (dialog, which) -> saveSubtitleFile())
                .setNegativeButton("不保存", (dialog, which) -> finish())
                .setNeutralButton("取消", null)
                .show();
    }

    /**
     * Loading and saving are exclusive states set together; the overlay shows for either, and
     * field and operation enabling also require a selection.
     */
    private void setBusyState(boolean loading, boolean saving, String message) {
        isLoading = loading;
        isSaving = saving;
        binding.loadingOverlay.setVisibility(loading || saving ? View.VISIBLE : View.GONE);
        binding.tvLoadingMessage.setText(message == null ? "" : message);
        binding.rvSubtitles.setEnabled(!loading && !saving);
        binding.etStartTime.setEnabled(!loading && !saving && selectedIndex != -1);
        binding.etEndTime.setEnabled(!loading && !saving && selectedIndex != -1);
        binding.etSubtitleText.setEnabled(!loading && !saving && selectedIndex != -1);
        setOperationBarEnabled(!loading && !saving && selectedIndex != -1);
        updateSaveActionState();
    }

    /**
     * Status priority: loading, then unsaved changes, then the last-saved time when one is known,
     * then a plain saved label.
     */
    private void updateMetaInfo() {
        String saveStatus;
        if (isLoading) {
            saveStatus = "正在加载";
        } else if (hasUnsavedChanges) {
            saveStatus = "有未保存修改";
        } else if (!TextUtils.isEmpty(lastSavedLabel)) {
            saveStatus = "已保存 " + lastSavedLabel;
        } else {
            saveStatus = "已保存";
        }
        binding.tvSubtitleInfo.setText(String.format(Locale.getDefault(),
                "共 %d 条字幕 · %s", subtitleEntries.size(), saveStatus));
    }

    private void updateSaveActionState() {
        // Saving is possible only when idle and something differs from the baseline.
        boolean saveEnabled = !isLoading && !isSaving && hasUnsavedChanges;
        binding.tvSaveAction.setEnabled(saveEnabled);
        binding.tvSaveAction.setAlpha(saveEnabled ? 1f : 0.45f);
    }

    /**
     * Not cancelable, so the user must press the button; when finishOnConfirm is true that press
     * closes the activity.
     */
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

    /**
     * Normalizes CRLF and lone CR to LF, then splits into blocks on two or more line breaks,
     * allowing whitespace-only lines between them; blank input gives a single empty entry flagged
     * for time repair.
     */
    private static ParsedSubtitleData parseSubtitleContent(String rawContent) {
        ParsedSubtitleData data = new ParsedSubtitleData();
        String normalized = rawContent == null ? "" : rawContent.replace("\r\n", "\n").replace('\r', '\n');
        if (normalized.trim().isEmpty()) {
            SubtitleEntry entry = new SubtitleEntry();
            entry.displayIndex = 1;
            entry.startTime = formatTime(0);
            entry.endTime = formatTime(0);
            entry.text = "";
            entry.needsTimeRepair = true;
            data.entries.add(entry);
            data.usedFallback = true;
            return data;
        }

        // For "1\n00:00:01,000 --> 00:00:02,000\nHi\n \n2\n..." the line holding only a space
        // still separates the blocks.
        String[] blocks = normalized.split("(?:\\n\\s*){2,}");
        int index = 1;
        for (String block : blocks) {
            // Blank blocks are skipped without consuming an index, so fallback indices stay
            // consecutive.
            if (TextUtils.isEmpty(block == null ? null : block.trim())) {
                continue;
            }
            SubtitleEntry entry = parseBlock(block, index);
            data.entries.add(entry);
            index++;
        }

        // Safety net that keeps the whole trimmed text as one repair-flagged entry if no block
        // produced an entry.
        if (data.entries.isEmpty()) {
            SubtitleEntry fallback = new SubtitleEntry();
            fallback.displayIndex = 1;
            fallback.startTime = formatTime(0);
            fallback.endTime = formatTime(0);
            fallback.text = normalized.trim();
            fallback.needsTimeRepair = true;
            data.entries.add(fallback);
            data.usedFallback = true;
        }

        return data;
    }

    /**
     * Reads an optional numeric index line, then looks for a time line; when found, the remaining
     * lines become the text, otherwise the entry gets a zero range flagged for repair and all
     * lines after the index become its text.
     */
    private static SubtitleEntry parseBlock(String block, int fallbackIndex) {
        SubtitleEntry entry = new SubtitleEntry();
        String normalized = block.replace("\r\n", "\n").replace('\r', '\n');
        String[] lines = normalized.split("\n");
        int cursor = 0;

        if (lines.length > 0 && lines[0].trim().matches("\\d+")) {
            try {
                // A digit string too large for an int throws here, and the fallback index is used
                // with the line left as content.
                entry.displayIndex = Integer.parseInt(lines[0].trim());
                cursor = 1;
            } catch (NumberFormatException ignored) {
                entry.displayIndex = fallbackIndex;
            }
        } else {
            entry.displayIndex = fallbackIndex;
        }

        // The time line is expected within the first two lines after the index
        int timeLineIndex = -1;
        // Only the line at the cursor and the one after it are tried; when the time line is the
        // second one, the line before it is not carried into the text.
        for (int i = cursor; i < Math.min(lines.length, cursor + 2); i++) {
            if (TIME_LINE_PATTERN.matcher(lines[i].trim()).matches()) {
                timeLineIndex = i;
                break;
            }
        }

        if (timeLineIndex >= 0) {
            Matcher matcher = TIME_LINE_PATTERN.matcher(lines[timeLineIndex].trim());
            if (matcher.matches()) {
                entry.startTime = normalizeTime(matcher.group(1));
                entry.endTime = normalizeTime(matcher.group(2));
                entry.needsTimeRepair = false;
                StringBuilder textBuilder = new StringBuilder();
                for (int i = timeLineIndex + 1; i < lines.length; i++) {
                    if (textBuilder.length() > 0) {
                        textBuilder.append('\n');
                    }
                    textBuilder.append(lines[i]);
                }
                entry.text = textBuilder.toString().trim();
                return entry;
            }
        }

        entry.startTime = formatTime(0);
        entry.endTime = formatTime(0);
        entry.needsTimeRepair = true;
        StringBuilder fallbackTextBuilder = new StringBuilder();
        for (int i = cursor; i < lines.length; i++) {
            if (fallbackTextBuilder.length() > 0) {
                fallbackTextBuilder.append('\n');
            }
            fallbackTextBuilder.append(lines[i]);
        }
        entry.text = fallbackTextBuilder.toString().trim();
        return entry;
    }

    /**
     * Writes each entry as its position number, a "start --> end" line and its trimmed text,
     * separated by one blank line with no trailing newline; stored displayIndex values are not
     * used for numbering.
     */
    private static String serializeEntries(List<SubtitleEntry> entries, boolean normalizeTimeFormat) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            SubtitleEntry entry = entries.get(i);
            if (i > 0) {
                builder.append("\n\n");
            }
            builder.append(i + 1).append('\n');
            // With normalization, parseable times become the canonical comma form and unparseable
            // ones are kept as typed, so invalid values survive a round trip unchanged.
            String startTime = normalizeTimeFormat ? normalizeTime(entry.startTime) : safeText(entry.startTime);
            String endTime = normalizeTimeFormat ? normalizeTime(entry.endTime) : safeText(entry.endTime);
            builder.append(startTime).append(" --> ").append(endTime).append('\n');
            if (!TextUtils.isEmpty(entry.text)) {
                builder.append(entry.text.trim());
            }
        }
        return builder.toString();
    }

    /**
     * "00:00:01.500" becomes "00:00:01,500"; a value that does not parse comes back trimmed rather
     * than being lost.
     */
    private static String normalizeTime(String raw) {
        long millis = parseTimeToMillis(raw);
        if (millis >= 0) {
            return formatTime(millis);
        }
        return safeText(raw).trim();
    }

    /**
     * Accepts exactly HH:MM:SS,mmm (or a dot instead of the comma) and returns milliseconds, or -1
     * for null, empty or other shapes; "01:02:03,450" gives ((1*60+2)*60+3)*1000+450 = 3723450.
     */
    private static long parseTimeToMillis(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return -1L;
        }
        String normalized = raw.trim().replace('.', ',');
        Matcher matcher = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2}),(\\d{3})$").matcher(normalized);
        if (!matcher.matches()) {
            return -1L;
        }
        try {
            long hour = Long.parseLong(matcher.group(1));
            long minute = Long.parseLong(matcher.group(2));
            long second = Long.parseLong(matcher.group(3));
            long milli = Long.parseLong(matcher.group(4));
            return ((hour * 60 + minute) * 60 + second) * 1000 + milli;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Inverse of parseTimeToMillis with negatives clamped to zero: 3723450 ms gives 01:02:03,450;
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private static String formatTime(long millis) {
        long safeMillis = Math.max(0, millis);
        long totalSeconds = safeMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        long ms = safeMillis % 1000;
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, seconds, ms);
    }

    private static String formatTimeLabel(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    private static String formatNowLabel() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    private static String safeText(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Used for the time fields only, so surrounding spaces never reach the stored times.
     */
    private String getTrimmedEditorText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private String getRawEditorText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * Counting with a -1 limit keeps trailing empty pieces, so "a\n" counts as 2 lines and
     * "a\n\nb" as 3.
     */
    private static int countLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1).length;
    }

    /**
     * Result of parsing: the entries, and whether the content had to be forced into a single
     * editable entry, which triggers the toast after loading.
     */
    private static final class ParsedSubtitleData {
        final List<SubtitleEntry> entries = new ArrayList<>();
        boolean usedFallback;
    }

    /**
     * Mutable subtitle record; times are kept as strings so invalid user input can be held and
     * shown until it is corrected.
     */
    private static final class SubtitleEntry {
        int displayIndex;
        String startTime;
        String endTime;
        String text;
        boolean needsTimeRepair;

        /**
         * A flagged entry is invalid even when its strings parse; otherwise start must parse and
         * end must not be before start, so a zero-length range counts as valid.
         */
        boolean isTimeRangeValid() {
            if (needsTimeRepair) {
                return false;
            }
            long start = parseTimeToMillis(startTime);
            long end = parseTimeToMillis(endTime);
            return start >= 0 && end >= start;
        }

        String getDurationLabel() {
            if (!isTimeRangeValid()) {
                return "--";
            }
            long durationMillis = parseTimeToMillis(endTime) - parseTimeToMillis(startTime);
            // Shown with three decimals, e.g. 2500 ms gives "2.500s".
            return String.format(Locale.getDefault(), "%.3fs", durationMillis / 1000f);
        }

        /**
         * Characters per second uses the raw text length, including newlines and spaces; for 30
         * characters over 2500 ms, 30 * 1000 / 2500 gives 12 CPS, and a zero-length range gives 0.
         */
        String getStatsLabel() {
            if (!isTimeRangeValid()) {
                return String.format(Locale.getDefault(), "%d 字 | %d 行 | -- CPS",
                        TextUtils.isEmpty(text) ? 0 : text.length(), countLines(text));
            }
            int charCount = TextUtils.isEmpty(text) ? 0 : text.length();
            int lineCount = countLines(text);
            long durationMillis = parseTimeToMillis(endTime) - parseTimeToMillis(startTime);
            float cps = durationMillis <= 0 ? 0f : (charCount * 1000f / durationMillis);
            return String.format(Locale.getDefault(), "%d 字 | %d 行 | %.0f CPS", charCount, lineCount, cps);
        }
    }

    /**
     * Keeps its own copy of the entry references and a single highlighted position; both
     * submitList and setSelectedPosition rebind every row.
     */
    private static final class SubtitleEntryAdapter extends RecyclerView.Adapter<SubtitleEntryAdapter.SubtitleViewHolder> {
        interface OnEntryClickListener {
            void onEntryClick(int position);
        }

        private final List<SubtitleEntry> items = new ArrayList<>();
        private final OnEntryClickListener clickListener;
        private int selectedPosition = RecyclerView.NO_POSITION;

        SubtitleEntryAdapter(OnEntryClickListener clickListener) {
            this.clickListener = clickListener;
        }

        void submitList(List<SubtitleEntry> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemSubtitleEntryBinding binding = ItemSubtitleEntryBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new SubtitleViewHolder(binding, clickListener);
        }

        @Override
        public void onBindViewHolder(SubtitleViewHolder holder, int position) {
            holder.bind(items.get(position), position == selectedPosition);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class SubtitleViewHolder extends RecyclerView.ViewHolder {
            private final ItemSubtitleEntryBinding binding;
            private final OnEntryClickListener clickListener;

            SubtitleViewHolder(ItemSubtitleEntryBinding binding, OnEntryClickListener clickListener) {
                super(binding.getRoot());
                this.binding = binding;
                this.clickListener = clickListener;
            }

            /**
             * Applies the selected or normal card styling, then fills the index badge, time range
             * and a trimmed text preview, with placeholder text when the entry has no text.
             */
            void bind(SubtitleEntry entry, boolean selected) {
                int selectedStroke = ContextCompat.getColor(binding.getRoot().getContext(), R.color.colorWarning);
                int normalStroke = Color.parseColor("#D8DCE5");
                int selectedBackground = Color.parseColor("#FFF8E8");
                int normalBackground = Color.WHITE;
                int selectedTextColor = 0xFFFFFFFF;
                int normalBadgeTextColor = ContextCompat.getColor(binding.getRoot().getContext(), R.color.colorWarning);
                int selectedInfoColor = 0xCCFFFFFF;
                int normalInfoColor = ContextCompat.getColor(binding.getRoot().getContext(), R.color.textColorSecondary);
                int selectedPreviewColor = ContextCompat.getColor(binding.getRoot().getContext(), R.color.textColorPrimary);

                binding.cardRoot.setStrokeWidth(selected ? 2 : 1);
                binding.cardRoot.setStrokeColor(selected ? selectedStroke : normalStroke);
                binding.cardRoot.setCardBackgroundColor(selected ? selectedBackground : normalBackground);
                binding.llBadge.setBackgroundResource(selected ? R.drawable.bg_subtitle_badge_selected : R.drawable.bg_subtitle_badge_normal);
                binding.tvIndex.setTextColor(selected ? selectedTextColor : normalBadgeTextColor);
                binding.tvSubtitleLabel.setTextColor(selected ? selectedInfoColor : normalInfoColor);
                binding.tvTimeRange.setTextColor(normalInfoColor);
                binding.tvPreview.setTextColor(selectedPreviewColor);
                binding.ivChevron.setImageTintList(ColorStateList.valueOf(normalInfoColor));

                binding.tvIndex.setText(String.format(Locale.getDefault(), "%03d", entry.displayIndex));
                binding.tvTimeRange.setText(entry.startTime + "  →  " + entry.endTime);
                binding.tvPreview.setText(TextUtils.isEmpty(entry.text) ? "点击编辑字幕文本" : entry.text.trim());

                // The listener is reattached on each bind and reads the adapter position when
                // clicked, so a row reused after structural changes reports its current position.
                binding.getRoot().setOnClickListener(view -> {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onEntryClick(position);
                    }
                });
            }
        }
    }
}
