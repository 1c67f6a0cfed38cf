/*
 * Backs a file-transfer screen: it starts and stops a local HTTP server with device advertising,
 * lists stored transfer files with per-category counts, and drives selection, import, compression,
 * rename, delete and save-to-gallery actions. All file work goes through one single-thread
 * executor, so tasks run one at a time in the order they were submitted, and every result reaches
 * the UI through postValue on a LiveData field. When a rename, delete or save needs the user to
 * grant access, the operation is parked in pendingOperation and an AccessRequestEvent is posted.
 * The UI must then call onAccessRequestApproved to resume the operation, or cancelPendingOperation
 * to drop it.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.data.model.enums.FileCategory;
import com.garrevan.Ysanalysis.service.DeviceDiscoveryManager;
import com.garrevan.Ysanalysis.service.FileAccessRequest;
import com.garrevan.Ysanalysis.service.FileActionResult;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.service.HTTPServerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransmissionViewModel extends AndroidViewModel {

    private final FileTransferManager fileTransferManager;
    private final HTTPServerManager httpServerManager;
    /**
     * One worker thread serialises every file task. A refreshFiles call made from inside a task is
     * queued behind that task, so it always sees the task's finished result.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The rename, delete or save that is waiting for an access grant. It is null when nothing is
     * waiting, and it is replaced whenever another operation hits an access-required result.
     */
    private PendingOperation pendingOperation;

    private final MutableLiveData<Boolean> _isServerRunning = new MutableLiveData<>(false);
    public LiveData<Boolean> isServerRunning = _isServerRunning;

    private final MutableLiveData<String> _serverUrl = new MutableLiveData<>("");
    public LiveData<String> serverUrl = _serverUrl;

    private final MutableLiveData<List<TransferFile>> _fileList = new MutableLiveData<>();
    public LiveData<List<TransferFile>> fileList = _fileList;

    private final MutableLiveData<String> _toastMessage = new MutableLiveData<>();
    public LiveData<String> toastMessage = _toastMessage;

    private final MutableLiveData<Boolean> _showWifiRequiredDialog = new MutableLiveData<>(false);
    public LiveData<Boolean> showWifiRequiredDialog = _showWifiRequiredDialog;

    /**
     * Starts with only the IMAGES category expanded.
     */
    private final MutableLiveData<Set<FileCategory>> _expandedCategories = 
            new MutableLiveData<>(new HashSet<>(Arrays.asList(FileCategory.IMAGES)));
    public LiveData<Set<FileCategory>> expandedCategories = _expandedCategories;

    private final MutableLiveData<Map<FileCategory, Integer>> _categoryCounts = new MutableLiveData<>(new HashMap<>());
    public LiveData<Map<FileCategory, Integer>> categoryCounts = _categoryCounts;

    private final MutableLiveData<Boolean> _isLoading = new MutableLiveData<>(false);
    public LiveData<Boolean> isLoading = _isLoading;

    private final MutableLiveData<Boolean> _isSelectionMode = new MutableLiveData<>(false);
    public LiveData<Boolean> isSelectionMode = _isSelectionMode;

    private final MutableLiveData<Set<String>> _selectedFileIds = new MutableLiveData<>(new HashSet<>());
    public LiveData<Set<String>> selectedFileIds = _selectedFileIds;

    private final MutableLiveData<Boolean> _isAllSelected = new MutableLiveData<>(false);
    public LiveData<Boolean> isAllSelected = _isAllSelected;

    private final MutableLiveData<Boolean> _isBatchSaveEnabled = new MutableLiveData<>(false);
    public LiveData<Boolean> isBatchSaveEnabled = _isBatchSaveEnabled;

    private final MutableLiveData<Boolean> _isAnySelected = new MutableLiveData<>(false);
    public LiveData<Boolean> isAnySelected = _isAnySelected;

    private final MutableLiveData<AccessRequestEvent> _accessRequestEvent = new MutableLiveData<>();
    /**
     * Carries the access request that the UI must show. consumeAccessRequestEvent resets it to
     * null so the same request is not delivered again to a later observer.
     */
    public LiveData<AccessRequestEvent> accessRequestEvent = _accessRequestEvent;

    public TransmissionViewModel(Application application) {
        super(application);
        fileTransferManager = FileTransferManager.getInstance(application);
        httpServerManager = HTTPServerManager.getInstance(application);

        // The listener is registered on the shared server manager. Each callback uses postValue,
        // so it works from whichever thread the server calls it on.
        httpServerManager.setOnServerStateChangeListener(new HTTPServerManager.OnServerStateChangeListener() {
            @Override
            public void onServerStarted(String url) {
                _isServerRunning.postValue(true);
                _serverUrl.postValue(url);
            }

            @Override
            public void onServerStopped() {
                _isServerRunning.postValue(false);
                _serverUrl.postValue("");
            }

            @Override
            public void onServerError(String error) {
                // The wifi-required error opens a dialog instead of showing a toast; every other
                // error text is shown as a toast.
                if (HTTPServerManager.ERROR_WIFI_REQUIRED.equals(error)) {
                    _showWifiRequiredDialog.postValue(true);
                } else {
                    _toastMessage.postValue("服务启动失败: " + error);
                }
            }

            @Override
            public void onFileUploaded(TransferFile file) {
                // After onCleared the executor no longer accepts tasks and execute would throw. An
                // upload that arrives after that point therefore skips the refresh.
                if (!executor.isShutdown()) {
                    refreshFiles();
                }
            }
        });

        // Copies the state of the shared server manager, which may already be running from
        // earlier, so the UI does not start from the default false. Advertising is restarted only
        // when the server is running.
        _isServerRunning.setValue(httpServerManager.isServerRunning());
        if (httpServerManager.isServerRunning()) {
            _serverUrl.setValue(httpServerManager.getServerUrl());
            DeviceDiscoveryManager.getInstance(application).startAdvertising(HTTPServerManager.DEFAULT_PORT);
        }

        refreshFiles();
    }

    public void toggleServer() {
        // The choice comes from the posted LiveData value, not from the manager. Advertising
        // starts only when startServer reports success, but stopping always stops advertising as
        // well.
        if (Boolean.TRUE.equals(_isServerRunning.getValue())) {
            httpServerManager.stopServer();
            DeviceDiscoveryManager.getInstance(getApplication()).stopAdvertising();
        } else {
            if (httpServerManager.startServer()) {
                DeviceDiscoveryManager.getInstance(getApplication()).startAdvertising(HTTPServerManager.DEFAULT_PORT);
            }
        }
    }

    public void refreshFiles() {
        // Runs on the executor. isLoading brackets the read, and the counts are posted before the
        // list.
        executor.execute(() -> {
            _isLoading.postValue(true);
            List<TransferFile> files = fileTransferManager.getAllFiles();
            
            // Every category is seeded with 0 so that empty categories show 0 and the increment
            // below can unbox without a null check. Each file must report a non-null category.
            // Example: two images and one video give IMAGES=2, VIDEOS=1 and 0 for every other
            // category.
            Map<FileCategory, Integer> counts = new HashMap<>();
            for (FileCategory category : FileCategory.values()) {
                counts.put(category, 0);
            }
            for (TransferFile file : files) {
                FileCategory category = file.getCategory();
                counts.put(category, counts.get(category) + 1);
            }
            
            _categoryCounts.postValue(counts);
            _fileList.postValue(files);
            _isLoading.postValue(false);
        });
    }

    public void toggleCategoryExpansion(FileCategory category) {
        Set<FileCategory> current = _expandedCategories.getValue();
        if (current == null) {
            current = new HashSet<>();
        }
        // A new set is posted rather than changing the current one in place, so the object already
        // held by observers is never altered.
        Set<FileCategory> newSet = new HashSet<>(current);
        if (newSet.contains(category)) {
            newSet.remove(category);
        } else {
            newSet.add(category);
        }
        _expandedCategories.postValue(newSet);
    }

    public void toggleSelectionMode() {
        boolean newMode = !Boolean.TRUE.equals(_isSelectionMode.getValue());
        _isSelectionMode.postValue(newMode);
        // Leaving selection mode always clears the selection, so the flags derived from it reset
        // as well.
        if (!newMode) {
            deselectAll();
        }
    }

    public void setSelectionMode(boolean enabled) {
        _isSelectionMode.postValue(enabled);
        if (!enabled) {
            deselectAll();
        }
    }

    public void toggleFileSelection(String fileId) {
        Set<String> current = _selectedFileIds.getValue();
        if (current == null) {
            current = new HashSet<>();
        }
        // The current set is copied and changed, then posted together with the flags computed from
        // that same new set. This keeps the flags from depending on the value of _selectedFileIds
        // before the post is delivered.
        Set<String> newSet = new HashSet<>(current);
        if (newSet.contains(fileId)) {
            newSet.remove(fileId);
        } else {
            newSet.add(fileId);
        }
        _selectedFileIds.postValue(newSet);
        updateSelectionStates(_fileList.getValue(), newSet);
    }

    public void selectAll() {
        List<TransferFile> files = _fileList.getValue();
        if (files == null) return;
        
        // Takes its ids from the list currently posted. A list that was never loaded leaves the
        // selection unchanged.
        Set<String> allIds = new HashSet<>();
        for (TransferFile file : files) {
            allIds.add(file.getId());
        }
        _selectedFileIds.postValue(allIds);
        updateSelectionStates(files, allIds);
    }

    public void deselectAll() {
        Set<String> emptyIds = new HashSet<>();
        _selectedFileIds.postValue(emptyIds);
        updateSelectionStates(_fileList.getValue(), emptyIds);
    }

    private void updateSelectionStates() {
        updateSelectionStates(_fileList.getValue(), _selectedFileIds.getValue());
    }

    /**
     * Derives three flags from a file list and a selection. A null or empty list, or a null
     * selection, turns all three off.
     */
    private void updateSelectionStates(List<TransferFile> files, Set<String> selectedIds) {
        if (files == null || files.isEmpty() || selectedIds == null) {
            _isAllSelected.postValue(false);
            _isBatchSaveEnabled.postValue(false);
            _isAnySelected.postValue(false);
            return;
        }

        // isAllSelected compares counts only. Example: 3 listed files and 3 selected ids give
        // true, and 2 of 3 give false.
        _isAllSelected.postValue(selectedIds.size() == files.size());
        _isAnySelected.postValue(!selectedIds.isEmpty());

        if (selectedIds.isEmpty()) {
            _isBatchSaveEnabled.postValue(false);
            return;
        }

        // Batch saving is only allowed when every selected file is an image or a non-webm video
        boolean canBatchSave = true;
        // Only selected files are checked. Example: a selected jpeg image and an mp4 video enable
        // batch save. Adding a document, or a video whose extension is exactly "webm" (the
        // comparison is case-sensitive), disables it.
        for (TransferFile file : files) {
            if (selectedIds.contains(file.getId())) {
                FileCategory category = file.getCategory();
                String extension = file.getFileExtension();
                if (category != FileCategory.IMAGES && category != FileCategory.VIDEOS) {
                    canBatchSave = false;
                    break;
                }
                if ("webm".equals(extension)) {
                    canBatchSave = false;
                    break;
                }
            }
        }
        _isBatchSaveEnabled.postValue(canBatchSave);
    }

    /**
     * Returns the selected files in the order of the current list, not the order they were
     * selected. Selected ids that are not in the list are dropped, and a missing list or selection
     * gives an empty list.
     */
    public List<TransferFile> getSelectedFiles() {
        List<TransferFile> files = _fileList.getValue();
        Set<String> selectedIds = _selectedFileIds.getValue();
        List<TransferFile> selectedFiles = new ArrayList<>();
        
        if (files == null || selectedIds == null) {
            return selectedFiles;
        }
        
        for (TransferFile file : files) {
            if (selectedIds.contains(file.getId())) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    public void batchDelete() {
        List<TransferFile> selectedFiles = getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            return;
        }
        // Starts with no files done. The delete may stop part-way for an access grant and continue
        // later through onAccessRequestApproved.
        executeDeleteOperation(new PendingOperation(
                PendingOperation.Type.DELETE_BATCH,
                selectedFiles,
                null,
                0
        ));
    }

    public void batchSaveToGallery() {
        List<TransferFile> selectedFiles = getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            return;
        }
        executeSaveOperation(new PendingOperation(
                PendingOperation.Type.SAVE_BATCH,
                selectedFiles,
                null,
                0
        ));
    }

    public void batchCompress() {
        List<TransferFile> selectedFiles = getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            return;
        }
        
        // Compression runs on the executor and is not routed through the access-grant flow.
        // Whether it succeeds, fails or throws, the finally block leaves selection mode and clears
        // the loading flag.
        executor.execute(() -> {
            _isLoading.postValue(true);
            try {
                // A null archive is reported as a failure, while an exception is reported with its
                // message.
                TransferFile archive = fileTransferManager.compressFiles(selectedFiles);
                if (archive != null) {
                    _toastMessage.postValue("压缩成功: " + archive.getName());
                    refreshFiles();
                } else {
                    _toastMessage.postValue("压缩失败");
                }
            } catch (Exception e) {
                _toastMessage.postValue("压缩出错: " + e.getMessage());
            } finally {
                setSelectionMode(false);
                _isLoading.postValue(false);
            }
        });
    }

    public boolean isCategoryExpanded(FileCategory category) {
        Set<FileCategory> current = _expandedCategories.getValue();
        return current != null && current.contains(category);
    }

    public void importFile(Uri uri) {
        executor.execute(() -> {
            _isLoading.postValue(true);
            try {
                TransferFile file = fileTransferManager.importFile(uri);
                _toastMessage.postValue("文件导入成功: " + file.getName());
                // Queues a refresh behind this task. The loading flag turns off when this task
                // finishes and is set again when the refresh task starts.
                refreshFiles();
            } catch (IOException e) {
                _toastMessage.postValue("文件导入失败: " + e.getMessage());
            } finally {
                _isLoading.postValue(false);
            }
        });
    }

    public void importFiles(List<Uri> uris) {
        executor.execute(() -> {
            _isLoading.postValue(true);
            try {
                // The toast reports how many files the manager actually imported, which can be
                // fewer than the number of URIs.
                List<TransferFile> importedFiles = fileTransferManager.importFiles(uris);
                _toastMessage.postValue("成功导入 " + importedFiles.size() + " 个文件");
                refreshFiles();
            } finally {
                _isLoading.postValue(false);
            }
        });
    }

    public void renameFile(TransferFile file, String newNameWithoutExtension) {
        if (file == null) {
            return;
        }
        // The target name is carried in the operation so that a rename retried after an access
        // grant uses the same name.
        executeRenameOperation(new PendingOperation(
                PendingOperation.Type.RENAME,
                Collections.singletonList(file),
                newNameWithoutExtension,
                0
        ));
    }

    public void deleteFile(TransferFile file) {
        if (file == null) {
            return;
        }
        executeDeleteOperation(new PendingOperation(
                PendingOperation.Type.DELETE_SINGLE,
                Collections.singletonList(file),
                null,
                0
        ));
    }

    public void saveToGallery(TransferFile file) {
        if (file == null) {
            return;
        }
        executeSaveOperation(new PendingOperation(
                PendingOperation.Type.SAVE_SINGLE,
                Collections.singletonList(file),
                null,
                0
        ));
    }

    public void saveMediaFilesToGallery() {
        // Both category lists are read on the executor. The save itself is then queued as a
        // separate task. With no images and no videos the loop does nothing, and the user is told
        // 0 files were saved.
        executor.execute(() -> {
            List<TransferFile> imageFiles = fileTransferManager.getFiles(FileCategory.IMAGES);
            List<TransferFile> videoFiles = fileTransferManager.getFiles(FileCategory.VIDEOS);
            List<TransferFile> mediaFiles = new ArrayList<>(imageFiles.size() + videoFiles.size());
            mediaFiles.addAll(imageFiles);
            mediaFiles.addAll(videoFiles);
            executeSaveOperation(new PendingOperation(
                    PendingOperation.Type.SAVE_BATCH,
                    mediaFiles,
                    null,
                    0
            ));
        });
    }

    public void consumeAccessRequestEvent() {
        // Posts null so that LiveData does not deliver the handled request again to an observer
        // that attaches later.
        _accessRequestEvent.postValue(null);
    }

    public void onAccessRequestApproved() {
        if (pendingOperation == null) {
            return;
        }
        // Each case resumes the parked operation in its own way. Rename and save call the
        // operation again, starting from the file that needed access. Delete treats the approval
        // as having removed the files the request covered.
        switch (pendingOperation.type) {
            case RENAME:
                executeRenameOperation(pendingOperation);
                break;
            case DELETE_SINGLE:
                // Approval is taken to mean the single file is already deleted, so no further
                // delete call is made.
                pendingOperation = null;
                _toastMessage.postValue("文件已删除");
                refreshFiles();
                break;
            case DELETE_BATCH:
                // Here the request covered only the first remaining file. That file is counted as
                // deleted and the rest are passed back into the delete loop, which may ask for
                // access again. Example: 2 deleted, then 3 remaining with an unbatched request,
                // gives a count of 3 and 2 files queued.
                if (!pendingOperation.coversAll) {
                    PendingOperation rest = new PendingOperation(
                            pendingOperation.type,
                            new ArrayList<>(pendingOperation.remainingFiles.subList(1, pendingOperation.remainingFiles.size())),
                            null,
                            pendingOperation.successCount + 1
                    );
                    pendingOperation = null;
                    executeDeleteOperation(rest);
                    break;
                }
                // Here the request covered every remaining file, so all of them are counted as
                // deleted. Example: 2 deleted before the prompt and 3 covered gives "5 files
                // deleted".
                int totalDeleted = pendingOperation.successCount + (pendingOperation.remainingFiles == null ? 0 : pendingOperation.remainingFiles.size());
                pendingOperation = null;
                _toastMessage.postValue("已删除 " + totalDeleted + " 个文件");
                setSelectionMode(false);
                refreshFiles();
                break;
            case SAVE_SINGLE:
            case SAVE_BATCH:
                // The stored operation is run again from its first remaining file, which is the
                // one that needed access, and keeps its running success count.
                executeSaveOperation(pendingOperation);
                break;
        }
    }

    public void cancelPendingOperation() {
        // Drops the parked operation. Files already deleted or saved stay that way, and the
        // selection is not changed.
        pendingOperation = null;
        _isLoading.postValue(false);
    }

    private void executeRenameOperation(PendingOperation operation) {
        executor.execute(() -> {
            _isLoading.postValue(true);
            try {
                // A rename operation always holds exactly one file.
                TransferFile targetFile = operation.remainingFiles.get(0);
                FileActionResult result = fileTransferManager.renameFile(targetFile, operation.renameTarget);
                if (result.isSuccess()) {
                    pendingOperation = null;
                    _toastMessage.postValue("重命名成功");
                    refreshFiles();
                    return;
                }
                if (result.isAccessRequired()) {
                    // The same operation is kept so that approval repeats the rename with the same
                    // file and name.
                    pendingOperation = operation;
                    _accessRequestEvent.postValue(new AccessRequestEvent(result.getAccessRequest()));
                    return;
                }
                pendingOperation = null;
                _toastMessage.postValue(result.getMessage() == null ? "重命名失败" : result.getMessage());
            } finally {
                _isLoading.postValue(false);
            }
        });
    }

    private void executeDeleteOperation(PendingOperation operation) {
        executor.execute(() -> {
            _isLoading.postValue(true);
            try {
                // The count starts from the value carried by a resumed operation, so a batch split
                // across several access prompts reports one total.
                int successCount = operation.successCount;
                List<TransferFile> files = operation.remainingFiles;
                for (int i = 0; i < files.size(); i++) {
                    TransferFile file = files.get(i);
                    FileActionResult result = fileTransferManager.deleteFile(file);
                    if (result.isSuccess()) {
                        successCount++;
                    } else if (result.isAccessRequired()) {
                        // The remaining list starts at the current file, so that file is included
                        // in the access request and is handled when the operation resumes.
                        List<TransferFile> remainingFiles = new ArrayList<>(files.subList(i, files.size()));
                        pendingOperation = new PendingOperation(
                                operation.type,
                                remainingFiles,
                                null,
                                successCount
                        );
                        FileAccessRequest accessRequest = buildBatchAccessRequestIfNeeded(
                                result.getAccessRequest(),
                                remainingFiles,
                                true
                        );
                        // coversAll is true when only one file is left, or when a separate batch
                        // request was built. This is checked by reference: a request that is not
                        // the manager's original one came from the batch builder. When it is true,
                        // approval counts every remaining file as deleted.
                        pendingOperation.coversAll = remainingFiles.size() <= 1 || accessRequest != result.getAccessRequest();
                        _accessRequestEvent.postValue(new AccessRequestEvent(accessRequest));
                        return;
                    } else {
                        // Any other failure stops the loop. Files already deleted stay deleted,
                        // files after this one are not tried, and only the error is shown.
                        pendingOperation = null;
                        _toastMessage.postValue(result.getMessage() == null ? "删除失败" : result.getMessage());
                        return;
                    }
                }
                pendingOperation = null;
                if (operation.type == PendingOperation.Type.DELETE_BATCH) {
                    _toastMessage.postValue("已删除 " + successCount + " 个文件");
                } else {
                    _toastMessage.postValue("文件已删除");
                }
                if (operation.type == PendingOperation.Type.DELETE_BATCH) {
                    setSelectionMode(false);
                }
                refreshFiles();
            } finally {
                _isLoading.postValue(false);
            }
        });
    }

    private void executeSaveOperation(PendingOperation operation) {
        executor.execute(() -> {
            _isLoading.postValue(true);
            try {
                int successCount = operation.successCount;
                List<TransferFile> files = operation.remainingFiles;
                for (int i = 0; i < files.size(); i++) {
                    TransferFile file = files.get(i);
                    FileActionResult result = fileTransferManager.saveToGallery(file);
                    if (result.isSuccess()) {
                        successCount++;
                    } else if (result.isAccessRequired()) {
                        // The same split as in delete, but coversAll keeps its default. Approval
                        // re-runs the save from this file, and files that are already saved are
                        // not repeated because they come before it.
                        List<TransferFile> remainingFiles = new ArrayList<>(files.subList(i, files.size()));
                        pendingOperation = new PendingOperation(
                                operation.type,
                                remainingFiles,
                                null,
                                successCount
                        );
                        FileAccessRequest accessRequest = buildBatchAccessRequestIfNeeded(
                                result.getAccessRequest(),
                                remainingFiles,
                                false
                        );
                        _accessRequestEvent.postValue(new AccessRequestEvent(accessRequest));
                        return;
                    } else {
                        pendingOperation = null;
                        _toastMessage.postValue(result.getMessage() == null ? "保存失败" : result.getMessage());
                        return;
                    }
                }
                pendingOperation = null;
                if (operation.type == PendingOperation.Type.SAVE_BATCH) {
                    _toastMessage.postValue("已保存 " + successCount + " 个文件到相册");
                    // Only a batch save leaves selection mode. A single save keeps the current
                    // selection.
                    setSelectionMode(false);
                } else {
                    _toastMessage.postValue("已保存到相册");
                }
                refreshFiles();
            } finally {
                _isLoading.postValue(false);
            }
        });
    }

    // For several remaining files, ask for access to all of them at once instead of one by one
    private FileAccessRequest buildBatchAccessRequestIfNeeded(FileAccessRequest defaultRequest, List<TransferFile> remainingFiles, boolean deleteOperation) {
        // Batching is tried only for a non-null request with two or more files left. Otherwise the
        // manager's per-file request is used.
        if (defaultRequest == null || remainingFiles == null || remainingFiles.size() <= 1) {
            return defaultRequest;
        }
        FileAccessRequest batchRequest = deleteOperation
                ? fileTransferManager.createMediaDeleteAccessRequest(remainingFiles)
                : fileTransferManager.createMediaWriteAccessRequest(remainingFiles);
        // When the manager cannot build a batch request, the per-file request is used instead. For
        // deletes, this is the reference inequality that executeDeleteOperation tests when it sets
        // coversAll.
        return batchRequest != null ? batchRequest : defaultRequest;
    }

    public List<TransferFile> getFilesByCategory(FileCategory category) {
        // Reads straight from the manager on the calling thread, not through the executor, and
        // does not touch the posted file list.
        return fileTransferManager.getFiles(category);
    }

    public void consumeWifiRequiredDialog() {
        _showWifiRequiredDialog.postValue(false);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Tasks already queued still run, but any later execute call is rejected. This is why the
        // upload callback checks isShutdown first.
        executor.shutdown();
    }

    /**
     * A snapshot of an operation that can be resumed. remainingFiles starts with the file that
     * needed access, and successCount carries the number of files finished before that point.
     */
    private static class PendingOperation {
        enum Type {
            RENAME,
            DELETE_SINGLE,
            DELETE_BATCH,
            SAVE_SINGLE,
            SAVE_BATCH
        }

        final Type type;
        final List<TransferFile> remainingFiles;
        final String renameTarget;
        final int successCount;
        /**
         * Used only by DELETE_BATCH. It records whether the access request covers every remaining
         * file or only the first one.
         */
        boolean coversAll = true;

        PendingOperation(Type type, List<TransferFile> remainingFiles, String renameTarget, int successCount) {
            this.type = type;
            this.remainingFiles = remainingFiles;
            this.renameTarget = renameTarget;
            this.successCount = successCount;
        }
    }

    /**
     * Wraps the request so that each post is a new object, even when the same request is posted
     * twice.
     */
    public static class AccessRequestEvent {
        private final FileAccessRequest request;

        public AccessRequestEvent(FileAccessRequest request) {
            this.request = request;
        }

        public FileAccessRequest getRequest() {
            return request;
        }
    }
}
