/*
 * Drives the single-clip video tool screens under Robolectric and checks what each one saves. Each
 * test publishes a generated clip into the gallery's Movies/Clips folder, starts a tool with that
 * clip's Uri, and presses the tool's buttons through view binding. runJob then runs the job, and
 * the test reads back the newest saved file as a stream summary, a duration and grayscale frames.
 * Video results are read from the same folder the clip came from, while a still goes to the image
 * collection and extracted sound to the audio collection.
 */
package com.garrevan.Ysanalysis.ui.home;

import static com.garrevan.Ysanalysis.ui.home.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.garrevan.Ysanalysis.TestSupport;
import com.garrevan.Ysanalysis.databinding.ActivityAudioExtractBinding;
import com.garrevan.Ysanalysis.databinding.ActivitySubtitleMergeBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoCompressBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoCropBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoFrameExtractBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoMd5Binding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoMirrorBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoReverseBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoSpeedBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoTranscodeBinding;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** The tools that work on the one picked clip ("video_uri"), each saving its result to the clip's gallery folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Expected stream summary for most video outputs, in the form kind:codec[:WxH]: an H.264
     * picture still 320x240 plus AAC sound.
     */
    private static final List<String> H264_AAC = Arrays.asList("video:h264:320x240", "audio:aac");

    /**
     * JUnit 4 makes a new test instance per test method, so every test starts with its own empty
     * gallery and its own saved list.
     */
    private final Gallery gallery = gallery();

    /**
     * Publishes the clip where the tools expect a picked video and returns the Uri the tool is
     * started with.
     */
    private Uri pick(File clip) throws Exception {
        return gallery.publish(VIDEOS, clip, "video/mp4", "Movies/Clips");
    }

    private JsonObject saved() throws Exception {
        // Probes the most recent file saved to Movies/Clips; each call probes again, so it always
        // reflects the latest job.
        return probe(gallery.lastSaved(VIDEOS, "Movies/Clips"));
    }

    @Test
    public void transcodesToH264SmallerWhenSizeComesFirst() throws Exception {
        // The source is MPEG-4 Part 2 at a high quality setting (-q:v 2), so both outputs must be
        // re-encoded to H.264 for the stream check below to pass.
        File mpeg4 = ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=3", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac", "-shortest");
        VideoTranscodeActivity activity = startTool(VideoTranscodeActivity.class, pick(mpeg4));
        ActivityVideoTranscodeBinding b = ActivityVideoTranscodeBinding.bind(root(activity));

        // The first run uses the screen's default mode; only after the size-priority button is
        // pressed does the second run differ.
        runJob(activity, b.btnStartTranscode, gallery);
        File quality = gallery.lastSaved(VIDEOS, "Movies/Clips");
        b.btnSizePriority.performClick();
        runJob(activity, b.btnStartTranscode, gallery);
        File size = gallery.lastSaved(VIDEOS, "Movies/Clips");

        for (File f : new File[]{quality, size}) {
            assertEquals(H264_AAC, streams(probe(f)));
            assertEquals(3, duration(probe(f)), 0.1);
        }
        // The message shows both byte counts if the size-first file is not strictly smaller than
        // the default one.
        assertTrue(quality.length() + " vs " + size.length(), size.length() < quality.length());
    }

    @Test
    public void burnsInAnSrtSubtitleAndRefusesOtherFormats() throws Exception {
        File clip = clip("clip.mp4", 3, "320x240");
        SubtitleMergeActivity activity = startTool(SubtitleMergeActivity.class, pick(clip));
        ActivitySubtitleMergeBinding b = ActivitySubtitleMergeBinding.bind(root(activity));
        // Subtitles are published in the generic Files collection, so they come from Download
        // rather than the clip's folder.
        Uri files = MediaStore.Files.getContentUri("external");
        File ass = new File(Files.createTempDirectory("sub").toFile(), "sub.ass");
        // The .ass file holds only a header line, enough to carry the extension the tool rejects.
        Files.writeString(ass.toPath(), "[Script Info]\n");
        File srt = new File(ass.getParentFile(), "sub.srt");
        // One SRT cue spanning the whole 3 s clip, so the frame sampled at 1 s must show the text.
        Files.writeString(srt.toPath(), "1\n00:00:00,000 --> 00:00:03,000\nHELLO WORLD\n");

        pickSubtitle(activity, b, gallery.publish(files, ass, "text/plain", "Download"));
        assertEquals("仅支持SRT格式字幕文件", ShadowToast.getTextOfLatestToast());
        // With the rejected file not kept as a choice, merging still asks for a subtitle and
        // nothing is saved.
        b.btnMergeSubtitle.performClick();
        assertEquals("请选择字幕文件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gallery.saved.size());

        pickSubtitle(activity, b, gallery.publish(files, srt, "application/x-subrip", "Download"));
        assertEquals("sub.srt", b.tvSubtitleName.getText().toString());
        runJob(activity, b.btnMergeSubtitle, gallery);

        File out = gallery.lastSaved(VIDEOS, "Movies/Clips");
        assertEquals(H264_AAC, streams(probe(out)));
        assertEquals(3, duration(probe(out)), 0.1);
        // the text sits in the lower part of the picture, the rest stays as it was
        byte[] before = gray(clip, 1), after = gray(out, 1);
        // gray returns one byte per pixel row by row, so the first half of the array is the top
        // half of the picture.
        int half = before.length / 2;
        // The top half must stay nearly unchanged (difference under 3), while the bottom half must
        // change by more than 3.
        assertTrue(diff(Arrays.copyOf(before, half), Arrays.copyOf(after, half)) < 3);
        assertTrue(diff(Arrays.copyOfRange(before, half, before.length), Arrays.copyOfRange(after, half, after.length)) > 3);
    }

    private static void pickSubtitle(Activity activity, ActivitySubtitleMergeBinding b, Uri subtitle) {
        b.cardSubtitleSelector.performClick();
        // The selector card must launch ACTION_OPEN_DOCUMENT; the result is then fed back by hand
        // as if the user picked the given Uri.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(subtitle));
    }

    @Test
    public void compressesSmallerAtEachLevel() throws Exception {
        VideoCompressActivity activity = startTool(VideoCompressActivity.class, pick(clip("clip.mp4", 3, "320x240")));
        ActivityVideoCompressBinding b = ActivityVideoCompressBinding.bind(root(activity));
        // Starting at Long.MAX_VALUE lets the light level pass with any size; normal and high must
        // then each be strictly smaller than the level before.
        long previous = Long.MAX_VALUE;
        for (View level : new View[]{b.btnCompressLight, b.btnCompressNormal, b.btnCompressHigh}) {
            level.performClick();
            runJob(activity, b.btnStartCompress, gallery);
            File out = gallery.lastSaved(VIDEOS, "Movies/Clips");
            assertEquals(H264_AAC, streams(probe(out)));
            assertEquals(3, duration(probe(out)), 0.1);
            assertTrue(out.length() < previous);
            previous = out.length();
        }
    }

    @Test
    public void mirrorsHorizontallyAndVertically() throws Exception {
        File clip = clip("clip.mp4", 3, "320x240");
        VideoMirrorActivity activity = startTool(VideoMirrorActivity.class, pick(clip));
        ActivityVideoMirrorBinding b = ActivityVideoMirrorBinding.bind(root(activity));
        byte[] source = gray(clip, 1);
        byte[] hflip = new byte[source.length], vflip = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            // Row and column of a 320x240 frame stored row by row; for example, index 321 is y 1,
            // x 1.
            int y = i / 320, x = i % 320;
            // Horizontal flip moves column x to 319 - x in the same row, so pixel (0,0) lands at
            // index 319.
            hflip[y * 320 + 319 - x] = source[i];
            // Vertical flip moves row y to 239 - y, so the top row becomes the bottom row.
            vflip[(239 - y) * 320 + x] = source[i];
        }

        b.btnHorizontalMirror.performClick();
        runJob(activity, b.btnApplyMirror, gallery);
        assertEquals(H264_AAC, streams(saved()));
        assertTrue(diff(hflip, gray(gallery.lastSaved(VIDEOS, "Movies/Clips"), 1)) < 3);

        // The second run applies only the vertical choice; the expected frame is the source
        // flipped top to bottom, not the horizontal result flipped again.
        b.btnVerticalMirror.performClick();
        runJob(activity, b.btnApplyMirror, gallery);
        assertTrue(diff(vflip, gray(gallery.lastSaved(VIDEOS, "Movies/Clips"), 1)) < 3);
    }

    @Test
    public void cropsToTheChosenRatio() throws Exception {
        VideoCropActivity activity = startTool(VideoCropActivity.class, pick(clip("clip.mp4", 3, "320x240")));
        ActivityVideoCropBinding b = ActivityVideoCropBinding.bind(root(activity));
        b.btnRatio916.performClick();
        runJob(activity, b.btnApplyCrop, gallery);
        // 9:16 of a 240 px high picture: 135 px, made even
        assertEquals(Arrays.asList("video:h264:134x240", "audio:aac"), streams(saved()));
        assertEquals(3, duration(saved()), 0.1);
    }

    @Test
    public void changesTheSpeedOfPictureAndSound() throws Exception {
        VideoSpeedActivity activity = startTool(VideoSpeedActivity.class, pick(clip("clip.mp4", 4, "320x240")));
        ActivityVideoSpeedBinding b = ActivityVideoSpeedBinding.bind(root(activity));
        assertEquals("1.0x", b.tvSpeedDisplay.getText().toString());

        // Progress 3 shows 2.0x, so the 4 s clip must come out as 2 s; progress 1 shows 0.5x and
        // gives 8 s below.
        b.sbSpeedSelector.setProgress(3);
        assertEquals("2.0x", b.tvSpeedDisplay.getText().toString());
        runJob(activity, b.btnSpeedExtract, gallery);
        assertEquals(H264_AAC, streams(saved()));
        assertEquals(2, duration(saved()), 0.15);

        b.sbSpeedSelector.setProgress(1);
        assertEquals("0.5x", b.tvSpeedDisplay.getText().toString());
        runJob(activity, b.btnSpeedExtract, gallery);
        assertEquals(8, duration(saved()), 0.15);
    }

    @Test
    public void reversesInTheFourAudioModes() throws Exception {
        File clip = clip("clip.mp4", 3, "320x240");
        VideoReverseActivity activity = startTool(VideoReverseActivity.class, pick(clip));
        ActivityVideoReverseBinding b = ActivityVideoReverseBinding.bind(root(activity));
        // Frames at the start and near the 3 s end of the source; a reversed picture must open
        // with the source's last frame.
        byte[] first = gray(clip, 0), last = gray(clip, 2.96);

        // mode, streams kept, whether the picture runs backwards
        Object[][] modes = {
                {b.btnReverseOriginalAudio, H264_AAC, true},
                {b.btnReverseMute, Arrays.asList("video:h264:320x240"), true},
                {b.btnReverseSync, H264_AAC, true},
                {b.btnReverseAudioOnly, H264_AAC, false}};
        for (Object[] mode : modes) {
            ((View) mode[0]).performClick();
            runJob(activity, b.btnReverseExtract, gallery);
            File out = gallery.lastSaved(VIDEOS, "Movies/Clips");
            assertEquals(mode[1], streams(probe(out)));
            assertEquals(3, duration(probe(out)), 0.15);
            // Reversing modes must open on the source's last frame; the audio-only mode keeps the
            // picture forward, so it opens on the first frame.
            assertTrue(diff((Boolean) mode[2] ? last : first, gray(out, 0)) < 3);
        }
    }

    @Test
    public void extractsTheFrameAtThePlayerPosition() throws Exception {
        File clip = clip("clip.mp4", 3, "320x240");
        VideoFrameExtractActivity activity = startTool(VideoFrameExtractActivity.class, pick(clip));
        ActivityVideoFrameExtractBinding b = ActivityVideoFrameExtractBinding.bind(root(activity));
        // The player position in milliseconds; 1500 ms matches the source frame sampled at 1.5 s
        // below.
        b.vvExtractPlayer.seekTo(1500);
        runJob(activity, b.btnExtractSave, gallery);
        File frame = gallery.lastSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/好存光影");
        // The still is stored in the image collection and probes as a single MJPEG stream at the
        // clip's size.
        assertEquals(Arrays.asList("video:mjpeg:320x240"), streams(probe(frame)));
        assertTrue(diff(gray(clip, 1.5), gray(frame, 0)) < 3);
    }

    @Test
    public void extractsTheSoundToMp3() throws Exception {
        AudioExtractActivity activity = startTool(AudioExtractActivity.class, pick(clip("clip.mp4", 3, "320x240")));
        runJob(activity, ActivityAudioExtractBinding.bind(root(activity)).btnExtractSave, gallery);
        JsonObject mp3 = probe(gallery.lastSaved(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/好存光影"));
        assertEquals(Arrays.asList("audio:mp3"), streams(mp3));
        assertEquals(3, duration(mp3), 0.15);
    }

    @Test
    public void leavingWhileTheSoundIsExtractedStillSavesIt() throws Exception {
        ActivityController<AudioExtractActivity> screen = toolScreen(AudioExtractActivity.class, pick(clip("clip.mp4", 3, "320x240")));
        ActivityAudioExtractBinding.bind(root(screen.get())).btnExtractSave.performClick();
        // The screen is torn down while extraction is still running, so the save must not depend
        // on the activity staying alive.
        screen.pause().stop().destroy();
        File work = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio_extract");
        // Waits until a file is saved and the audio_extract work folder exists and is empty; a
        // null list (missing folder) keeps it waiting.
        TestSupport.waitFor(() -> !gallery.saved.isEmpty() && work.list() != null && work.list().length == 0);
        JsonObject mp3 = probe(gallery.lastSaved(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/好存光影"));
        assertEquals(Arrays.asList("audio:mp3"), streams(mp3));
    }

    @Test
    public void changesTheMd5WithoutReencoding() throws Exception {
        File clip = clip("clip.mp4", 3, "320x240");
        VideoMd5Activity activity = startTool(VideoMd5Activity.class, pick(clip));
        ActivityVideoMd5Binding b = ActivityVideoMd5Binding.bind(root(activity));
        // The hashes are filled in behind a progress overlay, so the fields are read only once it
        // is gone.
        TestSupport.waitFor(() -> b.flProgressOverlay.getVisibility() == View.GONE);
        assertEquals(md5(clip), b.etOldMd5.getText().toString());
        String first = b.etNewMd5.getText().toString();
        assertEquals(32, first.length());
        assertNotEquals(md5(clip), first);

        // Refreshing must give a new value that differs from both the first suggestion and the
        // real hash.
        b.btnRefreshMd5.performClick();
        TestSupport.waitFor(() -> b.flProgressOverlay.getVisibility() == View.GONE);
        String second = b.etNewMd5.getText().toString();
        assertNotEquals(first, second);
        assertNotEquals(md5(clip), second);

        runJob(activity, b.btnSave, gallery);
        File out = gallery.lastSaved(VIDEOS, "Movies/Clips");
        // The saved file's real MD5 must equal the value shown, not merely differ from the source.
        assertEquals(second, md5(out));
        JsonObject source = probe(clip), copy = probe(out);
        assertEquals(streams(source), streams(copy));
        // Checks both streams (video and audio): frame count, bit rate and timebase duration must
        // match the source, which a re-encode would change.
        for (int i = 0; i < 2; i++) {
            String[] same = {"nb_frames", "bit_rate", "duration_ts"};
            for (String key : same) {
                assertEquals(key, source.getAsJsonArray("streams").get(i).getAsJsonObject().get(key),
                        copy.getAsJsonArray("streams").get(i).getAsJsonObject().get(key));
            }
        }
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // The signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest
        // starting with 0x0f still gives 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
