/*
 * Previews the video from the "video_uri" extra and exports a copy played at a rate chosen from
 * the SPEEDS table, then saves it to the gallery. The speed seek bar's progress is an index into
 * SPEEDS; it sets selectedSpeed and the displayed label. Export needs login and a URI, and a
 * worker thread copies the URI to a local file. FFmpegHelper.changeVideoSpeed then writes a
 * timestamped output under the cache, and saveToGallery stores and deletes it on its own thread.
 * The copied input is deleted whether the helper reports success or error.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.garrevan.Ysanalysis.databinding.ActivityVideoSpeedBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.util.Locale;

/**
 * 视频变速页面
 *
 * 功能：
 *  - 视频预览播放（支持播放/暂停/进度拖动）
 *  - 速度选择：0.25x / 0.5x / 1.0x / 2.0x / 4.0x
 *  - 进度蒙版显示
 *  - 保存到相册
 */
public class VideoSpeedActivity extends AppCompatActivity {

    private static final String TAG = "VideoSpeedActivity";
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    // 速度档位（FFmpegHelper.changeVideoSpeed 直接支持的倍率）
    private static final float[] SPEEDS = {0.25f, 0.5f, 1.0f, 2.0f, 4.0f};
    /**
     * Index 2 of SPEEDS, which is 1.0x, is both the selector's start position and selectedSpeed's
     * initial value.
     */
    private static final int DEFAULT_SPEED_INDEX = 2;

    private ActivityVideoSpeedBinding binding;
    private LoginViewModel loginViewModel;

    /**
     * Aliases of binding views assigned in bindViews, which must run before setupListeners uses
     * them.
     */
    private VideoView vvSpeedPlayer;
    private ImageButton btnPlayPause;
    private SeekBar sbProgress;
    private TextView tvCurrent;
    private TextView tvDuration;

    /**
     * Stays null when the extra is missing, and changeSpeed then refuses to run.
     */
    private Uri videoUri;
    private int videoDurationMs = 0;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Runnable progressUpdater;
    /**
     * Speed used for the next export, always an element of SPEEDS.
     */
    private float selectedSpeed = SPEEDS[DEFAULT_SPEED_INDEX];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启用 Edge-to-Edge
        EdgeToEdge.enable(this);

