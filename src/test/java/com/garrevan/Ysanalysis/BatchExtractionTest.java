/*
 * Robolectric tests drive the batch extraction screen through its views. Each test logs in its own
 * new user, builds the activity, clicks buttons and reads the resulting dialogs, sheets and list
 * rows. One test adds links to the add-task sheet by file import, paste and typing, then checks
 * that they become pending rows. Two tests edit the download template and check both the summary
 * line and the template stored in preferences, the second across an activity recreate. Helpers
 * find a row by URL, read view text, read the latest alert message and choose popup menu entries
 * by title.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.local.BatchDownloadTemplatePreferences;
import com.garrevan.Ysanalysis.ui.home.BatchExtractionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

/** Batch extraction screen: adding tasks and the download template. */
@RunWith(RobolectricTestRunner.class)
public class BatchExtractionTest {

    /**
     * Set by open and by the rotation test, so the assertions always use the activity instance
     * that is currently live.
     */
    private BatchExtractionActivity activity;

    /**
     * A distinct number per test gives each test its own logged-in user, and setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private BatchExtractionActivity open(String phone) {
        TestSupport.loginNewUser(phone);
        activity = Robolectric.buildActivity(BatchExtractionActivity.class).setup().get();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The condition is already true, so the wait ends at its first check. It is called after
     * clicks so that work queued by the screen can run before the next assertion, as far as
     * waitFor allows that.
     */
    private static void idle() {
        TestSupport.waitFor(() -> true);
    }

