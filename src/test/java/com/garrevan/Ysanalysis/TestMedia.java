package com.garrevan.Ysanalysis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small media made with ffmpeg's lavfi sources, once per test JVM: 2-second clips, an audio track, an image,
 * and an HLS playlist with its segments.
 */
public final class TestMedia {

    /**
     * One directory per JVM. Files in it are made once and reused by later calls.
     */
    private static File dir;

    private TestMedia() {
    }

    /** 320x240 video with a sine sound track, mp4 */
    public static byte[] clip() {
        // -shortest ends the file with the shorter stream; both sources are 2 s.
        return make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest");
    }

    /** Silent video of the given height, mp4 */
    public static byte[] silent(int height) {
        // The width is height × 4/3 in integer division, for example 240 gives 320 and 360 gives
        // 480.
        return make("silent" + height + ".mp4", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=" + (height * 4 / 3) + "x" + height + ":rate=25",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    /** Silent 320x240 video of about 2.5 MB (noisy frames), mp4 */
    public static byte[] noisy() {
        // Per-frame noise at CRF 10 leaves little to compress, which keeps the file large.
        return make("noisy.mp4", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25,noise=alls=60:allf=t",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-crf", "10");
    }

    /** 2-second sine, m4a */
    public static byte[] sound() {
        return make("sound.m4a", "-f", "lavfi", "-i", "sine=frequency=660:duration=2", "-c:a", "aac");
    }

    public static byte[] image() {
        // The color source never ends, so a single frame is taken.
        return make("cover.png", "-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1");
    }

    /** The clip as HLS: index.m3u8 and its .ts segments (1 second each), in a directory */
    public static File hls() {
        // Makes sure clip.mp4 exists before it is segmented.
        clip();
        File out = new File(dir(), "hls");
        // An existing hls directory counts as already made.
        if (!out.isDirectory()) {
            out.mkdirs();
            // -c copy remuxes without re-encoding. A list size of 0 keeps every segment in the
            // playlist.
            run("-i", new File(dir(), "clip.mp4").getPath(), "-c", "copy", "-hls_time", "1", "-hls_list_size", "0",
                    "-f", "hls", new File(out, "index.m3u8").getPath());
        }
        return out;
    }

    /** Stream types (video/audio) and duration of a media file, from ffprobe */
    public static String probe(File file) {
        // The csv output has one value per line, and the lines are joined with spaces.
        return ffprobe(file, "-show_entries", "stream=codec_type", "-show_entries", "format=duration").replace('\n', ' ');
    }

    /** Height of the first video stream, from ffprobe */
    public static String height(File file) {
        return ffprobe(file, "-select_streams", "v:0", "-show_entries", "stream=height");
    }

    private static String ffprobe(File file, String... entries) {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        command.addAll(Arrays.asList(entries));
        command.addAll(Arrays.asList("-of", "csv=p=0", file.getPath()));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            // All output is read before waitFor, so a full pipe cannot stall the process.
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized File dir() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("test-media").toFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return dir;
    }

    /**
     * Synchronized so two threads never run ffmpeg for the same file. The name is the cache key,
     * so different arguments need different names.
     */
    private static synchronized byte[] make(String name, String... args) {
        File file = new File(dir(), name);
        if (!file.isFile()) {
            List<String> all = new ArrayList<>(Arrays.asList(args));
            all.add(file.getPath());
            run(all.toArray(new String[0]));
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void run(String... args) {
        // -y lets ffmpeg overwrite an output left by an earlier run.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            // A non-zero exit fails with ffmpeg's own output in the message.
            if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + out);
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
