/*
 * Previews the video passed in the "video_uri" intent extra, lets the user pick one of four
 * reverse modes, and produces and saves a reversed copy. The extract button calls reverseVideo,
 * which checks login and shows the progress overlay. It then copies the source into a file on a
 * worker thread and hands it to the FFmpegHelper method for the chosen mode. On success,
 * saveToGallery copies the output into a new MediaStore entry on a second thread, then hides the
 * overlay and re-enables the buttons. Background callbacks share binding, which onDestroy sets to
 * null, so each UI update checks it first.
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
import com.garrevan.Ysanalysis.databinding.ActivityVideoReverseBinding;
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

/**
 * 视频倒放页面
 *
 * 功能：
 *  - 视频预览播放（支持播放/暂停/进度拖动）
 *  - 原声倒放、无声倒放、同步倒放、音频倒放
 *  - 进度蒙版显示
 *  - 保存到相册
 */
public class VideoReverseActivity extends AppCompatActivity {

    /**
     * Set to null in onDestroy; every runOnUiThread block started from a worker thread checks it
     * before touching views, because the activity may be gone by then.
     */
    private ActivityVideoReverseBinding binding;
    private LoginViewModel loginViewModel;

    private VideoView vvReversePlayer;
    private ImageButton btnPlayPause;
    private SeekBar sbProgress;
    private TextView tvCurrent;
    private TextView tvDuration;

    private Uri videoUri;
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";
    /**
     * Filled by the prepared listener and 0 until then; the seek bar ignores user drags while it
     * is 0.
     */
    private int videoDurationMs = 0;
    /**
     * Bound to the main looper, so progressUpdater and its reposts run on the UI thread and may
     * touch views.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in the prepared listener and kept in the field so the same instance can be removed
     * on completion, on a later prepare and in onDestroy.
     */
    private Runnable progressUpdater;
    /**
     * One of four mode keys matched by string in updateModeUI and reverseVideo; it is read at
     * click time, so the last selection wins.
     */
    private String selectedMode = "original_audio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启用 Edge-to-Edge
        EdgeToEdge.enable(this);