    /**
     * Returns null until an alert dialog has been shown, so waitFor loops can poll this before the
     * dialog exists.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The list row of the task with this URL (tasks are listed newest first). */
    static View row(RecyclerView list, String url) {
        // RecyclerView binds only rows near the screen, so each position is scrolled to and
        // allowed to lay out before its holder is looked up. A holder that is still null is
        // skipped, and the method returns null when no row's trimmed URL matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text(holder.itemView, R.id.tv_url).trim().equals(url)) return holder.itemView;
        }
        return null;
    }

    @Test
    public void linksPastedTypedAndImportedBecomePendingTasks() throws Exception {
        open("13630000621");
        activity.findViewById(R.id.btn_add_task_nav).performClick();
        idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("AddTaskDialog");
        View sheet = dialog.requireView();
        TextView input = sheet.findViewById(R.id.et_input);

        // a .txt file with two links
        File txt = File.createTempFile("links", ".txt");
        Files.write(txt.toPath(), "https://t1.example/a\nhttps://t1.example/b\n".getBytes());
        sheet.findViewById(R.id.btn_import).performClick();
        // The import button starts a picker for a result. The test answers it with the temp file's
        // Uri as though the user had picked it, and the file's two lines then appear unchanged in
        // the input.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        idle();
        assertEquals("https://t1.example/a\nhttps://t1.example/b\n", input.getText().toString());

        // over-long text is refused and the input goes back to what it was
        input.setText(input.getText() + "https://t1.example/" + "x".repeat(2048));
        // Appending a link padded with 2048 characters pushes the text past the 2048-byte limit.
        // The screen shows its limit warning, and the next assertion checks that the input went
        // back to the imported text.
        assertEquals("当前长度已超过2048字节，请先提交后再输入", dialogMessage());
        assertEquals("https://t1.example/a\nhttps://t1.example/b\n", input.getText().toString());

        // pasted share text after the rationale sheet: links glued to other text are split where the next begins
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "https://t1.example/chttps://t1.example/d"));
        // Paste first shows a clipboard rationale sheet whose tag carries the scene name. The clip
        // is expected in the input only after that sheet is confirmed.
        sheet.findViewById(R.id.btn_paste).performClick();
        idle();
        androidx.fragment.app.Fragment rationale = activity.getSupportFragmentManager()
                .findFragmentByTag("ClipboardRationale_scene_add_task_dialog");
        assertEquals("添加任务剪贴板读取说明", text(rationale.requireView(), R.id.tv_title));
        rationale.requireView().findViewById(R.id.btn_confirm).performClick();
        // typed after it
        input.setText(input.getText() + "\nhttps://t1.example/e");

        // Two imported links, two split from the one pasted clip and one typed link give the five
        // tasks that the success message counts. waitFor polls until that message is on the latest
        // dialog.
        sheet.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> "成功添加5条URL任务".equals(dialogMessage()));
        // The dialog is dismissed with its positive button before the task list is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        RecyclerView list = activity.findViewById(R.id.rv_tasks);
        for (String link : new String[]{"a", "b", "c", "d", "e"}) {
            String url = "https://t1.example/" + link;
            // Rows can appear only after submission work finishes, so each URL is polled for. A
            // new task shows the pending status and 0/0 resources.
            TestSupport.waitFor(() -> row(list, url) != null);
            assertEquals("待开始", text(row(list, url), R.id.tv_status));
            assertEquals("0/0", text(row(list, url), R.id.tv_resources_count));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
    }

    @Test
    public void editedTemplateIsSummarisedAndKept() {
        open("13630000622");
        // A new user starts from the default template, which is summarised as automatic mode with
        // video at 2160.
        assertEquals("模板：自动 视频(2160)", text(activity.getWindow().getDecorView(), R.id.tv_template_summary));

        activity.findViewById(R.id.btn_edit_template).performClick();
        idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("BatchTemplateEditDialog").requireView();
        ((CompoundButton) sheet.findViewById(R.id.cb_audio)).setChecked(true);
        ((CompoundButton) sheet.findViewById(R.id.cb_subtitle)).setChecked(true);
        pick(sheet, R.id.layout_quality_picker, "720");
        pick(sheet, R.id.layout_subtitle_picker, "日语");
        // Two clicks on the decrease control bring the threshold field to 100 Mb, and that value
        // is later stored as transcodeThresholdMB 100.
        sheet.findViewById(R.id.iv_decrease_threshold).performClick();
        sheet.findViewById(R.id.iv_decrease_threshold).performClick();
        assertEquals("小于100Mb", text(sheet, R.id.et_transcode_threshold));
        sheet.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("模板：自动 视频(720)/音频/字幕(日语)",
                text(activity.getWindow().getDecorView(), R.id.tv_template_summary));

        // Loading from preferences checks what was persisted, not only what the summary shows.
        // includeVideo was never touched here and is still expected to be true.
        BatchDownloadTemplate kept = BatchDownloadTemplatePreferences.getInstance().loadTemplate();
        assertEquals(BatchDownloadTemplate.Mode.AUTO, kept.mode);
        assertEquals("720", kept.preferredVideoQuality);
        assertEquals("日语", kept.preferredSubtitleLanguage);
        assertEquals(100, kept.transcodeThresholdMB);
        assertTrue(kept.includeAudio && kept.includeSubtitles && kept.includeVideo);

        // reopened, it shows what was kept; switched to manual selection
        activity.findViewById(R.id.btn_edit_template).performClick();
        idle();
        sheet = activity.getSupportFragmentManager().findFragmentByTag("BatchTemplateEditDialog").requireView();
        assertEquals("720", text(sheet, R.id.et_quality));
        assertEquals("小于100Mb", text(sheet, R.id.et_transcode_threshold));
        ((CompoundButton) sheet.findViewById(R.id.rb_mode_manual)).setChecked(true);
        // In manual mode the summary drops the format details, and the description line changes
        // along with it.
        sheet.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("模板：手动选择格式", text(activity.getWindow().getDecorView(), R.id.tv_template_summary));
        assertEquals("遇到有分辨率任务会标记为待选择格式",
                text(activity.getWindow().getDecorView(), R.id.tv_template_description));
        assertEquals(BatchDownloadTemplate.Mode.MANUAL, BatchDownloadTemplatePreferences.getInstance().loadTemplate().mode);
    }

    @Test
    public void templateSheetKeepsTemplateAndSavesAfterRotation() {
        TestSupport.loginNewUser("13630000623");
        // The template is saved before the activity is built, so the sheet opens already showing
        // quality 720.
        BatchDownloadTemplate template = new BatchDownloadTemplate();
        template.preferredVideoQuality = "720";
        BatchDownloadTemplatePreferences.getInstance().saveTemplate(template);
        ActivityController<BatchExtractionActivity> controller =
                Robolectric.buildActivity(BatchExtractionActivity.class).setup();
        controller.get().findViewById(R.id.btn_edit_template).performClick();
        idle();

        // recreate destroys and rebuilds the activity, as a rotation does. The sheet is looked up
        // by tag in the new instance, so the fragment manager must have restored it with its field
        // values.
        activity = controller.recreate().get();
        idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("BatchTemplateEditDialog").requireView();
        assertEquals("720", text(sheet, R.id.et_quality));
        ((CompoundButton) sheet.findViewById(R.id.cb_audio)).setChecked(true);
        sheet.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("模板：自动 视频(720)/音频", text(activity.getWindow().getDecorView(), R.id.tv_template_summary));
        assertTrue(BatchDownloadTemplatePreferences.getInstance().loadTemplate().includeAudio);
    }

    /**
     * Opens the picker's popup and fires its click listener for each item whose title equals the
     * option. If nothing matches, no item is chosen and nothing fails here, so only a later
     * summary assertion would catch it.
     */
    private static void pick(View sheet, int pickerId, String option) {
        sheet.findViewById(pickerId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // contentEquals compares the String with the CharSequence title directly.
            if (option.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }
}
