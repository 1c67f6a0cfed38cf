/*
 * Downloads one DASH audio resource, split into 3 fragments, from a local MediaServer through
 * DownloadHelper. The first run has its cancellation check already returning true and must end in
 * onPaused. The second run must save a file whose bytes, read back from the MediaStore uri, equal
 * the served file.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.utils.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/** DASH resources: fetched in their fragments and joined; a cancelled download reports a pause. */
@RunWith(RobolectricTestRunner.class)
public class DashDownloadTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Turns the four callbacks into one string: the saved path on success, "failed: " plus the
     * error, or "paused". Progress is ignored. The lambda () -> cancelled is the cancellation
     * check, and it returns the same value for the whole call. The call blocks until one terminal
     * callback has set the outcome.
     */
    private static String download(Application app, MediaResource resource, boolean cancelled) {
        AtomicReference<String> outcome = new AtomicReference<>();
        DownloadHelper.getInstance().downloadMediaResource(app, resource, 250, null, false, () -> cancelled,
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        outcome.set(path);
                    }

                    @Override
                    public void onFailure(String error) {
                        outcome.set("failed: " + error);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onPaused() {
                        outcome.set("paused");
                    }
                });
        TestSupport.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void fragmentsAreJoinedIntoTheSavedFileAndCancelPauses() throws Exception {
        MediaServer web = new MediaServer();
        try {
            byte[] sound = TestMedia.sound();
            // web.put returns the URL of the stored bytes, and the MediaResource is built around
            // that URL.
            MediaResource resource = new MediaResource(web.put("/dash.m4a", "audio/mp4", sound), null, "audio");
            resource.setExt("m4a");
            resource.setIsDash(true);
            // With isDash set, the download is fetched as 3 separate fragments and then joined,
            // rather than as one request.
            resource.setFragments(3);

            // The cancelled run comes first and reuses the same resource object for the real
            // download afterwards.
            assertEquals("paused", download(app, resource, true));

            String saved = download(app, resource, false);
            // Id 1 in the audio collection means this is the first audio entry inserted through
            // the test's content resolver.
            assertEquals("content://media/external_primary/audio/media/1", saved);
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(saved))) {
                // Byte-for-byte equality shows the 3 fragments were joined in order, with no gap
                // or overlap.
                assertArrayEquals(sound, in.readAllBytes());
            }
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            web.stop();
        }
    }
}
