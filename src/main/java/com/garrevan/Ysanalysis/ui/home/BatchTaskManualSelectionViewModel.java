/*
 * Backs a screen where the user picks formats for each "formats" placeholder resource of one batch
 * task, then swaps those placeholders for concrete download records. loadIfNeeded runs on a single
 * background executor: it reads the saved download template and the task's resources, then builds
 * one FormatSelectionSection per "formats" record. The toggle and threshold methods change those
 * sections and the template copy on the caller's thread. confirmSelection checks the choices, then
 * on the same executor deletes the placeholders, inserts the generated records and resumes the
 * task. Every change bumps renderSignal, and observers then re-read the getters.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.local.BatchDownloadTemplatePreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.room.DBManager;
import com.garrevan.Ysanalysis.data.room.TaskResourceRecord;
import com.garrevan.Ysanalysis.data.room.UrlTask;
import com.garrevan.Ysanalysis.data.room.UrlTaskWithResources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchTaskManualSelectionViewModel extends AndroidViewModel {

    /**
     * Lower bound for the transcode threshold. decreaseThreshold stops here, and
     * normalizeThreshold clamps up to it.
     */
    private static final int MIN_THRESHOLD_MB = 0;
    /**
     * Cap that normalizeThreshold uses only when maxThresholdMB is zero or negative.
     */
    private static final int DEFAULT_THRESHOLD_MB = 200;
    /**
     * Upper bound used before any load, and whenever the app config limit is missing, unparsable
     * or not positive.
     */
    private static final int FALLBACK_MAX_THRESHOLD_MB = 800;
    /**
     * Amount each press of increaseThreshold or decreaseThreshold changes the threshold by.
     */
    private static final int THRESHOLD_STEP_MB = 50;

    private final DBManager dbManager;
    private final BatchTaskManager batchTaskManager;
    private final BatchDownloadTemplatePreferences templatePreferences;
    /**
     * One thread runs both load and confirm jobs in order, so a confirm queued behind a load
     * starts only after the load finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Counter whose value has no meaning of its own; each change tells observers to redraw from
     * the getters.
     */
    private final MutableLiveData<Integer> renderSignal = new MutableLiveData<>(0);
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> finishEvent = new MutableLiveData<>();

    /**
     * One entry per parsed "formats" record, in the order the DAO returned them. The toggle
     * methods address entries by this index, and error messages show it 1-based.
     */
    private final List<FormatSelectionSection> sections = new ArrayList<>();

    /**
     * Starts true so the UI shows a loading state before the first load completes.
     */
    private boolean isLoading = true;
    private boolean isSubmitting = false;
    /**
     * -1 means no task yet; confirmSelection rejects any id of zero or less.
     */
    private long taskId = -1L;
    private UrlTask task;
    private BatchDownloadTemplate template = new BatchDownloadTemplate();
    private String title;
    private String uploader;
    private String uploadDate;
    private String nonFormatResourceNotice;
    private int maxThresholdMB = FALLBACK_MAX_THRESHOLD_MB;

    public BatchTaskManualSelectionViewModel(Application application) {
        super(application);
        dbManager = DBManager.getInstance(application);
        batchTaskManager = BatchTaskManager.getInstance(application);
        templatePreferences = BatchDownloadTemplatePreferences.getInstance();
    }

    public LiveData<Integer> getRenderSignal() {
        return renderSignal;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<Boolean> getFinishEvent() {
        return finishEvent;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isSubmitting() {
        return isSubmitting;
    }

    public UrlTask getTask() {
        return task;
    }

    public String getTitle() {
        return title;
    }

    public String getUploader() {
        return uploader;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getNonFormatResourceNotice() {
        return nonFormatResourceNotice;
    }

    public BatchDownloadTemplate getTemplate() {
        return template;
    }

    public List<FormatSelectionSection> getSections() {
        return sections;
    }

    public int getMaxThresholdMB() {
        return maxThresholdMB;
    }

    public String getNavigationTitle() {
        return "手动选择格式";
    }

    /**
     * Returns false while a submit is running or when there are no sections. Every non-null
     * section must have at least one selection.
     */
    public boolean canSubmit() {
        if (isSubmitting || sections.isEmpty()) {
            return false;
        }
        for (FormatSelectionSection section : sections) {
            if (section != null && !section.hasAnySelection()) {
                return false;
            }
        }
        return true;
    }

    public void loadIfNeeded(long taskId) {
        // Skips reloading only when the same task already finished loading and produced sections
        // or a task row. A new id, a load still in progress, or an earlier load that found nothing
        // all trigger a fresh load.
        if (this.taskId == taskId && !isLoading && (!sections.isEmpty() || task != null)) {
            return;
        }
        this.taskId = taskId;
        isLoading = true;
        notifyRenderChanged();
        executor.execute(() -> {
            // Read first so normalizeThreshold below clamps against the current config limit.
            maxThresholdMB = loadMaxThresholdFromAppConfig();
            // The edits on this screen (merge flag, threshold) go to this fresh object built by
            // copyTemplate, not to the object returned by loadTemplate.
            template = copyTemplate(templatePreferences.loadTemplate());
            template.transcodeThresholdMB = normalizeThreshold(template.transcodeThresholdMB);

            // Reads this.taskId when the job runs, so if loadIfNeeded was called again before it
            // ran, this job loads the newer id.
            UrlTaskWithResources detail = dbManager.getDatabase().urlTaskDao().getTaskWithResourcesById(this.taskId);
            // Resets everything from any earlier load so a reload replaces rather than appends.
            sections.clear();
            task = detail == null ? null : detail.task;
            title = null;
            uploader = null;
            uploadDate = null;
            boolean hasOtherResources = false;

            if (detail != null && detail.resources != null) {
                for (TaskResourceRecord record : detail.resources) {
                    if (record == null) {
                        continue;
                    }
                    // Resources that are not "formats" cannot be selected here; they only turn on
                    // the notice below.
                    if (!"formats".equals(record.resourceType)) {
                        hasOtherResources = true;
                        continue;
                    }
                    BatchStoredResourcePayload payload =
                            BatchTaskResourceHelper.parsePayload(record.resourceJson);
                    if (payload == null || payload.mediaResource == null) {
                        continue;
                    }
                    // The first non-empty title, uploader and date found across the payloads win;
                    // later payloads fill only the fields still empty.
                    if (TextUtils.isEmpty(title)) {
                        title = payload.title;
                    }
                    if (TextUtils.isEmpty(uploader)) {
                        uploader = payload.uploader;
                    }
                    if (TextUtils.isEmpty(uploadDate)) {
                        uploadDate = payload.uploadDate;
                    }
                    // The record id is kept as the placeholder id that confirmSelection later
                    // looks up with findPlaceholder.
                    sections.add(new FormatSelectionSection(
                            record.id,
                            record.sortIndex,
                            payload.mediaResource
                    ));
                }
            }

            // Set only when at least one resource is not a "formats" resource; otherwise it stays
            // null.
            nonFormatResourceNotice = hasOtherResources
                    ? "普通资源会保留在当前任务中，确认后会继续按队列下载。"
                    : null;

            isLoading = false;
            notifyRenderChanged();
        });
    }

    /**
     * Single choice: toggling the selected id clears it, and any other id replaces it. For
     * example, with "a" selected, toggling "a" leaves nothing selected, and toggling "b" selects
     * "b".
     */
    public void toggleVideo(int sectionIndex, String itemId) {
        FormatSelectionSection section = getSection(sectionIndex);
        if (section == null) {
            return;
        }
        if (TextUtils.equals(section.selectedVideoId, itemId)) {
            section.selectedVideoId = null;
        } else {
            section.selectedVideoId = itemId;
        }
        notifyRenderChanged();
    }

    /**
     * Adds or removes the id as a multi-choice; null or empty ids are ignored.
     */
    public void toggleAudio(int sectionIndex, String itemId) {
        FormatSelectionSection section = getSection(sectionIndex);
        if (section == null || TextUtils.isEmpty(itemId)) {
            return;
        }
        if (section.selectedAudioIds.contains(itemId)) {
            section.selectedAudioIds.remove(itemId);
        } else {
            section.selectedAudioIds.add(itemId);
        }
        notifyRenderChanged();
    }

    /**
     * Works the same way as toggleAudio, but on the subtitle id collection.
     */
    public void toggleSubtitle(int sectionIndex, String itemId) {
        FormatSelectionSection section = getSection(sectionIndex);
        if (section == null || TextUtils.isEmpty(itemId)) {
            return;
        }
        if (section.selectedSubtitleIds.contains(itemId)) {
            section.selectedSubtitleIds.remove(itemId);
        } else {
            section.selectedSubtitleIds.add(itemId);
        }
        notifyRenderChanged();
    }

    public void toggleCover(int sectionIndex) {
        FormatSelectionSection section = getSection(sectionIndex);
        if (section == null) {
            return;
        }
        section.includeCover = !section.includeCover;
        notifyRenderChanged();
    }

    /**
     * Changes only the template copy on this screen; the value is passed to every section at
     * confirm time.
     */
    public void setMergeSilentVideo(boolean merge) {
        template.mergeSilentVideo = merge;
        notifyRenderChanged();
    }

    /**
     * Checks the bound before subtracting, so from 100 two presses give 50 and then 0, and further
     * presses do nothing.
     */
    public void decreaseThreshold() {
        if (template.transcodeThresholdMB > MIN_THRESHOLD_MB) {
            template.transcodeThresholdMB -= THRESHOLD_STEP_MB;
            notifyRenderChanged();
        }
    }

    /**
     * Checks the bound before adding; with a max of 800, a value of 750 goes to 800 and then stays
     * there.
     */
    public void increaseThreshold() {
        if (template.transcodeThresholdMB < maxThresholdMB) {
            template.transcodeThresholdMB += THRESHOLD_STEP_MB;
            notifyRenderChanged();
        }
    }

    public void clearErrorMessage() {
        errorMessage.setValue(null);
    }

    /**
     * Checks run on the caller's thread and report through setValue, which LiveData allows only on
     * the main thread. Nothing is written if any check fails.
     */
    public void confirmSelection() {
        if (taskId <= 0L) {
            errorMessage.setValue("任务不存在");
            return;
        }
        if (sections.isEmpty()) {
            errorMessage.setValue("当前任务没有可手动选择的分辨率资源");
            return;
        }
        for (int i = 0; i < sections.size(); i++) {
            if (!sections.get(i).hasAnySelection()) {
                errorMessage.setValue("请先完成格式资源 " + (i + 1) + " 的选择");
                return;
            }
        }
        isSubmitting = true;
        notifyRenderChanged();
        executor.execute(() -> {
            try {
                // Reads the task again so that placeholders removed since the load are caught
                // before any write.
                UrlTaskWithResources detail = dbManager.getDatabase().urlTaskDao().getTaskWithResourcesById(taskId);
                if (detail == null || detail.resources == null) {
                    postError("任务数据不存在");
                    return;
                }
                List<TaskResourceRecord> replacements = new ArrayList<>();
                List<Long> placeholderIds = new ArrayList<>();
                // All generated records share one creation timestamp.
                long now = System.currentTimeMillis();
                for (int i = 0; i < sections.size(); i++) {
                    FormatSelectionSection section = sections.get(i);
                    // A missing placeholder stops the whole confirm before any delete or insert.
                    TaskResourceRecord placeholder = findPlaceholder(detail.resources, section.placeholderResourceId);
                    if (placeholder == null) {
                        postError("格式占位资源不存在，可能已过期");
                        return;
                    }
                    // Metadata from this placeholder is copied onto each payload generated from
                    // it.
                    BatchStoredResourcePayload source =
                            BatchTaskResourceHelper.parsePayload(placeholder.resourceJson);
                    List<BatchStoredResourcePayload> payloads =
                            BatchTaskResourceHelper.buildPayloadsFromManualSelection(
                                    section.resource,
                                    section.selectedVideoId,
                                    section.selectedAudioIds,
                                    section.selectedSubtitleIds,
                                    section.includeCover,
                                    template.mergeSilentVideo,
                                    template.transcodeThresholdMB
                            );
                    // An empty payload list stops the confirm and reports this section's 1-based
                    // index.
                    if (payloads.isEmpty()) {
                        postError("格式资源 " + (i + 1) + " 没有可保存的选择");
                        return;
                    }
                    placeholderIds.add(placeholder.id);
                    // Multiplying by 100 leaves room for the records generated from each
                    // placeholder. For example, sortIndex 3 with three payloads gives 300, 301 and
                    // 302. Math.max keeps a negative index as it is: for -2, max(-200, -2) gives
                    // -2.
                    int baseSortIndex = Math.max(placeholder.sortIndex * 100, placeholder.sortIndex);
                    for (int index = 0; index < payloads.size(); index++) {
                        BatchStoredResourcePayload payload = payloads.get(index);
                        copyMetadata(source, payload);
                        // A payload without a media resource is stored with media type "unknown".
                        String mediaType = payload.mediaResource == null
                                ? "unknown"
                                : payload.mediaResource.getMediaType();
                        replacements.add(BatchTaskResourceHelper.createRecord(
                                taskId,
                                mediaType,
                                payload,
                                baseSortIndex + index,
                                now
                        ));
                    }
                }
                if (replacements.isEmpty()) {
                    postError("没有生成可下载资源");
                    return;
                }
                // Writes start only after every section has produced its records. Placeholders are
                // deleted first, then the replacements are inserted, then the task is resumed.
                for (Long placeholderId : placeholderIds) {
                    dbManager.getDatabase().urlTaskDao().deleteResourceById(placeholderId);
                }
                dbManager.getDatabase().urlTaskDao().insertResources(replacements);
                batchTaskManager.resumeTask(taskId);
                isSubmitting = false;
                notifyRenderChanged();
                // postValue, because this runs on the executor thread.
                finishEvent.postValue(true);
            } catch (Exception e) {
                postError(TextUtils.isEmpty(e.getMessage()) ? "确认选择失败" : e.getMessage());
            }
        });
    }

    /**
     * Does nothing if either payload is null. Otherwise it overwrites the target's fields even
     * when the source values are null.
     */
    private void copyMetadata(BatchStoredResourcePayload source,
                              BatchStoredResourcePayload target) {
        if (target == null || source == null) {
            return;
        }
        target.title = source.title;
        target.uploader = source.uploader;
        target.uploadDate = source.uploadDate;
    }

    /**
     * Called from the executor thread, so it uses postValue. It clears isSubmitting so the user
     * can try again.
     */
    private void postError(String message) {
        isSubmitting = false;
        notifyRenderChanged();
        errorMessage.postValue(message);
    }

    /**
     * Linear search by id that skips null entries and returns null when there is no match.
     */
    private TaskResourceRecord findPlaceholder(List<TaskResourceRecord> resources, long placeholderId) {
        for (TaskResourceRecord resource : resources) {
            if (resource != null && resource.id == placeholderId) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Returns null for an index outside the list, and each caller then returns without change.
     */
    private FormatSelectionSection getSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return null;
        }
        return sections.get(sectionIndex);
    }

    /**
     * Field-by-field copy; a null source gives a template with default values.
     */
    private BatchDownloadTemplate copyTemplate(BatchDownloadTemplate source) {
        BatchDownloadTemplate target = new BatchDownloadTemplate();
        if (source == null) {
            return target;
        }
        target.mode = source.mode;
        target.includeVideo = source.includeVideo;
        target.preferredVideoQuality = source.preferredVideoQuality;
        target.includeCover = source.includeCover;
        target.includeAudio = source.includeAudio;
        target.includeSubtitles = source.includeSubtitles;
        target.preferredSubtitleLanguage = source.preferredSubtitleLanguage;
        target.mergeSilentVideo = source.mergeSilentVideo;
        target.transcodeThresholdMB = source.transcodeThresholdMB;
        return target;
    }

    /**
     * Parses the config limit as a whole number of MB. For example, "1000" gives 1000, while "0",
     * "abc" or an empty limit give 800.
     */
    private int loadMaxThresholdFromAppConfig() {
        AppConfig appConfig = AppPreferences.getAppConfig(getApplication());
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getLimit())) {
            try {
                int threshold = Integer.parseInt(appConfig.getLimit());
                if (threshold > 0) {
                    return threshold;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return FALLBACK_MAX_THRESHOLD_MB;
    }

    /**
     * Clamps the value to the range from 0 to the max. With a max of 800, -50 becomes 0, 1000
     * becomes 800 and 250 stays 250.
     */
    private int normalizeThreshold(int value) {
        if (value < MIN_THRESHOLD_MB) {
            return MIN_THRESHOLD_MB;
        }
        int max = maxThresholdMB <= 0 ? DEFAULT_THRESHOLD_MB : maxThresholdMB;
        return Math.min(value, max);
    }

    /**
     * Uses postValue so it can be called from any thread, and starts the count at 1 when no value
     * is set.
     */
    private void notifyRenderChanged() {
        Integer current = renderSignal.getValue();
        renderSignal.postValue(current == null ? 1 : current + 1);
    }
}