        binding = ActivityVideoSpeedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        // bindViews runs before setupListeners so the view fields are set when listeners are
        // attached.
        bindViews();
        setupListeners();
    }

    private void setupSystemBars() {
        // 根布局：左右和底部留出系统栏空间
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });

        // 顶部 Toolbar
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void bindViews() {
        vvSpeedPlayer = binding.vvSpeedPlayer;
        btnPlayPause = binding.btnSpeedPlay;
        sbProgress = binding.sbSpeedProgress;
        tvCurrent = binding.tvSpeedCurrent;
        tvDuration = binding.tvSpeedDuration;

        // 速度选择器：每一档对应一个倍率
        binding.sbSpeedSelector.setMax(SPEEDS.length - 1);
        // No listener is attached yet, so the label is refreshed by the explicit call below.
        binding.sbSpeedSelector.setProgress(DEFAULT_SPEED_INDEX);
        updateSpeedDisplay();

        String videoUriStr = getIntent().getStringExtra("video_uri");
        // Without the extra the player stays empty and the activity stays open.
        if (videoUriStr != null) {
            videoUri = Uri.parse(videoUriStr);
            setupPlayer(videoUri);
        }
    }

    private void setupListeners() {
        btnPlayPause.setOnClickListener(v -> {
            if (vvSpeedPlayer.isPlaying()) {
                vvSpeedPlayer.pause();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                vvSpeedPlayer.start();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        });

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the poller's own setProgress calls; a duration of 0 means nothing
                // is prepared.
                if (fromUser && videoDurationMs > 0) {
                    vvSpeedPlayer.seekTo(progress);
                    tvCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        binding.sbSpeedSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setMax(SPEEDS.length - 1) keeps progress within 0 to 4, so the index is valid;
                // for example, progress 4 gives 4.0x.
                selectedSpeed = SPEEDS[progress];
                updateSpeedDisplay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        binding.btnSpeedExtract.setOnClickListener(v -> changeSpeed());
    }

    private void updateSpeedDisplay() {
        // %s prints the float's toString, so 0.25 shows as "0.25x" and 1.0 as "1.0x".
        binding.tvSpeedDisplay.setText(String.format(Locale.US, "%sx", selectedSpeed));
    }

    /**
     * 配置 VideoView 播放器
     */
    private void setupPlayer(Uri uri) {
        // Preparing triggers the listener below, which sets the duration and starts the poll.
        vvSpeedPlayer.setVideoURI(uri);

        vvSpeedPlayer.setOnPreparedListener(mp -> {
            videoDurationMs = mp.getDuration();
            tvDuration.setText(formatMs(videoDurationMs));
            // The seek bar runs in milliseconds, matching seekTo and getCurrentPosition.
            sbProgress.setMax(videoDurationMs);

            // seek 到第 1ms 显示首帧画面
            vvSpeedPlayer.seekTo(1);
            // Shows the play icon because preparing does not start playback.
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);

            // 每 300ms 更新进度
            if (progressUpdater != null) {
                // Cancels the earlier poll before a new one is created.
                uiHandler.removeCallbacks(progressUpdater);
            }
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int pos = vvSpeedPlayer.getCurrentPosition();
                    tvCurrent.setText(formatMs(pos));
                    sbProgress.setProgress(pos);
                    // Reposts every 300 ms, including while paused, until completion or onDestroy
                    // removes it.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });

        vvSpeedPlayer.setOnCompletionListener(mp -> {
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            // At the end the poll stops and the button returns to play.
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    /**
     * 按所选倍率导出变速视频
     */
    private void changeSpeed() {
        // 检查登录
        if (!loginViewModel.isLogin()) {
            // The dialog reruns this method after a successful login.
            showLoginDialog();
            return;
        }

        // Reached only when the intent had no video URI.
        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured so that a later selector change cannot alter this job.
        final float speed = selectedSpeed;
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("0%");
        // The overlay label shows the same formatted rate as the selector display.
        binding.tvProcessType.setText(getString(R.string.speed_processing, String.format(Locale.US, "%sx", speed)));
        setButtonsEnabled(false);

        // Copying the URI is file I/O, so it runs off the UI thread.
        new Thread(() -> {
            File videoFile = null;
            try {
                // 将 URI 转换为文件
                videoFile = UriUtils.uriToFile(this, videoUri);
                // A failed copy throws here and reaches the catch below.
                if (videoFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                File speedDir = new File(getCacheDir(), "video_speed");
                if (!speedDir.exists()) {
                    speedDir.mkdirs();
                }
                // A millisecond timestamp keeps output names distinct.
                File outputFile = new File(speedDir, "speed_" + System.currentTimeMillis() + ".mp4");

                // An effectively final alias is needed because the callbacks capture the copied
                // input.
                File finalVideoFile = videoFile;
                FFmpegHelper.changeVideoSpeed(videoFile.getAbsolutePath(), outputFile.getAbsolutePath(), speed,
                        progress -> runOnUiThread(() -> { if (binding != null) binding.tvProgressOverlay.setText(progress + "%"); }),
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // The UI work is posted; if onDestroy has already run, saving
                                // still happens, only the label update is skipped.
                                runOnUiThread(() -> {
                                    if (binding != null) binding.tvProgressOverlay.setText("100%");
                                    // saveToGallery starts its own thread, so the input copy can
                                    // be deleted right away; it is a different file from the
                                    // output.
                                    saveToGallery(outputFile);
                                    // 清理临时文件
                                    if (finalVideoFile.exists()) {
                                        finalVideoFile.delete();
                                    }
                                });
                            }

                            @Override
                            public void onError(String message) {
                                runOnUiThread(() -> {
                                    // The copy is deleted before the binding check, so cleanup
                                    // happens even after destroy.
                                    if (finalVideoFile.exists()) {
                                        finalVideoFile.delete();
                                    }
                                    if (binding == null) return;
                                    binding.flProgressOverlay.setVisibility(View.GONE);
                                    setButtonsEnabled(true);
                                    Toast.makeText(VideoSpeedActivity.this, "变速失败: " + message, Toast.LENGTH_LONG).show();
                                });
                            }
                        });
            } catch (Exception e) {
                // Catches copy failures and anything changeSpeed throws synchronously.
                LogUtils.e(TAG, "变速失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                    Toast.makeText(this, "变速失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showLoginDialog() {
        // Returns early if a login dialog with this tag is already attached.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) return;
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        dialog.setOnLoginSuccessListener(this::changeSpeed);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    private void saveToGallery(File videoFile) {
        new Thread(() -> {
            try {
                // The original URI is passed to saveVideo as the source.
                ToolMediaStore.saveVideo(this, videoFile, videoUri);

                // 删除临时文件
                videoFile.delete();

                // Controls are re-enabled only after the save finishes, which closes the work
                // started in changeSpeed.
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.speed_success))
                            .setMessage(getString(R.string.tool_saved_to_gallery))
                            .setPositiveButton(getString(R.string.common_confirm), null)
                            .show();
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "保存失败", e);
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
     * Only the speed selector and the export button are disabled; playback controls stay usable
     * during export.
     */
    private void setButtonsEnabled(boolean enabled) {
        binding.sbSpeedSelector.setEnabled(enabled);
        binding.btnSpeedExtract.setEnabled(enabled);
    }

    private String formatMs(int ms) {
        // Example: 125400 ms gives "02:05"; minutes are not wrapped into hours.
        int s = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so it does not touch views after destroy.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        // A null binding makes pending callbacks skip their UI updates.
        binding = null;
    }
}
