/*
 * Lets the user preview a chosen video, pick a horizontal or vertical mirror, and save a mirrored
 * copy to the device's shared video collection. The video Uri comes in as an intent extra and
 * feeds both the VideoView preview and the processing path. On apply, a login check comes first;
 * then a worker thread turns the Uri into a file and hands it to FFmpegHelper. On success,
 * saveVideoToGallery copies the cache output into MediaStore on a second thread. The progress
 * overlay and the disabled apply button stay in place until one of these paths ends.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.databinding.ActivityVideoMirrorBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoMirrorActivity extends AppCompatActivity {

    private static final String TAG = "VideoMirrorActivity";
    /**
     * Fixed fragment tag, so showLoginDialog can find a dialog that is already shown and not stack
     * a second one.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityVideoMirrorBinding binding;
    private LoginViewModel loginViewModel;
    /**
     * Kept after onCreate because applyMirror reads it for processing and saveVideoToGallery reads
     * it to choose the target folder.
     */
    private Uri videoUri;
    /**
     * Picks which FFmpegHelper call applyMirror makes. It starts as horizontal, so the horizontal
     * button is selected before any tap.
     */
    private boolean isHorizontalMirror = true;
    /**
     * Play state is tracked here, not read from the VideoView. It is set by togglePlayPause and
     * cleared on prepare and on completion.
     */
    private boolean isPlaying = false;
    /**
     * True while a finger is on the seek bar, so the polling loop does not pull the thumb back to
     * the player's position mid-drag.
     */
    private boolean isUserSeeking = false;
    // 进度更新任务
    private final Runnable progressRunnable = this::updateProgress;

    /**
     * Wires the views and listeners. The player is set up only when a Uri string is present;
     * otherwise the activity shows a toast and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityVideoMirrorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setupSystemBars();

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // The extra holds a Uri in string form and is parsed back here. A missing extra yields
        // null.
        String uriStr = getIntent().getStringExtra("video_uri");
        if (uriStr != null) {
            videoUri = Uri.parse(uriStr);
            setupPlayer(videoUri);
        } else {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Syncs the two buttons' selected state with the default mode before any tap.
        updateMirrorModeUI();

        // 水平镜像按钮
        binding.btnHorizontalMirror.setOnClickListener(v -> {
            // Taps on the mode that is already selected change nothing and skip the UI refresh.
            if (!isHorizontalMirror) {
                isHorizontalMirror = true;
                updateMirrorModeUI();
            }
        });

        // 垂直镜像按钮
        binding.btnVerticalMirror.setOnClickListener(v -> {
            if (isHorizontalMirror) {
                isHorizontalMirror = false;
                updateMirrorModeUI();
            }
        });

        // 播放/暂停
        binding.btnMirrorPlay.setOnClickListener(v -> togglePlayPause());

        // 进度拖动
        binding.sbMirrorProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. Progress changes made by updateProgress's
                // setProgress come through with fromUser false, so they do not feed back into
                // seekTo.
                if (fromUser) {
                    // The seek bar's max is the duration in milliseconds (set in setupPlayer), so
                    // progress maps straight to a seek position.
                    binding.vvMirrorPlayer.seekTo(progress);
                    binding.tvMirrorCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserSeeking = false;
            }
        });

        // 开始镜像
        binding.btnApplyMirror.setOnClickListener(v -> applyMirror());
    }

    private void setupSystemBars() {
        // The root takes the side and bottom insets but no top inset. The top inset goes to the
        // toolbar instead, so the status bar space sits behind the toolbar's content.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Only the top padding is replaced; the toolbar's own left, right and bottom padding is
        // kept.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupPlayer(Uri uri) {
        binding.vvMirrorPlayer.setVideoURI(uri);
        // Once prepared, the duration sets the seek bar range and the total-time label. The player
        // stays paused and the polling loop starts.
        binding.vvMirrorPlayer.setOnPreparedListener(mp -> {
            int duration = binding.vvMirrorPlayer.getDuration();
            binding.sbMirrorProgress.setMax(duration);
            binding.tvMirrorDuration.setText(formatMs(duration));
            isPlaying = false;
            binding.btnMirrorPlay.setImageResource(android.R.drawable.ic_media_play);
            // This first call starts the self-reposting 100 ms loop, which then runs until
            // onDestroy removes it.
            updateProgress();
        });
        // On completion the icon goes back to play, and the loop stops moving the seek bar because
        // isPlaying is false.
        binding.vvMirrorPlayer.setOnCompletionListener(mp -> {
            isPlaying = false;
            binding.btnMirrorPlay.setImageResource(android.R.drawable.ic_media_play);
        });
    }

    /**
     * Refreshes the seek bar and the time label from the player, then schedules itself again.
     */
    private void updateProgress() {
        // While paused or dragging, the views are left as they are, but the loop keeps being
        // rescheduled.
        if (isPlaying && !isUserSeeking) {
            int pos = binding.vvMirrorPlayer.getCurrentPosition();
            binding.sbMirrorProgress.setProgress(pos);
            binding.tvMirrorCurrent.setText(formatMs(pos));
        }
        // Removing before posting keeps at most one pending copy of the runnable, even if this
        // method is called again while one is queued.
        binding.getRoot().removeCallbacks(progressRunnable);
        binding.getRoot().postDelayed(progressRunnable, 100);
    }

    private void togglePlayPause() {
        if (isPlaying) {
            binding.vvMirrorPlayer.pause();
            isPlaying = false;
            binding.btnMirrorPlay.setImageResource(android.R.drawable.ic_media_play);
        } else {
            binding.vvMirrorPlayer.start();
            isPlaying = true;
            binding.btnMirrorPlay.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void updateMirrorModeUI() {
        binding.btnHorizontalMirror.setSelected(isHorizontalMirror);
        binding.btnVerticalMirror.setSelected(!isHorizontalMirror);
    }

    /**
     * Runs the whole mirror job. After a successful login the dialog calls this method again, so
     * the job resumes without a second tap.
     */
    private void applyMirror() {
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay is shown and the button disabled here. Every end path (FFmpeg error,
        // exception, or the save result) hides the overlay and enables the button again.
        binding.flProgressOverlay.setVisibility(android.view.View.VISIBLE);
        binding.tvProgressOverlay.setText("正在准备...");
        binding.btnApplyMirror.setEnabled(false);

        // The file conversion and the FFmpeg start run off the main thread. Views are touched only
        // through runOnUiThread.
        new Thread(() -> {
            try {
                // A null result is turned into an exception, so the catch block below reports it
                // and resets the UI.
                File originalFile = UriUtils.uriToFile(this, videoUri);
                if (originalFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                // 创建输出文件
                File outputDir = new File(getCacheDir(), "video_mirror");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // The millisecond timestamp in the name keeps the outputs of separate runs apart
                // in the shared cache folder.
                String outputFileName = "mirrored_" + System.currentTimeMillis() + ".mp4";
                File outputFile = new File(outputDir, outputFileName);

                // Progress values are shown as they arrive, as a percentage, on the UI thread.
                FFmpegHelper.ProgressCallback progressCallback = progress -> runOnUiThread(() ->
                        binding.tvProgressOverlay.setText("镜像处理中: " + progress + "%"));

                FFmpegHelper.ResultCallback resultCallback = new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the overlay stays up; saveVideoToGallery hides it after the
                        // copy. The temporary input file is then deleted.
                        runOnUiThread(() -> {
                            binding.tvProgressOverlay.setText("镜像完成");
                            saveVideoToGallery(outputFile);
                            if (originalFile != null && originalFile.exists()) {
                                originalFile.delete();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            // On error the temporary input file is deleted, and the UI is restored
                            // with the error text.
                            if (originalFile != null && originalFile.exists()) {
                                originalFile.delete();
                            }
                            binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                            binding.btnApplyMirror.setEnabled(true);
                            Toast.makeText(VideoMirrorActivity.this, "镜像失败: " + error, Toast.LENGTH_LONG).show();
                        });
                    }
                };

                if (isHorizontalMirror) {
                    FFmpegHelper.mirrorVideoHorizontal(
                            originalFile.getAbsolutePath(),
                            outputFile.getAbsolutePath(),
                            progressCallback,
                            resultCallback
                    );
                } else {
                    FFmpegHelper.mirrorVideoVertical(
                            originalFile.getAbsolutePath(),
                            outputFile.getAbsolutePath(),
                            progressCallback,
                            resultCallback
                    );
                }

            } catch (Exception e) {
                // Catches failures that happen before or during the FFmpeg call, such as an
                // unreadable Uri, and restores the UI.
                LogUtils.e(TAG, "镜像异常", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                    binding.btnApplyMirror.setEnabled(true);
                    Toast.makeText(VideoMirrorActivity.this, "镜像异常: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    // 显示登录弹窗
    private void showLoginDialog() {
        // If a login dialog with this tag already exists, nothing is done.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
        if (fragment instanceof LoginBottomSheetDialog) {
            return;
        }

        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        dialog.setOnLoginSuccessListener(() -> applyMirror());
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    // 保存视频到相册
    private void saveVideoToGallery(File outputFile) {
        // Copies the cache output into MediaStore on its own thread. It ends either with a success
        // toast or with an error toast, and both paths restore the UI.
        new Thread(() -> {
            try {
                if (!outputFile.exists()) {
                    throw new IllegalStateException("视频文件不存在");
                }

                ContentResolver resolver = getContentResolver();
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, outputFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");

                // On Android 10 and later the folder is set through RELATIVE_PATH. It is taken
                // from the source video's folder, or falls back to DCIM/Camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String relativePath = UriUtils.getRelativePath(this, videoUri);
                    if (relativePath != null && !relativePath.isEmpty()) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
                    } else {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                    }
                } else {
                    // Before Android 10 an absolute DATA path is given instead. It uses the source
                    // file's parent directory when its path resolves, otherwise DCIM/Camera, and
                    // creates the directory if needed.
                    String originalPath = UriUtils.getPath(this, videoUri);
                    String dirPath = null;
                    if (originalPath != null) {
                        File originalFile = new File(originalPath);
                        File parentDir = originalFile.getParentFile();
                        if (parentDir != null) {
                            dirPath = parentDir.getAbsolutePath();
                        }
                    }
                    if (dirPath == null) {
                        dirPath = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                    }
                    File targetDir = new File(dirPath);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    values.put(MediaStore.Images.Media.DATA, new File(targetDir, outputFile.getName()).getAbsolutePath());
                }

                // A null Uri from insert means no row was created. That becomes an exception,
                // which the catch below shows.
                Uri insertedUri = resolver.insert(collection, values);
                if (insertedUri != null) {
                    try (InputStream is = new FileInputStream(outputFile);
                         OutputStream os = resolver.openOutputStream(insertedUri)) {
                        if (os != null) {
                            // Streams in 8 KB chunks until read returns -1. Try-with-resources
                            // closes both streams even if a write fails.
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        } else {
                            throw new IllegalStateException("无法打开输出流");
                        }
                    }
                } else {
                    throw new IllegalStateException("创建输出文件失败");
                }

                // The cache copy is deleted only after a successful copy. On failure it stays in
                // the cache folder.
                outputFile.delete();
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                    binding.btnApplyMirror.setEnabled(true);
                    Toast.makeText(VideoMirrorActivity.this, "已保存到相册/好存光影目录", Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                LogUtils.e(TAG, "保存失败", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                    binding.btnApplyMirror.setEnabled(true);
                    Toast.makeText(VideoMirrorActivity.this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Converts milliseconds to "mm:ss", truncating partial seconds. For example, 125400 ms becomes
     * 125 s, shown as "02:05". Minutes are not capped at 59, so 3725000 ms shows as "62:05".
     */
    private String formatMs(int ms) {
        int sec = ms / 1000;
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }

    /**
     * Stops the 100 ms loop, which would otherwise keep reposting itself after the activity is
     * gone, and stops playback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.getRoot().removeCallbacks(progressRunnable);
        if (binding.vvMirrorPlayer != null) {
            binding.vvMirrorPlayer.stopPlayback();
        }
    }
}
