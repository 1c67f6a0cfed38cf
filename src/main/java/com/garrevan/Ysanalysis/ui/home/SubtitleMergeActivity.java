/*
 * Burns an SRT subtitle file into a video passed in as the "video_uri" string extra, then saves
 * the result to the device gallery. onCreate wires the quality/size toggle, a document picker for
 * the subtitle and the merge button. startMerging checks login and inputs, and then a worker
 * thread resolves both Uris to files and hands their paths to FFmpegHelper.mergeSubtitle, which
 * reports progress and outcome through callbacks. On success, saveVideoToGallery copies the cache
 * output into MediaStore on another thread. The progress overlay and the disabled merge button
 * stay in place from the start of a merge until the error, exception or save path restores them.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.garrevan.Ysanalysis.databinding.ActivitySubtitleMergeBinding;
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
 * 功能说明：
 * - 提供“视频字幕合并”功能页。
 * - 用户可选择视频和 SRT 字幕文件，合并为带字幕的新视频。
 * - 支持画质优先与体积优先两种模式。
 * - 未登录时弹出登录弹窗，登录成功后重新开始合并。
 * <p>
 * 交互逻辑：
 * 1. 接收来自上一页传入的视频 Uri；
 * 2. 支持选择字幕文件（仅限 SRT 格式）；
 * 3. 调用 FFmpegHelper 执行本地字幕烧录合并；
 * 4. 合并完成后保存到相册并提示。
 */
public class SubtitleMergeActivity extends AppCompatActivity {
    private ActivitySubtitleMergeBinding binding;
    /**
     * Set once in onCreate from the intent extra. saveVideoToGallery also reads it to pick the
     * destination folder.
     */
    private Uri videoUri;
    /**
     * Set by the picker callback and cleared again by updateSubtitleUI when the name is neither
     * .srt nor .srt.txt. startMerging refuses to run while it is null.
     */
    private Uri subtitleUri;
    /**
     * True selects quality priority and false selects size priority. The value is passed unchanged
     * to FFmpegHelper.mergeSubtitle.
     */
    private boolean isQualityPriority = true;
    private LoginViewModel loginViewModel;
    /**
     * The same tag is used to show the login dialog and to find one that is already showing.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * activity is started.
     */
    private ActivityResultLauncher<String[]> subtitlePickerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivitySubtitleMergeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // 设置系统栏
        setupSystemBars();

        // 1. 初始化工具栏和返回逻辑
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // 2. 获取视频 Uri
        String videoUriStr = getIntent().getStringExtra("video_uri");
        // Without a video the screen cannot work, so it closes. finish() only schedules the close,
        // so the rest of onCreate still runs.
        if (videoUriStr != null) {
            videoUri = Uri.parse(videoUriStr);
            loadVideoPreview(videoUri);
        } else {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            finish();
        }

        // 3. 默认选中画质优先
        updatePriorityUI();
        // Each button changes state only when its mode is not already selected, which keeps the
        // two buttons mutually exclusive.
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

