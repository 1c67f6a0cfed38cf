/*
 * Runs URL tasks stored in the Room database one at a time on a single background thread. Each
 * task is first sent to a web extraction endpoint, its resources are saved as records, and then
 * each record is downloaded in turn; a resume can skip straight to the download step. Callers only
 * queue work or raise pause flags, and the worker thread checks these flags between steps and
 * writes every task and resource state change to the database. A pause reaches a running download
 * through a cancellation token that is swapped for each resource. When a task finishes or fails, a
 * timing and result log is uploaded.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.local.BatchDownloadTemplatePreferences;
import com.garrevan.Ysanalysis.data.model.request.DownloadLogRequest;
import com.garrevan.Ysanalysis.data.model.request.ExtractRequest;
import com.garrevan.Ysanalysis.data.model.response.IpInfo;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaModel;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.data.network.ApiService;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.DownloadLogRepository;
import com.garrevan.Ysanalysis.data.room.DBManager;
import com.garrevan.Ysanalysis.data.room.TaskResourceRecord;
import com.garrevan.Ysanalysis.data.room.TaskResourceStatus;
import com.garrevan.Ysanalysis.data.room.UrlTask;
import com.garrevan.Ysanalysis.data.room.UrlTaskDao;
import com.garrevan.Ysanalysis.data.room.UrlTaskStatus;
import com.garrevan.Ysanalysis.data.room.UrlTaskWithResources;
import com.garrevan.Ysanalysis.utils.DownloadCancellationToken;
import com.garrevan.Ysanalysis.utils.DownloadHelper;
import com.garrevan.Ysanalysis.utils.HlsDownloader;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.constant.Constants;
import com.garrevan.Ysanalysis.utils.helper.IpInfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

public class BatchTaskManager {

    private static final String TAG = "BatchTaskManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BatchTaskManager INSTANCE;

    private final Context appContext;
    private final ExecutorService executorService;
    private final UrlTaskDao urlTaskDao;
    private final BatchDownloadTemplatePreferences templatePreferences;
    private final DownloadLogRepository downloadLogRepository;

    // 内存中记录哪些任务已在排队或执行中，避免重复入队。
    private final Set<Long> queuedTaskIds = new HashSet<>();
    // 暂停请求表用于桥接 UI 线程请求和子线程执行之间的停止信号。
    private final Set<Long> pauseRequestedTaskIds = new HashSet<>();
    /**
     * Maps task id to the time it was queued. recordTaskResult uses this as the start time, so the
     * reported duration includes time spent waiting in the queue.
     */
    private final Map<Long, Long> taskExecutionStartTimes = new HashMap<>();

    /**
     * The task and token of the download that is running now. pauseTasks reads both from other
     * threads, and both are cleared once that download ends.
     */
    private volatile Long activeDownloadTaskId;
    private volatile ActiveDownloadControl activeDownloadControl;

    private BatchTaskManager(@NonNull Context context) {
        // The singleton keeps the application context rather than the context passed in, because
        // it outlives any single caller.
        this.appContext = context.getApplicationContext();
        // 同一时间只允许一条任务执行，UI 操作只负责入队，真正的耗时动作放到后台串行队列。
        this.executorService = Executors.newSingleThreadExecutor();
        // Every state change in this class goes through this DAO. The UI is expected to watch the
        // database rather than receive callbacks from here.
        this.urlTaskDao = DBManager.getInstance(appContext).getDatabase().urlTaskDao();
        this.templatePreferences = BatchDownloadTemplatePreferences.getInstance();
        this.downloadLogRepository = DownloadLogRepository.getInstance();
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static BatchTaskManager getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (BatchTaskManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BatchTaskManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Queues a full extract-then-download run for each id. Null ids are skipped, and ids that are
     * already queued or running are dropped inside enqueueTask.
     */
    public void startBatchExtraction(@NonNull List<Long> taskIds) {
        if (taskIds == null) {
            return;
        }
        // 这里不改数据库状态，数据库将由子线程按真实执行顺序更新。
        for (Long taskId : taskIds) {
            if (taskId != null) {
                // Clears any earlier pause flag first; otherwise the worker would see the old flag
                // and pause the task again as soon as it started.
                clearPauseRequest(taskId);
                enqueueTask(taskId, false);
            }
        }
    }

    /**
     * Always takes the download-only path, even if the task has no stored resources. In that case
     * finishTaskAfterPersistedResources finds nothing to download and marks the task completed.
     */
    public void resumeTask(long taskId) {
        clearPauseRequest(taskId);
        enqueueTask(taskId, true);
    }

    /**
     * Pausing has two parts. The running download's token is flagged so the download stops, and
     * every listed id is marked in memory and written as PAUSED. A queued task that has not
     * started yet sees its flag and pauses as soon as the worker reaches it.
     */
    public void pauseTasks(@NonNull List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }

        ActiveDownloadControl activeControl = activeDownloadControl;
        Long activeTaskId = activeDownloadTaskId;
        if (activeControl != null && activeTaskId != null && taskIds.contains(activeTaskId)) {
            activeControl.requestPause();
        }

        long now = System.currentTimeMillis();
        // Loops over a copy, so later changes to the caller's list do not affect this loop.
        List<Long> ids = new ArrayList<>(taskIds);
        for (Long taskId : ids) {
            if (taskId == null) {
                continue;
            }
            markPauseRequested(taskId);
            urlTaskDao.updateTaskState(taskId, UrlTaskStatus.PAUSED.getValue(), null, now);
        }
    }

    /**
     * Only tasks whose stored status is currently PAUSED are resumed; any other id is skipped
     * after its pause flag is cleared.
     */
    public void resumeTasks(@NonNull List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }

        for (Long taskId : taskIds) {
            if (taskId == null) {
                continue;
            }
            clearPauseRequest(taskId);
            UrlTask task = findPausedTask(taskId);
            if (task == null) {
                continue;
            }
            // 仅在任务已经完成解析并生成过资源时才直接恢复下载，
            // 否则回到排队态，由后台线程先重新解析。
            UrlTaskWithResources taskWithResources = urlTaskDao.getTaskWithResourcesById(task.id);
            // Example: a task paused during extraction has no records yet, so it goes back through
            // extractAndDownload. A task paused mid-download has records, so it resumes with
            // resumeTaskInternal.
            boolean hasExtractedResources = taskWithResources != null
                    && taskWithResources.resources != null
                    && !taskWithResources.resources.isEmpty();
            enqueueTask(task.id, hasExtractedResources);
        }
    }

    /**
     * Collects ids from the in-memory queue and from the database. This catches tasks that are
     * running here and tasks left in EXTRACTING or DOWNLOADING in the database, then pauses them
     * all with one call.
     */
    public void pauseAllRunningAndQueuedTasks() {
        Set<Long> targetIds = new HashSet<>();
        synchronized (queuedTaskIds) {
            targetIds.addAll(queuedTaskIds);
        }

        // 一键暂停时同时包含数据库中处于解析或下载状态的任务，避免漏掉暂停。
        for (UrlTask task : urlTaskDao.getTasksByStatus(UrlTaskStatus.EXTRACTING.getValue())) {
            if (task != null) {
                targetIds.add(task.id);
            }
        }
        for (UrlTask task : urlTaskDao.getTasksByStatus(UrlTaskStatus.DOWNLOADING.getValue())) {
            if (task != null) {
                targetIds.add(task.id);
            }
        }

        // With nothing to pause this returns early, so pauseTasks sees no empty list.
        if (targetIds.isEmpty()) {
            return;
        }
        pauseTasks(new ArrayList<>(targetIds));
    }

    /**
     * resumeOnly picks the worker path: true skips extraction and downloads the stored records;
     * false extracts again from scratch.
     */
    private void enqueueTask(long taskId, boolean resumeOnly) {
        synchronized (queuedTaskIds) {
            // 同一个任务重复点击时，只保留第一次入队。
            if (queuedTaskIds.contains(taskId)) {
                return;
            }
            queuedTaskIds.add(taskId);
        }
        // The start time is recorded when the task is queued, even if another task is still
        // running ahead of it.
        synchronized (taskExecutionStartTimes) {
            taskExecutionStartTimes.put(taskId, System.currentTimeMillis());
        }

        executorService.execute(() -> {
            try {
                if (resumeOnly) {
                    resumeTaskInternal(taskId);
                } else {
                    extractAndDownload(taskId);
                }
            } finally {
                synchronized (queuedTaskIds) {
                    queuedTaskIds.remove(taskId);
                }
            }
        });
    }

    /**
     * Runs on the worker thread. It resets the task's records, calls the extraction API
     * synchronously, turns the returned resources into records, and then moves on to downloading.
     * Every exit path leaves the task PAUSED, FAILED, WAITING_FORMAT_SELECTION or COMPLETED, or
     * returns early without a change when the task row no longer exists.
     */
    private void extractAndDownload(long taskId) {
        if (isPauseRequested(taskId)) {
            pauseTask(taskId);
            return;
        }

        // 子线程读取一份最新的任务快照。
        UrlTaskWithResources taskWithResources = urlTaskDao.getTaskWithResourcesById(taskId);
        // A task deleted while it was waiting in the queue is ignored without any state change.
        if (taskWithResources == null || taskWithResources.task == null) {
            return;
        }

        long now = System.currentTimeMillis();
        urlTaskDao.updateTaskState(taskId, UrlTaskStatus.EXTRACTING.getValue(), null, now);
        // 解析是重置动作：既可能是首次解析，也可能是用户重新要求再次解析。
        urlTaskDao.deleteResourcesByTaskId(taskId);

        String globalUrl = taskWithResources.task.url;
        // 同步执行 Web 解析，统一复用现有接口返回的 resources 结构。
        ApiService apiService = RetrofitClient.getApiService();
        try {
            ExtractRequest request = new ExtractRequest();
            request.setUrl(globalUrl);
            // Retrofit's execute() blocks this worker thread until the extraction response
            // arrives, which keeps tasks in strict order.
            Response<BaseResponse<MediaModel>> response = apiService.extractMultiMedia(request).execute();
            if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                // Uses the server's message when the body has one; otherwise it uses a fixed
                // extraction-failure text.
                String message = response.body() == null || TextUtils.isEmpty(response.body().getMessage())
                        ? "解析失败"
                        : response.body().getMessage();
                failTask(taskId, message);
                return;
            }

            MediaModel mediaModel = response.body().getData();
            if (mediaModel == null || mediaModel.getResources() == null || mediaModel.getResources().isEmpty()) {
                failTask(taskId, "没有可下载的资源");
                return;
            }

            // 按当前默认模板把解析结果直接持久化到当前任务下。
            // 无选项或 formats 资源会先进入“待选择/待自动处理”的持久态，后续执行中心只需要跟随它即可。
            BatchDownloadTemplate currentTemplate = templatePreferences.loadTemplate();
            List<TaskResourceRecord> records = new ArrayList<>();
            long createdAt = System.currentTimeMillis();
            // Gives records consecutive indexes in the order they are added. An AUTO template can
            // add several records for one formats resource, so the index can run ahead of the
            // source position.
            int resourceIndex = 0;
            for (MediaResource mediaResource : mediaModel.getResources()) {
                // Resources without a media type are dropped. So are types that are neither one of
                // the five downloadable types nor formats.
                if (mediaResource == null || TextUtils.isEmpty(mediaResource.getMediaType())) {
                    continue;
                }
                if (isDownloadableResourceType(mediaResource.getMediaType())) {
                    BatchStoredResourcePayload payload = BatchTaskResourceHelper.buildPayload(
                            mediaResource,
                            null,
                            false,
                            false,
                            currentTemplate.transcodeThresholdMB
                    );
                    // 补充 Web 解析得到的元数据。
                    applyMediaMetadata(payload, mediaModel);
                    records.add(BatchTaskResourceHelper.createRecord(
                            taskId,
                            mediaResource.getMediaType(),
                            payload,
                            resourceIndex++,
                            createdAt
                    ));
                } else if ("formats".equals(mediaResource.getMediaType())) {
                    // 自动模板命中时直接持久化最终下载资源，后续只按状态继续执行。
                    if (currentTemplate.mode == BatchDownloadTemplate.Mode.AUTO) {
                        List<BatchStoredResourcePayload> autoPayloads = BatchTaskResourceHelper.selectByTemplate(mediaResource, currentTemplate);
                        // If the template matches nothing, this falls through and a pending
                        // formats record is stored instead, as in manual mode.
                        if (!autoPayloads.isEmpty()) {
                            for (BatchStoredResourcePayload autoPayload : autoPayloads) {
                                applyMediaMetadata(autoPayload, mediaModel);
                                // The record's type comes from the chosen resource, not from
                                // formats, so later steps treat it like any other downloadable
                                // record.
                                String actualType = autoPayload.mediaResource == null ? "unknown" : autoPayload.mediaResource.getMediaType();
                                records.add(BatchTaskResourceHelper.createRecord(
                                        taskId,
                                        actualType,
                                        autoPayload,
                                        resourceIndex++,
                                        createdAt
                                ));
                            }
                            continue;
                        }
                    }
                    // 否则先把 formats 资源持久化下来，等待选择格式。
                    BatchStoredResourcePayload pendingPayload = BatchTaskResourceHelper.buildPayload(
                            mediaResource,
                            null,
                            false,
                            false,
                            currentTemplate.transcodeThresholdMB
                    );
                    applyMediaMetadata(pendingPayload, mediaModel);
                    records.add(BatchTaskResourceHelper.createRecord(
                            taskId,
                            "formats",
                            pendingPayload,
                            resourceIndex++,
                            createdAt
                    ));
                }
            }

            // Can happen even when the API returned resources, if each of them was skipped above.
            if (records.isEmpty()) {
                failTask(taskId, "没有可下载的资源");
                return;
            }

            urlTaskDao.insertResources(records);
            // Checked again after the slow network call. A pause requested during extraction keeps
            // the new records, so a later resume can download them without extracting again.
            if (isPauseRequested(taskId)) {
                pauseTask(taskId);
                return;
            }
            // 继续下载已持久化的资源。
            finishTaskAfterPersistedResources(taskId);
        } catch (Exception error) {
            LogUtils.e(TAG, "Task extraction error", error);
            // Any exception thrown here, including network errors from execute(), fails the task
            // with the exception's message.
            failTask(taskId, buildErrorMessage(error));
        }
    }

    private void resumeTaskInternal(long taskId) {
        UrlTaskWithResources taskWithResources = urlTaskDao.getTaskWithResourcesById(taskId);
        if (taskWithResources == null || taskWithResources.task == null) {
            return;
        }
        finishTaskAfterPersistedResources(taskId);
    }

    /**
     * Shared by fresh runs and resumes. It downloads every record that is neither formats nor
     * SAVED, in stored order, and then sets the final task state from the records as they are
     * after the downloads.
     */
    private void finishTaskAfterPersistedResources(long taskId) {
        if (isPauseRequested(taskId)) {
            pauseTask(taskId);
            return;
        }
        List<TaskResourceRecord> finalResources = urlTaskDao.getResourcesByTaskId(taskId);
        boolean hasDownloadableResource = false;
        // A quick first pass decides whether the task should be moved to DOWNLOADING at all.
        // Records that are already saved and pending formats records do not count.
        for (TaskResourceRecord record : finalResources) {
            if (record == null || "formats".equals(record.resourceType)) {
                continue;
            }
            if (record.status == TaskResourceStatus.SAVED.getValue()) {
                continue;
            }
            hasDownloadableResource = true;
            break;
        }

        if (hasDownloadableResource) {
            urlTaskDao.updateTaskState(taskId, UrlTaskStatus.DOWNLOADING.getValue(), null, System.currentTimeMillis());
            for (TaskResourceRecord record : finalResources) {
                // Checked before each resource, so a pause between two downloads stops the loop at
                // a clean point.
                if (isPauseRequested(taskId)) {
                    pauseTask(taskId);
                    return;
                }
                if (record == null || "formats".equals(record.resourceType)) {
                    continue;
                }
                if (record.status == TaskResourceStatus.SAVED.getValue()) {
                    continue;
                }
                // 暂停或失败时停止处理后续资源。
                DownloadOutcome downloadOutcome = downloadRecord(taskId, record);
                // downloadRecord has already written PAUSED or FAILED for the task, so this method
                // just stops and does not overwrite that state.
                if (downloadOutcome != DownloadOutcome.SUCCESS) {
                    return;
                }
            }
        }

        // Reads the records again because the download callbacks have changed their statuses and
        // paths in the database.
        List<TaskResourceRecord> recordsAfterDownloads = urlTaskDao.getResourcesByTaskId(taskId);
        for (TaskResourceRecord record : recordsAfterDownloads) {
            if (record == null) {
                continue;
            }
            // The first matching record in stored order decides the state. A pending formats
            // record listed before a failed record makes the task wait for format selection
            // instead of failing.
            if ("formats".equals(record.resourceType)) {
                urlTaskDao.updateTaskState(taskId, UrlTaskStatus.WAITING_FORMAT_SELECTION.getValue(), null, System.currentTimeMillis());
                return;
            }
            // 任务下只要还有失败资源，就按失败收敛处理。
            if (record.status == TaskResourceStatus.FAILED.getValue()) {
                failTask(taskId, TextUtils.isEmpty(record.lastError) ? "下载失败" : record.lastError);
                return;
            }
        }

        // This is also reached when there was nothing to download, for example when every record
        // was already SAVED or the task has no records at all.
        urlTaskDao.updateTaskState(taskId, UrlTaskStatus.COMPLETED.getValue(), null, System.currentTimeMillis());
        recordTaskResult(
                taskId,
                "true",
                getStatusMessageByType(determineTaskResourceType(recordsAfterDownloads))
        );
    }

    /**
     * Downloads one record and blocks until its callback reports success, failure or pause. It
     * updates the resource row and, for pause and failure, the task row, and then reports the
     * outcome to the caller.
     */
    private DownloadOutcome downloadRecord(long taskId, @NonNull TaskResourceRecord record) {
        if (isPauseRequested(taskId)) {
            urlTaskDao.updateResourceState(
                    record.id,
                    TaskResourceStatus.PAUSED.getValue(),
                    record.progress,
                    record.localPath,
                    null,
                    System.currentTimeMillis()
            );
            pauseTask(taskId);
            return DownloadOutcome.PAUSED;
        }

        // A payload that cannot be parsed fails the whole task, not only this resource.
        BatchStoredResourcePayload payload = BatchTaskResourceHelper.parsePayload(record.resourceJson);
        if (payload == null || payload.mediaResource == null) {
            failTask(taskId, "资源数据异常");
            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.FAILED.getValue(), record.progress, null, "资源数据异常", System.currentTimeMillis());
            return DownloadOutcome.FAILED;
        }

        // 把文件名前缀带到下载保存层。
        MediaResource mediaResource = payload.mediaResource;
        if (mediaResource != null && !TextUtils.isEmpty(payload.fileNamePrefix)) {
            mediaResource.setFileNamePrefix(payload.fileNamePrefix);
        }
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> errorRef = new AtomicReference<>();
        AtomicReference<Double> progressRef = new AtomicReference<>(record.progress);
        AtomicReference<DownloadOutcome> outcomeRef = new AtomicReference<>(DownloadOutcome.SUCCESS);
        // 每个资源下载前都拿到一个新的取消令牌。
        // 这样点击停止时只会影响正在跑的当前任务，不会把后续排队任务一起“误取消”。
        ActiveDownloadControl activeControl = new ActiveDownloadControl();
        activeDownloadTaskId = taskId;
        activeDownloadControl = activeControl;

        // Progress is reset to 0 when a download starts, because the downloaders report progress
        // from the beginning again.
        urlTaskDao.updateResourceState(record.id, TaskResourceStatus.DOWNLOADING.getValue(), 0D, null, null, System.currentTimeMillis());

        if (mediaResource.isHls()) {
            HlsDownloader.getInstance().downloadHls(
                    appContext,
                    mediaResource,
                    payload.transcodeSizeThresholdMB,
                    payload.audioForMerge,
                    payload.enableAutoMerge,
                    payload.saveMergeAudioSeparately,
                    activeControl,
                    new HlsDownloader.Callback() {
                        @Override
                        public void onProgress(float progress) {
                            // Negative HLS progress values are ignored, so the stored progress
                            // never moves backwards to a negative value.
                            if (progress >= 0) {
                                progressRef.set((double) progress);
                                urlTaskDao.updateResourceState(record.id, TaskResourceStatus.DOWNLOADING.getValue(), progress, null, null, System.currentTimeMillis());
                            }
                        }

                        @Override
                        public void onSuccess(String savePath) {
                            // Success leaves outcomeRef at its starting value SUCCESS and stores
                            // progress 1 with the saved path.
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.SAVED.getValue(), 1D, savePath, null, System.currentTimeMillis());
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(String message) {
                            errorRef.set(message);
                            outcomeRef.set(DownloadOutcome.FAILED);
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.FAILED.getValue(), progressRef.get(), null, message, System.currentTimeMillis());
                            latch.countDown();
                        }

                        // PAUSED is reported through the same latch as success and failure, so the
                        // worker wakes up whichever way the download ends.
                        @Override
                        public void onPaused() {
                            // 暂停不是失败，只是把当前资源标记为暂停，等待下次恢复。
                            outcomeRef.set(DownloadOutcome.PAUSED);
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.PAUSED.getValue(), progressRef.get(), null, null, System.currentTimeMillis());
                            latch.countDown();
                        }
                    }
            );
        } else {
            DownloadHelper.getInstance().downloadMediaResource(
                    appContext,
                    mediaResource,
                    payload.transcodeSizeThresholdMB,
                    payload.audioForMerge,
                    payload.enableAutoMerge,
                    payload.saveMergeAudioSeparately,
                    activeControl,
                    new DownloadHelper.DownloadCallback() {
                        @Override
                        public void onProgress(float progress) {
                            progressRef.set((double) progress);
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.DOWNLOADING.getValue(), progress, null, null, System.currentTimeMillis());
                        }

                        @Override
                        public void onSuccess(String savePath) {
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.SAVED.getValue(), 1D, savePath, null, System.currentTimeMillis());
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(String message) {
                            errorRef.set(message);
                            outcomeRef.set(DownloadOutcome.FAILED);
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.FAILED.getValue(), progressRef.get(), null, message, System.currentTimeMillis());
                            latch.countDown();
                        }

                        @Override
                        public void onPaused() {
                            outcomeRef.set(DownloadOutcome.PAUSED);
                            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.PAUSED.getValue(), progressRef.get(), null, null, System.currentTimeMillis());
                            latch.countDown();
                        }
                    }
            );
        }

        try {
            // 阻塞等待下载回调结束，保证后台任务串行执行。
            latch.await();
        } catch (InterruptedException interruptedException) {
            // Restores the interrupt flag that await cleared, and treats the interruption as a
            // pause rather than a failure.
            Thread.currentThread().interrupt();
            outcomeRef.set(DownloadOutcome.PAUSED);
            urlTaskDao.updateResourceState(record.id, TaskResourceStatus.PAUSED.getValue(), progressRef.get(), null, null, System.currentTimeMillis());
        } finally {
            // Clears the active slot only if it still holds this token, so a newer download's
            // token is never removed by mistake.
            if (activeDownloadControl == activeControl) {
                activeDownloadControl = null;
                activeDownloadTaskId = null;
            }
        }

        DownloadOutcome outcome = outcomeRef.get();
        // A pause takes priority over any recorded error text when choosing the task state.
        if (outcome == DownloadOutcome.PAUSED) {
            pauseTask(taskId);
            return outcome;
        }

        String error = errorRef.get();
        if (!TextUtils.isEmpty(error)) {
            failTask(taskId, error);
            return DownloadOutcome.FAILED;
        }
        return DownloadOutcome.SUCCESS;
    }

    /**
     * Copies the title, uploader and upload date from the whole extraction result into one
     * payload. Null inputs leave it unchanged.
     */
    private void applyMediaMetadata(@Nullable BatchStoredResourcePayload payload,
                                    @Nullable MediaModel mediaModel) {
        if (payload == null || mediaModel == null) {
            return;
        }
        // 把整次 Web 解析得到的元数据补到单条资源 payload 上。
        payload.title = mediaModel.getTitle();
        payload.uploader = mediaModel.getUploader();
        payload.uploadDate = mediaModel.getUploadDate();
    }

    /**
     * formats is not in this list, because extractAndDownload handles it separately.
     */
    private boolean isDownloadableResourceType(@Nullable String resourceType) {
        return "image".equals(resourceType)
                || "video".equals(resourceType)
                || "Anvideo".equals(resourceType)
                || "audio".equals(resourceType)
                || "subtitle".equals(resourceType);
    }

    /**
     * Writes FAILED with a message that is never empty, then uploads the result log with result
     * "false".
     */
    private void failTask(long taskId, @NonNull String message) {
        String safeMessage = TextUtils.isEmpty(message) ? "任务失败" : message;
        urlTaskDao.updateTaskState(taskId, UrlTaskStatus.FAILED.getValue(), safeMessage, System.currentTimeMillis());
        recordTaskResult(taskId, "false", safeMessage);
    }

    /**
     * Dropping the start time means no later log for this task can use a time from a run that was
     * paused.
     */
    private void pauseTask(long taskId) {
        // 把任务标记为暂停，并清除执行计时。
        urlTaskDao.updateTaskState(taskId, UrlTaskStatus.PAUSED.getValue(), null, System.currentTimeMillis());
        synchronized (taskExecutionStartTimes) {
            taskExecutionStartTimes.remove(taskId);
        }
    }

    @Nullable
    private UrlTask findPausedTask(long taskId) {
        List<UrlTask> pausedTasks = urlTaskDao.getTasksByStatus(UrlTaskStatus.PAUSED.getValue());
        for (UrlTask task : pausedTasks) {
            if (task != null && task.id == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * The pause flag stays set until clearPauseRequest is called from one of the start or resume
     * methods. Finishing or pausing a task does not clear it.
     */
    private void markPauseRequested(long taskId) {
        synchronized (pauseRequestedTaskIds) {
            pauseRequestedTaskIds.add(taskId);
        }
    }

    private void clearPauseRequest(long taskId) {
        synchronized (pauseRequestedTaskIds) {
            pauseRequestedTaskIds.remove(taskId);
        }
    }

    private boolean isPauseRequested(long taskId) {
        synchronized (pauseRequestedTaskIds) {
            return pauseRequestedTaskIds.contains(taskId);
        }
    }

    /**
     * 在批量任务彻底结束后上传执行日志。
     */
    private void recordTaskResult(long taskId,
                                  @NonNull String result,
                                  @NonNull String statusMessage) {
        // Any exception here is caught and logged, so a logging problem never changes the task
        // state that was already written.
        try {
            // 重新读取当前任务快照。
            UrlTaskWithResources taskWithResources = urlTaskDao.getTaskWithResourcesById(taskId);
            if (taskWithResources == null || taskWithResources.task == null) {
                return;
            }

            long finishedAt = System.currentTimeMillis();
            long startedAt;
            synchronized (taskExecutionStartTimes) {
                Long cachedStartedAt = taskExecutionStartTimes.remove(taskId);
                // Falls back to the row's updatedAt when no queue time was cached, for example
                // after the task was paused in this run or when the manager was recreated.
                startedAt = cachedStartedAt == null ? taskWithResources.task.updatedAt : cachedStartedAt;
            }

            // Elapsed milliseconds are turned into seconds with three decimals, and negative
            // values are clamped to zero. For example, 2500 ms becomes "2.500".
            String executeTime = String.format(
                    Locale.US,
                    "%.3f",
                    Math.max(0L, finishedAt - startedAt) / 1000.0
            );

            // Formats the finish time in UTC using ISO-8601 style with milliseconds.
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String callTime = isoFormat.format(new Date(finishedAt));

            DownloadLogRequest request = new DownloadLogRequest(
                    taskWithResources.task.url,
                    result,
                    buildResourceId(taskWithResources.resources),
                    buildMessageString(statusMessage),
                    callTime,
                    executeTime,
                    buildIpInfoString()
            );

            // The upload happens asynchronously, and its outcome is only logged; it does not
            // change the task's state.
            downloadLogRepository.uploadLog(request, new ApiCallback<String>() {
                @Override
                public void onSuccess(com.garrevan.Ysanalysis.data.model.BaseResponse<String> response) {
                    LogUtils.d(TAG, "批量任务日志上传成功, taskId=" + taskId);
                }

                @Override
                public void onFailure(String error) {
                    LogUtils.e(TAG, "批量任务日志上传失败, taskId=" + taskId + ", error=" + error);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "记录批量任务日志异常, taskId=" + taskId, e);
        }
    }

    @NonNull
    private String buildResourceId(@Nullable List<TaskResourceRecord> resources) {
        if (resources == null || resources.isEmpty()) {
            return "0";
        }

        int savedCount = 0;
        for (TaskResourceRecord record : resources) {
            if (record != null && record.status == TaskResourceStatus.SAVED.getValue()) {
                savedCount++;
            }
        }
        return String.valueOf(savedCount);
    }

    @NonNull
    private String buildMessageString(@NonNull String statusMessage) {
        // Joins the app version, device code and status text with " - " separators.
        return "版本信息v" + Constants.getAppVersionName()
                + " - " + Constants.getDeviceCode()
                + " - " + statusMessage;
    }

    @NonNull
    private String buildIpInfoString() {
        IpInfo ipInfo = IpInfoHelper.getCurrentIpInfo();
        if (ipInfo == null) {
            // "::" is used as the log value when no IP information is available.
            return "::";
        }
        return ipInfo.toLogString();
    }

    @NonNull
    private String determineTaskResourceType(@Nullable List<TaskResourceRecord> resources) {
        if (resources == null || resources.isEmpty()) {
            return "mixed";
        }

        boolean hasMediaFile = false;
        boolean hasAudio = false;
        boolean hasSubtitle = false;

        for (TaskResourceRecord record : resources) {
            if (record == null || record.status != TaskResourceStatus.SAVED.getValue()) {
                continue;
            }
            if ("audio".equals(record.resourceType)) {
                hasAudio = true;
            } else if ("subtitle".equals(record.resourceType)) {
                hasSubtitle = true;
            } else {
                hasMediaFile = true;
            }
        }

        if (hasMediaFile && !hasAudio && !hasSubtitle) {
            return "video_image";
        }
        if (!hasMediaFile && hasAudio && !hasSubtitle) {
            return "audio";
        }
        if (!hasMediaFile && !hasAudio && hasSubtitle) {
            return "subtitle";
        }
        return "mixed";
    }

    @NonNull
    private String getStatusMessageByType(@NonNull String resourceType) {
        if ("subtitle".equals(resourceType)) {
            return "已保存到下载目录";
        }
        if ("audio".equals(resourceType)) {
            return "已保存到音乐目录";
        }
        return "已保存资源到相册";
    }

    @NonNull
    private String buildErrorMessage(@Nullable Exception error) {
        if (error == null || TextUtils.isEmpty(error.getMessage())) {
            return "任务失败";
        }
        return error.getMessage();
    }

    /**
     * Lets finishTaskAfterPersistedResources tell whether to continue to the next resource or
     * stop.
     */
    private enum DownloadOutcome {
        SUCCESS,
        PAUSED,
        FAILED
    }

    /**
     * Token given to the downloaders. pauseTasks flips it from another thread, and the volatile
     * flag makes that change visible to the download code that polls isCancelled.
     */
    private static class ActiveDownloadControl implements DownloadCancellationToken {
        private volatile boolean cancelled;

        void requestPause() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
