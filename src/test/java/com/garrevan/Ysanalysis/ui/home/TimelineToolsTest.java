/*
 * Tests the trim and GIF tools, which take their time range from VideoTrimTimelineView. pick
 * publishes an ffmpeg clip to the Gallery and registers the length that ffprobe measured with
 * Robolectric's MediaMetadataRetriever shadow, so the screen sees the same length. drag sends a
 * down, move and up gesture to move a handle, and runJob exports; each output is then checked with
 * ffprobe. Both tests also feed clips outside the allowed length and check that they are refused
 * with no job started and nothing saved.
 */
package com.garrevan.Ysanalysis.ui.home;

import static com.garrevan.Ysanalysis.ui.home.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.TestSupport;
import com.garrevan.Ysanalysis.databinding.ActivityVideoCutBinding;
import com.garrevan.Ysanalysis.databinding.ActivityVideoGifBinding;
import com.garrevan.Ysanalysis.widget.VideoTrimTimelineView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The tools that take a time range from the trim timeline: trim by time, video to GIF. */
@RunWith(RobolectricTestRunner.class)
public class TimelineToolsTest {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private final Gallery gallery = gallery();

    /** A clip in the gallery, whose length the device's decoder reads as ffmpeg made it. */
    private Uri pick(File clip) throws Exception {
        Uri uri = gallery.publish(VIDEOS, clip, "video/mp4", "Movies/Clips");
        // ffprobe gives seconds, and the shadow takes milliseconds as text, so a 4 s clip is
        // registered as "4000".
        decoderReads(uri, Math.round(duration(probe(clip)) * 1000));
        return uri;
    }

    /** Drags a handle of the timeline from one fraction of its width to another. */
    private static void drag(VideoTrimTimelineView timeline, float from, float to) {
        // Padding is left out so that fractions 0 to 1 map onto the track itself; a from of 1f is
        // the right edge.
        int width = timeline.getWidth() - timeline.getPaddingLeft() - timeline.getPaddingRight();
        float y = timeline.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // One gesture in three events a millisecond apart: down at from, move to to, up at to.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // Each event is recycled after dispatch, as MotionEvent.obtain expects.
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], timeline.getPaddingLeft() + xs[i] * width, y, 0);
            timeline.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String string(int id, Object... args) {
        // Formats an app string resource, so the expected texts follow the app's own wording and
        // format.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void trimsToTheDraggedRangeAndRefusesUnderOneSecond() throws Exception {
        VideoCutActivity activity = startTool(VideoCutActivity.class, pick(clip("clip.mp4", 4, "320x240")));
        ActivityVideoCutBinding b = ActivityVideoCutBinding.bind(root(activity));
        // The end label showing 00:04 means the screen has read the clip's length and set its
        // range.
        TestSupport.waitFor(() -> b.tvTrimEnd.getText().toString().equals(string(R.string.video_cut_end_time, "00:04")));

        // Dragging the end handle from the right edge to the middle of the 4 s clip leaves 0 to 2
        // s, shown as a 00:02 duration.
        drag(b.timelineView, 1f, 0.5f);
        assertEquals(string(R.string.video_cut_duration, "00:02"), b.tvTrimDuration.getText().toString());
        runJob(activity, b.btnCutExport, gallery);
        JsonObject out = probe(gallery.lastSaved(VIDEOS, "Movies/Clips"));
        assertEquals(Arrays.asList("video:h264:320x240", "audio:aac"), streams(out));
        assertEquals(2, duration(out), 0.25); // stream copy cuts at whole packets

        // A 0.8 s clip is under the one-second minimum: export must show the minimum-duration
        // toast, leave the overlay hidden and save nothing beyond the first export.
        VideoCutActivity shortClip = startTool(VideoCutActivity.class, pick(clip("short.mp4", 0.8, "320x240")));
        ActivityVideoCutBinding s = ActivityVideoCutBinding.bind(root(shortClip));
        TestSupport.waitFor(() -> s.tvTrimEnd.getText().length() > 0);
        s.btnCutExport.performClick();
        assertEquals(string(R.string.video_cut_min_duration_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.flProgressOverlay.getVisibility());
        assertEquals(1, gallery.saved.size());
    }

    @Test
    public void makesAGifOfTwoToSixtySeconds() throws Exception {
        VideoGifActivity activity = startTool(VideoGifActivity.class, pick(clip("clip.mp4", 3, "320x240")));
        ActivityVideoGifBinding b = ActivityVideoGifBinding.bind(root(activity));
        TestSupport.waitFor(() -> b.tvTrimEnd.getText().toString().equals(string(R.string.video_cut_end_time, "00:03")));
        // The full 3 s range is exported.
        runJob(activity, b.btnGifExport, gallery);
        // GIFs go to the pictures side of the clip's folder
        JsonObject gif = probe(gallery.lastSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Clips"));
        // The GIF must hold a single gif video stream at the clip's size and no audio.
        assertEquals(Arrays.asList("video:gif:320x240"), streams(gif));
        assertEquals(3, duration(gif), 0.15);

        // At 1.5 s and 61 s, these clips fall outside the 2 to 60 s range, so each must bring up
        // the duration error dialog without starting a job.
        for (File refused : new File[]{clip("short.mp4", 1.5, "160x120"), clip("long.mp4", 61, "64x48")}) {
            VideoGifActivity tool = startTool(VideoGifActivity.class, pick(refused));
            ActivityVideoGifBinding r = ActivityVideoGifBinding.bind(root(tool));
            TestSupport.waitFor(() -> r.tvTrimEnd.getText().length() > 0);
            r.btnGifExport.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(string(R.string.video_gif_duration_error),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(View.GONE, r.flProgressOverlay.getVisibility());
        }
        // Only the first GIF was ever saved.
        assertEquals(1, gallery.saved.size());
    }
}
