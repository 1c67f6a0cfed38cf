/*
 * Runs three media tools end to end with real ffmpeg output: joining clips, laying picked audio
 * onto a picked video, and putting an image before a video as its cover. Input files are made with
 * ffmpeg and published to the in-memory Gallery registered on the media authority. They reach the
 * screens either as intent extras or through pickWith, which answers the system document picker.
 * runJob clicks the export action and waits for a new saved item. The saved file is then checked
 * with ffprobe for its streams, frame size and duration, and the cover test also compares gray
 * frames.
 */
package com.garrevan.Ysanalysis.ui.home;

import static com.garrevan.Ysanalysis.ui.home.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.TestSupport;
import com.garrevan.Ysanalysis.databinding.ActivityAudioVideoMergeBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoJointBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoThumbnailBinding;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The tools that pick their files themselves, or get several from the home tab: join, audio/video merge, cover. */
@RunWith(RobolectricTestRunner.class)
public class PickerToolsTest {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Set up per test instance, so every test starts with an empty provider and an empty saved
     * list.
     */
    private final Gallery gallery = gallery();

    private Uri video(File clip) throws Exception {
        // Clips go under Movies/Clips; the join and cover outputs are expected in that same
        // folder, the merge output in DCIM/Camera.
        return gallery.publish(VIDEOS, clip, "video/mp4", "Movies/Clips");
    }

    /** Clicks the view, checks the system picker was asked for the type, and answers with the item. */
    private static void pickWith(Activity activity, View view, String type, Uri item) {
        view.performClick();
        // The click must have started the picker for a result; taking the request off the shadow's
        // queue leaves the next pick its own request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        String[] types = request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        // The screen may name the wanted type either in EXTRA_MIME_TYPES, of which the first entry
        // is checked, or as the intent's type.
        assertEquals(type, types != null ? types[0] : request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(item));
    }

    @Test
    public void joinsThreeClipsThenAReplacedOneOfAnotherSize() throws Exception {
        ArrayList<String> picked = new ArrayList<>();
        // Three 320x240 clips of 2, 1 and 1.5 seconds, so the joined length should be about 4.5 s.
        for (double seconds : new double[]{2, 1, 1.5}) {
            picked.add(video(clip("clip" + seconds + ".mp4", seconds, "320x240")).toString());
        }
        loggedInWithStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoJointActivity.class)
                .putStringArrayListExtra("video_uris", picked);
        VideoJointActivity activity = Robolectric.buildActivity(VideoJointActivity.class, intent).setup().get();
        ActivityVideoJointBinding b = ActivityVideoJointBinding.bind(root(activity));
        VideoJointAdapter adapter = (VideoJointAdapter) b.rvVideoList.getAdapter();
        // A slot whose clip is not loaded holds null in the adapter, so no null left means all
        // three clips have been read.
        TestSupport.waitFor(() -> !adapter.getItems().contains(null));
        // All clips come from clip(), H.264 at 25 fps, so the info panel shows exactly those
        // values.
        assertEquals("320x240", b.tvInfoResolution.getText().toString());
        assertEquals("h264", b.tvInfoCodec.getText().toString());
        assertEquals("25fps", b.tvInfoFps.getText().toString());

        runJob(activity, b.btnJointExport, gallery);
        JsonObject joined = probe(gallery.lastSaved(VIDEOS, "Movies/Clips"));
        assertEquals(Arrays.asList("video:h264:320x240", "audio:aac"), streams(joined));
        assertEquals(4.5, duration(joined), 0.15);

        // the middle clip out, a smaller one in its slot: joined at the smallest size
        b.rvVideoList.scrollToPosition(1);
        TestSupport.waitFor(() -> b.rvVideoList.findViewHolderForAdapterPosition(1) != null);
        b.rvVideoList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
        // Deleting empties slot 1 (null) instead of shrinking the list, and tapping that empty
        // slot opens the picker for a replacement.
        assertEquals(null, adapter.getItem(1));
        TestSupport.waitFor(() -> b.rvVideoList.findViewHolderForAdapterPosition(1) != null);
        pickWith(activity, b.rvVideoList.findViewHolderForAdapterPosition(1).itemView, "video/*",
                video(clip("small.mp4", 1.2, "160x120")));
        TestSupport.waitFor(() -> adapter.getItem(1) != null);

