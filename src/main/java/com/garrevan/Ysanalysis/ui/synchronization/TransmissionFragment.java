/*
 * Shows the app's transferable files grouped by category and lets the user import, open, edit,
 * rename, share, delete, compress and save them, and start the LAN server or device discovery.
 * Most taps go through ensurePermissions, which runs the action at once or keeps it in
 * pendingAction until the system permission result arrives. Actions are handed to
 * TransmissionViewModel, and the LiveData observed in observeViewModel drive every screen change.
 * The result launchers are field initializers so they are registered before the fragment is
 * created. Their callbacks use viewModel, which is only assigned in onViewCreated, and binding is
 * cleared in onDestroyView, so view work must guard against a null binding.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.data.model.enums.FileCategory;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.databinding.FragmentTransmissionBinding;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.ui.adapter.TransferFileAdapter;
import com.garrevan.Ysanalysis.ui.dialog.LoadingDialog;
import com.garrevan.Ysanalysis.utils.TextFileEditorSupport;

import java.io.File;

/**
 * 传输 Fragment：文件导入、分类文件列表与局域网同步分享。
 */
public class TransmissionFragment extends Fragment {

    /**
     * View binding for the current view; it is set in onCreateView and set to null in
     * onDestroyView, so it is only valid between those calls.
     */
    private FragmentTransmissionBinding binding;
    private TransferFileAdapter adapter;
    private TransmissionViewModel viewModel;
    /**
     * Loading dialog currently shown as a child fragment, or null when none is known;
     * handleLoadingState keeps it in step with the fragment manager.
     */
    private LoadingDialog loadingDialog;

    /**
     * Action waiting on a permission request. ensurePermissions sets it, and it is cleared when a
     * permission is denied, the rationale is cancelled, or it has run after a grant.
     */
    private Runnable pendingAction;