        binding = ActivityVideoReverseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // Order matters: bindViews assigns the view fields that initPlayer and setupListeners use,
        // and selectMode runs last so the default mode's button is highlighted.
        setupSystemBars();
        setupToolbar();
        bindViews();
        initPlayer();
        setupListeners();
        selectMode("original_audio");
    }

    private void selectMode(String mode) {
        selectedMode = mode;
        updateModeUI();
    }

    /**
     * Any of the four keys selects exactly one button; any other string would leave all four
     * unselected.
     */
    private void updateModeUI() {
        binding.btnReverseOriginalAudio.setSelected("original_audio".equals(selectedMode));
        binding.btnReverseMute.setSelected("mute".equals(selectedMode));
        binding.btnReverseSync.setSelected("sync".equals(selectedMode));
        binding.btnReverseAudioOnly.setSelected("audio_only".equals(selectedMode));
    }

    private void setupSystemBars() {
        // 根布局：左右和底部留出系统栏空间
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding is left at 0 because the toolbar takes the status bar height itself; the
            // insets are returned unconsumed so child views such as the toolbar still receive
            // them.
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });

        // 顶部 Toolbar
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding is replaced, so the toolbar's own left, right and bottom
            // padding from the layout is kept.
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void bindViews() {
        vvReversePlayer = binding.vvReversePlayer;
        btnPlayPause = binding.btnReversePlay;
        sbProgress = binding.sbReverseProgress;
        tvCurrent = binding.tvReverseCurrent;
        tvDuration = binding.tvReverseDuration;

        // 获取 videoUri
        String videoUriStr = getIntent().getStringExtra("video_uri");
        // Without the extra, videoUri stays null, no player is set up, and reverseVideo later
        // stops with the "未选择视频" toast.
        if (videoUriStr != null) {
            videoUri = Uri.parse(videoUriStr);
        }

        if (videoUri != null) {
            setupPlayer(videoUri);
        }
    }

    private void initPlayer() {
        // The state comes from isPlaying at click time, and the icon is set to the action the next
        // tap will perform.
        btnPlayPause.setOnClickListener(v -> {
            if (vvReversePlayer.isPlaying()) {
                vvReversePlayer.pause();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                vvReversePlayer.start();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        });
    }

    private void setupListeners() {
        // SeekBar 拖动监听
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made by progressUpdater, so only drags
                // seek. The bar's max is the duration, so progress is already a position in
                // milliseconds.
                if (fromUser && videoDurationMs > 0) {
                    vvReversePlayer.seekTo(progress);
                    tvCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 模式选择监听
        binding.btnReverseOriginalAudio.setOnClickListener(v -> selectMode("original_audio"));
        binding.btnReverseMute.setOnClickListener(v -> selectMode("mute"));
        binding.btnReverseSync.setOnClickListener(v -> selectMode("sync"));
        binding.btnReverseAudioOnly.setOnClickListener(v -> selectMode("audio_only"));

        // 开始提取
        binding.btnReverseExtract.setOnClickListener(v -> reverseVideo(selectedMode));
    }

    /**
     * 配置 VideoView 播放器
     */
    private void setupPlayer(Uri uri) {
        vvReversePlayer.setVideoURI(uri);

        vvReversePlayer.setOnPreparedListener(mp -> {
            // Seek bar max equals the duration, so one progress unit is one millisecond; a 95000
            // ms clip gives max 95000 and a duration label of "01:35".
            videoDurationMs = mp.getDuration();
            tvDuration.setText(formatMs(videoDurationMs));
            sbProgress.setMax(videoDurationMs);

            // seek 到第 1ms 显示首帧画面
            vvReversePlayer.seekTo(1);
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);

            // 每 300ms 更新进度
            if (progressUpdater != null) uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int pos = vvReversePlayer.getCurrentPosition();
                    tvCurrent.setText(formatMs(pos));
                    sbProgress.setProgress(pos);
                    // Reposts itself every 300 ms; the loop ends only when removeCallbacks is
                    // called on completion, on a later prepare or in onDestroy.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });

        vvReversePlayer.setOnCompletionListener(mp -> {
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            // Stops polling at the end of playback; the bar keeps the last position that was set.
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    /**
     * 开始提取并倒放
     * @param mode 处理模式: "mute"=无声倒放, "original_audio"=原声倒放, "sync"=同步倒放, "audio_only"=音频倒放
     */
    private void reverseVideo(String mode) {
        // 检查登录
        if (!loginViewModel.isLogin()) {
            // The chosen mode is passed along so a successful login reruns this method with the
            // same mode.
            showLoginDialog(mode);
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay is shown and reset to 0% before the worker starts, so it is visible before
        // any progress callback arrives.
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("0%");

        // 根据模式显示不同的提示
        String processMessage;
        // The default branch uses the generic string resource for a key outside the four known
        // ones.
        switch (mode) {
            case "mute":
                processMessage = "无声倒放处理中...";
                break;
            case "sync":
                processMessage = "同步倒放处理中...";
                break;
            case "audio_only":
                processMessage = "音频倒放处理中...";
                break;
            case "original_audio":
                processMessage = "原声倒放处理中...";
                break;
            default:
                processMessage = getString(R.string.reverse_processing);
                break;
        }
        binding.tvProcessType.setText(processMessage);
        // All mode buttons and the extract button are disabled until an error path or
        // saveToGallery turns them back on, which prevents a second job from starting.
        setButtonsEnabled(false);

        // Converting the URI to a file and starting FFmpeg run off the main thread; results come
        // back through the callbacks below.
        new Thread(() -> {
            // 将 URI 转换为文件
            File videoFile = null;
            try {
                videoFile = UriUtils.uriToFile(this, videoUri);
                if (videoFile == null) {
                    // Thrown so the catch block below hides the overlay and shows the message in
                    // the same way as any other failure here.
                    throw new IllegalStateException("无法读取视频文件");
                }

                // A subfolder of the app cache directory holds outputs until saveToGallery copies
                // them out.
                File reverseDir = new File(getCacheDir(), "video_reverse");
                if (!reverseDir.exists()) {
                    reverseDir.mkdirs();
                }
                // A millisecond timestamp in the name keeps separate runs from writing to the same
                // output file.
                File outputFile = new File(reverseDir, "reversed_" + System.currentTimeMillis() + ".mp4");

                // Effectively final copy of videoFile, which the callback lambdas need in order to
                // capture it.
                File finalVideoFile = videoFile;
                FFmpegHelper.ProgressCallback progressCallback = progress -> {
                    // Progress values are integer percentages; they are posted to the UI thread
                    // and dropped if the activity is already destroyed.
                    runOnUiThread(() -> { if (binding != null) binding.tvProgressOverlay.setText(progress + "%"); });
                };

                FFmpegHelper.ResultCallback resultCallback = new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            if (binding != null) binding.tvProgressOverlay.setText("100%");
                            // The overlay stays visible here; saveToGallery hides it once the copy
                            // into the gallery finishes or fails.
                            saveToGallery(outputFile);

                            // 清理临时文件
                            if (finalVideoFile != null && finalVideoFile.exists()) {
                                // Deletes the file returned by uriToFile now that FFmpeg has
                                // finished reading it.
                                finalVideoFile.delete();
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(() -> {
                            // 清理临时文件
                            if (finalVideoFile != null && finalVideoFile.exists()) {
                                finalVideoFile.delete();
                            }
                            if (binding == null) return;
                            binding.flProgressOverlay.setVisibility(View.GONE);
                            setButtonsEnabled(true);
                            Toast.makeText(VideoReverseActivity.this, "倒放失败: " + message, Toast.LENGTH_LONG).show();
                        });
                    }
                };

                // 根据模式调用对应的倒放方法
                switch (mode) {
                    case "mute":
                        FFmpegHelper.reverseVideoMute(videoFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                                progressCallback, resultCallback);
                        break;
                    case "sync":
                        FFmpegHelper.reverseVideoAndAudio(videoFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                                progressCallback, resultCallback);
                        break;
                    case "audio_only":
                        FFmpegHelper.reverseAudioKeepVideo(videoFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                                progressCallback, resultCallback);
                        break;
                    case "original_audio":
                        FFmpegHelper.reverseVideoKeepAudio(videoFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                                progressCallback, resultCallback);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Only failures thrown on this thread before or while starting FFmpeg reach this
                // block; FFmpeg's own failures arrive through onError.
                LogUtils.e("VideoReverseActivity", "倒放失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                    Toast.makeText(this, "倒放失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showLoginDialog(String mode) {
        // An already showing sheet under the same tag makes repeated taps a no-op instead of
        // stacking dialogs.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) return;
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // After a successful login, the extraction is retried with the mode captured when the
        // dialog was opened.
        dialog.setOnLoginSuccessListener(() -> reverseVideo(mode));
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    private void saveToGallery(File videoFile) {
        // The gallery insert and the byte copy are blocking I/O, so they run on their own worker
        // thread.
        new Thread(() -> {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();

                // 确保文件名以 .mp4 结尾
                String displayName = videoFile.getName();
                // Forces an .mp4 extension, for example "clip.mkv" becomes "clip.mp4". dotIndex >
                // 0 keeps a name starting with a dot whole, so ".x" becomes ".x.mp4". Names made
                // by reverseVideo already end in .mp4 and pass unchanged.
                if (!displayName.toLowerCase().endsWith(".mp4")) {
                    int dotIndex = displayName.lastIndexOf(".");
                    if (dotIndex > 0) {
                        displayName = displayName.substring(0, dotIndex);
                    }
                    displayName = displayName + ".mp4";
                }
                LogUtils.d("VideoReverseActivity", "保存文件名: " + displayName);

                values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                // 获取原视频所在目录
                String relativePath;
                // From Android 10, the folder is given as RELATIVE_PATH, preferring the source
                // video's folder and falling back to DCIM/Camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+ 使用 relative_path
                    String originalPath = UriUtils.getRelativePath(this, videoUri);
                    LogUtils.d("VideoReverseActivity", "originalPath: " + originalPath);
                    if (originalPath != null && !originalPath.isEmpty()) {
                        relativePath = originalPath;
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                        LogUtils.d("VideoReverseActivity", "保存到原目录: " + relativePath);
                    } else {
                        relativePath = Environment.DIRECTORY_DCIM + "/Camera";
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                        LogUtils.d("VideoReverseActivity", "保存到默认目录: " + relativePath);
                    }
                } else {
                    // Android 9 及以下使用 _data 字段
                    String originalPath = UriUtils.getPath(this, videoUri);
                    String targetDir = null;
                    if (originalPath != null) {
                        File originalFile = new File(originalPath);
                        File parentDir = originalFile.getParentFile();
                        if (parentDir != null) {
                            targetDir = parentDir.getAbsolutePath();
                            LogUtils.d("VideoReverseActivity", "保存到原目录(Legacy): " + targetDir);
                        }
                    }
                    // 如果无法获取原目录，使用默认目录
                    if (targetDir == null) {
                        targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                        LogUtils.d("VideoReverseActivity", "保存到默认目录(Legacy): " + targetDir);
                    }
                    // 确保目录存在
                    File dir = new File(targetDir);
                    if (!dir.exists()) {
                        // The directory is created here because the DATA value points to an
                        // absolute path inside it.
                        dir.mkdirs();
                    }
                    String fullPath = new File(targetDir, displayName).getAbsolutePath();
                    values.put(MediaStore.Video.Media.DATA, fullPath);
                }

                // A null result means no entry was created, which is turned into an exception
                // below so the catch block handles it.
                Uri insertedUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                if (insertedUri != null) {
                    // try-with-resources closes both streams even when the copy throws; data moves
                    // in 8192-byte chunks.
                    try (InputStream input = new FileInputStream(videoFile);
                         OutputStream output = resolver.openOutputStream(insertedUri)) {
                        if (output != null) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = input.read(buffer)) != -1) {
                                output.write(buffer, 0, len);
                            }
                        } else {
                            // Thrown inside the try, so the input stream is still closed before
                            // the outer catch runs.
                            throw new IllegalStateException("无法打开输出流");
                        }
                    }

                    // 删除临时文件
                    videoFile.delete();

                    // Hides the overlay and re-enables the buttons that reverseVideo disabled; the
                    // dialog's confirm button only dismisses it, so the user can run another
                    // reverse.
                    runOnUiThread(() -> {
                        if (binding == null) return;
                        binding.flProgressOverlay.setVisibility(View.GONE);
                        setButtonsEnabled(true);
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.reverse_success))
                                .setMessage(getString(R.string.reverse_saved_to_gallery))
                                .setPositiveButton(getString(R.string.common_confirm), (dialog, which) -> {
                                    // 不关闭页面
                                })
                                .show();
                    });
                } else {
                    throw new IllegalStateException("创建输出文件失败");
                }
            } catch (Exception e) {
                // Failures from the path lookup, the insert or the copy end here; the overlay is
                // hidden and the buttons are re-enabled just as after a successful save.
                LogUtils.e("VideoReverseActivity", "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * The extract button is included, so no new job can start while one is in progress.
     */
    private void setButtonsEnabled(boolean enabled) {
        binding.btnReverseOriginalAudio.setEnabled(enabled);
        binding.btnReverseMute.setEnabled(enabled);
        binding.btnReverseSync.setEnabled(enabled);
        binding.btnReverseAudioOnly.setEnabled(enabled);
        binding.btnReverseExtract.setEnabled(enabled);
    }

    /**
     * Integer division truncates to whole seconds and minutes are not capped at 59; 95999 gives
     * "01:35", and 3725000 gives "62:05".
     */
    private String formatMs(int ms) {
        int s = ms / 1000;
        int min = s / 60;
        int sec = s % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it does not read the player or views after the activity is
        // destroyed.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        // Tells pending worker-thread callbacks to skip their UI updates.
        binding = null;
    }
}
