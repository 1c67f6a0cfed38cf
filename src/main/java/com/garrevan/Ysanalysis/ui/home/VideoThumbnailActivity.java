/*
 * Lets the user pick a video and an image, copies each to a local file on a background thread, and
 * shows a preview of each. For the video it also records the width, height, frame rate and
 * duration. On merge, a chain of FFmpegHelper calls runs in order: the image becomes a clip, that
 * clip and the video are re-encoded, the two are concatenated, and the result is saved to the
 * gallery. Each step is wrapped in a StepCallback, which starts the next step only on success and
 * clears the work directory on failure. The video fields are set together on the UI thread, and
 * merging needs login, a video and an image.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityVideoThumbnailBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.PermissionHelper;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.util.Locale;

/**
 * 视频封面生成页面
 *
 * 功能：
 *  - 选择视频和封面图片
 *  - 图片转为与视频同分辨率、同帧率的极短片段，拼接在视频开头，作为视频封面（首帧）
 *  - 保存到相册
 */
public class VideoThumbnailActivity extends AppCompatActivity {

    private static final String TAG = "VideoThumbnailActivity";
    /**
     * Fragment tag used both to show the login sheet and to find an already-showing one.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    // 请求码
    private static final int REQUEST_VIDEO_PICKER = 1001;
    /**
     * Each picker result is routed by its request code, so the video and image pickers can share
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE_PICKER = 1002;
    /**
     * Passed only to the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1003;

    private ActivityVideoThumbnailBinding binding;
    private LoginViewModel loginViewModel;

    /**
     * videoUri, videoFile and videoInfo are assigned in one UI-thread block, and only after a
     * successful probe, so a non-null videoFile implies videoInfo is also set.
     */
    private Uri videoUri;
    private File videoFile;
    /**
     * Set only after the image copy succeeds; onMergeClick requires it to be non-null.
     */
    private File imageFile;
    private FFmpegHelper.MediaInfo videoInfo;

    /**
     * 启动Activity
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VideoThumbnailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityVideoThumbnailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Scoped to this activity; onMergeClick asks it for the login state on every tap.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // 选择视频 / 图片
        binding.cvVideoFile.setOnClickListener(v -> pickFile("video/*", REQUEST_VIDEO_PICKER));
        // The card and the reselect text open the same picker, and a later pick overwrites the
        // earlier selection.
        binding.tvReselectVideo.setOnClickListener(v -> pickFile("video/*", REQUEST_VIDEO_PICKER));
        binding.cvImageFile.setOnClickListener(v -> pickFile("image/*", REQUEST_IMAGE_PICKER));
        binding.tvReselectImage.setOnClickListener(v -> pickFile("image/*", REQUEST_IMAGE_PICKER));

        binding.btnMerge.setOnClickListener(v -> onMergeClick());
    }

    /**
     * The root takes the left, right and bottom insets and the toolbar takes the top inset, so the
     * status-bar height is applied once and the toolbar sits under it.
     */
    private void setupSystemBars() {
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

    private void pickFile(String mimeType, int requestCode) {
        // Without storage permission the picker is not opened at all; after granting, the user has
        // to tap again because the permission result only shows a toast.
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionHelper.requestStoragePermission(this, REQUEST_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // CATEGORY_OPENABLE limits results to documents that can be opened as streams, which the
        // copy step needs.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns early and leaves the current selection untouched.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // Failure is swallowed, so a provider that offers no persistable grant still lets the
            // selection go ahead with the temporary grant from the result.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            // 忽略
        }
        if (requestCode == REQUEST_VIDEO_PICKER) {
            handleVideoSelected(uri);
        } else if (requestCode == REQUEST_IMAGE_PICKER) {
            handleImageSelected(uri);
        }
    }

    /**
     * 视频：复制到本地、读取分辨率/帧率、显示首帧
     */
    private void handleVideoSelected(Uri uri) {
        // Copying the URI to a file and probing it are blocking I/O, so both run off the UI
        // thread.
        new Thread(() -> {
            File file = UriUtils.uriToFile(this, uri);
            FFmpegHelper.MediaInfo info = file != null ? FFmpegHelper.getMediaInfo(file.getAbsolutePath()) : null;
            // A failed copy, a failed probe or a zero dimension rejects the video without touching
            // the fields, so any earlier valid choice stays in effect.
            if (info == null || info.width == 0 || info.height == 0) {
                runOnUiThread(() -> Toast.makeText(this, R.string.thumbnail_video_invalid, Toast.LENGTH_SHORT).show());
                return;
            }
            Bitmap firstFrame = null;
            try {
                // getFrameAtTime(0) only feeds the preview; if it throws, the failure is logged
                // and the video is still accepted, just with no image shown.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());
                firstFrame = retriever.getFrameAtTime(0);
                retriever.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "获取视频第一帧失败", e);
            }
            // Copied into a final local because firstFrame is reassigned and lambdas need an
            // effectively final value.
            Bitmap preview = firstFrame;
            runOnUiThread(() -> {
                // binding is nulled in onDestroy, so this check stops a late background result
                // from touching views after the activity is gone.
                if (binding == null) return;
                videoUri = uri;
                videoFile = file;
                videoInfo = info;
                if (preview != null) {
                    binding.ivVideoPreview.setImageBitmap(preview);
                    binding.ivVideoPreview.setVisibility(View.VISIBLE);
                }
                binding.llVideoEmpty.setVisibility(View.GONE);
                binding.tvReselectVideo.setVisibility(View.VISIBLE);
                // For example, width 1920, height 1080, fps 29.97 and duration 125000 ms show as
                // "1920x1080 · 30fps · 02:05", since %.0f rounds the frame rate. Locale.US keeps
                // the separator and digits fixed.
                binding.tvVideoInfo.setText(String.format(Locale.US, "%dx%d · %.0ffps · %s",
                        info.width, info.height, info.fps, formatMs(info.duration)));
                binding.tvVideoInfo.setVisibility(View.VISIBLE);
            });
        }).start();
    }

