/*
 * Plays the video whose URI arrives as the "video_uri" string extra, lets the user seek, play or
 * pause it and pick one of three compression levels, then compresses it with FFmpegHelper and
 * copies the result into the MediaStore video collection. startCompress checks login first; the
 * login sheet calls startCompress again on success. The compression worker hands its output file
 * to saveVideoToGallery, which copies it on a second thread. compressLevel, isPlaying and
 * isUserSeeking are shared by the click handlers, the seek bar listener and the progress loop. The
 * progress loop reposts itself every 100 ms until onDestroy removes it.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.databinding.ActivityVideoCompressBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频压缩 Activity
 * <p>
 * 功能：视频播放、压缩等级选择、进度条拖拽、FFmpeg 压缩、保存到相册
 */
public class VideoCompressActivity extends AppCompatActivity {

    private static final String TAG = "VideoCompressActivity";
    /**
     * Fragment tag used both to show the login sheet and to look it up, so a second tap while it
     * is open does not stack another copy.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    /**
     * Set in onCreate; every view access in the class goes through it, so no method may run before
     * onCreate.
     */
    private ActivityVideoCompressBinding binding;
    private LoginViewModel loginViewModel;
    /**
     * Parsed from the intent extra; read as the compression input and again in saveVideoToGallery
     * to find the source video's directory.
     */
    private Uri videoUri;

    // 当前压缩等级：1=轻度, 2=中度, 3=重度
    private int compressLevel = 2;
    // 是否正在播放
    private boolean isPlaying = false;
    // 是否正在拖拽进度条
    private boolean isUserSeeking = false;
    // 进度更新任务
    private final Runnable progressRunnable = this::updateProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityVideoCompressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Scoped to this activity; startCompress asks it whether the user is logged in.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // 窗口边衬边距处理
        setupSystemBars();

        // 返回按钮
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // 获取视频 URI
        String uriStr = getIntent().getStringExtra("video_uri");
        // finish() does not return early, so the rest of onCreate still runs and wires up
        // listeners even when no URI was passed.
        if (uriStr != null) {
            videoUri = Uri.parse(uriStr);
            setupPlayer(videoUri);
        } else {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            finish();
        }

        // 初始化压缩等级 UI
        updateCompressLevelUI();

        // 压缩等级选择
        binding.btnCompressLight.setOnClickListener(v -> {
            // Skips the UI refresh when the tapped level is already selected; the same pattern
            // applies to the other two buttons.
            if (compressLevel != 1) {
                compressLevel = 1;
                updateCompressLevelUI();
            }
        });
        binding.btnCompressNormal.setOnClickListener(v -> {
            if (compressLevel != 2) {
                compressLevel = 2;
                updateCompressLevelUI();
            }
        });
        binding.btnCompressHigh.setOnClickListener(v -> {
            if (compressLevel != 3) {
                compressLevel = 3;
                updateCompressLevelUI();
            }
        });

        // 播放/暂停
        binding.btnCompressPlay.setOnClickListener(v -> togglePlayPause());