        // 4. 注册字幕选择器
        subtitlePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // A null uri means the picker was cancelled, and any earlier selection is left
                    // intact.
                    if (uri != null) {
                        // Providers that do not offer persistable grants throw here. The exception
                        // is ignored, so the selection is still used for this session.
                        try {
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception ignored) {}
                        subtitleUri = uri;
                        updateSubtitleUI(uri);
                    }
                }
        );

        // 5. 点击字幕选择区域
        binding.cardSubtitleSelector.setOnClickListener(v -> {
            if (subtitlePickerLauncher != null) {
                // Any MIME type is offered, so the subtitle type is enforced afterwards by file
                // name in updateSubtitleUI.
                subtitlePickerLauncher.launch(new String[]{"*/*"});
            }
        });

        // 6. 点击合并按钮
        binding.btnMergeSubtitle.setOnClickListener(v -> startMerging());
    }

    // 优先级切换 UI
    private void updatePriorityUI() {
        // The selected state drives each button's look, and exactly one of the two is selected at
        // any time.
        binding.btnQualityPriority.setSelected(isQualityPriority);
        binding.btnSizePriority.setSelected(!isQualityPriority);
    }

    // 设置系统栏
    private void setupSystemBars() {
        // The root takes the left, right and bottom system-bar insets as padding, with zero top
        // padding. Returning the insets unconsumed lets the toolbar listener below receive them
        // and pad itself by the top inset instead.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void loadVideoPreview(Uri uri) {
        // Glide loads a preview frame from the video Uri and scales it to fit the view.
        Glide.with(this).load(uri).fitCenter().into(binding.ivPreview);
    }

    private void updateSubtitleUI(Uri uri) {
        // If the name cannot be resolved (null), no name check happens: the Uri is kept and the
        // label is left unchanged.
        String fileName = UriUtils.getFileName(SubtitleMergeActivity.this, uri);
        if (fileName != null) {
            // The check ignores case, so "Movie.SRT" and "movie.srt.txt" pass and "movie.ass" is
            // rejected.
            String lower = fileName.toLowerCase();
            // 允许 .srt 或 .srt.txt（常见的文本重命名变体）
            if (!lower.endsWith(".srt") && !lower.endsWith(".srt.txt")) {
                Toast.makeText(SubtitleMergeActivity.this, "仅支持SRT格式字幕文件", Toast.LENGTH_SHORT).show();
                // Clearing the Uri makes startMerging report that no subtitle is selected instead
                // of merging a rejected file.
                subtitleUri = null;
                return;
            }
            binding.tvSubtitleName.setText(fileName);
            binding.tvSubtitleName.setVisibility(View.VISIBLE);
        }
    }

    private void startMerging() {
        // Login is checked before anything else. The dialog's success listener calls startMerging
        // again, so the input checks below then run on that retry.
        if(!loginViewModel.isLogin()){
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        if (subtitleUri == null) {
            Toast.makeText(this, "请选择字幕文件", Toast.LENGTH_SHORT).show();
            return;
        }

        // The UI is locked before the worker starts so that a second tap cannot start a parallel
        // merge. Every exit path must hide the overlay and re-enable the button.
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText( "正在准备...");
        binding.btnMergeSubtitle.setEnabled(false);

        // 本地字幕合并
        new Thread(() -> {
            try {
                // Both Uris must resolve to local files because FFmpeg is given filesystem paths.
                // A null from either one throws into the catch below, which releases the UI.
                File videoFile = UriUtils.uriToFile(this, videoUri);
                File subtitleFile = UriUtils.uriToFile(this, subtitleUri);
                if (videoFile == null) throw new IllegalStateException("无法读取视频文件");
                if (subtitleFile == null) throw new IllegalStateException("无法读取字幕文件");

                // 尝试把 .srt.txt 规范为 .srt
                if (subtitleFile.getName().toLowerCase().endsWith(".srt.txt")) {
                    // Drops the last four characters, ".txt": "movie.srt.txt" (13 chars) becomes
                    // "movie.srt". If the rename fails, the original file and name are used
                    // unchanged.
                    String newName = subtitleFile.getName().substring(0, subtitleFile.getName().length() - 4); // remove .txt
                    File renamed = new File(subtitleFile.getParent(), newName);
                    if (subtitleFile.renameTo(renamed)) {
                        subtitleFile = renamed;
                    }
                }

                File outputDir = new File(getCacheDir(), "subtitle_merge");
                if (!outputDir.exists()) outputDir.mkdirs();
                // The output goes to a private cache subfolder. The millisecond timestamp in the
                // name keeps one merge from overwriting an earlier output.
                String outputName = "subtitle_merged_" + System.currentTimeMillis() + ".mp4";
                File outputFile = new File(outputDir, outputName);

                // 调用 FFmpegHelper 异步回调进行本地合并
                String inputPath = videoFile.getAbsolutePath();
                String subtitlePath = subtitleFile.getAbsolutePath();
                String outPath = outputFile.getAbsolutePath();
                // Snapshot of the mode taken at this point, so toggling the buttons while the
                // merge runs does not change this job.
                boolean priority = this.isQualityPriority;

                // 进度回调：把 FFmpeg 进度转发到 UI
                FFmpegHelper.ProgressCallback progressCallback = progress -> {
                    LogUtils.d("SubtitleMergeActivity", "收到字幕合并进度回调: progress=" + progress + "%");
                    // The text update is posted to the main thread, because views must not be
                    // touched from the thread that delivers the progress.
                    runOnUiThread(() -> {
                        binding.tvProgressOverlay.setText( "合并中: " + progress + "%");
                    });
                };

                // An effectively final copy is needed for capture by the callbacks, since
                // subtitleFile may have been reassigned by the rename.
                File finalSubtitleFile = subtitleFile;
                FFmpegHelper.mergeSubtitle(this, inputPath, subtitlePath, outPath, priority, progressCallback, new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The overlay stays visible here, and saveVideoToGallery hides it and
                        // re-enables the button once the copy finishes or fails. The input files
                        // can be deleted at once because the save reads only outputFile.
                        runOnUiThread(() -> {
                            binding.tvProgressOverlay.setText( "合并完成");
                            saveVideoToGallery(outputFile);
                            // 删除原视频与字幕文件（若不再需要）
                            if (videoFile != null && videoFile.exists()) videoFile.delete();
                            if (finalSubtitleFile != null && finalSubtitleFile.exists()) finalSubtitleFile.delete();
                        });
                    }

                    @Override
                    public void onError(String message) {
                        // The error path releases the UI itself because no save step follows it.
                        runOnUiThread(() -> {
                            // 删除输入文件以减小存储占用
                            if (videoFile != null && videoFile.exists()) videoFile.delete();
                            if (finalSubtitleFile != null && finalSubtitleFile.exists()) finalSubtitleFile.delete();
                            binding.flProgressOverlay.setVisibility(View.GONE);
                            binding.btnMergeSubtitle.setEnabled(true);
                            Toast.makeText(SubtitleMergeActivity.this, "合并失败: " + message, Toast.LENGTH_LONG).show();
                        });
                    }
                });

            } catch (Exception e) {
                LogUtils.e("SubtitleMergeActivity", "合并异常", e);
                // Covers failures raised on this thread, such as an unreadable Uri. Failures
                // reported through the result callback go to onError instead.
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnMergeSubtitle.setEnabled(true);
                    Toast.makeText(SubtitleMergeActivity.this, "合并异常: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }

        }).start();
    }

    private void showLoginDialog() {
        // 防重复弹窗
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
            // A fragment already registered under the tag means a login dialog is showing, so a
            // repeated tap does nothing.
            return;
        }

        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        dialog.setOnLoginSuccessListener(this::startMerging);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    private void saveVideoToGallery(File videoFile){
        // Runs on its own thread because copying the whole video through the ContentResolver is
        // blocking I/O.
        new Thread(() -> {
            try {
                // A missing output file is handled like any other failure: the catch below hides
                // the overlay and shows the message.
                if (!videoFile.exists()) throw new IllegalStateException("视频文件不存在");

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                // On Android 10 (Q) and later, the location is given as RELATIVE_PATH, either the
                // source video's relative folder or "DCIM/Camera" when that cannot be found. Older
                // versions need an absolute file path in the DATA column instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 尝试保存到原视频相同的相册目录
                    String originalPath = UriUtils.getRelativePath(this, videoUri);
                    if (originalPath != null && !originalPath.isEmpty()) {
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, originalPath);
                    } else {
                        // 默认保存到 DCIM/Camera
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                    }
                } else {
                    // Android 9 及以下，尝试保存到原视频所在目录
                    String originalPath = UriUtils.getPath(this, videoUri);
                    // Falls back to the public DCIM/Camera folder when the source path or its
                    // parent is unknown. The folder is created so that the DATA path points into
                    // an existing directory.
                    File parentDir = (originalPath != null) ? new File(originalPath).getParentFile() : null;
                    String targetPath = (parentDir != null) ? parentDir.getAbsolutePath() : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
                    File dir = new File(targetPath);
                    if (!dir.exists()) dir.mkdirs();
                    values.put(MediaStore.Video.Media.DATA, new File(targetPath, videoFile.getName()).getAbsolutePath());
                }

                // 插入媒体库，返回新的 Uri
                Uri insertedUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // insert creates the gallery entry, and the bytes are then copied into it through
                // its output stream. A null Uri or a null stream aborts with an exception.
                if (insertedUri != null) {
                    try (InputStream in = new FileInputStream(videoFile);
                         OutputStream out = resolver.openOutputStream(insertedUri)) {
                        if (out != null) {
                            // Copies in 8 KB chunks until read returns -1 at end of file.
                            // try-with-resources closes both streams even if a write throws.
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

                // 删除原输出文件以减小占用
                videoFile.delete();

                // The cache file deleted just above is removed only after a complete copy. Here
                // the UI locked at the start of startMerging is released.
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnMergeSubtitle.setEnabled(true);
                    Toast.makeText(this, "已保存到相册/好存光影目录", Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                // On failure the cache output is kept, and the UI is still released so the user
                // can tap merge again.
                LogUtils.e("SubtitleMergeActivity", "保存失败", e);
                runOnUiThread(() -> {
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnMergeSubtitle.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

}
