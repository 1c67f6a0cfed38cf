/*
 * Plays a video passed in by URI string and extracts its audio track to MP3, then publishes the
 * result in the shared music collection. onCreate reads the "video_uri" extra, prepares the
 * VideoView and wires a play/pause button and a seek bar that a main-thread runnable keeps in
 * sync. Saving goes through a login gate, then a worker thread converts the URI to a File and runs
 * FFmpegHelper into the cache directory, and saveToMusic copies that file into MediaStore on a
 * second thread. All view updates from workers go through runOnUiThread and check binding for
 * null, because onDestroy clears it.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.databinding.ActivityAudioExtractBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AudioExtractActivity extends AppCompatActivity {

    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityAudioExtractBinding binding;

    private LoginViewModel loginViewModel;

    private VideoView vvExtractPlayer;
    private ImageButton btnPlayPause;
    private SeekBar sbProgress;
    private TextView tvCurrent;
    private TextView tvDuration;

    private Uri videoUri;
    /**
     * Bound to the main looper, so runnables posted here may touch views directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so it can be removed on completion, on re-prepare and in onDestroy; it is
     * created anew on each prepare.
     */
    private Runnable progressUpdater;
    /**
     * Stays 0 until the player is prepared, which blocks seeking before the seek bar has a real
     * range.
     */
    private int videoDurationMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityAudioExtractBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        vvExtractPlayer = binding.vvExtractPlayer;
        btnPlayPause = binding.btnExtractPlay;
        sbProgress = binding.sbExtractProgress;
        tvCurrent = binding.tvExtractCurrent;
        tvDuration = binding.tvExtractDuration;

        // Without this extra no player is set up and videoUri stays null, so saving stops at the
        // "no video" toast.
        String uriStr = getIntent().getStringExtra("video_uri");
        if (uriStr != null) {
            videoUri = Uri.parse(uriStr);
        }
        if (videoUri != null) {
            setupPlayer(videoUri);
        }

        btnPlayPause.setOnClickListener(v -> {
            if (vvExtractPlayer.isPlaying()) {
                vvExtractPlayer.pause();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                vvExtractPlayer.start();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        });

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the updater's own setProgress calls arrive with fromUser
                // false, so they never feed back into seekTo.
                if (fromUser && videoDurationMs > 0) {
                    vvExtractPlayer.seekTo(progress);
                    tvCurrent.setText(formatMs(progress));
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Each tap starts a new extraction; the button is disabled below until the run ends, which
        // prevents overlapping runs.
        binding.btnExtractSave.setOnClickListener(v -> extractAudioAndSave());
    }

    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding is 0 here because the toolbar takes the status-bar inset itself; the
            // insets are returned unconsumed so its listener still receives them.
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding changes; the toolbar's existing side and bottom padding is
            // kept.
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    /**
     * 使用 VideoView 播放，setOnPreparedListener + seekTo(1) 显示首帧
     */
    private void setupPlayer(Uri uri) {
        vvExtractPlayer.setVideoURI(uri);

        vvExtractPlayer.setOnPreparedListener(mp -> {
            videoDurationMs = mp.getDuration();
            tvDuration.setText(formatMs(videoDurationMs));
            // Progress is measured in milliseconds, so a 90,000 ms clip gives a bar from 0 to
            // 90000.
            sbProgress.setMax(videoDurationMs);
            vvExtractPlayer.seekTo(1);  // 显示首帧
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            // Removes any loop from an earlier prepare so two updaters never post at once.
            if (progressUpdater != null) uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int pos = vvExtractPlayer.getCurrentPosition();
                    tvCurrent.setText(formatMs(pos));
                    sbProgress.setProgress(pos);
                    // Reposts itself every 300 ms and keeps running while paused; only completion
                    // or onDestroy removes it.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });

        vvExtractPlayer.setOnCompletionListener(mp -> {
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            // Stops the updater at the end, so the label and bar stay at the final position.
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    /**
     * Runs on the UI thread. Login and a selected video are required; otherwise it shows the login
     * sheet or a toast and returns without touching the overlay.
     */
    private void extractAudioAndSave() {
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }
        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // The overlay and disabled button stay up through both extraction and saving; only an
        // error path or saveToMusic's completion clears them.
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("0%");
        binding.btnExtractSave.setEnabled(false);
        // Moves the URI-to-file conversion and the FFmpeg call off the main thread.
        new Thread(() -> {
            try {
                File videoFile = UriUtils.uriToFile(this, videoUri);
                if (videoFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }
                File outputDir = new File(getCacheDir(), "audio_extract");
                if (!outputDir.exists()) outputDir.mkdirs();
                // The millisecond timestamp gives each run its own name, so repeated extractions
                // do not overwrite one another in the cache folder.
                File outputFile = new File(outputDir, "audio_" + System.currentTimeMillis() + ".mp3");

                FFmpegHelper.extractAudio(
                        videoFile.getAbsolutePath(),
                        outputFile.getAbsolutePath(),
                        percent -> runOnUiThread(() -> {
                            // FFmpeg callbacks may arrive after the activity is destroyed, when
                            // binding is null; the check skips the update in that case.
                            if (binding != null) binding.tvProgressOverlay.setText(percent + "%");
                        }),
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(() -> {
                                    if (binding != null) binding.tvProgressOverlay.setText("100%");
                                    // Runs on the UI thread, but saveToMusic starts its own worker
                                    // before doing any I/O.
                                    saveToMusic(outputFile);
                                });
                            }

                            @Override
                            public void onError(String error) {
                                runOnUiThread(() -> {
                                    if (binding == null) return;
                                    binding.flProgressOverlay.setVisibility(View.GONE);
                                    binding.btnExtractSave.setEnabled(true);
                                    Toast.makeText(AudioExtractActivity.this, "提取失败: " + error, Toast.LENGTH_LONG).show();
                                });
                            }
                        });
            } catch (Exception e) {
                LogUtils.e("AudioExtractActivity", "提取失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnExtractSave.setEnabled(true);
                    Toast.makeText(AudioExtractActivity.this, "提取失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showLoginDialog() {
        // Returns if the sheet is already showing, so repeated taps cannot stack two login
        // dialogs.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
            return;
        }
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // After login the whole flow runs again from the start, including the login and null-video
        // checks.
        dialog.setOnLoginSuccessListener(this::extractAudioAndSave);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * Copies the cached MP3 into the shared audio collection, deletes the cache copy and then
     * clears the overlay. Any failure leaves the cache file in place and shows a toast.
     */
    private void saveToMusic(File audioFile) {
        new Thread(() -> {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFile.getName());
                cv.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                // RELATIVE_PATH exists only from API 29; on older versions MediaStore chooses the
                // location.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    cv.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/好存光影");
                }
                Uri insertUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
                if (insertUri == null) {
                    throw new IllegalStateException("创建输出文件失败");
                }
                // try-with-resources closes both streams before the delete below runs, so the
                // written data is flushed first.
                try (InputStream is = new FileInputStream(audioFile);
                     OutputStream os = resolver.openOutputStream(insertUri)) {
                    if (os == null) {
                        throw new IllegalStateException("无法打开输出流");
                    }
                    // Copies in 8 KB chunks until read returns -1 at end of file.
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
                // Reached only after a full copy, so the cache file is never removed while the
                // published copy is incomplete.
                audioFile.delete();
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnExtractSave.setEnabled(true);
                    new AlertDialog.Builder(this)
                            .setTitle("提取成功")
                            .setMessage("音频已保存到音乐/好存光影目录")
                            .setPositiveButton("确定", (d, w) -> {})
                            .show();
                });
            } catch (Exception e) {
                LogUtils.e("AudioExtractActivity", "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnExtractSave.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Integer division drops partial seconds: 125,400 ms gives 125 s, then 2 min 5 s, so "02:05".
     * Minutes are not capped, so 3,725,000 ms gives "62:05".
     */
    private String formatMs(int ms) {
        int totalSec = ms / 1000;
        int min = totalSec / 60;
        int sec = totalSec % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the updater so the main-thread handler stops posting into this activity after it
        // is destroyed.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        // Background callbacks test this null to skip view updates after destruction.
        binding = null;
    }
}
