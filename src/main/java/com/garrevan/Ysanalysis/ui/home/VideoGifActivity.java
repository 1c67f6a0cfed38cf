/*
 * Plays a video given as a URI string in the intent, lets the user pick a trim range on a
 * timeline, and exports that range as a GIF through FFmpegHelper before copying it into the
 * MediaStore image collection. onCreate wires up the player, seek bar, timeline and export button,
 * and the timeline listener keeps trimStartMs and trimEndMs, which exportGif reads. Export runs on
 * two background threads in turn: the first copies the URI to a local file and converts it into
 * the cache directory, and on success saveToGallery starts a second thread that inserts and copies
 * the GIF. The progress overlay and the disabled export button stay until saveToGallery or an
 * error path resets them. Every UI callback checks binding because onDestroy sets it to null.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityVideoGifBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;
import com.garrevan.Ysanalysis.widget.VideoTrimTimelineView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 视频转GIF页
 * - 顶部系统栏/ Toolbar 沉浸
 * - 沉浸播放 + 沉浸进度条
 * - 时间轴拖拽裁剪（2秒-1分钟）
 * - 点击导出后 FFmpeg 转换，导出 GIF
 * - 导出成功后自动保存到相册（尽量放在原视频所在目录）
 * - 导出按钮：登录校验 + 进度覆盖
 */
public class VideoGifActivity extends AppCompatActivity {

    /**
     * Tag used to find a login sheet that is already showing, so repeated export taps do not stack
     * several sheets.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityVideoGifBinding binding;
    private LoginViewModel loginViewModel;
    private VideoView vvGifPlayer;
    private ImageButton btnPlayPause;
    private SeekBar sbProgress;
    private TextView tvCurrent;
    private TextView tvDuration;
    private VideoTrimTimelineView timelineView;
    private TextView tvTrimStart;
    private TextView tvTrimEnd;
    private TextView tvTrimDuration;

    private Uri videoUri;
    /**
     * Main-looper handler, so progress ticks run on the UI thread; its pending callbacks are
     * removed in onDestroy.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling task that refreshes the current time and seek bar every 300 ms; it is
     * replaced each time the player prepares.
     */
    private Runnable progressUpdater;
    /**
     * Set from MediaPlayer on prepare and used as the seek bar max, so seek bar progress is in
     * milliseconds; while it is 0 the seek bar listener ignores drags.
     */
    private int videoDurationMs = 0;
    /**
     * Trim bounds in ms, written only by the timeline listener; both stay 0 until it fires, so
     * exporting before then gives a duration of 0 and fails the 2-second check.
     */
    private long trimStartMs = 0;
    private long trimEndMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityVideoGifBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();

        // 返回按钮
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // 控件
        vvGifPlayer = binding.vvGifPlayer;
        btnPlayPause = binding.btnGifPlay;
        sbProgress = binding.sbGifProgress;
        tvCurrent = binding.tvGifCurrent;
        tvDuration = binding.tvGifDuration;
        timelineView = binding.timelineView;
        tvTrimStart = binding.tvTrimStart;
        tvTrimEnd = binding.tvTrimEnd;
        tvTrimDuration = binding.tvTrimDuration;

        // 接收视频 Uri
        String uriStr = getIntent().getStringExtra("video_uri");
        // Without the "video_uri" extra, the player and timeline are never set up, and export
        // stops at the no-video toast.
        if (uriStr != null) {
            videoUri = Uri.parse(uriStr);
        }

        if (videoUri != null) {
            setupPlayer(videoUri);
            setupTimeline(videoUri);
        }