        runJob(activity, b.btnJointExport, gallery);
        JsonObject rejoined = probe(gallery.lastSaved(VIDEOS, "Movies/Clips"));
        // The replacement is 160x120, so the whole output is scaled down to the smallest input,
        // and the length becomes 2 + 1.2 + 1.5 = 4.7 s.
        assertEquals(Arrays.asList("video:h264:160x120", "audio:aac"), streams(rejoined));
        assertEquals(4.7, duration(rejoined), 0.15);
    }

    @Test
    public void mergesThePickedAudioIntoThePickedVideo() throws Exception {
        loggedInWithStorage();
        AudioVideoMergeActivity activity = Robolectric.buildActivity(AudioVideoMergeActivity.class).setup().get();
        ActivityAudioVideoMergeBinding b = ActivityAudioVideoMergeBinding.bind(root(activity));
        // A single red PNG frame, published as an image, is first offered as the video; the screen
        // must refuse it with the "unsupported video format" toast.
        File cover = ffmpeg("cover.png", "-f", "lavfi", "-i", "color=c=red:s=320x240", "-frames:v", "1");
        Uri image = gallery.publish(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cover, "image/png", "Pictures");
        pickWith(activity, b.cvVideoFile, "video/*", image);
        assertEquals("不支持的视频格式", ShadowToast.getTextOfLatestToast());

        pickWith(activity, b.cvVideoFile, "video/*", video(clip("clip.mp4", 3, "320x240")));
        // A 2 s AAC tone is laid onto the 3 s clip.
        File tone = ffmpeg("tone.m4a", "-f", "lavfi", "-i", "sine=frequency=880:duration=2", "-c:a", "aac");
        pickWith(activity, b.cvAudioFile, "audio/*",
                gallery.publish(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone, "audio/mp4", "Music"));
        runJob(activity, b.btnMerge, gallery);

        // The output goes to DCIM/Camera and is expected to last as long as the 2 s audio, not the
        // 3 s video.
        JsonObject merged = probe(gallery.lastSaved(VIDEOS, "DCIM/Camera"));
        assertEquals(Arrays.asList("video:h264:320x240", "audio:aac"), streams(merged));
        assertEquals(2, duration(merged), 0.25); // the copied picture ends at a whole packet
    }

    @Test
    public void putsThePickedImageBeforeTheVideoAsItsCover() throws Exception {
        loggedInWithStorage();
        // Any built activity can act as the caller; start only records the intent, which is then
        // used to build the tool.
        AudioVideoMergeActivity caller = Robolectric.buildActivity(AudioVideoMergeActivity.class).setup().get();
        VideoThumbnailActivity.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        VideoThumbnailActivity activity = Robolectric.buildActivity(VideoThumbnailActivity.class, started).setup().get();
        ActivityVideoThumbnailBinding b = ActivityVideoThumbnailBinding.bind(root(activity));

        File clip = clip("clip.mp4", 3, "320x240");
        pickWith(activity, b.cvVideoFile, "video/*", video(clip));
        // The info line fills once the picked clip has been read, in the form "WxH · fps · mm:ss".
        TestSupport.waitFor(() -> b.tvVideoInfo.getText().length() > 0);
        assertEquals("320x240 · 25fps · 00:03", b.tvVideoInfo.getText().toString());
        File cover = ffmpeg("cover.png", "-f", "lavfi", "-i", "color=c=red:s=320x240", "-frames:v", "1");
        pickWith(activity, b.cvImageFile, "image/*",
                gallery.publish(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cover, "image/png", "Pictures"));
        // The reselect link becomes visible once the image has been accepted, which is the signal
        // to export.
        TestSupport.waitFor(() -> b.tvReselectImage.getVisibility() == View.VISIBLE);
        runJob(activity, b.btnMerge, gallery);

        File out = gallery.lastSaved(VIDEOS, "Movies/Clips");
        assertEquals(Arrays.asList("video:h264:320x240", "audio:aac"), streams(probe(out)));
        // 3.04 s is the 3 s clip plus one 0.04 s frame at 25 fps for the cover.
        assertEquals(3.04, duration(probe(out)), 0.1);
        // Frame 0 must match the cover, and the output at 1.04 s must match the clip at 1 s, so
        // the clip is shifted by exactly one frame; a mean gray difference under 3 of 255 allows
        // for encoding loss.
        assertTrue(diff(gray(cover, 0), gray(out, 0)) < 3);
        assertTrue(diff(gray(clip, 1), gray(out, 1.04)) < 3);
    }
}
