/*
 * Plays a video whose content Uri arrives as the "video_uri" intent string, lets the user pick a
 * trim range on a timeline, and exports that range as a new gallery video. onCreate wires the
 * player, seek bar and timeline; the timeline listener keeps trimStartMs and trimEndMs current,
 * and export reads them. Export runs in stages on background threads: check login, copy the Uri to
 * a local file, cut it with FFmpegHelper, then saveToGallery copies the result into MediaStore.
 * Each background result is posted back with runOnUiThread and skipped when binding is null, which
 * onDestroy sets once the screen is gone.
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
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityVideoCutBinding;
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

public class VideoCutActivity extends AppCompatActivity {

    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";
    private ActivityVideoCutBinding binding;
    private LoginViewModel loginViewModel;
    private VideoView vvCutPlayer;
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
     * Bound to the main looper, so the progress runnable posted here may touch views directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the single repeating progress poll, so it can be cancelled on completion, on a second
     * prepare, or in onDestroy.
     */
    private Runnable progressUpdater;
    /**
     * Stays 0 until the player is prepared; the seek bar listener ignores user drags while it is
     * 0.
     */
    private int videoDurationMs = 0;
    /**
     * Both trim bounds stay 0 until the timeline listener first reports a range, so an early
     * export fails the one-second check with a toast.
     */
    private long trimStartMs = 0;
    private long trimEndMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityVideoCutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        vvCutPlayer = binding.vvCutPlayer;
        btnPlayPause = binding.btnCutPlay;
        sbProgress = binding.sbCutProgress;
        tvCurrent = binding.tvCutCurrent;
        tvDuration = binding.tvCutDuration;
        timelineView = binding.timelineView;
        tvTrimStart = binding.tvTrimStart;
        tvTrimEnd = binding.tvTrimEnd;
        tvTrimDuration = binding.tvTrimDuration;

        String videoUriString = getIntent().getStringExtra("video_uri");
        if (videoUriString != null) {
            videoUri = Uri.parse(videoUriString);
        }

        // Without a Uri the player and timeline are never set up, and export stops at its null-Uri
        // check.
        if (videoUri != null) {
            setupPlayer(videoUri);
            setupTimeline(videoUri);
        }

        btnPlayPause.setOnClickListener(v -> {
            if (vvCutPlayer.isPlaying()) {
                vvCutPlayer.pause();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                vvCutPlayer.start();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        });

        // The seek bar max is the duration in milliseconds, so its progress is a position in
        // milliseconds and is passed straight to seekTo.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the progress poll's own setProgress calls, which would
                // otherwise make the player seek to wherever it already is every 300 ms.
                if (fromUser && videoDurationMs > 0) {
                    vvCutPlayer.seekTo(progress);
                    tvCurrent.setText(formatMs(progress));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        binding.btnCutExport.setOnClickListener(v -> exportCutVideo());
    }

    private void setupSystemBars() {
        // The root takes the side and bottom insets but not the top one, which the toolbar
        // listener below applies as padding, so the toolbar's background extends behind the status
        // bar. Returning the insets unconsumed lets them reach the toolbar too.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, 0, insets.right, insets.bottom);
            return windowInsets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), insets.top, v.getPaddingRight(), v.getPaddingBottom());
            return windowInsets;
        });
    }

    private void setupPlayer(Uri uri) {
        vvCutPlayer.setVideoURI(uri);
        // Runs once the player knows the video's length; the duration, the seek bar range and the
        // polling loop all start from here.
        vvCutPlayer.setOnPreparedListener(mp -> {
            videoDurationMs = mp.getDuration();
            tvDuration.setText(formatMs(videoDurationMs));
            sbProgress.setMax(videoDurationMs);
            vvCutPlayer.seekTo(1); // 触发第一帧渲染
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);

            // Prepare can fire again, so any earlier loop is removed first; otherwise two loops
            // would update the views at once.
            if (progressUpdater != null) uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int currentPos = vvCutPlayer.getCurrentPosition();
                    tvCurrent.setText(formatMs(currentPos));
                    sbProgress.setProgress(currentPos);
                    // Reposts itself, giving a refresh about every 300 ms until removeCallbacks
                    // stops it.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });
        // Playback end stops the poll, so the seek bar stays at the last position it showed.
        vvCutPlayer.setOnCompletionListener(mp -> {
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    private void setupTimeline(Uri uri) {
        timelineView.setVideoUri(uri);
        // Every drag of the trim handles overwrites both bounds, so export always uses the last
        // range reported.
        timelineView.setOnTrimPositionChangeListener((startMs, endMs) -> {
            trimStartMs = startMs;
            trimEndMs = endMs;
            updateTrimInfo();
            // 未播放时，跳转视频到裁剪起始位置预览
            if (!vvCutPlayer.isPlaying()) {
                vvCutPlayer.seekTo((int) startMs);
            }
        });
    }

    private void updateTrimInfo() {
        tvTrimStart.setText(getString(R.string.video_cut_start_time, formatMs(trimStartMs)));
        tvTrimEnd.setText(getString(R.string.video_cut_end_time, formatMs(trimEndMs)));
        // The length shown is end minus start; for example 5000 and 12500 ms give 7500 ms, shown
        // as 00:07.
        tvTrimDuration.setText(getString(R.string.video_cut_duration, formatMs(trimEndMs - trimStartMs)));
    }

    /**
     * Checks run in order: login, Uri, then length. Cutting and saving run off the main thread,
     * and the overlay and the disabled button stay until saveToGallery or an error path resets
     * them.
     */
    private void exportCutVideo() {
        // 检查登录状态
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // Ranges under one second are rejected; a range of exactly 1000 ms passes.
        if (trimEndMs - trimStartMs < 1000) {
            Toast.makeText(this, getString(R.string.video_cut_min_duration_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度覆盖层
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        // The button is disabled so a second tap cannot start another export while this one runs.
        binding.tvProgressOverlay.setText("0%");
        binding.btnCutExport.setEnabled(false);

        new Thread(() -> {
            try {
                // 将 Uri 转换为本地文件，以便 FFmpeg 使用
                File videoFile = UriUtils.uriToFile(this, videoUri);
                // A null result is turned into an exception so the catch below resets the overlay
                // and shows the reason.
                if (videoFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                // Cut output goes to the app cache first, and is copied to the gallery only after
                // the cut succeeds.
                File cutDir = new File(getCacheDir(), "video_cut");
                if (!cutDir.exists()) {
                    cutDir.mkdirs();
                }
                // The millisecond timestamp gives each export its own name, such as
                // cut_<millis>.mp4.
                File outputFile = new File(cutDir, "cut_" + System.currentTimeMillis() + ".mp4");

                FFmpegHelper.cutVideo(videoFile.getAbsolutePath(),
                        outputFile.getAbsolutePath(),
                        trimStartMs, trimEndMs,
                        percent -> runOnUiThread(() -> {
                            // The progress callback posts to the UI thread and checks binding,
                            // since the activity may be destroyed mid-cut.
                            if (binding != null) binding.tvProgressOverlay.setText(percent + "%");
                        }),
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // The overlay is not hidden on success; saveToGallery hides it
                                // after the copy finishes, or when the copy fails.
                                runOnUiThread(() -> {
                                    if (binding != null) binding.tvProgressOverlay.setText("100%");
                                    saveToGallery(outputFile);
                                    // 清理临时文件
                                    if (videoFile != null && videoFile.exists()) {
                                        videoFile.delete();
                                    }
                                });
                            }

                            @Override
                            public void onError(String message) {
                                runOnUiThread(() -> {
                                    // 清理临时文件
                                    if (videoFile != null && videoFile.exists()) {
                                        videoFile.delete();
                                    }
                                    // The input copy is deleted before the null check, so it is
                                    // removed even when the screen is already destroyed.
                                    if (binding == null) return;
                                    binding.flProgressOverlay.setVisibility(View.GONE);
                                    binding.btnCutExport.setEnabled(true);
                                    Toast.makeText(VideoCutActivity.this,
                                            getString(R.string.video_cut_error, message),
                                            Toast.LENGTH_LONG).show();
                                });
                            }
                        });
            } catch (Exception e) {
                // Reached by failures thrown before or during the cutVideo call; errors
                // FFmpegHelper reports through onError are handled above instead.
                LogUtils.e("VideoCutActivity", "裁剪失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnCutExport.setEnabled(true);
                    Toast.makeText(VideoCutActivity.this,
                            getString(R.string.video_cut_error, e.getMessage()),
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * 显示登录底部对话框
     */
    private void showLoginDialog() {
        // 如果已经存在对话框，不再重复显示
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
            return;
        }
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // After a successful login, export starts again from the top, so the login and range
        // checks run once more.
        dialog.setOnLoginSuccessListener(() -> {
            // 登录成功后继续导出
            exportCutVideo();
        });
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * Runs on its own thread because the MediaStore insert and the byte copy do disk I/O. The
     * temporary cut file is deleted only after the copy completes.
     */
    private void saveToGallery(File cutFile) {
        new Thread(() -> {
            try {
                // 使用 MediaStore API 保存到相册
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                
                // 确保文件名以 .mp4 结尾
                String fileName = cutFile.getName();
                // Replaces any other extension with .mp4; for example "clip.mov" becomes
                // "clip.mp4", and a name with no dot, or whose only dot is its first character,
                // simply gets ".mp4" appended.
                if (!fileName.toLowerCase().endsWith(".mp4")) {
                    // 移除可能的其他扩展名
                    int lastDot = fileName.lastIndexOf(".");
                    if (lastDot > 0) {
                        fileName = fileName.substring(0, lastDot);
                    }
                    fileName = fileName + ".mp4";
                }
                
                LogUtils.d("VideoCutActivity", "保存文件名: " + fileName);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                
                // Android 10+ 使用 RELATIVE_PATH，Android 9 及以下使用 DATA
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 尝试获取原视频所在的目录
                    String originalParent = UriUtils.getRelativePath(this, videoUri);
                    
                    // On Android 10 and above the new video goes to the source video's relative
                    // folder when UriUtils can find it, and to DCIM/Camera when it cannot.
                    if (originalParent != null && !originalParent.isEmpty()) {
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, originalParent);
                        LogUtils.d("VideoCutActivity", "保存到原目录: " + originalParent);
                    } else {
                        // 如果获取不到原目录，默认保存到 DCIM/Camera
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                        LogUtils.d("VideoCutActivity", "保存到默认目录: DCIM/Camera");
                    }
                } else {
                    // Android 9 及以下直接使用 DATA 字段
                    // 尝试获取原视频所在的目录
                    String originalParentPath = UriUtils.getPath(this, videoUri);
                    // On older versions the absolute DATA path decides the location: the source
                    // file's parent folder if UriUtils can resolve it, otherwise DCIM/Camera,
                    // created here if it does not exist.
                    String targetDir = null;
                    if (originalParentPath != null) {
                        File originalFile = new File(originalParentPath);
                        File parentDir = originalFile.getParentFile();
                        if (parentDir != null) {
                            targetDir = parentDir.getAbsolutePath();
                            LogUtils.d("VideoCutActivity", "保存到原目录(Legacy): " + targetDir);
                        }
                    }
                    
                    if (targetDir == null) {
                        targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                        LogUtils.d("VideoCutActivity", "保存到默认目录(Legacy): " + targetDir);
                    }
                    
                    File dcimDir = new File(targetDir);
                    if (!dcimDir.exists()) {
                        dcimDir.mkdirs();
                    }
                    values.put(MediaStore.Video.Media.DATA, new File(dcimDir, fileName).getAbsolutePath());
                }
                
                // The insert creates the gallery entry; the bytes are written into it through
                // openOutputStream below.
                Uri destUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (destUri == null) {
                    throw new IllegalStateException("创建输出文件失败");
                }

                // 复制文件到相册
                try (InputStream in = new FileInputStream(cutFile);
                     OutputStream out = resolver.openOutputStream(destUri)) {
                    if (out == null) {
                        throw new IllegalStateException("无法打开输出流");
                    }
                    // Copies the file in 8 KB chunks until read returns -1; try-with-resources
                    // closes both streams even when a write throws.
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }

                // 删除临时文件
                cutFile.delete();

                // Success ends the whole export: it hides the overlay, re-enables the button and
                // shows a dialog that only needs to be dismissed.
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnCutExport.setEnabled(true);
                    new AlertDialog.Builder(VideoCutActivity.this)
                            .setTitle(getString(R.string.common_success))
                            .setMessage(getString(R.string.video_cut_success))
                            .setPositiveButton(getString(R.string.common_confirm), (dialog, which) -> {
                            })
                            .show();
                });
            } catch (Exception e) {
                LogUtils.e("VideoCutActivity", "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnCutExport.setEnabled(true);
                    Toast.makeText(VideoCutActivity.this,
                            "保存失败: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Shows whole minutes and seconds and drops the leftover milliseconds; 125000 ms gives s=125,
     * m=2, s=5, "02:05". Minutes never roll into hours, so 3700000 ms shows "61:40".
     */
    private String formatMs(long ms) {
        int s = (int) (ms / 1000);
        int m = s / 60;
        s = s % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so it no longer touches the player's views after the activity is
        // destroyed.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        // Background callbacks check for this null and skip their UI updates once the activity is
        // gone.
        binding = null;
    }
}
