/*
 * Robolectric tests that run batch tasks end to end against a local MediaServer that serves pages
 * and media. They cover the member gate and the single-task guard, AUTO extraction and download
 * with the backend's download log, tasks made from shared text, pause, resume and delete, and
 * MANUAL format selection. setUp starts the server and grants media read permissions, and tearDown
 * stops the server. open logs in, sets membership on the backend record, refetches the account so
 * the app sees it, and then builds the screen. Tasks are inserted directly into the Room database,
 * and database reads go through offMain.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.local.BatchDownloadTemplatePreferences;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.AuthRepository;
import com.garrevan.Ysanalysis.data.room.DBManager;
import com.garrevan.Ysanalysis.data.room.TaskResourceRecord;
import com.garrevan.Ysanalysis.data.room.TaskResourceStatus;
import com.garrevan.Ysanalysis.data.room.UrlTask;
import com.garrevan.Ysanalysis.data.room.UrlTaskStatus;
import com.garrevan.Ysanalysis.ui.home.BatchExtractionActivity;
import com.garrevan.Ysanalysis.ui.home.BatchStoredResourcePayload;
import com.garrevan.Ysanalysis.ui.home.BatchTaskManualSelectionActivity;
import com.garrevan.Ysanalysis.ui.vip.VipActivity;
import com.garrevan.Ysanalysis.utils.DownloadRuntimeState;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Accounts;
import backend.DownloadLogs;

/** Running batch tasks: the member gate, AUTO downloads, pause/resume/delete, MANUAL format selection. */
@RunWith(RobolectricTestRunner.class)
public class BatchTaskRunTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Serves the pages and media. Each test gets a new server, and tearDown stops it.
     */
    private MediaServer web;
    private BatchExtractionActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        web = new MediaServer();
        // The media read permissions are granted in advance, so downloads are not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** Logs in, fetches the account from the server (member or not) and opens the batch screen. */
    private Accounts.UserRecord open(String phone, boolean member) {
        Accounts.UserRecord user = TestSupport.loginNewUser(phone);
        setMember(user, member);
        activity = Robolectric.buildActivity(BatchExtractionActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_tasks);
        return user;
    }

    private static void setMember(Accounts.UserRecord user, boolean member) {
        // An expiry 30 days ahead in UTC makes the user a member, and null makes them a
        // non-member.
        user.vipExpire = member ? OffsetDateTime.now(ZoneOffset.UTC).plusDays(30) : null;
        AtomicBoolean fetched = new AtomicBoolean();
        // The app does not see the change to the backend record until fetchAccount returns. The
        // method therefore waits for onSuccess; a failure leaves the flag false.
        AuthRepository.getInstance().fetchAccount(new ApiCallback<Account>() {
            @Override
            public void onFailure(String errorMessage) {
            }

            @Override
            public void onSuccess(BaseResponse<Account> response) {
                fetched.set(true);
            }
        });
        TestSupport.waitFor(fetched::get);
    }

    private void addTasks(String... urls) {
        List<UrlTask> tasks = new ArrayList<>();
        for (String url : urls) {
            // Each task starts PENDING with the current time as its timestamp.
            tasks.add(new UrlTask(url, UrlTaskStatus.PENDING.getValue(), System.currentTimeMillis()));
        }
        // The tasks are inserted with no callback. The loop then waits until each URL has a row in
        // the list.
        DBManager.getInstance(app).insertTasksAsync(tasks, null);
        for (String url : urls) {
            TestSupport.waitFor(() -> BatchExtractionTest.row(list, url) != null);
        }
    }

    private View row(String url) {
        return BatchExtractionTest.row(list, url);
    }

    private String rowText(String url, int id) {
        return ((TextView) row(url).findViewById(id)).getText().toString();
    }

    private void select(String url) {
        // Clicking a row toggles its selection. The action button's label follows the states of
        // the selected tasks.
        row(url).performClick();
        TestSupport.waitFor(() -> true);
    }

    private void clickAction() {
        activity.findViewById(R.id.btn_action).performClick();
        TestSupport.waitFor(() -> true);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void membersStartSelectedTasksWhichAreExtractedDownloadedAndLogged() throws Exception {
        // The user starts as a non-member so the member gate appears.
        Accounts.UserRecord user = open("13630000631", false);
        // AUTO template (the default): the best video up to 2160p of the formats, merged with the page's audio
        web.put("/v240.mp4", "video/mp4", TestMedia.silent(240));
        web.put("/v120.mp4", "video/mp4", TestMedia.silent(120));
        web.put("/sound.m4a", "audio/mp4", TestMedia.sound());
        web.put("/cover.png", "image/png", TestMedia.image());
        String page = web.put("/post.html", "<html><head><title>帖子</title></head><body>"
                + "<video><source src=\"v120.mp4\"><source src=\"v240.mp4\"></video>"
                + "<audio src=\"sound.m4a\"></audio><img src=\"cover.png\"></body></html>");
        // The server was never given this path, so it answers HTTP 404 and this task fails.
        String missing = web.url("/missing.mp4");
        addTasks(page, missing);
        select(page);
        select(missing);
        // With two pending tasks selected, the action button reads 全部开始 (start all).
        assertEquals("全部开始", ((TextView) activity.findViewById(R.id.btn_action)).getText().toString());

        clickAction();
        assertEquals("会员功能，您还不是会员", dialogMessage());
        // The gate dialog's positive button must open VipActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        setMember(user, true);
        // While a single download is flagged as running, the batch start is refused with a dialog.
        // The flag is cleared straight afterwards so the next click goes through.
        DownloadRuntimeState.setSingleTaskRunning(true);
        clickAction();
        assertEquals("当前有单任务正在下载，请等待单任务完成后再开始批量任务", dialogMessage());
        DownloadRuntimeState.setSingleTaskRunning(false);

        clickAction();
        assertEquals("已加入提取队列，共 2 条", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> rowText(page, R.id.tv_status).equals("已完成")
                && rowText(missing, R.id.tv_status).equals("失败"));
        // 2/2 counts the video and the image. The page's audio is attached to the video for
        // merging and is not a separate resource.
        assertEquals("2/2", rowText(page, R.id.tv_resources_count));
        assertEquals("进度 100%", rowText(page, R.id.tv_progress_text));
        assertEquals(View.GONE, row(page).findViewById(R.id.tv_error).getVisibility());
        assertEquals("链接无法访问: HTTP 404", rowText(missing, R.id.tv_error));
        long taskId = taskIds(page).get(0);
        // Room queries are run off the main thread through offMain.
        List<TaskResourceRecord> records = offMain(() ->
                DBManager.getInstance(app).getDatabase().urlTaskDao().getResourcesByTaskId(taskId));
        assertEquals("video", records.get(0).resourceType);
        assertEquals("image", records.get(1).resourceType);
        BatchStoredResourcePayload video = new Gson().fromJson(records.get(0).resourceJson, BatchStoredResourcePayload.class);
        // The 240p source beats 120p even though 120p comes first in the page, because the best
        // quality up to 2160p is chosen.
        assertEquals(web.url("/v240.mp4"), video.mediaResource.getResourceUrl());
        assertTrue(video.enableAutoMerge);
        assertEquals(web.url("/sound.m4a"), video.audioForMerge.getUrl());
        assertEquals("帖子", video.title);

        // One download log is written per task. The page's log has result true and resourceId 2;
        // the 404 task's log has false and 0. Each message ends with the outcome.
        TestSupport.waitFor(() -> TestSupport.backend().downloadLogs.of(user.id).size() == 2);
        for (DownloadLogs.Entry log : TestSupport.backend().downloadLogs.of(user.id)) {
            boolean ok = log.fields.get("url").equals(page);
            assertEquals(ok ? "true" : "false", log.fields.get("result"));
            assertEquals(ok ? "2" : "0", log.fields.get("resourceId"));
            assertTrue(log.fields.get("message"), log.fields.get("message")
                    .endsWith(ok ? " - 已保存资源到相册" : " - 链接无法访问: HTTP 404"));
        }
    }

    @Test
    public void sharedTextGivesTasksWhoseLinksAreExtractedAndDownloaded() {
        open("13630000634", true);
        String video = web.put("/v.mp4", "video/mp4", TestMedia.clip());
        String audio = web.put("/x.m4a", "audio/mp4", TestMedia.sound());
        activity.findViewById(R.id.btn_add_task_nav).performClick();
        TestSupport.waitFor(() -> true);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("AddTaskDialog").requireView();
        ((TextView) sheet.findViewById(R.id.et_input)).setText("看这个 " + video + " 超好听\n还有 " + audio);
        sheet.findViewById(R.id.btn_submit).performClick();
        // The two links are taken out of the surrounding words, which gives two tasks.
        TestSupport.waitFor(() -> "成功添加2条URL任务".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String first = video;   // the task holds the link alone, not the text after it
        TestSupport.waitFor(() -> row(first) != null && row(audio) != null);
        select(first);
        select(audio);
        clickAction();
        TestSupport.waitFor(() -> rowText(first, R.id.tv_status).equals("已完成")
                && rowText(audio, R.id.tv_status).equals("已完成"));
        // A direct link to a video gives exactly one resource.
        assertEquals("1/1", rowText(first, R.id.tv_resources_count));
    }

    @Test
    public void runningTaskPausesAndResumesAndSelectedTasksAreDeletedWithTheirResources() throws Exception {
        open("13630000632", true);
        web.put("/slow.mp4", "video/mp4", TestMedia.clip());
        // The file is throttled so there is time to pause it while it downloads.
        web.slow("/slow.mp4", 150);
        String first = web.url("/slow.mp4");
        addTasks(first);
        select(first);
        clickAction();
        TestSupport.waitFor(() -> rowText(first, R.id.tv_status).equals("下载中"));
        // With a downloading task selected, the action button reads 全部暂停 (pause all).
        assertEquals("全部暂停", ((TextView) activity.findViewById(R.id.btn_action)).getText().toString());

        clickAction();
        assertEquals("已暂停选中的任务", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> rowText(first, R.id.tv_status).equals("已暂停"));
        assertEquals("全部继续", ((TextView) activity.findViewById(R.id.btn_action)).getText().toString());
        // The resume has to wait until the download has actually stopped, otherwise it is dropped.
        awaitDownloadStopped(first);
        clickAction();
        TestSupport.waitFor(() -> rowText(first, R.id.tv_status).equals("已完成"));
        assertEquals("1/1", rowText(first, R.id.tv_resources_count));

        // a downloading task cannot be deleted; once paused it goes, with its resources
        web.put("/slow2.mp4", "video/mp4", TestMedia.clip());
        web.slow("/slow2.mp4", 250);
        String second = web.url("/slow2.mp4");
        addTasks(second);
        // select toggles, so clicking the finished first task deselects it and only the second
        // task is started.
        select(first);   // deselect
        select(second);
        clickAction();
        TestSupport.waitFor(() -> rowText(second, R.id.tv_status).equals("下载中"));
        select(first);
        // first and second are both selected here, and second is still downloading, so the delete
        // is refused with a toast.
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals("下载中的任务暂不支持删除", ShadowToast.getTextOfLatestToast());
        // first is deselected again, so the action pauses only second.
        select(first);
        clickAction();
        TestSupport.waitFor(() -> rowText(second, R.id.tv_status).equals("已暂停"));
        awaitDownloadStopped(second);
        select(first);
        List<Long> ids = taskIds(first, second);
        // Each task has one stored resource, so there are 2 in total before the delete.
        assertEquals(2, (int) offMain(() -> resourcesOf(ids)));

        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals("确定要删除选中的 2 个任务吗？", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> row(first) == null && row(second) == null);
        // Deleting the tasks also removes their resource rows, and the delete label shows 0
        // selected.
        assertEquals(0, (int) offMain(() -> resourcesOf(ids)));
        assertEquals("删除(0)", ((TextView) activity.findViewById(R.id.btn_delete)).getText().toString());
    }

    /**
     * The task shows 已暂停 as soon as pause is asked; its download stops at the next piece it reads, and the task
     * leaves the queue a moment later (a resume asked before that is dropped by BatchTaskManager).
     */
    private void awaitDownloadStopped(String url) throws Exception {
        // Polls until the database marks the task's first resource PAUSED. It then sleeps 300 ms
        // so the task has left the queue before any resume.
        long id = taskIds(url).get(0);
        TestSupport.waitFor(() -> {
            try {
                return offMain(() -> DBManager.getInstance(app).getDatabase().urlTaskDao()
                        .getResourcesByTaskId(id).get(0).status == TaskResourceStatus.PAUSED.getValue());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(300);
    }

    /**
     * Nothing queries by URL. The method walks every status and collects the ids of tasks whose
     * URL is in urls, so the ids come in status-enum order, not argument order.
     */
    private List<Long> taskIds(String... urls) throws Exception {
        return offMain(() -> {
            List<Long> ids = new ArrayList<>();
            for (UrlTaskStatus status : UrlTaskStatus.values()) {
                for (UrlTask task : DBManager.getInstance(app).getDatabase().urlTaskDao().getTasksByStatus(status.getValue())) {
                    if (java.util.Arrays.asList(urls).contains(task.url)) ids.add(task.id);
                }
            }
            return ids;
        });
    }

    /**
     * Adds up the resource rows of the given tasks. It queries the database directly, so callers
     * wrap it in offMain.
     */
    private int resourcesOf(List<Long> taskIds) {
        int count = 0;
        for (long id : taskIds) {
            count += DBManager.getInstance(app).getDatabase().urlTaskDao().getResourcesByTaskId(id).size();
        }
        return count;
    }

    /**
     * Runs the call on a new single-thread executor and waits up to 10 seconds. A timeout throws
     * TimeoutException, and an exception from the call arrives wrapped in ExecutionException. The
     * executor is shut down every time.
     */
    private static <T> T offMain(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return io.submit(call).get(10, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            io.shutdown();
        }
    }

    @Test
    public void manualModeWaitsForFormatSelectionAndDownloadsTheChoice() {
        open("13630000633", true);
        BatchDownloadTemplate template = new BatchDownloadTemplate();
        template.mode = BatchDownloadTemplate.Mode.MANUAL;
        // The MANUAL template is saved before any task runs, so extraction stops at the format
        // choice.
        BatchDownloadTemplatePreferences.getInstance().saveTemplate(template);
        web.put("/v240.mp4", "video/mp4", TestMedia.silent(240));
        web.put("/v120.mp4", "video/mp4", TestMedia.silent(120));
        web.put("/sound.m4a", "audio/mp4", TestMedia.sound());
        web.put("/cover.png", "image/png", TestMedia.image());
        web.put("/zh.vtt", "text/vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\n你好\n".getBytes());
        String page = web.put("/watch.html", "<html><head><title>两种清晰度</title></head><body>"
                + "<video poster=\"cover.png\"><source src=\"v240.mp4\"><source src=\"v120.mp4\">"
                + "<track src=\"zh.vtt\" srclang=\"zh\" label=\"中文简体\"></video>"
                + "<audio src=\"sound.m4a\"></audio></body></html>");
        addTasks(page);
        select(page);
        clickAction();
        // Because there are two video qualities, the task waits in 待选择格式 (awaiting format choice)
        // with 0 of 1 resources done.
        TestSupport.waitFor(() -> rowText(page, R.id.tv_status).equals("待选择格式"));
        assertEquals("0/1", rowText(page, R.id.tv_resources_count));

        row(page).findViewById(R.id.layout_format_action).performClick();
        // The format button starts the selection activity. The test builds it from the captured
        // intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BatchTaskManualSelectionActivity selection =
                Robolectric.buildActivity(BatchTaskManualSelectionActivity.class, intent).setup().get();
        ViewGroup sections = selection.findViewById(R.id.layout_sections_container);
        TestSupport.waitFor(() -> sections.getChildCount() == 1);
        assertEquals("两种清晰度", ((TextView) selection.findViewById(R.id.tv_title_value)).getText().toString());
        // Video options are listed by quality from highest to lowest, whatever their order in the
        // page.
        assertEquals("240p (mp4)", optionTitle(sections, R.id.layout_video_options, 0));
        assertEquals("120p (mp4)", optionTitle(sections, R.id.layout_video_options, 1));
        assertEquals(1, ((ViewGroup) sections.findViewById(R.id.layout_audio_options)).getChildCount());
        assertEquals("中文简体", optionTitle(sections, R.id.layout_subtitle_options, 0));
        assertEquals("保存封面图片", optionTitle(sections, R.id.layout_cover_options, 0));
        // Confirm stays disabled until a video format has been chosen.
        assertFalse(selection.findViewById(R.id.btn_confirm).isEnabled());

        ((ViewGroup) sections.findViewById(R.id.layout_video_options)).getChildAt(1).performClick();
        // Choosing the 120p option enables confirm.
        TestSupport.waitFor(() -> selection.findViewById(R.id.btn_confirm).isEnabled());
        ((ViewGroup) sections.findViewById(R.id.layout_subtitle_options)).getChildAt(0).performClick();
        // Tapping the subtitle option shows its selected badge.
        TestSupport.waitFor(() -> sections.findViewById(R.id.tv_selected_badge).getVisibility() == View.VISIBLE);
        selection.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(selection::isFinishing);

        TestSupport.waitFor(() -> rowText(page, R.id.tv_status).equals("已完成"));
        // After confirm the chosen formats are downloaded: 2/2, and the format action is hidden.
        assertEquals("2/2", rowText(page, R.id.tv_resources_count));
        assertEquals(View.GONE, row(page).findViewById(R.id.layout_format_action).getVisibility());
    }

    private static String optionTitle(ViewGroup sections, int optionsId, int index) {
        // Reads the title of the option at index within the given options group.
        View option = ((ViewGroup) sections.findViewById(optionsId)).getChildAt(index);
        return ((TextView) option.findViewById(R.id.tv_option_title)).getText().toString();
    }
}