        // 进度条拖拽
        binding.sbCompressProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the setProgress calls from updateProgress
                // arrive with fromUser false, so they never feed back into seekTo.
                if (fromUser) {
                    binding.vvCompressPlayer.seekTo(progress);
                    binding.tvCompressCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is true, updateProgress stops writing to the bar, so the thumb does
                // not jump back under the user's finger.
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserSeeking = false;
            }
        });

        // 开始压缩
        binding.btnStartCompress.setOnClickListener(v -> startCompress());
    }

    /**
     * 设置系统栏内边距
     */
    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding is left at 0 because the toolbar listener below takes the status bar
            // inset itself.
            v.setPadding(sysBars.left, 0, sysBars.right, sysBars.bottom);
            return insets;
        });
        // Toolbar 需要顶部内边距避开状态栏
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Keeps the toolbar's existing left, right and bottom padding and replaces only the
            // top padding.
            v.setPadding(v.getPaddingLeft(), sysBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    /**
     * 设置视频播放器
     */
    private void setupPlayer(Uri uri) {
        binding.vvCompressPlayer.setVideoURI(uri);
        binding.vvCompressPlayer.setOnPreparedListener(mp -> {
            // Duration is in milliseconds and becomes the seek bar max, so bar progress equals the
            // playback position in ms; for example, 95000 shows as "01:35".
            int duration = binding.vvCompressPlayer.getDuration();
            binding.sbCompressProgress.setMax(duration);
            binding.tvCompressDuration.setText(formatMs(duration));
            isPlaying = false;
            binding.btnCompressPlay.setImageResource(android.R.drawable.ic_media_play);
            // 更新进度
            updateProgress();
        });
        // Once isPlaying is false, the progress loop leaves the bar at its last value and the
        // button shows play again.
        binding.vvCompressPlayer.setOnCompletionListener(mp -> {
            isPlaying = false;
            binding.btnCompressPlay.setImageResource(android.R.drawable.ic_media_play);
        });
    }

    /**
     * 定时更新进度条
     */
    private void updateProgress() {
        // Updates the bar only while playing and not being dragged. In all cases it reschedules
        // itself, so the loop never stops on its own.
        if (isPlaying && !isUserSeeking) {
            int current = binding.vvCompressPlayer.getCurrentPosition();
            binding.sbCompressProgress.setProgress(current);
            binding.tvCompressCurrent.setText(formatMs(current));
        }
        // Removing any pending copy before posting means a repeated call, such as a second
        // onPrepared, cannot start a second parallel loop.
        binding.getRoot().removeCallbacks(progressRunnable);
        binding.getRoot().postDelayed(progressRunnable, 100);
    }

    /**
     * 播放/暂停切换
     */
    private void togglePlayPause() {
        // Playback state is tracked by this flag rather than queried from the VideoView, so the
        // flag has to be updated on every path that changes playback.
        if (isPlaying) {
            binding.vvCompressPlayer.pause();
            isPlaying = false;
            binding.btnCompressPlay.setImageResource(android.R.drawable.ic_media_play);
        } else {
            binding.vvCompressPlayer.start();
            isPlaying = true;
            binding.btnCompressPlay.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /**
     * 更新压缩等级按钮选中状态
     */
    private void updateCompressLevelUI() {
        // compressLevel only takes the values 1 to 3 here, so exactly one button is shown as
        // selected.
        binding.btnCompressLight.setSelected(compressLevel == 1);
        binding.btnCompressNormal.setSelected(compressLevel == 2);
        binding.btnCompressHigh.setSelected(compressLevel == 3);
    }

    /**
     * 开始压缩
     */
    private void startCompress() {
        // 检查登录状态
        if (!loginViewModel.isLogin()) {
            // After a successful login the sheet calls startCompress again, which re-runs this
            // check.
            showLoginDialog();
            return;
        }

        // Null only when the intent carried no URI.
        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度遮罩
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("正在准备...");
        // Disabling the button blocks a second concurrent job; it is re-enabled by the error,
        // exception and save-result paths.
        binding.btnStartCompress.setEnabled(false);

        // 开始压缩流程
        new Thread(() -> {
            try {
                // URI 转换为文件
                File videoFile = UriUtils.uriToFile(this, videoUri);
                if (videoFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                // 准备输出目录
                File outputDir = new File(getCacheDir(), "video_compress");
                if (!outputDir.exists()) outputDir.mkdirs();
                // The millisecond timestamp gives each run its own output name in the cache
                // subfolder.
                String outputName = "compressed_" + System.currentTimeMillis() + ".mp4";
                File outputFile = new File(outputDir, outputName);

                // 执行压缩
                FFmpegHelper.compressVideo(
                        videoFile.getAbsolutePath(),
                        outputFile.getAbsolutePath(),
                        compressLevel,
                        percent -> runOnUiThread(() -> {
                            // Wrapped in runOnUiThread so the TextView is updated on the main
                            // thread, whichever thread FFmpegHelper reports progress from.
                            binding.tvProgressOverlay.setText("压缩处理中: " + percent + "%");
                        }),
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(() -> {
                                    binding.tvProgressOverlay.setText("压缩完成");
                                    // The overlay stays visible here; saveVideoToGallery hides it
                                    // and re-enables the button when the copy finishes or fails.
                                    saveVideoToGallery(outputFile);
                                    // 源文件也删除
                                    if (videoFile != null && videoFile.exists()) {
                                        videoFile.delete();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                runOnUiThread(() -> {
                                    if (videoFile != null && videoFile.exists()) {
                                        videoFile.delete();
                                    }
                                    binding.flProgressOverlay.setVisibility(View.GONE);
                                    binding.btnStartCompress.setEnabled(true);
                                    Toast.makeText(VideoCompressActivity.this, "压缩失败: " + error,
                                            Toast.LENGTH_LONG).show();
                                });
                            }
                        }
                );
            } catch (Exception e) {
                // Catches only what is thrown synchronously on this worker, such as the uriToFile
                // failure, before or during the compressVideo call.
                LogUtils.e(TAG, "压缩异常", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnStartCompress.setEnabled(true);
                    Toast.makeText(VideoCompressActivity.this, "压缩异常: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * 弹出登录底部弹框
     */
    private void showLoginDialog() {
        Fragment existing = getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
        // An already-open sheet is left as is and no new one is shown.
        if (existing instanceof LoginBottomSheetDialog) return;

        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // Retries the whole compression flow after login, including the login check.
        dialog.setOnLoginSuccessListener(this::startCompress);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * 将压缩后的视频保存到相册
     * <p>
     * 保存到与源视频相同的目录（优先），若无法获取则保存到系统默认相机目录
     */
    private void saveVideoToGallery(File videoFile) {
        new Thread(() -> {
            try {
                // The copy below needs the compressed output file to still exist.
                if (!videoFile.exists()) {
                    throw new IllegalStateException("视频文件不存在");
                }

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                // On Android 10 and later the directory is given as RELATIVE_PATH. On older
                // versions an absolute DATA path is built, and its directory is created by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+：获取源视频的 RELATIVE_PATH，保存到相同目录
                    String relativePath = UriUtils.getRelativePath(this, videoUri);
                    // Null or empty falls back to DCIM/Camera.
                    if (relativePath != null && !relativePath.isEmpty()) {
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                    } else {
                        // 回退到系统默认相机目录
                        values.put(MediaStore.Video.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_DCIM + "/Camera");
                    }
                } else {
                    // Android 9 及以下：获取源视频的文件路径所在的目录
                    String sourcePath = UriUtils.getPath(this, videoUri);
                    String targetDir = null;
                    if (sourcePath != null) {
                        // Uses the parent directory of the source path, so
                        // /storage/emulated/0/Movies/a.mp4 gives /storage/emulated/0/Movies.
                        targetDir = new File(sourcePath).getParentFile() != null
                                ? new File(sourcePath).getParentFile().getAbsolutePath() : null;
                    }
                    if (targetDir == null) {
                        // 回退到系统默认相机目录
                        targetDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                    }
                    // 确保目录存在
                    File dirFile = new File(targetDir);
                    if (!dirFile.exists()) {
                        // Creates the target directory before the DATA path is inserted, because
                        // on these versions the path is written as given.
                        dirFile.mkdirs();
                    }
                    values.put(MediaStore.Video.Media.DATA,
                            new File(targetDir, videoFile.getName()).getAbsolutePath());
                }

                // A null URI means the row could not be created, and that is raised as an error.
                Uri insertedUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (insertedUri != null) {
                    // Try-with-resources closes both streams even if the copy throws.
                    try (InputStream in = new FileInputStream(videoFile);
                         OutputStream out = resolver.openOutputStream(insertedUri)) {
                        if (out != null) {
                            // Copies in 8 KB chunks until read returns -1 at end of file.
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } else {
                            throw new IllegalStateException("无法打开输出流");
                        }
                    }
                } else {
                    throw new IllegalStateException("创建输出文件失败");
                }

                // 复制完成后删除压缩缓存文件
                videoFile.delete();

                // The success path ends here: the overlay is hidden and the button enabled again,
                // ready for another run.
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnStartCompress.setEnabled(true);
                    Toast.makeText(VideoCompressActivity.this, "已保存到相册/好存光影目录", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "保存失败", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnStartCompress.setEnabled(true);
                    Toast.makeText(VideoCompressActivity.this, "保存失败: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * 格式化毫秒为 mm:ss
     */
    private String formatMs(int ms) {
        // Integer division drops sub-second parts, and minutes are not capped at 59: 125900 ms
        // gives "02:05", and 3725000 ms gives "62:05".
        int totalSeconds = ms / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 100 ms loop so it no longer touches views after the activity is destroyed.
        binding.getRoot().removeCallbacks(progressRunnable);
        if (binding.vvCompressPlayer != null) {
            // Stops the VideoView playback as the activity is torn down.
            binding.vvCompressPlayer.stopPlayback();
        }
    }
}
