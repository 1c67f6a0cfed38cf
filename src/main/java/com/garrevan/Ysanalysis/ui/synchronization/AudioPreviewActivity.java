/*
 * Plays one audio file handed over as intent extras and shows its file details. createIntent
 * flattens a TransferFile into extras; onCreate rebuilds it and resolves a playback Uri,
 * preferring the content URI over an existing local file. If either is missing, a blocking error
 * dialog is shown; otherwise labels are filled, MediaPlayer is prepared asynchronously and
 * metadata is read on a single background thread. The prepared callback enables the seek bar and a
 * 300 ms progress loop. releasePlayer tears down both the loop and the player, on playback errors
 * and in onDestroy.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.databinding.ActivityAudioPreviewBinding;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPreviewActivity extends AppCompatActivity {

    /**
     * These keys are shared by createIntent and buildTransferFileFromIntent; changing one side
     * breaks the round trip.
     */
    private static final String EXTRA_FILE_NAME = "extra_file_name";
    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_CONTENT_URI = "extra_content_uri";
    private static final String EXTRA_FILE_EXTENSION = "extra_file_extension";
    private static final String EXTRA_MIME_TYPE = "extra_mime_type";
    private static final String EXTRA_FILE_SIZE = "extra_file_size";

    private ActivityAudioPreviewBinding binding;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Metadata reads run one at a time on this thread; onDestroy calls shutdownNow on it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TransferFile transferFile;
    private MediaPlayer mediaPlayer;
    private Runnable progressUpdater;
    private Uri playbackUri;
    /**
     * Gates seeking and play/pause. It becomes true only in the prepared callback and is cleared
     * in releasePlayer.
     */
    private boolean isPrepared = false;
    private int audioDurationMs = 0;

    public static void start(Context context, TransferFile transferFile) {
        context.startActivity(createIntent(context, transferFile));
    }

    /**
     * A null transferFile yields an intent with no extras, which buildTransferFileFromIntent turns
     * back into null, leading to the error dialog.
     */
    public static Intent createIntent(Context context, TransferFile transferFile) {
        Intent intent = new Intent(context, AudioPreviewActivity.class);
        if (transferFile != null) {
            intent.putExtra(EXTRA_FILE_NAME, transferFile.getName());
            intent.putExtra(EXTRA_FILE_PATH, transferFile.getFilePath());
            intent.putExtra(EXTRA_CONTENT_URI, transferFile.getContentUri());
            intent.putExtra(EXTRA_FILE_EXTENSION, transferFile.getFileExtension());
            intent.putExtra(EXTRA_MIME_TYPE, transferFile.getMimeTypeValue());
            intent.putExtra(EXTRA_FILE_SIZE, transferFile.getSize());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityAudioPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        transferFile = buildTransferFileFromIntent();
        // This depends on the TransferFile built just above, so the two steps cannot be swapped.
        playbackUri = resolvePlaybackUri(transferFile);

        // Insets, toolbar and controls are set up before the null check, so the back arrow still
        // works behind the error dialog.
        setupSystemBars();
        setupToolbar();
        setupPlayerControls();

        if (transferFile == null || playbackUri == null) {
            showErrorDialog("无法打开音频", "当前音频文件信息不完整，暂时无法播放。");
            return;
        }

        binding.toolbarTitle.setText("音频播放");
        binding.tvAudioCoverName.setText(safeText(transferFile.getName(), "未知音频"));
        binding.tvAudioFileNameValue.setText(safeText(transferFile.getName(), "未知"));
        // With a null fallback, the format shows the extension and the intent MIME type;
        // bindAudioMetadata may refine it later.
        binding.tvAudioFileFormatValue.setText(buildFormatText(transferFile, null));
        binding.tvAudioFileSizeValue.setText(safeText(transferFile.getFormattedSize(), "--"));
        binding.tvAudioFileDurationValue.setText("--");
        binding.tvAudioFileBitrateValue.setText("--");
        binding.tvAudioFileSampleRateValue.setText("--");

        // Both calls return at once; playback readiness and metadata arrive later through separate
        // callbacks.
        preparePlayer();
        loadAudioMetadata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and progress loop are released before binding is nulled, so the loop cannot
        // touch a null binding.
        releasePlayer();
        executor.shutdownNow();
        binding = null;
    }

    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The root takes the side and bottom insets but no top inset; the toolbar below takes
            // the top, so its background extends under the status bar.
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupPlayerControls() {
        binding.btnAudioPlay.setOnClickListener(v -> togglePlayback());
        binding.sbAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress loop's own setProgress calls also land here with fromUser false;
                // this filter keeps them from causing seeks. Progress is in milliseconds because
                // the max is set to the duration.
                if (fromUser && isPrepared && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    binding.tvAudioCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setDataSource(this, playbackUri);
            // The seek bar max is kept at least 1, so a zero or negative duration still gives a
            // usable range. Polling starts here, even while the audio is still paused.
            mediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;
                audioDurationMs = mp.getDuration();
                binding.sbAudioProgress.setMax(Math.max(audioDurationMs, 1));
                binding.tvAudioDuration.setText(formatMs(audioDurationMs));
                binding.tvAudioCurrent.setText("00:00");
                binding.btnAudioPlay.setImageResource(android.R.drawable.ic_media_play);
                startProgressUpdates();
            });
            // On completion, only the UI is reset to the start; the play icon is shown again.
            mediaPlayer.setOnCompletionListener(mp -> {
                binding.btnAudioPlay.setImageResource(android.R.drawable.ic_media_play);
                binding.sbAudioProgress.setProgress(0);
                binding.tvAudioCurrent.setText("00:00");
            });
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                releasePlayer();
                showErrorDialog("播放失败", "当前音频暂时无法播放。");
                return true;
            });
            // isPrepared stays false until the prepared callback runs, so taps on play are ignored
            // until then.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("AudioPreviewActivity", "preparePlayer failed", e);
            releasePlayer();
            showErrorDialog("播放失败", "当前音频暂时无法播放。");
        }
    }

    private void togglePlayback() {
        if (!isPrepared || mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            binding.btnAudioPlay.setImageResource(android.R.drawable.ic_media_play);
        } else {
            mediaPlayer.start();
            binding.btnAudioPlay.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void startProgressUpdates() {
        // Removing the previous runnable keeps a single polling loop alive.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && isPrepared) {
                    int current = mediaPlayer.getCurrentPosition();
                    binding.tvAudioCurrent.setText(formatMs(current));
                    binding.sbAudioProgress.setProgress(current);
                }
                // The runnable reposts itself every 300 ms, about three updates per second, until
                // releasePlayer removes it.
                uiHandler.postDelayed(this, 300);
            }
        };
        uiHandler.post(progressUpdater);
    }

    private void releasePlayer() {
        // Cleared first, so a seek or poll arriving during teardown skips the player.
        isPrepared = false;
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }
        if (mediaPlayer != null) {
            try {
                // Reset and release errors are swallowed, so mediaPlayer is always set to null
                // afterwards.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    private void loadAudioMetadata() {
        if (transferFile == null) {
            return;
        }
        // MediaMetadataRetriever work runs off the main thread; only the binding step goes back to
        // the UI thread.
        executor.execute(() -> {
            AudioMetadata metadata = readAudioMetadata();
            runOnUiThread(() -> bindAudioMetadata(metadata));
        });
    }

    private AudioMetadata readAudioMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // playbackUri is preferred; the raw file path is tried only when there is no Uri.
            if (playbackUri != null) {
                retriever.setDataSource(this, playbackUri);
            } else if (transferFile != null && !TextUtils.isEmpty(transferFile.getFilePath())) {
                retriever.setDataSource(transferFile.getFilePath());
            } else {
                return AudioMetadata.empty();
            }

            AudioMetadata metadata = new AudioMetadata();
            metadata.mimeType = safeMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            metadata.durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            metadata.bitrate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // The sample-rate key requires API 28; on older devices sampleRate stays 0 and is
            // shown as "--".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                metadata.sampleRate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            }
            return metadata;
        } catch (Exception e) {
            LogUtils.e("AudioPreviewActivity", "readAudioMetadata failed", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Any exception ends here with an all-zero AudioMetadata, so every label keeps its
        // placeholder.
        return AudioMetadata.empty();
    }

    private void bindAudioMetadata(AudioMetadata metadata) {
        // binding is null after onDestroy, and a result already queued by runOnUiThread can still
        // arrive then.
        if (metadata == null || binding == null) {
            return;
        }
        // safeMetadata turns a missing MIME type into "--", so this branch runs after any
        // successful read; the intent MIME type still wins inside buildFormatText.
        if (!TextUtils.isEmpty(metadata.mimeType)) {
            binding.tvAudioFileFormatValue.setText(buildFormatText(transferFile, metadata.mimeType));
        }
        // Duration is replaced only when positive, while bitrate and sample rate are always
        // rewritten, falling back to "--".
        if (metadata.durationMs > 0) {
            binding.tvAudioFileDurationValue.setText(formatMs(metadata.durationMs));
        }
        binding.tvAudioFileBitrateValue.setText(metadata.bitrate > 0 ? formatBitrate(metadata.bitrate) : "--");
        binding.tvAudioFileSampleRateValue.setText(metadata.sampleRate > 0 ? metadata.sampleRate + " Hz" : "--");
    }

    private TransferFile buildTransferFileFromIntent() {
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_FILE_NAME);
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        String contentUri = intent.getStringExtra(EXTRA_CONTENT_URI);
        String extension = intent.getStringExtra(EXTRA_FILE_EXTENSION);
        String mimeType = intent.getStringExtra(EXTRA_MIME_TYPE);
        long size = intent.getLongExtra(EXTRA_FILE_SIZE, 0L);

        // Null is returned only when both path and URI are empty; name, extension and MIME type
        // may still be null.
        if ((filePath == null || filePath.isEmpty()) && (contentUri == null || contentUri.isEmpty())) {
            return null;
        }

        TransferFile file = new TransferFile();
        file.setName(name);
        file.setFilePath(filePath);
        file.setContentUri(contentUri);
        file.setFileExtension(extension);
        file.setMimeTypeValue(mimeType);
        file.setSize(size);
        return file;
    }

    /**
     * The file is used only if it exists on disk; otherwise null triggers the error dialog in
     * onCreate.
     */
    private Uri resolvePlaybackUri(TransferFile transferFile) {
        if (transferFile == null) {
            return null;
        }
        Uri contentUri = transferFile.getContentUriObject();
        if (contentUri != null) {
            return contentUri;
        }
        File file = transferFile.getFile();
        if (file != null && file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    private void showErrorDialog(String title, String message) {
        // No dialog is shown once the activity is closing. The dialog cannot be cancelled, and its
        // only button finishes the activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("关闭", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private static String safeText(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static String safeMetadata(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    /**
     * Empty or non-numeric text gives 0, which bindAudioMetadata treats as unknown.
     */
    private static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Milliseconds are truncated to whole seconds. Example: 3723500 ms is 3723 s, which gives 1 h,
     * 2 min and 3 s, shown as "01:02:03"; 65000 ms gives "01:05".
     */
    private static String formatMs(long millis) {
        if (millis <= 0) {
            return "00:00";
        }
        long totalSeconds = millis / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Example: 128000 gives "128.0 kbps" and 800 gives "800 bps"; the decimal separator follows
     * the default locale.
     */
    private static String formatBitrate(long bitrate) {
        if (bitrate <= 0) {
            return "--";
        }
        if (bitrate >= 1000) {
            return String.format(Locale.getDefault(), "%.1f kbps", bitrate / 1000d);
        }
        return bitrate + " bps";
    }

    /**
     * Builds "extension / MIME". The intent MIME type takes precedence and the fallback is used
     * only when it is empty; for example, "mp3" with no intent MIME and the fallback "audio/mpeg"
     * gives "mp3 / audio/mpeg".
     */
    private String buildFormatText(TransferFile transferFile, String mimeFallback) {
        String extension = safeText(transferFile == null ? null : transferFile.getFileExtension(), "--");
        String mimeType = safeText(transferFile == null ? null : transferFile.getMimeTypeValue(), "--");
        if ("--".equals(mimeType)) {
            mimeType = safeText(mimeFallback, "--");
        }
        return extension + " / " + mimeType;
    }

    /**
     * Holds the values read by readAudioMetadata; a null or zero field means unknown, and empty()
     * returns an object with every field unknown.
     */
    private static class AudioMetadata {
        String mimeType;
        long durationMs;
        long bitrate;
        long sampleRate;

        static AudioMetadata empty() {
            return new AudioMetadata();
        }
    }
}
