/*
 * Shows a video's MD5, has FFmpegHelper.updateVideoMetadata write a byte-different copy, shows
 * that copy's MD5 and can save it to the gallery. The URI from the "video_uri" extra is copied
 * once into sourceFile, and its hash becomes oldMd5. Each generate run writes a new timestamped
 * file from that copy and compares its MD5 with the previous result, waiting a second and writing
 * again once if they match. modifiedFile holds the latest accepted output, the file it replaces is
 * deleted, and both local files are deleted on destroy. Generating and saving need login and
 * disable both buttons until success or showError restores them.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityVideoMd5Binding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 修改视频 MD5 页面
 *
 * 功能：
 *  - 视频预览播放
 *  - 显示原视频 MD5
 *  - 不重新编码，改写视频元数据（创建时间）生成字节不同的新文件，显示新 MD5
 *  - 刷新：再生成一个新文件
 *  - 保存新文件到相册
 */
public class VideoMd5Activity extends AppCompatActivity {

    private static final String TAG = "VideoMd5Activity";
    /**
     * Tag used to find a login dialog that is already showing, so no second one is opened.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityVideoMd5Binding binding;
    private LoginViewModel loginViewModel;

    private Uri videoUri;
    private File sourceFile;      // 原视频的本地副本
    private File modifiedFile;    // 当前生成的新文件
    /**
     * MD5 of sourceFile, set when the copy is first made; it is the baseline for the first
     * comparison.
     */
    private String oldMd5;
    /**
     * Set on prepare; while it is 0, user seeks are ignored.
     */
    private int videoDurationMs = 0;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Runnable progressUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityVideoMd5Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        setupListeners();

        // Without the extra the activity finishes, and the return skips player setup and
        // generation.
        String videoUriStr = getIntent().getStringExtra("video_uri");
        if (videoUriStr == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoUri = Uri.parse(videoUriStr);
        // The preview plays the original URI, not the local copy.
        setupPlayer(videoUri);
        // Generation starts right away; without login it opens the dialog and retries after login
        // succeeds.
        generateNewFile();
    }

    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupListeners() {
        binding.btnPlay.setOnClickListener(v -> {
            if (binding.vvPlayer.isPlaying()) {
                binding.vvPlayer.pause();
                binding.btnPlay.setImageResource(android.R.drawable.ic_media_play);
            } else {
                binding.vvPlayer.start();
                binding.btnPlay.setImageResource(android.R.drawable.ic_media_pause);
            }
        });

        binding.sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && videoDurationMs > 0) {
                    binding.vvPlayer.seekTo(progress);
                    binding.tvCurrentTime.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Refresh runs generation again, this time comparing against the current modifiedFile.
        binding.btnRefreshMd5.setOnClickListener(v -> generateNewFile());
        binding.btnSave.setOnClickListener(v -> saveNewFile());
    }