    /**
     * 图片：复制到本地并预览
     */
    private void handleImageSelected(Uri uri) {
        new Thread(() -> {
            File file = UriUtils.uriToFile(this, uri);
            runOnUiThread(() -> {
                // Same guard as the video path, so a copy that finishes after onDestroy is
                // ignored.
                if (binding == null) return;
                if (file == null) {
                    // On a failed copy the previous imageFile, if any, is kept.
                    Toast.makeText(this, "文件读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageFile = file;
                Glide.with(this).load(file).fitCenter().into(binding.ivImagePreview);
                binding.ivImagePreview.setVisibility(View.VISIBLE);
                binding.llImageEmpty.setVisibility(View.GONE);
                binding.tvReselectImage.setVisibility(View.VISIBLE);
            });
        }).start();
    }

    /**
     * Login is checked before the files; showLoginDialog calls back into this method after login,
     * so the whole check runs again.
     */
    private void onMergeClick() {
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }
        if (videoFile == null) {
            Toast.makeText(this, "请先选择视频文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageFile == null) {
            Toast.makeText(this, R.string.thumbnail_image_not_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay and the disabled button stop a second merge from starting. Only
        // StepCallback.onError or saveToGallery turn them back.
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("0%");
        binding.btnMerge.setEnabled(false);

        // All intermediate and output files go into one cache subfolder, which the error path
        // empties in full.
        File workDir = new File(getCacheDir(), "video_thumbnail");
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        // A millisecond timestamp suffix keeps file names from different runs apart.
        long ts = System.currentTimeMillis();
        File coverClip = new File(workDir, "cover_" + ts + ".mp4");
        File coverStandard = new File(workDir, "cover_std_" + ts + ".mp4");
        File videoStandard = new File(workDir, "video_std_" + ts + ".mp4");
        File outputFile = new File(workDir, "thumbnail_" + ts + ".mp4");
        int width = videoInfo.width;
        int height = videoInfo.height;
        // If the probe reports no usable rate (zero or negative), 30 fps is used for both the
        // cover clip and the re-encoded video.
        float fps = videoInfo.fps > 0 ? videoInfo.fps : 30f;
        // The URI is captured now and passed to saveToGallery at the end of the chain.
        Uri sourceUri = videoUri;

        // 1. 图片 -> 与视频同尺寸同帧率的极短片段
        // 2. 封面片段与视频统一为相同编码（H.264/AAC，缺音频时补静音），保证可直接拼接
        // 3. 封面片段拼接在视频之前
        FFmpegHelper.convertImageToVideo(imageFile.getAbsolutePath(), coverClip.getAbsolutePath(), width, height, fps,
                new StepCallback(workDir, () -> FFmpegHelper.convertVideoToStandard(coverClip.getAbsolutePath(),
                        coverStandard.getAbsolutePath(), width, height, fps, null,
                        new StepCallback(workDir, () -> FFmpegHelper.convertVideoToStandard(videoFile.getAbsolutePath(),
                                videoStandard.getAbsolutePath(), width, height, fps,
                                progress -> runOnUiThread(() -> {
                                    // The video re-encode is the only step that reports progress,
                                    // and it is scaled to 90%: 100 shows 90% and 50 shows 45%. The
                                    // concat and save steps pass null and show no progress.
                                    if (binding != null) binding.tvProgressOverlay.setText(progress * 9 / 10 + "%");
                                }),
                                new StepCallback(workDir, () -> FFmpegHelper.concatVideos(coverStandard.getAbsolutePath(),
                                        videoStandard.getAbsolutePath(), outputFile.getAbsolutePath(), null,
                                        new StepCallback(workDir, () -> {
                                            // Intermediates are removed only on success here;
                                            // outputFile is kept until saveToGallery has stored
                                            // it.
                                            coverClip.delete();
                                            coverStandard.delete();
                                            videoStandard.delete();
                                            // saveToGallery updates views and starts its own
                                            // worker thread, so it is posted to the UI thread.
                                            runOnUiThread(() -> saveToGallery(outputFile, sourceUri));
                                        }))))))));
    }

    /**
     * 一步成功后执行下一步；失败时清理中间文件并提示
     */
    private class StepCallback implements FFmpegHelper.ResultCallback {
        /**
         * On error the whole directory is emptied. This includes any other files there, not just
         * this run's.
         */
        private final File workDir;
        private final Runnable next;

        StepCallback(File workDir, Runnable next) {
            this.workDir = workDir;
            this.next = next;
        }

        @Override
        public void onSuccess() {
            // next runs on whichever thread the helper uses to report success.
            next.run();
        }

        @Override
        public void onError(String error) {
            // listFiles returns null if the directory is missing or cannot be read, so that case
            // deletes nothing.
            File[] files = workDir.listFiles();
            if (files != null) {
                for (File f : files) f.delete();
            }
            runOnUiThread(() -> {
                if (binding == null) return;
                binding.flProgressOverlay.setVisibility(View.GONE);
                binding.btnMerge.setEnabled(true);
                Toast.makeText(VideoThumbnailActivity.this, "封面生成失败: " + error, Toast.LENGTH_LONG).show();
            });
        }
    }

    private void showLoginDialog() {
        // Stops a second sheet from stacking when merge is tapped again while the first is still
        // open.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) return;
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        dialog.setOnLoginSuccessListener(this::onMergeClick);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * The videoFile parameter hides the field of the same name; here it is the merged output, not
     * the picked video.
     */
    private void saveToGallery(File videoFile, Uri sourceUri) {
        new Thread(() -> {
            try {
                ToolMediaStore.saveVideo(this, videoFile, sourceUri);

                // 删除临时文件
                videoFile.delete();

                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnMerge.setEnabled(true);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.thumbnail_success))
                            .setMessage(getString(R.string.tool_saved_to_gallery))
                            .setPositiveButton(getString(R.string.common_confirm), null)
                            .show();
                });
            } catch (Exception e) {
                // Whatever saveVideo throws lands here; the button is re-enabled so the user can
                // try again.
                LogUtils.e(TAG, "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnMerge.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Whole seconds, split into minutes and seconds, with minutes not wrapped: 125000 ms gives
     * "02:05", and 3725000 ms gives "62:05".
     */
    private String formatMs(long ms) {
        long s = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only reports the outcome; the picker that asked for the permission is not reopened.
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionHelper.handlePermissionResult(grantResults)) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "需要存储权限才能选择文件", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the local copies of the picked files when the activity is destroyed.
        if (videoFile != null) videoFile.delete();
        if (imageFile != null) imageFile.delete();
        // Cleared last so the background callbacks' null checks see that the views are gone.
        binding = null;
    }
}
