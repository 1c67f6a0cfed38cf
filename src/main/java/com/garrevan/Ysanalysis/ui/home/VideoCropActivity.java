/*
 * Lets the user pick a crop aspect ratio over a playing video, crops it with FFmpeg and saves the
 * result to the shared media store. Setup runs in order: window insets, toolbar, reading the video
 * URI from the intent, then the controls. Once the player is prepared, it measures where the video
 * sits inside the player view and shows a crop overlay for the chosen ratio. Applying the crop
 * needs a login, then runs the URI-to-file copy and FFmpeg on a worker thread. On success, a
 * second thread copies the output into MediaStore and deletes the temporary files.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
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
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.databinding.ActivityVideoCropBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCropActivity extends AppCompatActivity {
    private static final String TAG = "VideoCropActivity";
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityVideoCropBinding binding;
    private Uri videoUri;
    private LoginViewModel loginViewModel;

    // 播放控制
    private boolean isPlaying = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so the 100 ms progress loop
     * does not move the thumb while the user drags it.
     */
    private boolean isUserSeeking = false;
    // 进度更新任务
    private final Runnable progressRunnable = this::updateProgress;
    /**
     * Index into the ratio table repeated in updateCropOverlay and applyCrop. Because it starts at
     * 0, the first selectRatio(0) call returns at once without redrawing the overlay.
     */
    private int selectedRatioIndex = 0; // 0:1:1, 1:3:4, 2:4:3, 3:9:16, 4:16:9

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityVideoCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Scoped to this activity; applyCrop asks it whether the user is logged in before doing
        // any work.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // setupData calls setupPlayer, which needs the inflated binding, so this order must follow
        // setContentView.
        setupSystemBars();
        setupToolbar();
        setupData();
        setupControls();
    }

    /**
     * The root view takes the left, right and bottom system-bar insets but no top inset. The
     * toolbar adds the top inset to its own padding, so its background runs under the status bar
     * while its content sits below it.
     */
    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Toolbar 处理顶部 padding
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * A missing "video_uri" extra shows a toast and calls finish(). finish() does not return
     * early, so updateRatioUI still runs afterwards.
     */
    private void setupData() {
        String uriStr = getIntent().getStringExtra("video_uri");
        if (uriStr != null) {
            videoUri = Uri.parse(uriStr);
            setupPlayer(videoUri);
        } else {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            finish();
        }
        // 初始化比例按钮选中状态
        updateRatioUI();
    }

    private void setupPlayer(Uri uri) {
        binding.vvCropPlayer.setVideoURI(uri);
        binding.vvCropPlayer.setOnPreparedListener(mp -> {
            // The duration in milliseconds becomes the seek bar maximum. Progress values are
            // therefore milliseconds and can go straight to seekTo and formatMs.
            int duration = binding.vvCropPlayer.getDuration();
            binding.sbCropProgress.setMax(duration);
            binding.tvCropDuration.setText(formatMs(duration));
            // 初始不播放，等待用户点击
            isPlaying = false;
            binding.btnCropPlay.setImageResource(android.R.drawable.ic_media_play);
            // 开始更新进度
            updateProgress();

            // 初始化视频区域并应用默认比例
            calculateVideoBounds();
            // selectedRatioIndex is already 0 here, so selectRatio returns without touching the
            // overlay. The explicit updateCropOverlay call below is what first sets the ratio and
            // makes the overlay visible.
            selectRatio(0); // 默认选择 1:1
            updateCropOverlay();
        });
        // Only the flag and the icon are reset. The progress loop keeps rescheduling itself but
        // stops writing to the seek bar while isPlaying is false.
        binding.vvCropPlayer.setOnCompletionListener(mp -> {
            isPlaying = false;
            binding.btnCropPlay.setImageResource(android.R.drawable.ic_media_play);
        });
    }

    /**
     * 根据视频原始分辨率和 View 大小，计算视频在 View 中的实际显示矩形
     */
    private void calculateVideoBounds() {
        // Read inside onPrepared. If the view has not been laid out yet, these values are 0 and
        // the method returns without giving the overlay any bounds.
        int viewWidth = binding.vvCropPlayer.getWidth();
        int viewHeight = binding.vvCropPlayer.getHeight();
        int videoWidth = 0;
        int videoHeight = 0;

        // 获取视频原始分辨率
        try {
            // Reads the stored width and height strings from the content URI. If either key is
            // absent, both dimensions stay 0; a parse or read exception is printed and also leaves
            // them 0.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, videoUri);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                videoWidth = Integer.parseInt(w);
                videoHeight = Integer.parseInt(h);
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any zero dimension would divide by zero below or give an empty rectangle, so the overlay
        // keeps its previous bounds instead.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) viewWidth / viewHeight;

        float rectWidth, rectHeight;
        float offsetX, offsetY;

        // Example: a 1920x1080 video (ratio 1.778) in a 1080x1920 view (ratio 0.5625) takes this
        // branch. The rectangle is 1080 wide and 1080 / 1.778 = 607.5 tall, with offsetY = (1920 -
        // 607.5) / 2 = 656.25.
        if (videoRatio > viewRatio) {
            // 视频更宽，上下有黑边 (Letterboxed)
            rectWidth = viewWidth;
            rectHeight = viewWidth / videoRatio;
            offsetX = 0;
            offsetY = (viewHeight - rectHeight) / 2;
        } else {
            // 视频更高/方，左右有黑边 (Pillarboxed)
            rectHeight = viewHeight;
            rectWidth = viewHeight * videoRatio;
            offsetX = (viewWidth - rectWidth) / 2;
            offsetY = 0;
        }

        // Coordinates are in the player view's pixel space, which tells the overlay which part of
        // the view shows actual video.
        RectF videoBounds = new RectF(offsetX, offsetY, offsetX + rectWidth, offsetY + rectHeight);
        binding.cropOverlay.setVideoBounds(videoBounds);
    }

    /**
     * Runs every 100 ms for the life of the activity. removeCallbacks comes first because
     * onPrepared and the runnable itself both call this method, and without it two overlapping
     * loops could build up. The loop only ends in onDestroy.
     */
    private void updateProgress() {
        if (isPlaying && !isUserSeeking) {
            int current = binding.vvCropPlayer.getCurrentPosition();
            binding.sbCropProgress.setProgress(current);
            binding.tvCropCurrent.setText(formatMs(current));
        }
        binding.getRoot().removeCallbacks(progressRunnable);
        binding.getRoot().postDelayed(progressRunnable, 100);
    }

    private void setupControls() {
        // 播放/暂停
        binding.btnCropPlay.setOnClickListener(v -> togglePlayPause());

        // 进度条拖动
        binding.sbCropProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from updateProgress also fires this callback. Without the fromUser
                // check, every tick would seek the player to its own current position.
                if (fromUser) {
                    binding.vvCropPlayer.seekTo(progress);
                    binding.tvCropCurrent.setText(formatMs(progress));
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { isUserSeeking = true; }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { isUserSeeking = false; }
        });

        // 比例选择
        binding.btnRatio11.setOnClickListener(v -> selectRatio(0));
        binding.btnRatio34.setOnClickListener(v -> selectRatio(1));
        binding.btnRatio43.setOnClickListener(v -> selectRatio(2));
        binding.btnRatio916.setOnClickListener(v -> selectRatio(3));
        binding.btnRatio169.setOnClickListener(v -> selectRatio(4));

        // 确认裁剪
        binding.btnApplyCrop.setOnClickListener(v -> applyCrop());
    }

    /**
     * The player state, isPlaying and the button icon are changed together so the icon always
     * shows the action the next tap will perform.
     */
    private void togglePlayPause() {
        if (isPlaying) {
            binding.vvCropPlayer.pause();
            isPlaying = false;
            binding.btnCropPlay.setImageResource(android.R.drawable.ic_media_play);
        } else {
            binding.vvCropPlayer.start();
            isPlaying = true;
            binding.btnCropPlay.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void selectRatio(int index) {
        // Skips redrawing when the same ratio button is tapped again.
        if (selectedRatioIndex == index) return;
        selectedRatioIndex = index;
        updateRatioUI();
        updateCropOverlay();
    }

    /**
     * Maps the index to a width-to-height ratio; for example, index 3 gives 9 / 16 = 0.5625. An
     * index outside 0 to 4 keeps the default of 1.
     */
    private void updateCropOverlay() {
        float ratio = 1f;
        switch (selectedRatioIndex) {
            case 0: ratio = 1f; break;        // 1:1
            case 1: ratio = 3f / 4f; break;   // 3:4
            case 2: ratio = 4f / 3f; break;   // 4:3
            case 3: ratio = 9f / 16f; break;  // 9:16
            case 4: ratio = 16f / 9f; break;  // 16:9
        }
        binding.cropOverlay.setAspectRatio(ratio);
        binding.cropOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one button is selected for any index from 0 to 4, so the selector drawables can
     * highlight the current ratio.
     */
    private void updateRatioUI() {
        binding.btnRatio11.setSelected(selectedRatioIndex == 0);
        binding.btnRatio34.setSelected(selectedRatioIndex == 1);
        binding.btnRatio43.setSelected(selectedRatioIndex == 2);
        binding.btnRatio916.setSelected(selectedRatioIndex == 3);
        binding.btnRatio169.setSelected(selectedRatioIndex == 4);
    }

    private void applyCrop() {
        // Without a login, the dialog is shown instead. Its success listener calls applyCrop
        // again, so the crop continues after login.
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度条
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        // The overlay covers the screen while work runs. The button stays disabled until the save
        // finishes or an error path turns it back on, which blocks a second concurrent crop.
        binding.tvProgressOverlay.setText("正在准备...");
        binding.btnApplyCrop.setEnabled(false);

        // The file copy and FFmpeg run off the main thread. Every UI change inside goes back
        // through runOnUiThread.
        new Thread(() -> {
            try {
                // 1. URI转File
                File inputFile = UriUtils.uriToFile(this, videoUri);
                // Turns a null copy into an exception, so the outer catch resets the UI and shows
                // the message.
                if (inputFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                // 2. 准备输出路径
                File cacheDir = new File(getCacheDir(), "video_crop");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // The millisecond timestamp keeps successive outputs apart inside the cache
                // folder. The same name later becomes the gallery display name.
                String outputFileName = "cropped_" + System.currentTimeMillis() + ".mp4";
                File outputFile = new File(cacheDir, outputFileName);

                // 3. 确定裁剪比例
                float ratio = 1f;
                // Same index-to-ratio table as updateCropOverlay; both must change together, or
                // the saved crop will not match the preview.
                switch (selectedRatioIndex) {
                    case 0: ratio = 1f; break;
                    case 1: ratio = 3f / 4f; break;
                    case 2: ratio = 4f / 3f; break;
                    case 3: ratio = 9f / 16f; break;
                    case 4: ratio = 16f / 9f; break;
                }

                // 获取裁剪框位置（从UI线程获取，传递给后台线程）
                float[] cropPos = new float[4];
                // The overlay is a view, so its four crop values are copied on the main thread
                // into an array the worker can read. The meaning of the four values is defined by
                // the overlay.
                runOnUiThread(() -> System.arraycopy(binding.cropOverlay.getCropPosition(), 0, cropPos, 0, 4));
                // 等待UI线程完成复制
                try {
                    // Gives the main thread time to run the posted copy before cropPos is passed
                    // to FFmpeg below.
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }

                // 4. 执行裁剪
                FFmpegHelper.cropVideo(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                        ratio,
                        cropPos[0], cropPos[1], cropPos[2], cropPos[3],
                        progress -> runOnUiThread(() ->
                                binding.tvProgressOverlay.setText("裁剪处理中: " + progress + "%")),
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // The overlay stays visible here. saveVideoToGallery runs on its
                                // own thread and hides it when done. Only the input copy is
                                // deleted now, because the output file is still needed for the
                                // save.
                                runOnUiThread(() -> {
                                    binding.tvProgressOverlay.setText("裁剪完成");
                                    saveVideoToGallery(outputFile);
                                    // 删除源缓存文件
                                    if (inputFile != null && inputFile.exists()) inputFile.delete();
                                });
                            }

                            @Override
                            public void onError(String error) {
                                runOnUiThread(() -> {
                                    // On failure, the copied input is removed and the UI is
                                    // restored. The possibly partial output file in the cache
                                    // folder is left as is.
                                    if (inputFile != null && inputFile.exists()) inputFile.delete();
                                    binding.flProgressOverlay.setVisibility(View.GONE);
                                    binding.btnApplyCrop.setEnabled(true);
                                    Toast.makeText(VideoCropActivity.this, "裁剪失败: " + error, Toast.LENGTH_LONG).show();
                                });
                            }
                        });

            } catch (Exception e) {
                // Catches failures from the URI copy, the output setup or the cropVideo call
                // itself, then restores the overlay and the button on the main thread.
                LogUtils.e(TAG, "裁剪异常", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnApplyCrop.setEnabled(true);
                    Toast.makeText(VideoCropActivity.this, "裁剪异常: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showLoginDialog() {
        // Rapid taps could otherwise stack several login sheets on top of each other.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) return;
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // Tying success to applyCrop lets the crop continue without a second tap on the button.
        dialog.setOnLoginSuccessListener(this::applyCrop);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * Takes the finished output file and copies it into the shared video collection on its own
     * thread. It always ends by hiding the overlay and enabling the button again, whether the save
     * worked or failed.
     */
    private void saveVideoToGallery(File sourceFile) {
        // 执行后台保存
        new Thread(() -> {
            try {
                if (!sourceFile.exists()) throw new IllegalStateException("视频文件不存在");

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

                // On Android 10 and later, the file goes to the same relative folder as the source
                // video when that can be found, otherwise to DCIM/Camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String relativePath = UriUtils.getRelativePath(this, videoUri);
                    if (relativePath != null && !relativePath.isEmpty()) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    } else {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                    }
                } else {
                    // Android 9 及以下
                    String originalPath = UriUtils.getPath(this, videoUri);
                    // Before Android 10, an absolute path is set through the DATA column instead.
                    // It uses the source video's parent folder, falls back to DCIM/Camera, and
                    // creates the folder if needed.
                    String targetDirPath = null;
                    if (originalPath != null) {
                        File parentDir = new File(originalPath).getParentFile();
                        if (parentDir != null) {
                            targetDirPath = parentDir.getAbsolutePath();
                        }
                    }
                    if (targetDirPath == null) {
                        targetDirPath = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                    }
                    File targetDir = new File(targetDirPath);
                    if (!targetDir.exists()) targetDir.mkdirs();
                    String targetPath = new File(targetDirPath, sourceFile.getName()).getAbsolutePath();
                    values.put(MediaStore.MediaColumns.DATA, targetPath);
                }

                // insert only creates the media row. The bytes are then copied in 8 KB chunks, and
                // try-with-resources closes both streams even when the copy throws.
                Uri destUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (destUri != null) {
                    try (InputStream in = new FileInputStream(sourceFile);
                         OutputStream out = resolver.openOutputStream(destUri)) {
                        if (out != null) {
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

                // 删除临时输出文件
                sourceFile.delete();

                // Runs only after the copy has finished and the temporary output has been deleted,
                // so the user is told it succeeded only once the gallery entry is complete.
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnApplyCrop.setEnabled(true);
                    Toast.makeText(this, "已保存到相册/好存光影目录", Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                LogUtils.e(TAG, "保存失败", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnApplyCrop.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Whole seconds, minutes not wrapped: 125000 ms gives s = 125, m = 2, s = 5, shown as "02:05".
     * One hour shows as "60:00".
     */
    private String formatMs(int ms) {
        int s = ms / 1000;
        int m = s / 60;
        s = s % 60;
        return String.format("%02d:%02d", m, s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling progress loop so it no longer touches the views after the
        // activity is destroyed.
        binding.getRoot().removeCallbacks(progressRunnable);
        if (binding.vvCropPlayer != null) {
            binding.vvCropPlayer.stopPlayback();
        }
    }
}
