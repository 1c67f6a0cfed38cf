/*
 * Plays a video file passed in by another screen and shows its name, format, size, duration,
 * bitrate and resolution. start and createIntent copy the file's fields into intent extras, and
 * onCreate reads them back, picks a URI, fills in the static details, wires the play button and
 * seek bar, then hands the URI to the VideoView while a background task reads the file's metadata.
 * Once the player reports it is prepared, the isPrepared flag opens playback controls, and
 * progressUpdater polls the position on the main thread. onDestroy stops the polling, the player
 * and the metadata thread.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.TransferFile;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPreviewActivity extends AppCompatActivity {

    /**
     * Extra keys written by createIntent and read by onCreate; both sides must use the same
     * constants.
     */
    private static final String EXTRA_FILE_NAME = "extra_file_name";
    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_CONTENT_URI = "extra_content_uri";
    private static final String EXTRA_FILE_SIZE = "extra_file_size";
    private static final String EXTRA_FILE_EXTENSION = "extra_file_extension";
    private static final String EXTRA_MIME_TYPE = "extra_mime_type";

    /**
     * Main-looper handler, so progressUpdater touches views on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker used only by loadVideoMetadata; shut down in onDestroy.
     */
    private final ExecutorService metadataExecutor = Executors.newSingleThreadExecutor();

    private VideoView videoView;
    private ImageButton playButton;
    private SeekBar progressBar;

    /**
     * Set true only by the prepared listener and cleared in onDestroy; seeking, toggling and
     * progress polling all do nothing while it is false.
     */
    private boolean isPrepared;
    private String fileExtension;
    /**
     * May be filled later from the content resolver if the extra was empty; buildFormatText reads
     * it.
     */
    private String mimeType;

    /**
     * Reposts itself every 300 ms, even while paused, until isPrepared turns false or onDestroy
     * removes it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView == null || !isPrepared) {
                return;
            }
            int position = videoView.getCurrentPosition();
            progressBar.setProgress(position);
            ((TextView) findViewById(R.id.tv_video_current)).setText(formatMs(position));
            uiHandler.postDelayed(this, 300);
        }
    };

    public static void start(Context context, TransferFile file) {
        context.startActivity(createIntent(context, file));
    }

    @NonNull
    public static Intent createIntent(Context context, @Nullable TransferFile file) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        if (file != null) {
            intent.putExtra(EXTRA_FILE_NAME, file.getName());
            intent.putExtra(EXTRA_FILE_PATH, file.getFilePath());
            intent.putExtra(EXTRA_CONTENT_URI, file.getContentUri());
            intent.putExtra(EXTRA_FILE_SIZE, file.getSize());
            intent.putExtra(EXTRA_FILE_EXTENSION, file.getFileExtension());
            intent.putExtra(EXTRA_MIME_TYPE, file.getMimeTypeValue());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        View root = findViewById(R.id.video_preview_root);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding is left at 0 here because the toolbar listener below takes the status
            // bar height.
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        toolbar.setNavigationOnClickListener(v -> finish());

        String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        String contentUriStr = getIntent().getStringExtra(EXTRA_CONTENT_URI);
        // A missing size reads as 0, which formatSize shows as "--".
        long fileSize = getIntent().getLongExtra(EXTRA_FILE_SIZE, 0L);
        fileExtension = getIntent().getStringExtra(EXTRA_FILE_EXTENSION);
        mimeType = getIntent().getStringExtra(EXTRA_MIME_TYPE);

        Uri videoUri = null;
        // A content URI takes precedence over the path; a path to a file that does not exist
        // leaves videoUri null.
        if (!TextUtils.isEmpty(contentUriStr)) {
            videoUri = Uri.parse(contentUriStr);
        } else if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                videoUri = Uri.fromFile(file);
            }
        }

        setText(R.id.tv_video_file_name_value,
                TextUtils.isEmpty(fileName) ? "未知视频" : fileName);
        setText(R.id.tv_video_file_format_value, buildFormatText());
        setText(R.id.tv_video_file_size_value, formatSize(fileSize));

        videoView = findViewById(R.id.video_view);
        playButton = findViewById(R.id.btn_video_play);
        progressBar = findViewById(R.id.sb_video_progress);

        playButton.setOnClickListener(v -> togglePlayback());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from progressUpdater also reach this callback
                // with fromUser false, so this check stops them from seeking the player.
                if (!fromUser || !isPrepared) {
                    return;
                }
                videoView.seekTo(progress);
                ((TextView) findViewById(R.id.tv_video_current)).setText(formatMs(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Returning before the player listeners are set means isPrepared never becomes true, so
        // the controls stay inert behind the dialog.
        if (videoUri == null) {
            showError("无法打开视频", "当前视频文件信息不完整，暂时无法播放。");
            return;
        }

        videoView.setVideoURI(videoUri);
        // The metadata read runs alongside preparation and does not depend on it.
        loadVideoMetadata(videoUri);
        videoView.setOnPreparedListener(mp -> {
            isPrepared = true;
            int duration = videoView.getDuration();
            // The max is at least 1, so a zero or negative duration still gives a usable bar.
            progressBar.setMax(Math.max(duration, 1));
            ((TextView) findViewById(R.id.tv_video_duration)).setText(formatMs(duration));
            videoView.start();
            updatePlayButton();
            uiHandler.post(progressUpdater);
        });
        // On completion the position resets to the start without replaying; the updater keeps
        // polling and shows 00:00.
        videoView.setOnCompletionListener(mp -> {
            videoView.seekTo(0);
            progressBar.setProgress(0);
            ((TextView) findViewById(R.id.tv_video_current)).setText("00:00");
            updatePlayButton();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            showError("播放失败", "当前视频格式暂不支持播放。");
            // Returning true marks the error as handled, so only this dialog is shown.
            return true;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused here and not resumed automatically; the user taps play again.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            updatePlayButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed first so a queued update cannot run after the views are torn down.
        // shutdownNow interrupts a metadata read that is still running.
        uiHandler.removeCallbacks(progressUpdater);
        isPrepared = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        metadataExecutor.shutdownNow();
        super.onDestroy();
    }

    private void togglePlayback() {
        // Taps before the player is prepared are ignored.
        if (!isPrepared || videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        updatePlayButton();
    }

    private void updatePlayButton() {
        if (playButton == null || videoView == null) {
            return;
        }
        playButton.setImageResource(videoView.isPlaying()
                ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    @NonNull
    private String formatMs(int ms) {
        // Negative input clamps to 0, and minutes are not wrapped into hours: 125000 ms gives
        // "02:05", 3725000 ms gives "62:05".
        int safeMs = Math.max(0, ms);
        return String.format(Locale.getDefault(), "%02d:%02d",
                (safeMs / 1000) / 60,
                (safeMs / 1000) % 60);
    }

    private void loadVideoMetadata(@NonNull Uri videoUri) {
        metadataExecutor.execute(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String durationStr = null;
            String bitrateStr = null;
            String widthStr = null;
            String heightStr = null;
            try {
                // Any failure leaves all four strings null, so the UI step changes nothing; the
                // retriever is released in every case.
                retriever.setDataSource(this, videoUri);
                durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }

            // Copies into effectively final locals so the UI lambda can capture them.
            String finalDurationStr = durationStr;
            String finalBitrateStr = bitrateStr;
            String finalWidthStr = widthStr;
            String finalHeightStr = heightStr;
            runOnUiThread(() -> {
                // The read may finish after the user has left, so results for a closing activity
                // are dropped.
                if (isFinishing() || isDestroyed()) return;

                long durationMs = parseLong(finalDurationStr);
                // Only positive values replace the layout's default text; 0 from parseLong means
                // missing or unreadable.
                if (durationMs > 0) {
                    setText(R.id.tv_video_file_duration_value,
                            formatMs((int) durationMs));
                }

                long bitrate = parseLong(finalBitrateStr);
                if (bitrate > 0) {
                    setText(R.id.tv_video_file_bitrate_value, formatBitrate(bitrate));
                }

                long width = parseLong(finalWidthStr);
                long height = parseLong(finalHeightStr);
                if (width > 0 && height > 0) {
                    // The raw metadata strings are shown, e.g. "1920 × 1080".
                    setText(R.id.tv_video_file_resolution_value, finalWidthStr + " × " + finalHeightStr);
                }

                // Only when no MIME type came with the intent is the resolver asked; the format
                // text changes visibly only if the extension is also empty.
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = getContentResolver().getType(videoUri);
                    setText(R.id.tv_video_file_format_value, buildFormatText());
                }
            });
        });
    }

    @NonNull
    private String buildFormatText() {
        // Priority is extension, then MIME type, then "--"; "mp4" becomes "MP4" using the
        // locale-independent uppercase.
        if (!TextUtils.isEmpty(fileExtension)) {
            return fileExtension.toUpperCase(Locale.ROOT);
        }
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        return "--";
    }

    @NonNull
    private String formatBitrate(long bitrate) {
        // Decimal units: 2500000 gives "2.50 Mbps", 800000 gives "800 Kbps".
        if (bitrate >= 1_000_000L) {
            return String.format(Locale.getDefault(), "%.2f Mbps", bitrate / 1_000_000d);
        }
        return String.format(Locale.getDefault(), "%.0f Kbps", bitrate / 1_000d);
    }

    /**
     * Null, empty or non-numeric input yields 0, which callers treat as absent.
     */
    private long parseLong(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return 0L;
            }
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The id must refer to a TextView in the current layout.
     */
    private void setText(int textViewId, String text) {
        ((TextView) findViewById(textViewId)).setText(text);
    }

    private void showError(String title, String message) {
        // Not cancelable, so the Close button is the only way out, and it finishes the activity.
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("关闭", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    @NonNull
    private String formatSize(long size) {
        // Binary steps of 1024: 512 gives "512 B" and 1572864 gives "1.5 MB"; zero or negative
        // gives "--".
        if (size <= 0L) {
            return "--";
        }
        if (size < 1024L) {
            return size + " B";
        }
        if (size < 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0);
        }
        if (size < 1024L * 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.1f MB", size / (1024.0 * 1024.0));
        }
        return String.format(Locale.getDefault(), "%.1f GB", size / (1024.0 * 1024.0 * 1024.0));
    }
}