    private void setupPlayer(Uri uri) {
        binding.vvPlayer.setVideoURI(uri);
        binding.vvPlayer.setOnPreparedListener(mp -> {
            videoDurationMs = mp.getDuration();
            binding.tvTotalTime.setText(formatMs(videoDurationMs));
            binding.sbProgress.setMax(videoDurationMs);
            // Seeking to 1 ms shows the first frame without playing.
            binding.vvPlayer.seekTo(1);
            binding.btnPlay.setImageResource(android.R.drawable.ic_media_play);

            // The earlier poller is cancelled so only one loop posts when the player prepares
            // again.
            if (progressUpdater != null) uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int pos = binding.vvPlayer.getCurrentPosition();
                    binding.tvCurrentTime.setText(formatMs(pos));
                    binding.sbProgress.setProgress(pos);
                    // Reposts every 300 ms until completion or onDestroy removes it.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });
        binding.vvPlayer.setOnCompletionListener(mp -> {
            binding.btnPlay.setImageResource(android.R.drawable.ic_media_play);
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    /**
     * 生成 MD5 不同的新文件：复制流（不重新编码），仅改写创建时间元数据
     */
    private void generateNewFile() {
        // When not logged in, the dialog reruns this method after a successful login.
        if (!loginViewModel.isLogin()) {
            showLoginDialog(this::generateNewFile);
            return;
        }

        // The overlay and disabled buttons remain until rewriteMetadata succeeds or showError
        // runs.
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText(R.string.md5_processing);
        setButtonsEnabled(false);

        // Copying and hashing are file I/O, so they run on a worker thread.
        new Thread(() -> {
            try {
                // The local copy is made once and reused; it is redone only when it is missing.
                if (sourceFile == null || !sourceFile.exists()) {
                    sourceFile = UriUtils.uriToFile(this, videoUri);
                    if (sourceFile == null) {
                        throw new IllegalStateException("无法读取视频文件");
                    }
                    // Assigned on the worker thread; the posted lambda reads the field to display
                    // it.
                    oldMd5 = md5Of(sourceFile);
                    runOnUiThread(() -> {
                        if (binding != null) binding.etOldMd5.setText(oldMd5);
                    });
                }
                // Example: on the first run the target is oldMd5; after a refresh it is the hash
                // of the last accepted output.
                String previousMd5 = modifiedFile != null ? md5Of(modifiedFile) : oldMd5;

                File md5Dir = new File(getCacheDir(), "video_md5");
                if (!md5Dir.exists()) {
                    md5Dir.mkdirs();
                }
                // The name uses a millisecond timestamp; a retry inside rewriteMetadata writes to
                // this same path again.
                File outputFile = new File(md5Dir, "md5_" + System.currentTimeMillis() + ".mp4");
                // Two attempts means one write plus at most one retry.
                rewriteMetadata(outputFile, previousMd5, 2);
            } catch (Exception e) {
                // Covers copy and hashing failures; showError restores the buttons.
                LogUtils.e(TAG, "生成新文件失败", e);
                runOnUiThread(() -> showError("生成失败: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * 改写元数据；创建时间精确到秒，同一秒内生成的文件与上一个相同时，等到下一秒再生成一次
     */
    private void rewriteMetadata(File outputFile, String previousMd5, int attemptsLeft) {
        // Always reads from sourceFile, so every output derives from the original copy, not from
        // the previous output.
        FFmpegHelper.updateVideoMetadata(sourceFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                progress -> runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.tvProgressOverlay.setText(progress + "%");
                }),
                new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Hashing and the one-second sleep run in this callback, on whichever
                        // thread FFmpegHelper calls it on.
                        try {
                            String newMd5 = md5Of(outputFile);
                            // Example: with attemptsLeft 2 and a matching hash, it sleeps 1 s and
                            // rewrites with 1; if the hash still matches, the check fails and the
                            // file is accepted anyway.
                            if (newMd5.equals(previousMd5) && attemptsLeft > 1) {
                                Thread.sleep(1000);
                                rewriteMetadata(outputFile, previousMd5, attemptsLeft - 1);
                                return;
                            }
                            // The new file is accepted and the one it replaces is deleted, unless
                            // both are the same path.
                            File previous = modifiedFile;
                            modifiedFile = outputFile;
                            if (previous != null && !previous.equals(outputFile)) {
                                previous.delete();
                            }
                            // Buttons are re-enabled only after the new hash is displayed.
                            runOnUiThread(() -> {
                                if (binding == null) return;
                                binding.etNewMd5.setText(newMd5);
                                binding.flProgressOverlay.setVisibility(View.GONE);
                                setButtonsEnabled(true);
                            });
                        } catch (Exception e) {
                            LogUtils.e(TAG, "计算MD5失败", e);
                            runOnUiThread(() -> showError("生成失败: " + e.getMessage()));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Helper failures share showError, which hides the overlay and re-enables
                        // the buttons.
                        runOnUiThread(() -> showError("生成失败: " + error));
                    }
                });
    }

    private void saveNewFile() {
        if (!loginViewModel.isLogin()) {
            showLoginDialog(this::saveNewFile);
            return;
        }
        // Nothing can be saved until a generation has succeeded and its file still exists.
        if (modifiedFile == null || !modifiedFile.exists()) {
            Toast.makeText(this, R.string.md5_not_ready, Toast.LENGTH_SHORT).show();
            return;
        }

        // The current file is captured for the worker thread; the buttons are disabled, so it
        // cannot be regenerated meanwhile.
        File fileToSave = modifiedFile;
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText(R.string.tool_saving);
        setButtonsEnabled(false);

        new Thread(() -> {
            try {
                // The original URI is passed as the source, and the saved file is kept so it can
                // be saved again; onDestroy deletes it.
                ToolMediaStore.saveVideo(this, fileToSave, videoUri);

                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.md5_success))
                            .setMessage(getString(R.string.tool_saved_to_gallery))
                            .setPositiveButton(getString(R.string.common_confirm), null)
                            .show();
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "保存失败", e);
                runOnUiThread(() -> showError("保存失败: " + e.getMessage()));
            }
        }).start();
    }

    private void showLoginDialog(Runnable retry) {
        // Returns early if a dialog with this tag is already attached.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) return;
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // Adapts the retry Runnable to the dialog's success listener.
        dialog.setOnLoginSuccessListener(retry::run);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * Returns early after destroy because binding is null by then.
     */
    private void showError(String message) {
        if (binding == null) return;
        binding.flProgressOverlay.setVisibility(View.GONE);
        setButtonsEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void setButtonsEnabled(boolean enabled) {
        binding.btnRefreshMd5.setEnabled(enabled);
        binding.btnSave.setEnabled(enabled);
    }

    /**
     * 计算文件 MD5（32 位小写十六进制）
     */
    private static String md5Of(File file) throws Exception {
        // MessageDigest.getInstance throws if MD5 is unavailable, and the caller's catch reports
        // it.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks until -1, so the whole file is never held in memory.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each of the 16 digest bytes becomes two lowercase hex digits; %02x formats negative
            // bytes as unsigned, so -1 gives "ff".
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    private String formatMs(int ms) {
        // Example: 65000 ms gives 65 s and "01:05".
        int s = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        // 清理临时文件
        if (sourceFile != null) sourceFile.delete();
        // Deleted together with the source copy, so an output that was never saved is also
        // removed.
        if (modifiedFile != null) modifiedFile.delete();
        // A null binding makes pending callbacks skip their UI updates.
        binding = null;
    }
}
