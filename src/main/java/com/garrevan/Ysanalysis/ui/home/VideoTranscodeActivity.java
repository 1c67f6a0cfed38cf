/*
 * Lets a logged-in user pick quality-first or size-first mode, transcode the video whose Uri
 * arrives as the "video_uri" intent extra, and publish the result to the shared video collection.
 * onCreate wires the two mode buttons, which share the isQualityPriority flag that
 * startTranscoding reads. startTranscoding checks login, shows the progress overlay, and on a
 * worker thread turns the Uri into a local file and hands both paths to
 * FFmpegHelper.transcodeVideo with progress and result callbacks. On success, saveVideoToGallery
 * copies the cached output into MediaStore on another thread. The error callback, the catch block
 * and both save outcomes each hide the overlay and re-enable the start button.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.garrevan.Ysanalysis.databinding.ActivityVideoTranscodeBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;

public class VideoTranscodeActivity extends AppCompatActivity {
    private ActivityVideoTranscodeBinding binding;
    private LoginViewModel loginViewModel;
    private Uri videoUri;
    /**
     * Lets showLoginDialog find a login dialog that is already attached, so repeated taps never
     * stack a second one.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    /**
     * Starts as quality-first. Each click handler flips the flag only when the other mode is
     * active, so tapping the already selected button does nothing.
     */
    private boolean isQualityPriority = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityVideoTranscodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setupSystemBars();

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Without the extra, the activity shows a toast and calls finish(), but onCreate still
        // runs to the end and wires the listeners. videoUri then stays null, which
        // startTranscoding checks before doing any work.
        String uriString = getIntent().getStringExtra("video_uri");
        if (uriString != null) {
            videoUri = Uri.parse(uriString);
            loadVideoPreview(videoUri);
        } else {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Applies the initial selection so the quality button is drawn as selected before any tap.
        updatePriorityUI();
        binding.btnQualityPriority.setOnClickListener(v -> {
            if (!isQualityPriority) {
                isQualityPriority = true;
                updatePriorityUI();
            }
        });
        binding.btnSizePriority.setOnClickListener(v -> {
            if (isQualityPriority) {
                isQualityPriority = false;
                updatePriorityUI();
            }
        });

        binding.btnStartTranscode.setOnClickListener(v -> startTranscoding());
    }
    /**
     * The two selected states are always opposite, so exactly one mode button appears chosen.
     */
    private void updatePriorityUI() {
        binding.btnQualityPriority.setSelected(isQualityPriority);
        binding.btnSizePriority.setSelected(!isQualityPriority);
    }

    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The top padding is zero because the toolbar listener below adds the status-bar
            // height as its own top padding, so that inset is applied only once.
            v.setPadding(insets.left, 0, insets.right, insets.bottom);
            return windowInsets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, windowInsets) -> {
            androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding is replaced; the toolbar's existing left, right and bottom
            // padding is kept.
            v.setPadding(v.getPaddingLeft(), insets.top, v.getPaddingRight(), v.getPaddingBottom());
            return windowInsets;
        });
    }

    /**
     * fitCenter scales the whole frame to fit inside ivPreview without cropping.
     */
    private void loadVideoPreview(Uri videoUri) {
        Glide.with(this)
                .load(videoUri)
                .fitCenter()
                .into(binding.ivPreview);
    }



    private void startTranscoding() {
        // The login dialog's success listener calls this method again, so the flow resumes after
        // login without a second tap, and the login check runs again.
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度覆盖层
        binding.flProgressOverlay.setVisibility(android.view.View.VISIBLE);
        binding.tvProgressOverlay.setText("正在准备...");
        binding.btnStartTranscode.setEnabled(false);

        // 后台执行转码
        new Thread(() -> {
            try {
                // 1. 将 Uri 复制到临时文件（FFmpeg 需要文件路径）
                File inputFile = UriUtils.uriToFile(this, videoUri);
                // A null file is turned into an exception so the catch block below resets the
                // overlay and button.
                if (inputFile == null) {
                    throw new IllegalStateException("无法读取视频文件");
                }

                // 2. 准备输出文件（应用缓存目录）
                File outputDir = new File(getCacheDir(), "video_transcode");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // A millisecond timestamp keeps the names of successive runs distinct inside the
                // shared cache folder.
                String outputFileName = "transcoded_" + System.currentTimeMillis() + ".mp4";
                File outputFile = new File(outputDir, outputFileName);

                // 3. 调用转码，传入进度回调
                FFmpegHelper.transcodeVideo(
                        inputFile.getAbsolutePath(),
                        outputFile.getAbsolutePath(),
                        isQualityPriority,
                        progress -> {
                            LogUtils.d("VideoTranscodeActivity", "收到转码进度回调: progress=" + progress + "%, input=" + inputFile.getAbsolutePath() + ", output=" + outputFile.getAbsolutePath());
                            // 切回主线程更新 UI
                            runOnUiThread(() -> binding.tvProgressOverlay.setText("转码中: " + progress + "%"));
                        },
                        new FFmpegHelper.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // The overlay stays visible with the finished text;
                                // saveVideoToGallery hides it once the copy ends. The save reads
                                // only outputFile, so deleting the temporary input here does not
                                // affect it.
                                runOnUiThread(() -> {
                                    binding.tvProgressOverlay.setText("转码完成");
                                    // 保存输出文件到相册
                                    saveVideoToGallery(outputFile);
                                    // 删除临时输入文件
                                    if (inputFile != null && inputFile.exists()) {
                                        inputFile.delete();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                // Cleans up the temporary input and restores the controls so the
                                // user can try again after reading the error toast.
                                runOnUiThread(() -> {
                                    // 删除临时文件
                                    if (inputFile != null && inputFile.exists()) {
                                        inputFile.delete();
                                    }
                                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                                    binding.btnStartTranscode.setEnabled(true);
                                    Toast.makeText(VideoTranscodeActivity.this, "转码失败: " + error, Toast.LENGTH_LONG).show();
                                });
                            }
                        }
                );
            } catch (Exception e) {
                // Catches exceptions thrown on this worker thread, including the null-input case
                // above. The UI reset is posted with runOnUiThread because views must be changed
                // on the main thread.
                LogUtils.e("VideoTranscodeActivity", "转码异常", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                    binding.btnStartTranscode.setEnabled(true);
                    Toast.makeText(VideoTranscodeActivity.this, "转码异常: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }


    /**
     * Returns early if a LoginBottomSheetDialog is already attached under the tag, so the same
     * dialog is never shown twice.
     */
    private void showLoginDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(LOGIN_DIALOG_TAG);
        if (fragment instanceof LoginBottomSheetDialog) {
            return;
        }

        LoginBottomSheetDialog loginDialog = new LoginBottomSheetDialog();
        loginDialog.setOnLoginSuccessListener(() -> {
            startTranscoding();
        });
        loginDialog.show(fragmentManager, LOGIN_DIALOG_TAG);
    }

    /**
     * 将视频文件保存到系统相册
     */
    private void saveVideoToGallery(File videoFile) {
        // The copy through the content resolver is blocking I/O, so it runs off the main thread.
        // Both outcomes post the overlay and button reset back to the UI thread.
        new Thread(() -> {
            try {
                if (!videoFile.exists()) {
                    throw new IllegalStateException("视频文件不存在");
                }

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                // 优先保存到与原视频相同的目录
                String relativePath = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+ 使用 RELATIVE_PATH
                    relativePath = UriUtils.getRelativePath(this, videoUri);
                    if (relativePath == null || relativePath.isEmpty()) {
                        relativePath = Environment.DIRECTORY_DCIM + "/Camera";
                    }
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                } else {
                    // Android 9及以下使用 DATA 字段（已废弃，但需要兼容）
                    String originalPath = UriUtils.getPath(this, videoUri);
                    String targetDir = null;
                    if (originalPath != null) {
                        File originalFile = new File(originalPath);
                        File parentDir = originalFile.getParentFile();
                        if (parentDir != null) {
                            targetDir = parentDir.getAbsolutePath();
                        }
                    }
                    if (targetDir == null) {
                        targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                    }
                    File dir = new File(targetDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File targetFile = new File(targetDir, videoFile.getName());
                    values.put(MediaStore.Video.Media.DATA, targetFile.getAbsolutePath());
                }

                // The insert creates the MediaStore row that the bytes are then written into; a
                // null Uri means the row could not be created and is reported as a failure.
                Uri outputUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (outputUri != null) {
                    try (java.io.InputStream in = new java.io.FileInputStream(videoFile);
                         java.io.OutputStream out = resolver.openOutputStream(outputUri)) {
                        if (out != null) {
                            // Copies the file in 8 KB chunks until read returns -1.
                            // try-with-resources closes both streams before the cache file is
                            // deleted below.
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
                // Reached only after the copy completes, so the cached output is removed only once
                // its bytes are in the shared collection.
                videoFile.delete();

                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                    binding.btnStartTranscode.setEnabled(true);
                    Toast.makeText(this, "已保存到相册/好存光影目录", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                LogUtils.e("VideoTranscodeActivity", "保存失败", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(android.view.View.GONE);
                    binding.btnStartTranscode.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }
}
