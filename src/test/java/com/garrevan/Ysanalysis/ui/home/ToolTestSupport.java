package com.garrevan.Ysanalysis.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The tool screens' test bench: clips made with ffmpeg, a gallery (MediaStore) to pick from and save to, ffprobe. */
final class ToolTestSupport {

    /**
     * Each login gets a new number; the first call logs in as 13720000001.
     */
    private static final AtomicInteger PHONE = new AtomicInteger();

    private ToolTestSupport() {
    }

    /** The device's media store ("media" authority): rows in memory, each item's bytes in a file. */
    static class Gallery extends ContentProvider {
        /**
         * Both published and app-inserted rows, in insertion order.
         */
        final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
        /**
         * Only the rows the app inserted, in order; lastSaved reads the last one and delete drops
         * from it.
         */
        final List<Uri> saved = new ArrayList<>();
        private File dir;
        /**
         * One counter for all collections, because fileOf names files by id alone, so two items
         * can never share a file.
         */
        private int nextId;

        @Override
        public boolean onCreate() {
            dir = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "gallery");
            // mkdirs returns false when the folder already exists, which still counts as created.
            return dir.mkdirs() || dir.isDirectory();
        }

        /** A file as the gallery holds it (what a picker hands the app). */
        Uri publish(Uri collection, File file, String mimeType, String relativePath) throws IOException {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // Published rows end in a slash; saved rows keep whatever the app wrote, and lastSaved
            // compares that value as is.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath + "/");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            Uri uri = add(collection, values);
            // Files.copy refuses an existing target; a new id always gives a new file.
            Files.copy(file.toPath(), fileOf(uri).toPath());
            return uri;
        }

        /**
         * Synchronized so ids stay unique when the app inserts from a worker thread while the test
         * publishes.
         */
        private synchronized Uri add(Uri collection, ContentValues values) {
            Uri uri = ContentUris.withAppendedId(collection, ++nextId);
            // A copy of the values, so the row does not follow later changes to the caller's
            // values.
            rows.put(uri, new ContentValues(values));
            return uri;
        }

        File fileOf(Uri uri) {
            return new File(dir, String.valueOf(ContentUris.parseId(uri)));
        }

        /** The last item the app saved; its row must name the given collection and folder. */
        File lastSaved(Uri collection, String relativePath) {
            Uri uri = saved.get(saved.size() - 1);
            // Strips the id to check the collection, e.g. ".../video/media/7" must start with the
            // video collection Uri.
            assertEquals(collection.toString(), uri.toString().substring(0, uri.toString().lastIndexOf('/')));
            assertEquals(relativePath, rows.get(uri).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            return fileOf(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = add(uri, values);
            saved.add(item);
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            ContentValues row = rows.get(uri);
            // Only single items can be queried; any other Uri, including a whole collection, gets
            // null.
            if (row == null) return null;
            // A null projection means every column of the row; asked-for columns the row lacks
            // come back null.
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            if (!rows.containsKey(uri)) throw new java.io.FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(fileOf(uri),
                    ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(uri);
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A deleted output also leaves the saved list, so runJob does not count it.
            saved.remove(uri);
            return rows.remove(uri) != null ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }
    }

    static Gallery gallery() {
        // Registered under MediaStore.AUTHORITY, so resolver calls on media Uris land in this
        // provider.
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Runs ffmpeg with the given arguments, writing {@code name} in a fresh folder. */
    static File ffmpeg(String name, String... args) throws Exception {
        // A new temp folder per call, so one test can make two files of the same name.
        File out = new File(Files.createTempDirectory("tool").toFile(), name);
        // -nostdin keeps ffmpeg off the test's stdin, -v error keeps the log to errors, and -y
        // overwrites.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        // stderr is merged and read to the end before waitFor, so a full pipe cannot stall the
        // process; the log becomes the failure message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    /** A clip of test pattern and a 440 Hz tone, H.264/AAC. */
    static File clip(String name, double seconds, String size) throws Exception {
        // rate=25 gives the 25fps the tests expect; -shortest ends the file with the shorter
        // input.
        return ffmpeg(name, "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    /** ffprobe's answer: format and streams. */
    static JsonObject probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json", "-show_format",
                "-show_streams", file.getAbsolutePath()).start();
        String json = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static double duration(JsonObject probe) {
        // The container's duration in seconds, which ffprobe reports as a string and getAsDouble
        // parses.
        return probe.getAsJsonObject("format").get("duration").getAsDouble();
    }

    /** "codec_type:codec_name[:WxH]" of each stream, in order. */
    static List<String> streams(JsonObject probe) {
        List<String> out = new ArrayList<>();
        probe.getAsJsonArray("streams").forEach(e -> {
            JsonObject s = e.getAsJsonObject();
            String d = s.get("codec_type").getAsString() + ":" + s.get("codec_name").getAsString();
            // Only video streams have a size, e.g. "video:h264:320x240" but "audio:aac".
            if (s.has("width")) d += ":" + s.get("width").getAsInt() + "x" + s.get("height").getAsInt();
            out.add(d);
        });
        return out;
    }

    /** One frame at the given second, 8-bit gray, row by row. */
    static byte[] gray(File file, double second) throws Exception {
        // -ss before -i seeks the input; the output is width times height bytes, 76800 for
        // 320x240.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(second), "-i",
                file.getAbsolutePath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] pixels = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return pixels;
    }

    /** Mean absolute difference of two gray frames of one size (0 = same, 255 = opposite). */
    static double diff(byte[] a, byte[] b) {
        // The frames must be the same size, or the byte positions would not line up.
        assertEquals(a.length, b.length);
        long sum = 0;
        // & 0xff reads the bytes as 0..255; otherwise 200 would count as -56.
        for (int i = 0; i < a.length; i++) sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        return (double) sum / a.length;
    }

    /** What the device's decoder reports for the clip: its length, and a first thumbnail. */
    static void decoderReads(Uri clip, long durationMs) {
        // The shadow keys its answers by this data source, so they reach only code that opens the
        // same Uri.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        // A blank 320x240 bitmap as the frame at time 0.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /** Logged in, storage permission granted: as the home tab leaves things before it opens a tool. */
    static void loggedInWithStorage() {
        TestSupport.loginNewUser(String.format("1372000%04d", PHONE.incrementAndGet()));
        // The media read permissions, granted to the application as a whole.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** The tool screen as the home tab starts it, with the picked clip's Uri in "video_uri". */
    static <T extends Activity> T startTool(Class<T> tool, Uri video) {
        return toolScreen(tool, video).get();
    }

    /** The same screen, its lifecycle in the test's hands. */
    static <T extends Activity> ActivityController<T> toolScreen(Class<T> tool, Uri video) {
        loggedInWithStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool).putExtra("video_uri", video.toString());
        return Robolectric.buildActivity(tool, intent).setup();
    }

    /** The screen's layout root, for its binding class. */
    static View root(Activity activity) {
        // The first child of the content frame is the inflated layout, which the binding's bind()
        // expects.
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Clicks the action and waits until the progress overlay is gone again; fails with the last toast if nothing was saved. */
    static void runJob(Activity activity, View action, Gallery gallery) {
        // Counted before the click, so a growth in saved proves that this job saved something.
        int before = gallery.saved.size();
        action.performClick();
        View overlay = activity.findViewById(R.id.fl_progress_overlay);
        // The overlay must show right after the click; an action that is refused or never starts
        // fails here.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        // The latest toast usually carries the tool's error message.
        assertTrue("nothing saved; last toast: " + ShadowToast.getTextOfLatestToast(), gallery.saved.size() > before);
    }
}