    /**
     * Receives the map of permission to granted flag. A single denial shows a toast and drops the
     * pending action. When all are granted, the file list is reloaded first so the action sees
     * files that need the new access, and then the pending action runs once.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                for (Boolean granted : result.values()) {
                    if (!granted) {
                        Toast.makeText(requireContext(), "需要权限才能执行该操作", Toast.LENGTH_SHORT).show();
                        pendingAction = null;
                        return;
                    }
                }
                viewModel.refreshFiles();
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            });

    /**
     * System document picker for any MIME type. A cancelled pick yields null or an empty list, and
     * then nothing is imported.
     */
    private final ActivityResultLauncher<String[]> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), uris -> {
                if (uris != null && !uris.isEmpty()) {
                    viewModel.importFiles(uris);
                }
            });

    /**
     * Result of the chooser for images or videos. With several items selected, the URIs come in
     * ClipData; with one, they may come only in getData. Both shapes are collected into one list
     * before the import.
     */
    private final ActivityResultLauncher<Intent> photoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    java.util.List<Uri> uris = new java.util.ArrayList<>();
                    Intent data = result.getData();
                    // ClipData is checked first because some pickers fill both ClipData and
                    // getData for a multi-select, and the ClipData list is the complete one.
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            uris.add(data.getClipData().getItemAt(i).getUri());
                        }
                    } else if (data.getData() != null) {
                        uris.add(data.getData());
                    }
                    if (!uris.isEmpty()) {
                        viewModel.importFiles(uris);
                    }
                }
            });

    /**
     * Text and subtitle editors both return through this launcher. Only RESULT_OK reloads the list
     * and confirms the save; backing out of the editor changes nothing.
     */
    private final ActivityResultLauncher<Intent> textEditorLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    viewModel.refreshFiles();
                    Toast.makeText(requireContext(), "保存成功", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Runs the system consent screen for a file-access request raised by the view model. Approval
     * resumes the held operation, and any other result cancels it so the view model does not keep
     * waiting.
     */
    private final ActivityResultLauncher<IntentSenderRequest> accessRequestLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    viewModel.onAccessRequestApproved();
                } else {
                    viewModel.cancelPendingOperation();
                    Toast.makeText(requireContext(), "未获得文件操作权限", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static TransmissionFragment newInstance() {
        return new TransmissionFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTransmissionBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Pads the root by the status-bar height only, so content starts below the status bar
        // while the sides and bottom stay edge to edge. The insets are returned unconsumed so
        // child views can still read them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            Insets statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(0, statusInsets.top, 0, 0);
            return windowInsets;
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to this fragment, so it survives configuration changes. It must
        // be assigned before the observers and click handlers below use it.
        viewModel = new ViewModelProvider(this).get(TransmissionViewModel.class);

        setupRecyclerView();
        setupClickListeners();
        observeViewModel();
    }

    /**
     * Connects the adapter's item callbacks to fragment actions. Every file action except the
     * header toggle first passes through ensurePermissions.
     */
    private void setupRecyclerView() {
        adapter = new TransferFileAdapter();
        adapter.setOnItemClickListener(new TransferFileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TransferFile file) {
                // In selection mode a tap only toggles the selection and never opens the file, and
                // no permission is requested for it.
                if (Boolean.TRUE.equals(viewModel.isSelectionMode.getValue())) {
                    viewModel.toggleFileSelection(file.getId());
                    return;
                }
                ensurePermissions(() -> openFile(file));
            }

            @Override
            public void onSubtitleEditClick(TransferFile file) {
                ensurePermissions(() -> openSubtitleEditor(file));
            }

            @Override
            public void onDeleteClick(TransferFile file) {
                ensurePermissions(() -> showDeleteConfirmDialog(file));
            }

            @Override
            public void onRenameClick(TransferFile file) {
                ensurePermissions(() -> showRenameDialog(file));
            }

            @Override
            public void onShareClick(TransferFile file) {
                ensurePermissions(() -> shareFile(file));
            }

            @Override
            public void onSaveToGalleryClick(TransferFile file) {
                ensurePermissions(() -> viewModel.saveToGallery(file));
            }

            @Override
            public void onHeaderClick(FileCategory category) {
                // Expanding or collapsing a category changes expandedCategories, which rebuilds
                // the list through updateFileListHelper.
                viewModel.toggleCategoryExpansion(category);
            }
        });

        binding.recyclerFiles.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerFiles.setAdapter(adapter);
    }

    /**
     * Connects the top cards, the server controls, the selection controls and the batch-action
     * bar.
     */
    private void setupClickListeners() {
        binding.cardImportFile.setOnClickListener(v -> ensurePermissions(() ->
                filePickerLauncher.launch(new String[]{"*/*"})));
        binding.cardImportPhotos.setOnClickListener(v -> ensurePermissions(() -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            photoPickerLauncher.launch(Intent.createChooser(intent, "选择图片或视频"));
        }));

        // The sync card and the toggle button both start or stop the server the same way; the
        // running state and the URL come back through the observers.
        binding.cardSyncShare.setOnClickListener(v -> ensurePermissions(() -> viewModel.toggleServer()));

        binding.btnToggleServer.setOnClickListener(v -> ensurePermissions(() -> viewModel.toggleServer()));

        // Tapping the shown server URL copies it to the clipboard. The empty check skips the copy
        // when no URL has been set.
        binding.tvServerUrl.setOnClickListener(v -> {
            String url = binding.tvServerUrl.getText().toString();
            if (!url.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Server URL", url));
                Toast.makeText(requireContext(), "URL 已复制", Toast.LENGTH_SHORT).show();
            }
        });

        // Discovery runs only on Wi-Fi. Otherwise a dialog explains why and the bottom sheet is
        // not opened.
        binding.cardDiscoverDevices.setOnClickListener(v -> ensurePermissions(() -> {
            if (!com.garrevan.Ysanalysis.utils.helper.NetworkHelper.isWifiConnected(requireContext())) {
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                        .setTitle("\u9700\u8981 Wi-Fi \u5c40\u57df\u7f51")
                        .setMessage("发现设备需要在局域网 Wi-Fi 环境下使用，请连接 Wi-Fi 后再试。")
                        .setPositiveButton("知道了", null)
                        .show();
                return;
            }
            com.garrevan.Ysanalysis.ui.synchronization.DeviceDiscoveryBottomSheet sheet =
                    com.garrevan.Ysanalysis.ui.synchronization.DeviceDiscoveryBottomSheet.newInstance();
            sheet.show(getChildFragmentManager(), "DeviceDiscovery");
        }));

        binding.btnToggleSelection.setOnClickListener(v -> viewModel.setSelectionMode(true));
        binding.btnCancelSelection.setOnClickListener(v -> viewModel.setSelectionMode(false));

        // One button both selects and clears all, chosen by the current isAllSelected value; its
        // label is updated by the isAllSelected observer.
        binding.btnSelectAll.setOnClickListener(v -> {
            if (Boolean.TRUE.equals(viewModel.isAllSelected.getValue())) {
                viewModel.deselectAll();
            } else {
                viewModel.selectAll();
            }
        });

        // Batch share is started here in the fragment instead of the view model, because it needs
        // an activity to start the chooser.
        binding.layoutBatchActionsContainer.btnBatchShare.setOnClickListener(v -> ensurePermissions(() -> {
            java.util.List<TransferFile> selectedFiles = viewModel.getSelectedFiles();
            if (!selectedFiles.isEmpty()) {
                // The loading dialog is shown for the intent setup and hidden 500 ms later on the
                // root view's queue, whatever the share outcome; handleLoadingState ignores the
                // hide if the view has been destroyed by then.
                handleLoadingState(true);
                shareMultipleFiles(selectedFiles);
                binding.getRoot().postDelayed(() -> handleLoadingState(false), 500);
            }
        }));
        binding.layoutBatchActionsContainer.btnBatchSave.setOnClickListener(v -> ensurePermissions(() -> viewModel.batchSaveToGallery()));
        binding.layoutBatchActionsContainer.btnBatchCompress.setOnClickListener(v -> ensurePermissions(() -> showBatchCompressConfirmDialog()));
        binding.layoutBatchActionsContainer.btnBatchDelete.setOnClickListener(v -> ensurePermissions(() -> showBatchDeleteConfirmDialog()));
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE chooser for several files. Each file is shared by its
     * content URI when it has one, and otherwise through a FileProvider URI for its local file.
     * Files with neither are left out without notice.
     */
    private void shareMultipleFiles(java.util.List<TransferFile> files) {
        try {
            java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
            for (TransferFile file : files) {
                Uri uri = file.getContentUriObject();
                if (uri != null) {
                    uris.add(uri);
                } else {
                    File physicalFile = file.getFile();
                    if (physicalFile != null) {
                        // The authority is the package name plus ".fileprovider" and must match
                        // the provider declared by the app. getUriForFile throws for a file
                        // outside that provider's paths, and the catch below turns that into a
                        // share-failed toast.
                        uri = FileProvider.getUriForFile(
                                requireContext(),
                                requireContext().getPackageName() + ".fileprovider",
                                physicalFile
                        );
                        uris.add(uri);
                    }
                }
            }

            // Shows a toast when no selected file could give a URI, so an empty chooser is never
            // shown.
            if (uris.isEmpty()) {
                Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The wildcard type is used because the selected files may have different MIME types.
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Read permission is granted on every URI in EXTRA_STREAM, so the receiving app can
            // open FileProvider URIs it could not otherwise read.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "分享文件"));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showBatchDeleteConfirmDialog() {
        // The count comes from selectedFileIds and falls back to 0 when the value is not set yet;
        // it is used only in the confirmation text.
        int count = viewModel.selectedFileIds.getValue() != null ? viewModel.selectedFileIds.getValue().size() : 0;
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("批量删除")
                .setMessage("确定要删除选中的 " + count + " 个文件吗？")
                .setPositiveButton("删除", (dialog, which) -> viewModel.batchDelete())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Same confirmation pattern as batch delete; compression runs only when the positive button is
     * pressed.
     */
    private void showBatchCompressConfirmDialog() {
        int count = viewModel.selectedFileIds.getValue() != null ? viewModel.selectedFileIds.getValue().size() : 0;
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("批量压缩")
                .setMessage("确定要压缩选中的 " + count + " 个文件吗？")
                .setPositiveButton("压缩", (dialog, which) -> viewModel.batchCompress())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Every observer uses the view lifecycle owner, so observers are removed with the view and are
     * not added twice when the view is recreated.
     */
    private void observeViewModel() {
        viewModel.isServerRunning.observe(getViewLifecycleOwner(), isRunning -> {
            if (isRunning) {
                binding.viewStatusDot.setVisibility(View.VISIBLE);
                binding.tvServerStatus.setText("运行中");
                binding.tvServerStatus.setTextColor(Color.parseColor("#4CAF50"));
                // The animation goes to an absolute 360 degrees, so it spins only when starting
                // from 0. The stopped branch resets the rotation so the next start spins again.
                binding.btnToggleServer.animate().rotation(360f).setDuration(1000).start();
            } else {
                binding.viewStatusDot.setVisibility(View.GONE);
                binding.tvServerStatus.setText("局域网备份");
                binding.tvServerStatus.setTextColor(Color.parseColor("#888888"));
                // The URL is hidden when the server stops; it is shown again only by the serverUrl
                // observer with a non-empty value.
                binding.tvServerUrl.setVisibility(View.GONE);
                binding.btnToggleServer.setRotation(0f);
            }
        });

        viewModel.serverUrl.observe(getViewLifecycleOwner(), url -> {
            if (url != null && !url.isEmpty()) {
                binding.tvServerUrl.setText(url);
                binding.tvServerUrl.setTextColor(Color.parseColor("#007AFF"));
                binding.tvServerUrl.setVisibility(View.VISIBLE);
            } else {
                binding.tvServerUrl.setVisibility(View.GONE);
            }
        });

        // The list, the counts and the expanded set each trigger the same full rebuild, which
        // reads all three current values. A change to any one of them is enough.
        viewModel.fileList.observe(getViewLifecycleOwner(), files -> updateFileListHelper());
        viewModel.categoryCounts.observe(getViewLifecycleOwner(), counts -> updateFileListHelper());
        viewModel.expandedCategories.observe(getViewLifecycleOwner(), expanded -> updateFileListHelper());

        viewModel.toastMessage.observe(getViewLifecycleOwner(), msg -> {
            if (msg != null && !msg.isEmpty()) {
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        // The flag is cleared before the dialog is shown. Without this, LiveData would deliver the
        // stored true again to a recreated view and the dialog would reappear.
        viewModel.showWifiRequiredDialog.observe(getViewLifecycleOwner(), show -> {
            if (!Boolean.TRUE.equals(show)) {
                return;
            }
            viewModel.consumeWifiRequiredDialog();
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("\u9700\u8981 Wi-Fi \u5c40\u57df\u7f51")
                    .setMessage("\u5f53\u524d\u670d\u52a1\u9700\u8981\u5728\u5c40\u57df\u7f51 Wi-Fi \u73af\u5883\u4e0b\u4f7f\u7528\uff0c\u8bf7\u8fde\u63a5 Wi-Fi \u540e\u518d\u5f00\u542f\u3002")
                    .setPositiveButton("知道了", null)
                    .show();
        });

        // The view model's loading flag and the batch-share delay both go through
        // handleLoadingState, so there is never more than one dialog.
        viewModel.isLoading.observe(getViewLifecycleOwner(), this::handleLoadingState);

        // Selection mode swaps the title and the select button for the select-all and cancel
        // buttons and shows the batch-action bar; outside selection mode they swap back.
        viewModel.isSelectionMode.observe(getViewLifecycleOwner(), isSelectionMode -> {
            adapter.setSelectionMode(isSelectionMode);
            binding.tvListTitle.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
            binding.btnSelectAll.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
            binding.btnToggleSelection.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
            binding.btnCancelSelection.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
            binding.layoutBatchActionsContainer.cardBatchActions.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        });

        viewModel.selectedFileIds.observe(getViewLifecycleOwner(), selectedIds -> adapter.setSelectedFileIds(selectedIds));

        viewModel.isAllSelected.observe(getViewLifecycleOwner(), isAllSelected ->
                binding.btnSelectAll.setText(isAllSelected ? "取消全选" : "全选"));

        // Share, compress and delete need only a non-empty selection and are dimmed to 0.4 alpha
        // when disabled. Save also needs isBatchSaveEnabled, so both observers recompute it from
        // the other value.
        viewModel.isAnySelected.observe(getViewLifecycleOwner(), isAnySelected -> {
            float alpha = isAnySelected ? 1.0f : 0.4f;
            binding.layoutBatchActionsContainer.btnBatchShare.setEnabled(isAnySelected);
            binding.layoutBatchActionsContainer.btnBatchShare.setAlpha(alpha);
            binding.layoutBatchActionsContainer.btnBatchCompress.setEnabled(isAnySelected);
            binding.layoutBatchActionsContainer.btnBatchCompress.setAlpha(alpha);
            binding.layoutBatchActionsContainer.btnBatchDelete.setEnabled(isAnySelected);
            binding.layoutBatchActionsContainer.btnBatchDelete.setAlpha(alpha);

            Boolean isBatchSaveEnabled = viewModel.isBatchSaveEnabled.getValue();
            updateSaveButtonState(isAnySelected && Boolean.TRUE.equals(isBatchSaveEnabled));
        });

        viewModel.isBatchSaveEnabled.observe(getViewLifecycleOwner(), isBatchSaveEnabled -> {
            Boolean isAnySelected = viewModel.isAnySelected.getValue();
            updateSaveButtonState(Boolean.TRUE.equals(isAnySelected) && isBatchSaveEnabled);
        });

        // The event is consumed before the consent screen starts, so a view recreated later does
        // not launch the same request again; events with no request are ignored.
        viewModel.accessRequestEvent.observe(getViewLifecycleOwner(), event -> {
            if (event == null || event.getRequest() == null) {
                return;
            }
            viewModel.consumeAccessRequestEvent();
            handleAccessRequest(event.getRequest());
        });
    }

    /**
     * Shows or hides the single loading dialog. It does nothing once the view is gone, for example
     * when the delayed hide from batch share arrives late.
     */
    private void handleLoadingState(boolean isLoading) {
        if (binding == null) {
            return;
        }

        // After recreation the field is null, but the dialog fragment may have been restored under
        // its tag; adopting it here lets the next hide dismiss it and stops a second one from
        // being shown.
        if (loadingDialog == null
                && getChildFragmentManager().findFragmentByTag("LoadingDialog") instanceof LoadingDialog) {
            loadingDialog = (LoadingDialog) getChildFragmentManager().findFragmentByTag("LoadingDialog");
        }

        // A show request while a dialog exists is ignored, and a hide with no dialog does nothing,
        // so repeated true or false values are harmless.
        if (isLoading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.newInstance();
                loadingDialog.show(getChildFragmentManager(), "LoadingDialog");
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Enables or disables the batch save button and dims it to 0.4 alpha when disabled, matching
     * the other batch buttons.
     */
    private void updateSaveButtonState(boolean isEnabled) {
        float alpha = isEnabled ? 1.0f : 0.4f;
        binding.layoutBatchActionsContainer.btnBatchSave.setEnabled(isEnabled);
        binding.layoutBatchActionsContainer.btnBatchSave.setAlpha(alpha);
    }

    /**
     * Flattens the data into adapter rows in FileCategory order. Each category has a header, and
     * an expanded one is followed by its files or by one empty item. For example, with A expanded
     * holding two files and B collapsed, the rows are header A, file, file, header B. Header
     * counts come from categoryCounts, not from counting the list.
     */
    private void updateFileListHelper() {
        java.util.List<TransferFile> allFiles = viewModel.fileList.getValue();
        java.util.Map<FileCategory, Integer> counts = viewModel.categoryCounts.getValue();
        java.util.Set<FileCategory> expanded = viewModel.expandedCategories.getValue();

        binding.recyclerFiles.setVisibility(View.VISIBLE);

        java.util.List<Object> listItems = new java.util.ArrayList<>();
        for (FileCategory category : FileCategory.values()) {
            int count = 0;
            // A category missing from the counts map, or a map that is not set yet, shows 0.
            if (counts != null && counts.containsKey(category)) {
                count = counts.get(category);
            }

            boolean isExpanded = expanded != null && expanded.contains(category);
            listItems.add(new TransferFileAdapter.CategoryHeader(category, count, isExpanded));

            if (isExpanded) {
                boolean hasFilesInCategory = false;
                if (allFiles != null) {
                    for (TransferFile file : allFiles) {
                        if (file.getCategory() == category) {
                            listItems.add(file);
                            hasFilesInCategory = true;
                        }
                    }
                }
                if (!hasFilesInCategory) {
                    listItems.add(new TransferFileAdapter.CategoryEmptyItem(category, "暂无该分类文件"));
                }
            }
        }
        // The whole row list is submitted on every change; the adapter receives the full list each
        // time.
        adapter.submitList(listItems);
    }

    /**
     * Runs the action at once when every needed storage permission is held; otherwise it keeps the
     * action and asks. The first request is preceded by a rationale sheet, and after it has been
     * confirmed once the system dialog is launched directly.
     */
    private void ensurePermissions(Runnable action) {
        java.util.List<String> permissions = new java.util.ArrayList<>();
        // From Android 13 (TIRAMISU), media access is split into image, video and audio
        // permissions, and each missing one is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
        } else {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Before Android 10 (Q) the write permission is also needed; from Q up to 12 only the
            // read permission is requested.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (permissions.isEmpty()) {
            action.run();
            return;
        }

        // The action is stored before any prompt, so the permission callback can run it after a
        // grant.
        pendingAction = action;
        if (!AppPreferences.isPermissionRationaleShown(requireContext())) {
            PermissionRationaleBottomSheet.newInstance(new PermissionRationaleBottomSheet.OnActionListener() {
                @Override
                public void onConfirm() {
                    // The shown flag is saved only on confirm, so cancelling the sheet shows it
                    // again the next time a permission is missing.
                    AppPreferences.setPermissionRationaleShown(requireContext(), true);
                    permissionLauncher.launch(permissions.toArray(new String[0]));
                }

                @Override
                public void onCancel() {
                    pendingAction = null;
                }
            }).show(getChildFragmentManager(), "PermissionRationale");
            return;
        }

        // The rationale was already accepted once, so the system dialog is shown without it.
        permissionLauncher.launch(permissions.toArray(new String[0]));
    }

    /**
     * Starts the consent flow for a file the app may no longer access. Without an IntentSender
     * there is nothing to launch, so the held operation is cancelled and the user is told.
     */
    private void handleAccessRequest(com.garrevan.Ysanalysis.service.FileAccessRequest request) {
        if (request == null || request.getIntentSender() == null) {
            viewModel.cancelPendingOperation();
            Toast.makeText(requireContext(), "当前文件暂不支持恢复授权", Toast.LENGTH_SHORT).show();
            return;
        }

        accessRequestLauncher.launch(
                new IntentSenderRequest.Builder(request.getIntentSender()).build()
        );
    }

    /**
     * Asks before deleting one file; the view model deletes only on confirmation.
     */
    private void showDeleteConfirmDialog(TransferFile file) {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("删除文件")
                .setMessage("确定要删除 \"" + file.getName() + "\" 吗？")
                .setPositiveButton("删除", (dialog, which) -> viewModel.deleteFile(file))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Prefills the rename box with the name minus its extension. For "notes.txt" with extension
     * "txt", 9 - 3 - 1 = 5 characters remain, giving "notes". A name that does not end in "." plus
     * the extension is kept whole.
     */
    private void showRenameDialog(TransferFile file) {
        EditText editText = new EditText(requireContext());
        String fileName = file.getName();
        String extension = file.getFileExtension();

        String baseName = fileName;
        if (!extension.isEmpty() && fileName.endsWith("." + extension)) {
            baseName = fileName.substring(0, fileName.length() - extension.length() - 1);
        }
        editText.setText(baseName);
        editText.setSingleLine(true);
        editText.setSelectAllOnFocus(true);

        // 24 dp turned into pixels; at density 2.0 this is 48 px on the sides and 24 px on top.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(requireContext());
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("重命名文件")
                .setView(container)
                .setPositiveButton("重命名", (dialog, which) -> {
                    // The name is trimmed and sent without the extension; a blank name is refused
                    // with a toast and the dialog closes.
                    String newName = editText.getText().toString().trim();
                    if (!newName.isEmpty()) {
                        viewModel.renameFile(file, newName);
                    } else {
                        Toast.makeText(requireContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();

        // Focus with select-all-on-focus highlights the base name, so typing replaces it.
        editText.requestFocus();
    }

    /**
     * Chooses a viewer in order: built-in text editor for editable text within the size limit,
     * audio preview, video preview, then the system viewer. A text file over the limit first gets
     * a dialog that offers the system viewer.
     */
    private void openFile(TransferFile file) {
        if (FileTransferManager.getInstance(requireContext()).isEditableTextFile(file)) {
            if (!TextFileEditorSupport.isWithinSizeLimit(file.getSize())) {
                showLargeTextFileDialog(file);
                return;
            }

            textEditorLauncher.launch(TextFileEditorActivity.createIntent(requireContext(), file));
            return;
        }
        if (file != null && file.getCategory() == FileCategory.AUDIOS) {
            AudioPreviewActivity.start(requireContext(), file);
            return;
        }
        if (file != null && file.getCategory() == FileCategory.VIDEOS) {
            VideoPreviewActivity.start(requireContext(), file);
            return;
        }
        openFileWithSystem(file);
    }

    /**
     * Offers the system viewer for a text file the built-in editor will not take; cancelling does
     * nothing.
     */
    private void showLargeTextFileDialog(TransferFile file) {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("文件较大")
                .setMessage("该文本文件超过 2 MB，暂不支持内置编辑。你仍可以继续使用系统方式打开。")
                .setPositiveButton("继续打开", (dialog, which) -> openFileWithSystem(file))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Opens the subtitle editor only for a file name the support class accepts; a null file gives
     * a null name. Larger files are offered the system viewer instead.
     */
    private void openSubtitleEditor(TransferFile file) {
        if (!TextFileEditorSupport.isSubtitleFileName(file == null ? null : file.getName())) {
            showUnsupportedSubtitleDialog();
            return;
        }
        if (!TextFileEditorSupport.isWithinSizeLimit(file.getSize())) {
            showLargeSubtitleFileDialog(file);
            return;
        }
        textEditorLauncher.launch(SubtitleEditorActivity.createIntent(requireContext(), file));
    }

    private void showLargeSubtitleFileDialog(TransferFile file) {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("文件较大")
                .setMessage("该字幕文件超过 2 MB，暂不支持内置字幕编辑。你仍可以继续使用系统方式打开。")
                .setPositiveButton("继续打开", (dialog, which) -> openFileWithSystem(file))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Tells the user that the file's format is not one the subtitle editor handles.
     */
    private void showUnsupportedSubtitleDialog() {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("不支持的字幕格式")
                .setMessage("当前文件不是支持的srt字幕文件")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Opens the file with an external viewer using its content URI, or else a FileProvider URI for
     * its local file. Any failure, including no app for the MIME type, becomes a toast.
     */
    private void openFileWithSystem(TransferFile file) {
        try {
            Uri contentUri = file.getContentUriObject();
            if (contentUri == null) {
                File physicalFile = file.getFile();
                if (physicalFile == null) {
                    Toast.makeText(requireContext(), "无法打开文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                contentUri = FileProvider.getUriForFile(
                        requireContext(),
                        requireContext().getPackageName() + ".fileprovider",
                        physicalFile
                );
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Data and type are set in one call, because setData and setType each clear the other.
            intent.setDataAndType(contentUri, file.getMimeType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "无法打开文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares one file through the chooser with its own MIME type. The URI is chosen the same way
     * as in openFileWithSystem, and any failure becomes a toast.
     */
    private void shareFile(TransferFile file) {
        try {
            Uri contentUri = file.getContentUriObject();
            if (contentUri == null) {
                File physicalFile = file.getFile();
                if (physicalFile == null) {
                    Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                contentUri = FileProvider.getUriForFile(
                        requireContext(),
                        requireContext().getPackageName() + ".fileprovider",
                        physicalFile
                );
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(file.getMimeType());
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "分享文件"));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen leaves selection mode and reloads the files, so changes made
        // in other apps or in the previews are shown.
        viewModel.setSelectionMode(false);
        viewModel.refreshFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped when the view is destroyed while the fragment may live on;
        // handleLoadingState checks for this null.
        binding = null;
    }
}
