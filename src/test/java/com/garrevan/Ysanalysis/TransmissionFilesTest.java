/*
 * Exercises the transfer tab's file list under Robolectric: importing through the system document
 * picker, the media-permission explanation sheet, the per-file menu, batch selection, the text and
 * subtitle editors, and the audio and video previews. Files are placed with addFile before
 * hostTransmission shows the tab. Assertions on the list go through rows, whose labels mix
 * category headers carrying a count with the names of files under expanded headers. Work the
 * screens start in the background is awaited with waitFor. MediaStore writes are caught by
 * registering output streams on the shadow content resolver before a save starts.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.TransferTestSupport.*;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.databinding.ActivitySubtitleEditorBinding;
import com.garrevan.Ysanalysis.databinding.ActivityTextFileEditorBinding;
import com.garrevan.Ysanalysis.databinding.FragmentTransmissionBinding;
import com.garrevan.Ysanalysis.databinding.LayoutPermissionRationaleSheetBinding;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.ui.synchronization.AudioPreviewActivity;
import com.garrevan.Ysanalysis.ui.synchronization.SubtitleEditorActivity;
import com.garrevan.Ysanalysis.ui.synchronization.TextFileEditorActivity;
import com.garrevan.Ysanalysis.ui.synchronization.VideoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp") // the file list shows every row
public class TransmissionFilesTest {

    @Test
    public void importedFilesAppearUnderTheirCategoriesAndHeadersToggle() throws Exception {
        AppCompatActivity activity = hostTransmission();
        RecyclerView list = binding(activity).recyclerFiles;
        // The store starts empty, so the image header reads 图片 0 before anything is imported.
        waitFor(() -> rows(list).contains("图片 0"));

        binding(activity).cardImportFile.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Three picked files whose names fall under images, video and documents, carried as
        // ClipData the way a multi-select picker returns them.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(tempFile("cat.jpg", new byte[10])));
        picked.addItem(new ClipData.Item(Uri.fromFile(tempFile("clip.mp4", new byte[20]))));
        picked.addItem(new ClipData.Item(Uri.fromFile(tempFile("notes.txt", "hi".getBytes()))));
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the picker result to the tab as the system would after the user picked the
        // files.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);

        // Only the image category starts expanded, which is why cat.jpg is listed but clip.mp4 and
        // notes.txt are not.
        waitFor(() -> rows(list).equals(Arrays.asList("图片 1", "cat.jpg", "视频 1", "音频 0", "文档 1")));
        assertEquals("成功导入 3 个文件", ShadowToast.getTextOfLatestToast());

        // Tapping a header toggles its category: video opens, image closes, and the empty audio
        // category opens onto its 暂无该分类文件 row.
        row(list, "视频 1").performClick();
        waitFor(() -> rows(list).contains("clip.mp4"));
        row(list, "图片 1").performClick();
        waitFor(() -> !rows(list).contains("cat.jpg"));
        row(list, "音频 0").performClick();
        waitFor(() -> rows(list).equals(Arrays.asList("图片 1", "视频 1", "clip.mp4", "音频 0", "暂无该分类文件", "文档 1")));
    }

    @Test
    public void mediaPermissionIsExplainedFirstThenRequestedAndTheImportGoesOn() {
        AppCompatActivity activity = hostTransmission();
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        shadowOf((Application) context()).denyPermissions(media);
        binding(activity).cardImportFile.performClick();
        FragmentManager sheets = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        waitFor(() -> sheets.findFragmentByTag("PermissionRationale") != null);
        LayoutPermissionRationaleSheetBinding sheet = LayoutPermissionRationaleSheetBinding.bind(
                sheets.findFragmentByTag("PermissionRationale").requireView());
        assertEquals("需要访问媒体文件", sheet.tvTitle.getText().toString());
        sheet.btnConfirm.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request asks for exactly the three media permissions, in this order.
        assertEquals(Arrays.asList(media), Arrays.asList(request.requestedPermissions));
        // The permissions are granted on the application first so that later checks pass. The
        // result is then fed to the activity with 0, PackageManager.PERMISSION_GRANTED, for each
        // permission.
        shadowOf((Application) context()).grantPermissions(media);
        activity.onRequestPermissionsResult(request.requestCode, media, new int[]{0, 0, 0});
        // Peeking leaves the picker intent queued, so the next line can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void fileMenuRenamesKeepingTheExtensionSharesSavesToGalleryAndDeletes() throws Exception {
        addFile("cat.jpg", "JPEG");
        AppCompatActivity activity = hostTransmission();
        RecyclerView list = binding(activity).recyclerFiles;
        waitFor(() -> rows(list).contains("cat.jpg"));

        menu(list, "cat.jpg", R.id.action_rename);
        // The rename dialog offers only the base name; typing kitten yields kitten.jpg, so the
        // extension is kept.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = find(rename.getWindow().getDecorView(), EditText.class);
        assertEquals("cat", name.getText().toString());
        name.setText("kitten");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).contains("kitten.jpg"));

        menu(list, "kitten.jpg", R.id.action_share);
        // Sharing starts a chooser whose EXTRA_INTENT is the SEND intent, with the renamed file
        // offered through the app's FileProvider.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.garrevan.Ysanalysis.fileprovider/files/transfer/kitten.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        ContentResolver resolver = context().getContentResolver();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Robolectric's resolver has no stream for a MediaStore row unless one is registered, so
        // the gallery bytes are collected here from the row the save is expected to create.
        shadowOf(resolver).registerOutputStream(Uri.parse("content://media/external_primary/images/media/1"), gallery); // the first insert
        menu(list, "kitten.jpg", R.id.action_save_to_gallery);
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JPEG", gallery.toString());
        // The insert places the file under the Pictures folder given by RELATIVE_PATH.
        assertEquals("Pictures/好存光影", shadowOf(resolver).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // After the delete dialog is confirmed, the image count dropping back to 0 shows the file
        // has left the list.
        menu(list, "kitten.jpg", R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).contains("图片 0"));
        assertEquals("文件已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionModeSavesCompressesAndDeletesInBatch() throws Exception {
        addFile("a.jpg", "A");
        addFile("b.mp4", "B");
        addFile("c.txt", "C");
        AppCompatActivity activity = hostTransmission();
        FragmentTransmissionBinding b = binding(activity);
        RecyclerView list = b.recyclerFiles;
        row(list, "视频 1").performClick();
        waitFor(() -> rows(list).contains("b.mp4"));

        b.btnToggleSelection.performClick();
        // Selection mode shows the select-all button; tapping a row then ticks its checkbox.
        waitFor(() -> b.btnSelectAll.getVisibility() == android.view.View.VISIBLE);
        for (String file : new String[]{"a.jpg", "b.mp4"}) {
            row(list, file).performClick();
            waitFor(() -> ((CheckBox) row(list, file).findViewById(R.id.checkbox_file)).isChecked());
        }
        ContentResolver resolver = context().getContentResolver();
        // Streams for ids 1 and 2 in both the images and video tables, so each of the two saves
        // finds one whichever id it is given.
        for (String table : new String[]{"images", "video"}) {
            for (int id = 1; id <= 2; id++) {
                shadowOf(resolver).registerOutputStream(Uri.parse("content://media/external_primary/" + table + "/media/" + id),
                        new ByteArrayOutputStream());
            }
        }
        // With only media selected, batch save is enabled. After both are saved, selection mode
        // ends and the toggle button shows again.
        assertEquals(true, b.layoutBatchActionsContainer.btnBatchSave.isEnabled());
        b.layoutBatchActionsContainer.btnBatchSave.performClick();
        waitFor(() -> "已保存 2 个文件到相册".equals(ShadowToast.getTextOfLatestToast())
                && b.btnToggleSelection.getVisibility() == android.view.View.VISIBLE);

        b.btnToggleSelection.performClick();
        waitFor(() -> b.btnSelectAll.getVisibility() == android.view.View.VISIBLE);
        // Select all also takes c.txt, and with a text file selected, batch save is expected to be
        // disabled.
        b.btnSelectAll.performClick();
        waitFor(() -> "取消全选".equals(b.btnSelectAll.getText().toString()));
        assertEquals(false, b.layoutBatchActionsContainer.btnBatchSave.isEnabled());
        // Compressing all three adds a zip to the documents, making 文档 2. The toast carries the
        // zip's name, which is looked up to open the archive and count its three entries.
        b.layoutBatchActionsContainer.btnBatchCompress.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).contains("文档 2"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertEquals(true, toast.startsWith("压缩成功: archive_"));
        TransferFile archive = FileTransferManager.getInstance(context()).findFileByName(toast.substring("压缩成功: ".length()));
        try (ZipFile zip = new ZipFile(archive.getFile())) {
            assertEquals(3, zip.size());
        }

        b.btnToggleSelection.performClick();
        waitFor(() -> b.btnSelectAll.getVisibility() == android.view.View.VISIBLE);
        b.btnSelectAll.performClick();
        waitFor(() -> "取消全选".equals(b.btnSelectAll.getText().toString()));
        // Deleting everything removes four files, the three originals plus the archive, leaving 文档
        // 0.
        b.layoutBatchActionsContainer.btnBatchDelete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).contains("文档 0"));
        assertEquals("已删除 4 个文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textAndSubtitleEditorsSaveAndTooLargeFilesAreRefused() throws Exception {
        // huge.txt holds 2 × 1024 × 1024 + 1 = 2,097,153 x characters, one byte over 2 MB.
        // notes.txt, movie.srt and huge.txt give the document header its count of 3.
        TransferFile notes = addFile("notes.txt", "hello");
        TransferFile subtitles = addFile("movie.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi there\n");
        addFile("huge.txt", new String(new char[2 * 1024 * 1024 + 1]).replace('\0', 'x'));
        AppCompatActivity activity = hostTransmission();
        RecyclerView list = binding(activity).recyclerFiles;
        row(list, "文档 3").performClick();
        waitFor(() -> rows(list).contains("notes.txt"));

        row(list, "notes.txt").performClick();
        Intent editorIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The editor is built from the intent the tab started for result, so it opens notes.txt.
        ActivityController<TextFileEditorActivity> screen = Robolectric.buildActivity(TextFileEditorActivity.class, editorIntent).setup();
        ActivityTextFileEditorBinding loaded = ActivityTextFileEditorBinding.bind(screen.get().findViewById(R.id.root_layout));
        waitFor(() -> "hello".equals(loaded.etContent.getText().toString()));
        // Save stays disabled until the text differs from the loaded content.
        assertEquals(false, loaded.tvSaveAction.isEnabled());
        loaded.etContent.setText("hello world");
        // After recreate the old views are gone, so the binding is taken again from the new
        // instance.
        TextFileEditorActivity editor = screen.recreate().get();   // the device turns: the edit stays
        ActivityTextFileEditorBinding e = ActivityTextFileEditorBinding.bind(editor.findViewById(R.id.root_layout));
        editor.getOnBackPressedDispatcher().onBackPressed();
        // Leaving with changed text shows a dialog, read here as title and message joined by |.
        // The neutral button is pressed, then the save action finishes the editor with RESULT_OK
        // and writes the new text to disk.
        assertEquals("尚未保存|当前文件内容已修改，是否先保存再离开？", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        e.tvSaveAction.performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("hello world", new String(Files.readAllBytes(notes.getFile().toPath())));
        // The editor's result is handed to the tab by hand, which then shows 保存成功.
        shadowOf(activity).receiveResult(editorIntent, Activity.RESULT_OK, null);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        menu(list, "movie.srt", R.id.action_subtitle_edit);
        Intent subtitleIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The subtitle editor opens on the single cue, whose text is Hi there.
        SubtitleEditorActivity subtitleEditor = Robolectric.buildActivity(SubtitleEditorActivity.class, subtitleIntent).setup().get();
        ActivitySubtitleEditorBinding s = ActivitySubtitleEditorBinding.bind(subtitleEditor.findViewById(R.id.root_layout));
        waitFor(() -> "Hi there".equals(s.etSubtitleText.getText().toString()));
        s.etSubtitleText.setText("Hello there");
        Locale locale = Locale.getDefault();
        // Arabic makes the default locale's digits non-Latin, yet the saved file must still hold
        // the cue time in Latin digits. The default is restored in finally because it is JVM-wide
        // and would leak into later tests.
        Locale.setDefault(Locale.forLanguageTag("ar"));   // a device whose digits are not Latin
        try {
            s.tvSaveAction.performClick();
            waitFor(subtitleEditor::isFinishing);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(subtitleEditor).getResultCode());
        String saved = new String(Files.readAllBytes(subtitles.getFile().toPath()));
        assertEquals(true, saved.contains("00:00:01,000 --> 00:00:02,000") && saved.contains("Hello there"));

        row(list, "huge.txt").performClick();
        // Opening a text file above 2 MB is refused with a dialog that names the limit.
        assertEquals(true, dialogText().contains("超过 2 MB"));
    }

    @Test
    public void audioAndVideoPreviewsShowTheFileDetails() throws Exception {
        // Files of 1024 and 2048 characters, whose sizes are expected to show as 1.0 KB and 2.0
        // KB.
        TransferFile song = addFile("song.mp3", new String(new char[1024]));
        TransferFile clip = addFile("clip.mp4", new String(new char[2048]));
        // The shadows key their canned data by a DataSource built from the file URI, so the player
        // and retriever report these values when a preview opens that same URI.
        DataSource songSource = DataSource.toDataSource(context(), Uri.fromFile(song.getFile()));
        // MediaInfo gives the player a 61,000 ms duration and no preparation delay; 61 s shows as
        // 01:01.
        ShadowMediaPlayer.addMediaInfo(songSource, new ShadowMediaPlayer.MediaInfo(61_000, 0));
        ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        DataSource clipSource = DataSource.toDataSource(context(), Uri.fromFile(clip.getFile()));
        // 125,000 ms is 125 s, which is 2 minutes and 5 seconds, shown as 02:05.
        ShadowMediaMetadataRetriever.addMetadata(clipSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        ShadowMediaMetadataRetriever.addMetadata(clipSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clipSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        AppCompatActivity activity = hostTransmission();
        RecyclerView list = binding(activity).recyclerFiles;
        // Both headers are opened so their files have rows to tap.
        row(list, "视频 1").performClick();
        waitFor(() -> rows(list).contains("clip.mp4"));
        row(list, "音频 1").performClick();
        waitFor(() -> rows(list).contains("song.mp3"));

        row(list, "song.mp3").performClick();
        AudioPreviewActivity audio = Robolectric.buildActivity(AudioPreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> "01:01".equals(text(audio, R.id.tv_audio_file_duration_value)));
        assertEquals("song.mp3", text(audio, R.id.tv_audio_file_name_value));
        // Audio shows the lower-case extension with the MIME type, while video shows the extension
        // upper-cased on its own and joins width and height with ×.
        assertEquals("mp3 / audio/mpeg", text(audio, R.id.tv_audio_file_format_value));
        assertEquals("1.0 KB", text(audio, R.id.tv_audio_file_size_value));

        row(list, "clip.mp4").performClick();
        VideoPreviewActivity video = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> "02:05".equals(text(video, R.id.tv_video_file_duration_value)));
        assertEquals("clip.mp4", text(video, R.id.tv_video_file_name_value));
        assertEquals("MP4", text(video, R.id.tv_video_file_format_value));
        assertEquals("2.0 KB", text(video, R.id.tv_video_file_size_value));
        assertEquals("1280 × 720", text(video, R.id.tv_video_file_resolution_value));
    }

    /**
     * Reads a TextView's text by id within the given activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a row's overflow menu and calls the popup's listener with the chosen item, as a tap on
     * that item would.
     */
    private static void menu(RecyclerView list, String file, int item) {
        row(list, file).findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }
}
