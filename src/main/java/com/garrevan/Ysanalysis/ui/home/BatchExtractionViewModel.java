/*
 * Backs a paged list of batch URL tasks read from the Room database, a set of selected task ids,
 * and summary text for the saved download template. Paging raises a row limit in steps of
 * PAGE_SIZE and swaps the query LiveData that feeds allTasks. An observed total task count and
 * each list emission recompute hasMore. Selection actions keep only the selected ids whose status
 * fits the action, then pass them to BatchTaskManager on a single background executor. That
 * executor also runs deletes and format-selection work. Format selection takes two calls:
 * requestFormatSelection posts an event built from the task's "formats" record, and
 * applyFormatSelection replaces that record with the chosen format and resumes the task.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.local.BatchDownloadTemplatePreferences;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.data.room.DBManager;
import com.garrevan.Ysanalysis.data.room.TaskResourceRecord;
import com.garrevan.Ysanalysis.data.room.UrlTaskStatus;
import com.garrevan.Ysanalysis.data.room.UrlTaskWithResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchExtractionViewModel extends AndroidViewModel {

    /**
     * Carries what a format picker needs: the task id, the id of the "formats" resource record
     * that the chosen format will replace, and the parsed media resource to choose from.
     */
    public static class FormatSelectionEvent {

        public final long taskId;
        public final long placeholderResourceId;

        @Nullable
        public final MediaResource parentResource;

        public FormatSelectionEvent(long taskId, long placeholderResourceId, @Nullable MediaResource parentResource) {
            this.taskId = taskId;
            this.placeholderResourceId = placeholderResourceId;
            this.parentResource = parentResource;
        }
    }

    /**
     * Step by which the query limit grows: 20, 40, 60 and so on.
     */
    private static final int PAGE_SIZE = 20;
    private final DBManager dbManager;
    private final BatchTaskManager batchTaskManager;
    private final BatchDownloadTemplatePreferences templatePreferences;
    private final ExecutorService executor;
    /**
     * A mediator lets one observable list switch between query sources as the limit changes, while
     * also listening to the total count; sources only deliver while allTasks has an active
     * observer.
     */
    private final MediatorLiveData<List<UrlTaskWithResources>> allTasks = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> hasMore = new MutableLiveData<>(false);
    /**
     * Every change builds a new HashSet and sets it, so observers receive a new value and never
     * see an earlier value mutated in place.
     */
    private final MutableLiveData<Set<Long>> selectedIds = new MutableLiveData<>(new HashSet<>());
    private final MutableLiveData<String> templateSummary = new MutableLiveData<>();
    private final MutableLiveData<String> templateDescription = new MutableLiveData<>();
    private final MutableLiveData<FormatSelectionEvent> formatSelectionEvent = new MutableLiveData<>();
    private final LiveData<Integer> totalTaskCountSource;

    /**
     * Zero means no page has been requested yet, and both canLoadMore and updateHasMore then
     * report that nothing more can be loaded.
     */
    private int currentLimit = 0;
    private int totalTaskCount = 0;
    /**
     * Set when a new limit is requested and cleared by the first emission of the new query, so
     * repeated end-of-list triggers cannot request several pages before one arrives.
     */
    private boolean isPageLoading = false;
    private LiveData<List<UrlTaskWithResources>> currentTasksSource;

    public BatchExtractionViewModel(@NonNull Application application) {
        super(application);
        dbManager = DBManager.getInstance(application);
        batchTaskManager = BatchTaskManager.getInstance(application);
        templatePreferences = BatchDownloadTemplatePreferences.getInstance();
        executor = Executors.newSingleThreadExecutor();
        totalTaskCountSource = dbManager.getDatabase().urlTaskDao().observeTaskCount();
        // Starts empty so that the selection checks and observers never see null before the first
        // query emits.
        allTasks.setValue(Collections.emptyList());
        // Count changes only refresh hasMore; the list value itself is set solely by the task
        // source added in swapTasksSource.
        allTasks.addSource(totalTaskCountSource, count -> {
            totalTaskCount = count == null ? 0 : count;
            updateHasMore();
        });
        refreshTemplateSummary();
    }

    public LiveData<List<UrlTaskWithResources>> getAllTasks() {
        return allTasks;
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    /**
     * Resets the limit to one page, so calling it after several pages shrinks the list back to 20
     * rows.
     */
    public void loadFirstPage() {
        currentLimit = PAGE_SIZE;
        isPageLoading = true;
        swapTasksSource();
        updateHasMore();
    }

    /**
     * Example: with a total of 45 and a limit of 40, hasMore is true and the limit becomes 60;
     * with a total of 40 the guard returns early.
     */
    public void loadNextPage() {
        if (!canLoadMore()) {
            return;
        }
        currentLimit += PAGE_SIZE;
        isPageLoading = true;
        swapTasksSource();
        updateHasMore();
    }

    public boolean canLoadMore() {
        return currentLimit > 0 && !isPageLoading && Boolean.TRUE.equals(hasMore.getValue());
    }

    public LiveData<Set<Long>> getSelectedIds() {
        return selectedIds;
    }

    public LiveData<String> getTemplateSummary() {
        return templateSummary;
    }

    public LiveData<String> getTemplateDescription() {
        return templateDescription;
    }

    public LiveData<FormatSelectionEvent> getFormatSelectionEvent() {
        return formatSelectionEvent;
    }

    public BatchDownloadTemplate getCurrentTemplate() {
        return templatePreferences.loadTemplate();
    }

    public void saveTemplate(BatchDownloadTemplate template) {
        templatePreferences.saveTemplate(template);
        refreshTemplateSummary();
    }

    public void refreshTemplateSummary() {
        BatchDownloadTemplate template = templatePreferences.loadTemplate();
        templateSummary.setValue(buildTemplateSummary(template));
        templateDescription.setValue(buildTemplateDescription(template));
    }

    public void toggleSelection(long taskId) {
        // Copies first so the set already handed to observers is not changed.
        Set<Long> ids = new HashSet<>(selectedIds.getValue() == null ? new HashSet<>() : selectedIds.getValue());
        if (ids.contains(taskId)) {
            ids.remove(taskId);
        } else {
            ids.add(taskId);
        }
        selectedIds.setValue(ids);
    }

    /**
     * Replaces the selection with the tasks in the given list only; ids of tasks that are not in
     * it are dropped.
     */
    public void selectAll(@Nullable List<UrlTaskWithResources> currentTasks) {
        Set<Long> ids = new HashSet<>();
        if (currentTasks != null) {
            for (UrlTaskWithResources item : currentTasks) {
                if (item != null && item.task != null) {
                    ids.add(item.task.id);
                }
            }
        }
        selectedIds.setValue(ids);
    }

    public void deselectAll() {
        selectedIds.setValue(new HashSet<>());
    }

    /**
     * The ids are copied on the calling thread before the executor runs; postValue is used because
     * the clear happens off the main thread.
     */
    public void deleteSelected() {
        Set<Long> ids = selectedIds.getValue();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<Long> idList = new ArrayList<>(ids);
        executor.execute(() -> {
            dbManager.getDatabase().urlTaskDao().deleteTasksByIds(idList);
            selectedIds.postValue(new HashSet<>());
        });
    }

    /**
     * Selected tasks whose status does not allow starting are silently left out.
     */
    public void startSelectedTasks() {
        List<Long> ids = getSelectedTaskIdsForAction(SelectionAction.START);
        if (ids.isEmpty()) {
            return;
        }
        executor.execute(() -> batchTaskManager.startBatchExtraction(ids));
    }

    public void pauseSelectedTasks() {
        List<Long> ids = getSelectedTaskIdsForAction(SelectionAction.PAUSE);
        if (ids.isEmpty()) {
            return;
        }
        executor.execute(() -> batchTaskManager.pauseTasks(ids));
    }

    public void resumeSelectedTasks() {
        List<Long> ids = getSelectedTaskIdsForAction(SelectionAction.RESUME);
        if (ids.isEmpty()) {
            return;
        }
        executor.execute(() -> batchTaskManager.resumeTasks(ids));
    }

    public void pauseRunningAndQueuedTasks() {
        executor.execute(batchTaskManager::pauseAllRunningAndQueuedTasks);
    }

    /**
     * Called on the caller's thread, not through the executor.
     */
    public void startTask(long taskId) {
        batchTaskManager.startBatchExtraction(Collections.singletonList(taskId));
    }

    /**
     * Same path as startTask; FAILED is one of the statuses that START accepts.
     */
    public void retryTask(long taskId) {
        batchTaskManager.startBatchExtraction(Collections.singletonList(taskId));
    }

    /**
     * PAUSE wins only if every selected id is pausable, then RESUME only if every one is paused,
     * else START if any is startable. Example: two downloading tasks and one paused task give
     * neither full match, so the result is NONE. Selected ids missing from the loaded list count
     * toward the total but never match.
     */
    public SelectionAction getSelectedAction() {
        List<Long> pauseIds = getSelectedTaskIdsForAction(SelectionAction.PAUSE);
        if (!pauseIds.isEmpty() && pauseIds.size() == getSelectedTaskCount()) {
            return SelectionAction.PAUSE;
        }
        List<Long> resumeIds = getSelectedTaskIdsForAction(SelectionAction.RESUME);
        if (!resumeIds.isEmpty() && resumeIds.size() == getSelectedTaskCount()) {
            return SelectionAction.RESUME;
        }
        List<Long> startIds = getSelectedTaskIdsForAction(SelectionAction.START);
        if (!startIds.isEmpty()) {
            return SelectionAction.START;
        }
        return SelectionAction.NONE;
    }

    public boolean hasExecutableSelectedTasks() {
        return getSelectedAction() != SelectionAction.NONE;
    }

    /**
     * Scans the loaded list, so selected tasks that are not loaded are ignored.
     */
    public boolean hasCompletedSelectedTasks() {
        List<UrlTaskWithResources> tasks = allTasks.getValue();
        Set<Long> ids = selectedIds.getValue();
        if (tasks == null || ids == null || ids.isEmpty()) {
            return false;
        }
        for (UrlTaskWithResources item : tasks) {
            if (item == null || item.task == null || !ids.contains(item.task.id)) {
                continue;
            }
            if (UrlTaskStatus.fromValue(item.task.status) == UrlTaskStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDownloadingSelectedTasks() {
        List<UrlTaskWithResources> tasks = allTasks.getValue();
        Set<Long> ids = selectedIds.getValue();
        if (tasks == null || ids == null || ids.isEmpty()) {
            return false;
        }
        for (UrlTaskWithResources item : tasks) {
            if (item == null || item.task == null || !ids.contains(item.task.id)) {
                continue;
            }
            if (UrlTaskStatus.fromValue(item.task.status) == UrlTaskStatus.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    private int getSelectedTaskCount() {
        Set<Long> ids = selectedIds.getValue();
        return ids == null ? 0 : ids.size();
    }

    /**
     * Walks allTasks rather than the selection, so the result follows list order and drops ids
     * that are not currently loaded.
     */
    private List<Long> getSelectedTaskIdsForAction(SelectionAction action) {
        List<UrlTaskWithResources> tasks = allTasks.getValue();
        Set<Long> ids = selectedIds.getValue();
        if (tasks == null || ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> result = new ArrayList<>();
        for (UrlTaskWithResources item : tasks) {
            if (item == null || item.task == null || !ids.contains(item.task.id)) {
                continue;
            }
            UrlTaskStatus status = UrlTaskStatus.fromValue(item.task.status);
            if (matchesAction(status, action)) {
                result.add(item.task.id);
            }
        }
        return result;
    }

    /**
     * START also accepts COMPLETED and EXTRACTED tasks, so finished tasks can be run again; a null
     * status matches no action.
     */
    private boolean matchesAction(@Nullable UrlTaskStatus status, SelectionAction action) {
        if (status == null) {
            return false;
        }
        switch (action) {
            case START:
                return status == UrlTaskStatus.PENDING
                        || status == UrlTaskStatus.FAILED
                        || status == UrlTaskStatus.COMPLETED
                        || status == UrlTaskStatus.EXTRACTED;
            case PAUSE:
                return status == UrlTaskStatus.EXTRACTING || status == UrlTaskStatus.DOWNLOADING;
            case RESUME:
                return status == UrlTaskStatus.PAUSED;
            default:
                return false;
        }
    }

    /**
     * Loads the task on the executor; the first "formats" record whose payload parses to a media
     * resource produces the event. If none does, nothing is posted.
     */
    public void requestFormatSelection(long taskId) {
        executor.execute(() -> {
            UrlTaskWithResources item = dbManager.getDatabase().urlTaskDao().getTaskWithResourcesById(taskId);
            if (item == null || item.resources == null) {
                return;
            }
            for (TaskResourceRecord record : item.resources) {
                if (record == null || !"formats".equals(record.resourceType)) {
                    continue;
                }
                BatchStoredResourcePayload payload =
                        BatchTaskResourceHelper.parsePayload(record.resourceJson);
                if (payload != null && payload.mediaResource != null) {
                    formatSelectionEvent.postValue(new FormatSelectionEvent(taskId, record.id, payload.mediaResource));
                    return;
                }
            }
        });
    }

    /**
     * Clears the value after it has been handled, since LiveData would otherwise hand the same
     * event to the next observer that attaches.
     */
    public void clearFormatSelectionEvent() {
        formatSelectionEvent.setValue(null);
    }

    /**
     * The old source is removed first so results from the previous limit cannot overwrite the new
     * list. Every later emission, such as one caused by a database change, also trims the
     * selection and recomputes hasMore.
     */
    private void swapTasksSource() {
        if (currentTasksSource != null) {
            allTasks.removeSource(currentTasksSource);
        }
        currentTasksSource = dbManager.getDatabase().urlTaskDao().getTasksWithResourcesByLimit(currentLimit);
        allTasks.addSource(currentTasksSource, items -> {
            List<UrlTaskWithResources> list = items != null ? items : Collections.emptyList();
            allTasks.setValue(list);
            isPageLoading = false;
            trimSelectionToVisibleTasks(list);
            updateHasMore();
        });
    }

    /**
     * Drops selected ids that are no longer in the list, for example after a delete or after
     * loadFirstPage shrinks the limit. retainAll returns true only when something was removed,
     * which avoids emitting an unchanged selection.
     */
    private void trimSelectionToVisibleTasks(List<UrlTaskWithResources> tasks) {
        Set<Long> currentIds = selectedIds.getValue();
        if (currentIds == null || currentIds.isEmpty()) {
            return;
        }
        Set<Long> visibleIds = new HashSet<>();
        for (UrlTaskWithResources item : tasks) {
            if (item != null && item.task != null) {
                visibleIds.add(item.task.id);
            }
        }
        Set<Long> nextIds = new HashSet<>(currentIds);
        if (nextIds.retainAll(visibleIds)) {
            selectedIds.setValue(nextIds);
        }
    }

    /**
     * Example: a limit of 20 with 35 tasks gives true; with exactly 20 tasks it gives false.
     */
    private void updateHasMore() {
        boolean more = currentLimit > 0 && totalTaskCount > currentLimit;
        hasMore.setValue(more);
    }

    /**
     * A null template, or an automatic template with nothing included, gets the same fallback
     * text. MANUAL mode returns before any parts are built. Otherwise the included parts are
     * joined with "/".
     */
    private String buildTemplateSummary(@Nullable BatchDownloadTemplate template) {
        if (template == null) {
            return "模板：自动 (无)";
        }
        if (template.mode == BatchDownloadTemplate.Mode.MANUAL) {
            return "模板：手动选择格式";
        }
        List<String> parts = new ArrayList<>();
        if (template.includeVideo) {
            parts.add("视频(" + normalizeVideoQuality(template.preferredVideoQuality) + ")");
        }
        if (template.includeAudio) {
            parts.add("音频");
        }
        if (template.includeCover) {
            parts.add("封面");
        }
        if (template.includeSubtitles) {
            parts.add("字幕(" + safeText(template.preferredSubtitleLanguage, "中文简体") + ")");
        }
        if (parts.isEmpty()) {
            return "模板：自动 (无)";
        }
        return "模板：自动 " + TextUtils.join("/", parts);
    }

    /**
     * Only MANUAL mode gets the second text; null and every other mode get the automatic-mode
     * text.
     */
    private String buildTemplateDescription(@Nullable BatchDownloadTemplate template) {
        if (template == null || template.mode != BatchDownloadTemplate.Mode.MANUAL) {
            return "自动模式会按默认模板生成下载资源";
        }
        return "遇到有分辨率任务会标记为待选择格式";
    }

    /**
     * Null or empty shows as "2160", "140" is shown as "144", and any other value is shown
     * trimmed.
     */
    private String normalizeVideoQuality(String quality) {
        if (TextUtils.isEmpty(quality)) {
            return "2160";
        }
        String normalized = quality.trim();
        if ("140".equals(normalized)) {
            return "144";
        }
        return normalized;
    }

    private String safeText(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    /**
     * shutdown lets queued jobs finish but rejects new ones, so executor-based calls made after
     * clearing would throw.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        executor.shutdown();
    }

    public enum SelectionAction {
        START,
        PAUSE,
        RESUME,
        NONE
    }

    /**
     * Runs on the executor: it computes a sort position, builds the payload, replaces the
     * placeholder record, marks the task DOWNLOADING and resumes it.
     */
    public void applyFormatSelection(long taskId,
                                     long placeholderResourceId,
                                     Object formatResource,
                                     @Nullable MediaResource parentResource,
                                     int sizeThresholdMB) {
        executor.execute(() -> {
            List<TaskResourceRecord> resources =
                    dbManager.getDatabase().urlTaskDao().getResourcesByTaskId(taskId);
            // New resource takes the placeholder's position, otherwise goes after the last one
            int targetSortIndex = resources.size();
            TaskResourceRecord placeholder = null;
            // The fallback is one past the highest sortIndex when that exceeds the list size.
            // Example: indexes 0, 1 and 5 start the target at 3, then raise it to 6 at index 5.
            for (TaskResourceRecord record : resources) {
                if (record == null) {
                    continue;
                }
                if (record.sortIndex >= targetSortIndex) {
                    targetSortIndex = record.sortIndex + 1;
                }
                if (record.id == placeholderResourceId) {
                    placeholder = record;
                }
            }
            BatchStoredResourcePayload payload =
                    BatchTaskResourceHelper.buildPayloadFromFormatSelection(
                            formatResource,
                            parentResource,
                            sizeThresholdMB);
            // If no usable payload is built, the placeholder stays, and the task state and the
            // queue are untouched.
            if (payload == null || payload.mediaResource == null) {
                return;
            }
            if (placeholder != null) {
                targetSortIndex = placeholder.sortIndex;
            }
            if (placeholder != null) {
                // The placeholder is deleted before the insert, so the new record takes over its
                // sort position without leaving two entries there.
                dbManager.getDatabase().urlTaskDao().deleteResourceById(placeholderResourceId);
            }
            TaskResourceRecord record = BatchTaskResourceHelper.createRecord(
                    taskId,
                    payload.mediaResource.getMediaType(),
                    payload,
                    targetSortIndex,
                    System.currentTimeMillis());
            dbManager.getDatabase().urlTaskDao().insertResource(record);

            // The state is written before resumeTask so that the manager sees the task as
            // DOWNLOADING when it resumes it.
            dbManager.getDatabase().urlTaskDao().updateTaskState(
                    taskId,
                    UrlTaskStatus.DOWNLOADING.getValue(),
                    null,
                    System.currentTimeMillis());
            batchTaskManager.resumeTask(taskId);
        });
    }
}
