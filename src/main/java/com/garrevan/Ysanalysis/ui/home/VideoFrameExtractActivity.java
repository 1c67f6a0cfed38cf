/*
 * Plays a video passed in as a URI string, lets the user scrub through it, and saves the frame at
 * the current position as a JPEG in the shared pictures collection. onCreate wires the views and
 * listeners, and setupPlayer starts a 300 ms polling loop on a main-thread handler once the video
 * is prepared, keeping the seek bar and time label in step. Saving requires login:
 * extractFramesAndSave either opens the login sheet, which calls it again on success, or hands the
 * current position to FFmpegHelper on a worker thread. On success, saveSingleFrameToGallery copies
 * the cached frame into MediaStore on another thread. The overlay and the disabled save button
 * stay up until either path ends, and binding is nulled in onDestroy so late callbacks return
 * early.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.databinding.ActivityVideoFrameExtractBinding;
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

public class VideoFrameExtractActivity extends AppCompatActivity {

    /**
     * Used both to show the login sheet and to look for an existing one, so only one sheet is
     * attached at a time.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityVideoFrameExtractBinding binding;
    private VideoView vvExtractPlayer;
    private ImageButton btnPlayPause;
    private SeekBar sbProgress;
    private TextView tvCurrent;
    private TextView tvDuration;

    private Uri videoUri;
    /**
     * Bound to the main looper, so the runnables it posts can update views directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the single active progress loop; it is replaced on each prepare and removed on
     * completion and in onDestroy.
     */
    private Runnable progressUpdater;
    /**
     * Stays 0 until onPrepared runs, which makes seek-bar drags before then do nothing.
     */
    private int videoDurationMs = 0;
    private LoginViewModel loginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启用 Edge-to-Edge（需处理内边距）
        EdgeToEdge.enable(this);

        binding = ActivityVideoFrameExtractBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // 应用 WindowInset 监听，确保背景覆盖系统导航栏，顶部间距由 Toolbar 处理
        setupSystemBars();

        // Toolbar 返回
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // 初始化 UI 引用
        vvExtractPlayer = binding.vvExtractPlayer;
        btnPlayPause = binding.btnExtractPlay;
        sbProgress = binding.sbExtractProgress;
        tvCurrent = binding.tvExtractCurrent;
        tvDuration = binding.tvExtractDuration;

        // 获取传入的视频 URI
        String uriStr = getIntent().getStringExtra("video_uri");
        // The URI arrives as the string extra "video_uri"; without it the player is never set up,
        // and a later save shows a toast instead.
        if (uriStr != null) {
            videoUri = Uri.parse(uriStr);
        }

        if (videoUri != null) {
            setupPlayer(videoUri);
        }

        // 播放/暂停按钮
        btnPlayPause.setOnClickListener(v -> {
            if (vvExtractPlayer.isPlaying()) {
                vvExtractPlayer.pause();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                vvExtractPlayer.start();
                btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        });

        // SeekBar 拖动
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the updater's own setProgress calls arrive with
                // fromUser false, so they do not feed back into seekTo. Progress is in
                // milliseconds because the max is set to the duration.
                if (fromUser && videoDurationMs > 0) {
                    vvExtractPlayer.seekTo(progress);
                    tvCurrent.setText(formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        binding.btnExtractSave.setOnClickListener(v -> extractFramesAndSave());
    }

    /**
     * 适配 WindowInsets：背景延伸至屏幕底部，内容不被系统栏遮挡。
     */
    private void setupSystemBars() {
        // 获取布局根视图
        View rootView = binding.getRoot();
        // 处理底部/左右内边距
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // The root takes the left, right and bottom system-bar insets as padding, so content
            // clears the navigation bar while the background still draws beneath it.
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 给根视图设置内边距：只填充左右和底部，顶部由 Toolbar 处理
            v.setPadding(sysBars.left, 0, sysBars.right, sysBars.bottom);
            return insets;
        });
        // 为 Toolbar 添加顶部适配
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding is replaced and the toolbar keeps its other padding; returning
            // insets unconsumed lets both listeners receive them.
            v.setPadding(v.getPaddingLeft(), sysBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupPlayer(Uri uri) {
        vvExtractPlayer.setVideoURI(uri);
        vvExtractPlayer.setOnPreparedListener(mp -> {
            // The duration in ms doubles as the seek-bar max, so progress values map one to one
            // onto playback positions.
            videoDurationMs = mp.getDuration();
            tvDuration.setText(formatMs(videoDurationMs));
            sbProgress.setMax(videoDurationMs);
            // Seeking to 1 ms shows a first frame instead of a blank view before playback starts.
            vvExtractPlayer.seekTo(1);
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);

            // If prepare fires again, the old runnable is removed first so only one loop keeps
            // posting.
            if (progressUpdater != null) uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int current = vvExtractPlayer.getCurrentPosition();
                    tvCurrent.setText(formatMs(current));
                    sbProgress.setProgress(current);
                    // Reposts itself every 300 ms; at position 65,400 ms the label reads 01:05.
                    uiHandler.postDelayed(this, 300);
                }
            };
            uiHandler.post(progressUpdater);
        });

        vvExtractPlayer.setOnCompletionListener(mp -> {
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            // Stops polling at the end, leaving the seek bar at the final position until the user
            // plays or drags again.
            uiHandler.removeCallbacks(progressUpdater);
        });
    }

    /**
     * 提取当前播放位置的单帧图片，并保存到相册
     */
    private void extractFramesAndSave() {
        // When not logged in, this shows the login sheet and stops; the sheet's success listener
        // calls this method again, so extraction resumes without another tap.
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        if (videoUri == null) {
            Toast.makeText(this, "未选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // Read on the UI thread before the worker starts, so the frame matches the position at the
        // moment of the tap.
        int currentTimeMs = vvExtractPlayer.getCurrentPosition();

        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("正在提取当前帧...");
        // Stays disabled until the extract or save path finishes, so another tap cannot start a
        // second run into the same cache folder.
        binding.btnExtractSave.setEnabled(false);

        new Thread(() -> {
            try {
                // Converts the URI to a file because the helper takes string paths; a null result
                // is turned into an exception so the catch block restores the UI.
                File videoFile = UriUtils.uriToFile(VideoFrameExtractActivity.this, videoUri);
                if (videoFile == null) throw new IllegalStateException("无法读取视频文件");

                File framesDir = new File(getCacheDir(), "frame_extract");
                // The folder is emptied before each run so only the newest frame.jpg is there; the
                // delete results are ignored.
                if (framesDir.exists()) {
                    File[] old = framesDir.listFiles();
                    if (old != null) {
                        for (File f : old) f.delete();
                    }
                } else {
                    framesDir.mkdirs();
                }

                File outputImage = new File(framesDir, "frame.jpg");
                String inputPath = videoFile.getAbsolutePath();
                String outputPath = outputImage.getAbsolutePath();

                // The time is passed in milliseconds, and both callbacks switch to the UI thread
                // before touching views.
                FFmpegHelper.extractSingleFrame(inputPath, outputPath, currentTimeMs, new FFmpegHelper.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            // The overlay stays visible here; saveSingleFrameToGallery hides it
                            // and re-enables the button when the copy ends.
                            if (binding != null) binding.tvProgressOverlay.setText("提取完成");
                            saveSingleFrameToGallery(outputImage);
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        runOnUiThread(() -> {
                            // binding is null after onDestroy, so a result that arrives after the
                            // screen has closed is dropped.
                            if (binding == null) return;
                            binding.flProgressOverlay.setVisibility(View.GONE);
                            binding.btnExtractSave.setEnabled(true);
                            Toast.makeText(VideoFrameExtractActivity.this, "提取失败: " + errorMsg, Toast.LENGTH_LONG).show();
                        });
                    }
                });

            } catch (Exception e) {
                LogUtils.e("VideoFrameExtractActivity", "提取失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnExtractSave.setEnabled(true);
                    Toast.makeText(VideoFrameExtractActivity.this, "提取失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // If a sheet with this tag is already attached, a repeated tap does nothing instead of
        // stacking a second sheet.
        if (fm.findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
            return;
        }
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // After login, this re-runs the whole check chain, which now passes the login test.
        dialog.setOnLoginSuccessListener(() -> extractFramesAndSave());
        dialog.show(fm, LOGIN_DIALOG_TAG);
    }

    private void saveSingleFrameToGallery(File imageFile) {
        new Thread(() -> {
            try {
                // Runs on its own thread because the MediaStore insert and the file copy are disk
                // I/O.
                if (!imageFile.exists()) throw new IllegalStateException("图片文件不存在");

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                // A millisecond timestamp in the display name gives each save a distinct name.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "frame_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH exists only from Android 10 (Q); on older versions the column is
                // left out and MediaStore chooses the location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/好存光影");
                }

                // A null URI means the row could not be created; it and a null output stream both
                // become exceptions handled by the catch below.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (InputStream in = new FileInputStream(imageFile);
                         OutputStream out = resolver.openOutputStream(uri)) {
                        if (out != null) {
                            // Copies in 8 KB chunks until read returns -1; try-with-resources
                            // closes both streams even if a write throws.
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

                // The cached frame is deleted only after a successful copy; after a failure it
                // stays until the next extraction empties the folder.
                imageFile.delete();

                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnExtractSave.setEnabled(true);
                    Toast.makeText(this, "已保存到相册/好存光影目录", Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                LogUtils.e("VideoFrameExtractActivity", "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnExtractSave.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Integer division truncates and minutes are not wrapped into hours, so 3,725,000 ms gives
     * 62:05.
     */
    private String formatMs(int ms) {
        int sec = ms / 1000;
        int min = sec / 60;
        sec = sec % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it no longer reads the player after destruction; clearing
        // binding then makes pending background callbacks return early.
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
        }
        binding = null;
    }
}
