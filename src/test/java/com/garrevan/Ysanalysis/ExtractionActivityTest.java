/*
 * Each test logs in a fresh user, opens ExtractionActivity and serves its media from a local
 * MediaServer that is stopped after the test. A link is typed into et_link and extraction starts
 * with a click on btn_extract. Results are read from the status text, toasts, the latest
 * AlertDialog, the MediaStore inserts recorded by the shadow resolver, and the saved bytes copied
 * back out. The cases cover direct links pasted from the clipboard, a formats sheet for pages with
 * several sources and for DASH manifests, HLS playlists, retry after a refused download, cookie
 * file import, and links that yield nothing.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.ui.home.ExtractionActivity;
import com.garrevan.Ysanalysis.ui.home.dialog.FormatsBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.DownloadRuntimeState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import backend.Accounts;
import backend.DownloadLogs;

/** Link extraction from the extraction screen: direct media, formats, HLS, retry, cookie import. */
@RunWith(RobolectricTestRunner.class)
public class ExtractionActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * A new server is created for each test in setUp.
     */
    private MediaServer web;
    /**
     * Set by open(), which every test calls before it uses the helpers.
     */
    private ExtractionActivity activity;

    @Before
    public void setUp() throws Exception {
        web = new MediaServer();
        // The media read permissions are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Logs in first and only then builds the activity. Returns the user so tests can look up that
     * user's download logs on the backend.
     */
    private Accounts.UserRecord open(String phone) {
        Accounts.UserRecord user = TestSupport.loginNewUser(phone);
        activity = Robolectric.buildActivity(ExtractionActivity.class).setup().get();
        return user;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void extract(String link) {
        ((TextView) activity.findViewById(R.id.et_link)).setText(link);
        activity.findViewById(R.id.btn_extract).performClick();
    }

    private void waitForStatus(String status) {
        // Polls until the status text equals the given string exactly.
        TestSupport.waitFor(() -> text(R.id.tv_download_status).equals(status));
    }

    /** The n-th file the app saved to MediaStore, as ffprobe sees it (stream types and duration). */
    private String savedMedia(String collection, int id) throws Exception {
        return TestMedia.probe(savedFile(collection, id));
    }

    private File savedFile(String collection, int id) throws Exception {
        File file = File.createTempFile("saved", ".media");
        try (InputStream in = app.getContentResolver().openInputStream(
                Uri.parse("content://media/external_primary/" + collection + "/media/" + id))) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    /**
     * Returns the values of the most recent insert recorded by the shadow content resolver. It
     * throws if nothing has been inserted.
     */
    private ContentValues lastInsert() {
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts =
                shadowOf(app.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        TestSupport.waitFor(() -> true);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, which lets callers poll it with waitFor.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void pastedMediaLinkDownloadsAndIsSaved() throws Exception {
        Accounts.UserRecord user = open("13630000601");
        // Clicking extract with an empty field only shows a prompt dialog.
        activity.findViewById(R.id.btn_extract).performClick();
        assertEquals("请输入要提取的链接", dialogMessage());

        String url = web.put("/clip.mp4", "video/mp4", TestMedia.clip());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "看看这个视频 " + url));
        // Paste first shows a rationale sheet, tagged with the scene name. The clipboard is read
        // only after that sheet's confirm button is clicked.
        activity.findViewById(R.id.btn_paste).performClick();
        TestSupport.waitFor(() -> true);
        androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager()
                .findFragmentByTag("ClipboardRationale_scene_extraction_activity");
        assertEquals("链接提取剪贴板读取说明",
                ((TextView) sheet.requireView().findViewById(R.id.tv_title)).getText().toString());
        sheet.requireView().findViewById(R.id.btn_confirm).performClick();
        // The whole clipboard text goes into the field, including the words around the URL, so
        // extraction has to find the link inside it.
        assertEquals("看看这个视频 " + url, text(R.id.et_link));

        activity.findViewById(R.id.btn_extract).performClick();
        // The single-task flag is set as soon as extract is clicked, before the download ends.
        assertTrue(DownloadRuntimeState.isSingleTaskRunning());
        waitForStatus("已保存资源到相册");
        // The status, toast, flag and button label are checked only after the saved status
        // appears.
        assertEquals("100.0%", text(R.id.tv_download_percent));
        assertEquals("所有资源下载成功", ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadRuntimeState.isSingleTaskRunning());
        assertEquals("提取", text(R.id.btn_extract));
        // The file goes under this relative path with a video_<digits>.mp4 display name.
        assertEquals("Movies/好存光影", lastInsert().getAsString("relative_path"));
        assertTrue(lastInsert().getAsString("_display_name").matches("video_\\d+\\.mp4"));
        // The saved clip has a video and an audio stream and lasts 2 seconds.
        assertEquals("video,audio,2.000000", savedMedia("video", 1).replace(' ', ','));

        // 下载日志：成功、保存 1 个资源、记下解析的链接
        TestSupport.waitFor(() -> !TestSupport.backend().downloadLogs.of(user.id).isEmpty());
        // The first log entry records the parsed URL and result "true".
        DownloadLogs.Entry log = TestSupport.backend().downloadLogs.of(user.id).get(0);
        assertEquals(url, log.fields.get("url"));
        assertEquals("true", log.fields.get("result"));
        assertEquals("1", log.fields.get("resourceId"));
    }

    @Test
    public void severalSourcesOpenTheFormatsSheetAndTheSilentChoiceIsMergedWithAudio() throws Exception {
        open("13630000603");
        // The videos at 240 and 120 have no sound, and the audio is a separate file on the page.
        web.put("/v240.mp4", "video/mp4", TestMedia.silent(240));
        web.put("/v120.mp4", "video/mp4", TestMedia.silent(120));
        web.put("/sound.m4a", "audio/mp4", TestMedia.sound());
        web.put("/zh.vtt", "text/vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\n你好\n".getBytes());
        // The page offers two video sources, a subtitle track, a poster and a separate audio
        // element.
        String page = web.put("/watch.html", "<html><head><title>两种清晰度</title></head><body>"
                + "<video poster=\"/cover.png\"><source src=\"v240.mp4\" type=\"video/mp4\">"
                + "<source src=\"v120.mp4\" type=\"video/mp4\"><track src=\"zh.vtt\" srclang=\"zh\" label=\"中文简体\"></video>"
                + "<audio src=\"sound.m4a\"></audio></body></html>");

        extract(page);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FormatsBottomSheetDialog") != null);
        FormatsBottomSheetDialog sheet = (FormatsBottomSheetDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("FormatsBottomSheetDialog");
        View view = sheet.requireView();
        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());   // 2 videos, the audio, the cover
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("视频: 240p (mp4)", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());
        // A row for a video without sound ends its info text with this marker.
        assertTrue(((TextView) first.itemView.findViewById(R.id.tv_info)).getText().toString().endsWith("无声音"));

        ((SwitchCompat) view.findViewById(R.id.sw_auto_merge)).setChecked(true);
        // With auto-merge on, picking a silent video makes the app join it with the page's audio,
        // so the saved file has both streams.
        first.itemView.performClick();
        waitForStatus("已保存资源到相册");
        assertTrue(lastInsert().getAsString("_display_name").matches("video_\\d+\\.mp4"));
        // The trailing duration is cut off, and only the stream types are compared.
        assertEquals("video audio", savedMedia("video", 1).replaceAll(" [0-9.]+$", ""));
    }

    @Test
    public void dashManifestOpensTheFormatsSheetAndTheVideoDownloadsInRanges() throws Exception {
        open("13630000608");
        byte[] video = TestMedia.noisy();
        web.put("/dash/video.mp4", "video/mp4", video);
        web.put("/dash/audio.m4a", "audio/mp4", TestMedia.sound());
        // A manifest with one 240p video representation and one audio representation.
        String mpd = web.put("/dash/manifest.mpd", "application/dash+xml", ("<MPD><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"1\" height=\"240\" bandwidth=\"9000000\">"
                + "<BaseURL>video.mp4</BaseURL></Representation></AdaptationSet>"
                + "<AdaptationSet mimeType=\"audio/mp4\"><Representation id=\"2\" bandwidth=\"128000\">"
                + "<BaseURL>audio.m4a</BaseURL></Representation></AdaptationSet></Period></MPD>").getBytes());

        extract(mpd);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FormatsBottomSheetDialog") != null);
        View view = activity.getSupportFragmentManager().findFragmentByTag("FormatsBottomSheetDialog").requireView();
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // The two representations give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("视频: 240p (mp4)", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());

        ((SwitchCompat) view.findViewById(R.id.sw_auto_merge)).setChecked(true);
        first.itemView.performClick();
        waitForStatus("已保存资源到相册");
        // fragments of at most 1 MiB, fetched one range after another by DashDownloader
        int count = (video.length + (1 << 20) - 1) >> 20;
        // count is the ceiling of the size divided by 1 MiB, and chunk is the size divided evenly
        // among those fragments. For a 2,500,000-byte video, count = 3 and chunk = 833,334, giving
        // ranges 0-833333, 833334-1666667 and 1666668-2499999. The last end is clipped to length -
        // 1.
        long chunk = (video.length + count - 1) / count;
        List<String> expected = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) expected.add("bytes=" + i * chunk + "-" + (Math.min(video.length, (i + 1) * chunk) - 1));
        // The noisy video has to exceed 1 MiB, otherwise a single range would not exercise
        // fragmenting.
        assertTrue(count > 1);
        // The list is compared in order, so the ranges must be requested one after another and not
        // in parallel.
        assertEquals(expected, web.ranges("/dash/video.mp4"));
        File saved = savedFile("video", 1);
        assertEquals("video audio", TestMedia.probe(saved).replaceAll(" [0-9.]+$", ""));
        // The saved video keeps the 240-pixel height of the chosen representation.
        assertEquals("240", TestMedia.height(saved));
    }

    @Test
    public void hlsLinkDownloadsItsSegmentsJoinedIntoAnMp4() throws Exception {
        open("13630000604");
        File hls = TestMedia.hls();
        // Every file in the HLS directory is served under /live/, with the playlist MIME type for
        // .m3u8 files and MPEG-TS for the segments.
        for (File segment : hls.listFiles()) {
            web.put("/live/" + segment.getName(), segment.getName().endsWith(".m3u8")
                    ? "application/vnd.apple.mpegurl" : "video/mp2t", Files.readAllBytes(segment.toPath()));
        }

        // Extraction starts from the playlist alone, and the segments are reached through it.
        extract(web.url("/live/index.m3u8"));
        waitForStatus("已保存资源到相册");
        assertTrue(lastInsert().getAsString("_display_name").matches("video_\\d+\\.mp4"));
        assertEquals("video/mp4", lastInsert().getAsString("mime_type"));
        String probe = savedMedia("video", 1);
        // The joined file holds video and audio, and its duration starts with 2.0.
        assertTrue(probe, probe.startsWith("video audio 2.0"));
    }

    @Test
    public void failedDownloadTurnsTheButtonIntoRetryAndRetryDownloadsAgain() throws Exception {
        open("13630000605");
        web.put("/clip.mp4", "video/mp4", TestMedia.clip());
        String page = web.put("/one.html", "<html><body><video src=\"clip.mp4\"></video></body></html>");
        // Only the third request, the one sent by the retry, is served.
        web.refuse("/clip.mp4", 2);   // the size probe and the download

        extract(page);
        TestSupport.waitFor(() -> dialogMessage() != null);
        // The refused requests are reported through this dialog, and the single-task flag is
        // cleared.
        assertEquals("检测到403错误,当前代理节点访问被拒绝，请切换代理节点", dialogMessage());
        assertFalse(DownloadRuntimeState.isSingleTaskRunning());
        // After the dialog is dismissed, the button reads retry. Clicking it reruns the same link
        // without retyping it.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("重试", text(R.id.btn_extract));

        activity.findViewById(R.id.btn_extract).performClick();
        waitForStatus("已保存资源到相册");
        assertEquals("提取", text(R.id.btn_extract));
        assertEquals("video,audio,2.000000", savedMedia("video", 1).replace(' ', ','));
    }

    @Test
    public void youtubeCookieImportAcceptsANetscapeFileRefusesAnotherAndClears() throws Exception {
        open("13630000606");
        // Switching to the import tab shows the import layout.
        activity.findViewById(R.id.tab_import).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_import_mode).getVisibility());

        // A file without a SAPISID or PAPISID cookie is rejected with this message, and nothing is
        // stored.
        importCookieFile("# Netscape HTTP Cookie File\n.youtube.com\tTRUE\t/\tTRUE\t0\tPREF\tf1=1\n");
        assertEquals("无效的 Cookie 文件格式\n- 缺少关键 Cookie (SAPISID/PAPISID)", dialogMessage());
        assertNull(AppPreferences.getYtCookie(activity));

        String cookies = "# Netscape HTTP Cookie File\n.youtube.com\tTRUE\t/\tTRUE\t0\tSAPISID\tabc\n";
        importCookieFile(cookies);
        assertEquals("导入成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // An accepted file is stored exactly as its text, and the button switches to clear.
        assertEquals(cookies, AppPreferences.getYtCookie(activity));
        assertEquals("清除", text(R.id.btn_import_action));

        // Clearing asks for confirmation, and its positive button removes the stored cookies.
        activity.findViewById(R.id.btn_import_action).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppPreferences.getYtCookie(activity));
        assertEquals("导入", text(R.id.btn_import_action));
    }

    /**
     * Writes the given content to a temp file and clicks the import button. It then answers the
     * ACTION_OPEN_DOCUMENT request with that file's uri, as if the user had picked it.
     */
    private void importCookieFile(String content) throws Exception {
        File file = File.createTempFile("cookies", ".txt");
        Files.write(file.toPath(), content.getBytes());
        activity.findViewById(R.id.btn_import_action).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void linksThatGiveNothingToDownloadSayWhy() {
        open("13630000607");
        // Text with no URL in it is rejected at once with a dialog, without any network request.
        extract("分享了一段文字，没有链接");
        assertEquals("未识别到有效链接，请检查后重试", dialogMessage());

        // A missing path returns 404 from the server, and the dialog names that HTTP status.
        extract(web.url("/gone.mp4"));
        TestSupport.waitFor(() -> "链接无法访问: HTTP 404".equals(dialogMessage()));
        assertFalse(DownloadRuntimeState.isSingleTaskRunning());

        // A page with no media ends in a toast, clears the task flag and hides the extracting
        // layout.
        extract(web.put("/text.html", "<html><body><p>只有文字</p></body></html>"));
        TestSupport.waitFor(() -> "没有可下载的资源".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DownloadRuntimeState.isSingleTaskRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_extracting).getVisibility());
    }
}