        // 播放/暂停
        btnPlayPause.setOnClickListener(v -> {
            if (vvGifPlayer.isPlaying()) {
                vvGifPlayer.pause();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                vvGifPlayer.start();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        });

        // 进度条拖动 → 播放器 seek
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the updater's own setProgress calls, which would otherwise
                // seek the player every 300 ms; progress can be passed to seekTo directly because
                // the max is the duration in ms.
                if (fromUser && videoDurationMs > 0) {
                    vvGifPlayer.seekTo(progress);
                    tvCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 导出按钮
        binding.btnGifExport.setOnClickListener(v -> exportGif());
    }

    private void setupSystemBars() {
        // 沉浸状态栏/导航栏，内容不被遮挡
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            // The root takes the left, right and bottom insets but no top inset, because the
            // toolbar applies the top inset itself below.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 只在根布局底部延伸
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
        // Toolbar 顶部延伸避让状态栏
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding changes, to the status bar height; the toolbar's other padding
            // is kept.
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupPlayer(Uri uri) {
        vvGifPlayer.setVideoURI(uri);
        vvGifPlayer.setOnPreparedListener(mp -> {
            // The duration becomes the seek bar max, so one progress unit equals one millisecond.
            videoDurationMs = mp.getDuration();
            tvDuration.setText(formatMs(videoDurationMs));
            sbProgress.setMax(videoDurationMs);

            // 跳到第一帧而不自动播放
            vvGifPlayer.seekTo(1);
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);

            // 进度刷新
            if (progressUpdater != null) {
                // Removing the old updater before replacing it keeps a second prepare from leaving
                // two loops posting at once.
                uiHandler.removeCallbacks(progressUpdater);
            }
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int pos = vvGifPlayer.getCurrentPosition();
                    tvCurrent.setText(formatMs(pos));
                    sbProgress.setProgress(pos);
                    // Keeps running while paused, so the display follows manual seeks; it stops
                    // only on completion or destroy.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });

        vvGifPlayer.setOnCompletionListener(mp -> {
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    private void setupTimeline(Uri uri) {
        timelineView.setVideoUri(uri);
        // Stores the new bounds and refreshes the labels, then seeks the preview to the new start
        // only while paused, so that ongoing playback is not interrupted.
        timelineView.setOnTrimPositionChangeListener((startMs, endMs) -> {
            trimStartMs = startMs;
            trimEndMs = endMs;
            updateTrimInfo();
            if (!vvGifPlayer.isPlaying()) {
                vvGifPlayer.seekTo((int) startMs);
            }
        });
    }

    private void updateTrimInfo() {
        tvTrimStart.setText(getString(R.string.video_cut_start_time, formatMs(trimStartMs)));
        tvTrimEnd.setText(getString(R.string.video_cut_end_time, formatMs(trimEndMs)));
        // Example: start 3500 and end 8200 give 4700 ms, which formatMs shows as "00:04".
        tvTrimDuration.setText(getString(R.string.video_cut_duration, formatMs(trimEndMs - trimStartMs)));
    }

    private void exportGif() {
        // 登录校验
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        long duration = trimEndMs - trimStartMs;
        // The accepted length is 2000 to 60000 ms inclusive: 1999 ms is rejected and exactly 60000
        // ms passes.
        if (duration < 2000 || duration > 60000) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.common_error))
                    .setMessage(getString(R.string.video_gif_duration_error))
                    .setPositiveButton(getString(R.string.common_confirm), null)
                    .show();
            return;
        }

        // 显示进度覆盖层
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("0%");
        binding.btnGifExport.setEnabled(false);

        // 在工作线程复制 URI
        new Thread(() -> {
            try {
                // Gives FFmpeg a local file path to read; a null result is turned into an
                // exception so the catch below resets the UI.
                File input = UriUtils.uriToFile(this, videoUri);
                if (input == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                File outDir = new File(getCacheDir(), "video_gif");
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }

                // A millisecond timestamp keeps outputs apart, and saveToGallery reuses this name
                // as the gallery display name.
                File output = new File(outDir, "gif_" + System.currentTimeMillis() + ".gif");

                // Trim bounds are passed in ms; each progress value is posted to the UI thread and
                // shown as a percentage.
                FFmpegHelper.convertToGif(
                        input.getAbsolutePath(),
                        output.getAbsolutePath(),
                        trimStartMs,
                        trimEndMs,
                        progress -> runOnUiThread(() -> {
                            if (binding != null) {
                                binding.tvProgressOverlay.setText(progress + "%");
                            }
                        }),
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // On success the overlay stays up and saveToGallery takes over,
                                // and it hides the overlay once the copy ends; the temporary input
                                // copy is deleted here.
                                runOnUiThread(() -> {
                                    if (binding != null) {
                                        binding.tvProgressOverlay.setText("100%");
                                    }
                                    saveToGallery(output);
                                    if (input != null && input.exists()) {
                                        input.delete();
                                    }
                                });
                            }

                            @Override
                            public void onError(String err) {
                                runOnUiThread(() -> {
                                    // The input copy is deleted before the binding check, so it is
                                    // cleaned up even if the activity is already destroyed.
                                    if (input != null && input.exists()) {
                                        input.delete();
                                    }
                                    if (binding == null) {
                                        return;
                                    }
                                    binding.flProgressOverlay.setVisibility(View.GONE);
                                    binding.btnGifExport.setEnabled(true);
                                    Toast.makeText(VideoGifActivity.this,
                                            getString(R.string.video_gif_error, err),
                                            Toast.LENGTH_LONG).show();
                                });
                            }
                        });

            } catch (Exception e) {
                // Catches failures that happen before or while the conversion is started, such as
                // an unreadable URI, and restores the export button.
                LogUtils.e("VideoGifActivity", "转换失败", e);
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnGifExport.setEnabled(true);
                    Toast.makeText(VideoGifActivity.this,
                            getString(R.string.video_gif_error, e.getMessage()),
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(LOGIN_DIALOG_TAG);
        // An existing sheet with this tag means one is already showing, so nothing more is added.
        if (existing instanceof LoginBottomSheetDialog) {
            return;
        }

        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // A successful login retries the export, so the user does not have to tap again.
        dialog.setOnLoginSuccessListener(() -> exportGif());
        dialog.show(fm, LOGIN_DIALOG_TAG);
    }

    private void saveToGallery(File gif) {
        new Thread(() -> {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, gif.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");

                // 尝试保存到视频所在目录（API 29+）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String videoRelativePath = UriUtils.getRelativePath(this, videoUri);
                    if (videoRelativePath != null && !videoRelativePath.isEmpty()) {
                        // 确保在 DCIM/Pictures 下以便相册可访问
                        if (!videoRelativePath.startsWith(Environment.DIRECTORY_DCIM)
                                && !videoRelativePath.startsWith(Environment.DIRECTORY_PICTURES)) {
                            // 如果不是标准路径，降级为 Pictures/好存光影/
                            int slashIndex = videoRelativePath.indexOf('/');
                            if (slashIndex != -1) {
                                videoRelativePath = Environment.DIRECTORY_PICTURES
                                        + videoRelativePath.substring(slashIndex);
                            } else {
                                videoRelativePath = Environment.DIRECTORY_PICTURES + "/好存光影";
                            }
                        }
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, videoRelativePath);
                    } else {
                        // If the video's relative path cannot be found, the GIF goes to the fixed
                        // folder under Pictures.
                        values.put(MediaStore.Images.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_PICTURES + "/好存光影");
                    }
                } else {
                    // On older versions the GIF goes next to the source video file, or into
                    // DCIM/Camera when no path or parent directory is known; the directory is
                    // created if missing.
                    String videoPath = UriUtils.getPath(this, videoUri);
                    String videoDir = null;
                    if (videoPath != null) {
                        File parent = new File(videoPath).getParentFile();
                        if (parent != null) {
                            videoDir = parent.getAbsolutePath();
                        }
                    }
                    if (videoDir == null) {
                        videoDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                    }
                    File targetDir = new File(videoDir);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    File targetFile = new File(targetDir, gif.getName());
                    values.put(MediaStore.Images.Media.DATA, targetFile.getAbsolutePath());
                }

                android.net.Uri uri = resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null insert result becomes an exception, so the catch below shows the failure
                // and re-enables export.
                if (uri == null) {
                    throw new IllegalStateException("创建输出文件失败");
                }

                // Copies in 8 KB chunks; try-with-resources closes both streams before the cache
                // GIF is deleted.
                try (InputStream in = new FileInputStream(gif);
                     OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        throw new IllegalStateException("无法打开输出流");
                    }
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                // The cache copy is deleted only after a full copy; on a failure above it stays in
                // the cache directory.
                gif.delete();

                // This is where a successful export ends: the overlay is hidden, the button is
                // re-enabled and a success dialog is shown.
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnGifExport.setEnabled(true);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.common_success))
                            .setMessage(getString(R.string.video_gif_success))
                            .setPositiveButton(getString(R.string.common_confirm), (d, w) -> {
                            })
                            .show();
                });
            } catch (Exception e) {
                LogUtils.e("VideoGifActivity", "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) {
                        return;
                    }
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnGifExport.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private String formatMs(long ms) {
        // Truncates to whole seconds and does not wrap minutes at 60: 125999 ms gives "02:05" and
        // 3700000 ms gives "61:40".
        int totalSeconds = (int) (ms / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updater from touching views after destroy; setting binding to null below tells
        // background callbacks to skip their UI work.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        binding = null;
    }
}
