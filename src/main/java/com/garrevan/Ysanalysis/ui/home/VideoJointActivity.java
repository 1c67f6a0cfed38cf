/*
 * Lets the user fill the adapter's slots with videos, reorder them by dragging, preview one, and
 * export them joined in slot order to the gallery. Each picked video is copied to the cache and
 * probed with FFmpegHelper.getMediaInfo on a background thread, then placed in its slot. Those
 * copies are deleted when a slot is replaced or removed, and again in onDestroy. Export needs
 * login and at least two filled slots; it uses the stream-copy join when sameEncoding holds,
 * otherwise a re-encoding join on a worker thread that reports percentages. On success the output
 * goes to ToolMediaStore.saveVideo and is then deleted, while pendingAddPosition carries the slot
 * index from an add click to the picker result.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityVideoJointBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频拼接页面
 *
 * 功能：
 *  - 最多 3 个视频槽位：添加、删除、拖动排序
 *  - 选中的视频预览播放，并显示分辨率/编码/帧率
 *  - 编码参数一致时快速拼接（不重新编码），否则智能重编码拼接
 *  - 保存到相册
 */
public class VideoJointActivity extends AppCompatActivity {

    private static final String TAG = "VideoJointActivity";
    /**
     * Fragment tag used to find a login dialog that is already showing, so showLoginDialog never
     * stacks a second one.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    private ActivityVideoJointBinding binding;
    private LoginViewModel loginViewModel;
    private VideoJointAdapter adapter;

    /**
     * Registered in onCreate; the String[] argument is the MIME type filter that OpenDocument
     * expects.
     */
    private ActivityResultLauncher<String[]> videoPickerLauncher;
    /**
     * Slot index waiting for a picker result; -1 means no add is pending.
     */
    private int pendingAddPosition = -1;
    /**
     * Duration of the prepared video in ms, also used as the seek bar maximum; while it is 0 no
     * video is prepared and user seeks are ignored.
     */
    private int videoDurationMs = 0;
    /**
     * Bound to the main looper so the progress runnable updates views on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Current self-reposting poll of the player; it is replaced on every prepare and removed on
     * completion, clearPreview and onDestroy.
     */
    private Runnable progressUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn under the system bars, and setupSystemBars adds the insets back as
        // padding.
        EdgeToEdge.enable(this);

        binding = ActivityVideoJointBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setupSystemBars();
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        // Must run before the intent extras are read below, because adapter.getItemCount()
        // supplies the slot count.
        setupVideoList();
        setupPlayerControls();

        // 槽位添加视频
        videoPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            // A cancelled picker gives a null uri; the result is used only if an add click stored
            // a slot index.
            if (uri != null && pendingAddPosition >= 0) {
                try {
                    // Playback later uses item.uri rather than the local copy, so read access is
                    // persisted. A provider that offers no persistable grant throws, and that
                    // exception is ignored.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignored) {
                }
                loadVideo(pendingAddPosition, uri);
            }
            // Reset even on cancel, so a stale index can never receive a later result.
            pendingAddPosition = -1;
        });

        binding.btnJointExport.setOnClickListener(v -> exportJointVideo());

        // 首页多选传入的视频依次放入槽位
        ArrayList<String> uris = getIntent().getStringArrayListExtra("video_uris");
        // A list of URI strings passed from the home page; when it is absent, every slot starts
        // empty.
        if (uris != null) {
            int slots = adapter.getItemCount();
            // Example: 5 URIs with 3 slots show the toast, and only the first three are loaded,
            // into slots 0 to 2.
            if (uris.size() > slots) {
                Toast.makeText(this, getString(R.string.joint_max_videos, slots), Toast.LENGTH_SHORT).show();
            }
            // Each loadVideo call runs on its own thread, so slots may fill in any order, but each
            // item lands at its own index.
            for (int i = 0; i < Math.min(slots, uris.size()); i++) {
                loadVideo(i, Uri.parse(uris.get(i)));
            }
        }
    }

    private void setupSystemBars() {
        // The root takes the side and bottom insets and leaves the top at 0, because the toolbar
        // pads itself with the top inset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding is replaced, so the toolbar keeps its own left, right and
            // bottom padding.
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    private void setupVideoList() {
        adapter = new VideoJointAdapter(this);
        binding.rvVideoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvVideoList.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoJointAdapter.OnItemClickListener() {
            @Override
            public void onAddClick(int position) {
                // Stored before launching, because the picker callback in onCreate reads it to
                // know which slot to fill.
                pendingAddPosition = position;
                videoPickerLauncher.launch(new String[]{"video/*"});
            }

            @Override
            public void onVideoClick(int position, VideoJointAdapter.VideoItem item) {
                // Preview plays the content URI, while item.path, the local copy, is what gets
                // probed and joined.
                playItem(item);
            }

            @Override
            public void onDeleteClick(int position) {
                // Read before removeItem so the local copy's path is still known and that file can
                // be deleted.
                VideoJointAdapter.VideoItem removed = adapter.getItem(position);
                adapter.removeItem(position);
                if (removed != null) {
                    new File(removed.path).delete();
                }
                // If the adapter reports no selection after the removal, playback stops and the
                // info row is hidden.
                if (adapter.getSelectedPosition() == -1) {
                    clearPreview();
                }
            }
        });

        // 拖动排序
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            // Drag is allowed in all four directions; the swipe flags are 0, so onSwiped is never
            // needed.
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                // The adapter reorders its items, and exportJointVideo reads getItems() in that
                // order, so a drag changes the join order.
                adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                // Returning true tells ItemTouchHelper the move was applied.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(binding.rvVideoList);
    }

    private void setupPlayerControls() {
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
                // fromUser skips the setProgress calls made by the poller, so polling never seeks
                // the player; a duration of 0 means nothing is prepared.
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

        binding.vvPlayer.setOnPreparedListener(mp -> {
            videoDurationMs = mp.getDuration();
            binding.tvDuration.setText(formatMs(videoDurationMs));
            binding.sbProgress.setMax(videoDurationMs);
            // Seeking to 1 ms shows the first frame without starting playback.
            binding.vvPlayer.seekTo(1);
            binding.btnPlay.setImageResource(android.R.drawable.ic_media_play);

            // The old poller is cancelled before a new one is made, so only one loop runs after a
            // different video is prepared.
            uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int pos = binding.vvPlayer.getCurrentPosition();
                    binding.tvCurrentTime.setText(formatMs(pos));
                    binding.sbProgress.setProgress(pos);
                    // Reposts every 300 ms and keeps running while paused; it stops only when it
                    // is removed.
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
     * 复制到本地并读取媒体信息，再放入槽位
     */
    private void loadVideo(int position, Uri uri) {
        // Copying and probing run off the main thread; the result is applied through
        // runOnUiThread.
        new Thread(() -> {
            String name = UriUtils.getFileName(this, uri);
            // 每个槽位单独命名，避免同名视频互相覆盖
            File file = UriUtils.copyToCache(this, uri, "joint_" + System.nanoTime() + "_" + (name != null ? name : "video.mp4"));
            // If the copy fails, a toast is shown and the slot is left unchanged.
            if (file == null) {
                runOnUiThread(() -> Toast.makeText(this, "无法读取视频文件", Toast.LENGTH_SHORT).show());
                return;
            }
            VideoJointAdapter.VideoItem item = new VideoJointAdapter.VideoItem(file.getAbsolutePath(), uri);
            // The info is stored on the item, and a null value is treated as unknown by both
            // playItem and sameEncoding.
            item.mediaInfo = FFmpegHelper.getMediaInfo(file.getAbsolutePath());
            runOnUiThread(() -> {
                // binding is cleared in onDestroy, so a copy that finishes after the activity is
                // gone is not placed.
                if (binding == null) return;
                // The previous occupant is read at placement time, and its local copy is deleted
                // before it is replaced.
                VideoJointAdapter.VideoItem old = adapter.getItem(position);
                if (old != null) {
                    new File(old.path).delete();
                }
                adapter.setItem(position, item);
            });
        }).start();
    }

    /**
     * Preparing the new URI triggers the prepared listener, which resets the duration, the seek
     * bar and the poller.
     */
    private void playItem(VideoJointAdapter.VideoItem item) {
        binding.vvPlayer.setVideoURI(item.uri);
        FFmpegHelper.MediaInfo info = item.mediaInfo;
        if (info != null) {
            binding.tvInfoResolution.setText(info.width + "x" + info.height);
            binding.tvInfoCodec.setText(info.codec);
            // fps is rounded to a whole number, for example 29.97 is shown as "30fps".
            binding.tvInfoFps.setText(String.format(Locale.US, "%.0ffps", info.fps));
            binding.llVideoInfoGroup.setVisibility(View.VISIBLE);
        } else {
            binding.llVideoInfoGroup.setVisibility(View.GONE);
        }
    }

    private void clearPreview() {
        // The poll is removed together with playback, so it does not keep reading a stopped
        // player.
        binding.vvPlayer.stopPlayback();
        uiHandler.removeCallbacks(progressUpdater);
        binding.llVideoInfoGroup.setVisibility(View.GONE);
    }

    /**
     * 按槽位顺序拼接
     */
    private void exportJointVideo() {
        // When not logged in, the dialog's success listener calls this method again.
        if (!loginViewModel.isLogin()) {
            showLoginDialog();
            return;
        }

        // Empty slots come back as null and are skipped while the order is kept; for example,
        // slots [A, null, B] join A then B.
        List<VideoJointAdapter.VideoItem> selected = new ArrayList<>();
        for (VideoJointAdapter.VideoItem item : adapter.getItems()) {
            if (item != null) {
                selected.add(item);
            }
        }
        if (selected.size() < 2) {
            Toast.makeText(this, R.string.joint_need_two, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> paths = new ArrayList<>();
        for (VideoJointAdapter.VideoItem item : selected) {
            paths.add(item.path);
        }
        // The first video's URI is passed to saveVideo as the source.
        Uri firstUri = selected.get(0).uri;

        File jointDir = new File(getCacheDir(), "video_joint");
        if (!jointDir.exists()) {
            jointDir.mkdirs();
        }
        File outputFile = new File(jointDir, "joint_" + System.currentTimeMillis() + ".mp4");

        // The overlay stays up and the export button stays disabled until the save or an error
        // path clears them.
        binding.flProgressOverlay.setVisibility(View.VISIBLE);
        binding.tvProgressOverlay.setText("0%");
        binding.btnJointExport.setEnabled(false);

        // Each UI step is posted through runOnUiThread and skipped once onDestroy has nulled
        // binding.
        FFmpegHelper.ResultCallback resultCallback = new FFmpegHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.tvProgressOverlay.setText("100%");
                    // The overlay stays visible while saveToGallery runs on its own thread.
                    saveToGallery(outputFile, firstUri);
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnJointExport.setEnabled(true);
                    Toast.makeText(VideoJointActivity.this, "拼接失败: " + error, Toast.LENGTH_LONG).show();
                });
            }
        };

        if (sameEncoding(selected)) {
            // 编码参数一致：快速拼接，不重新编码
            LogUtils.d(TAG, "编码参数一致，快速拼接");
            // Called directly on the UI thread with no progress callback, so the overlay shows 0%
            // until success.
            FFmpegHelper.jointVideosFast(paths, outputFile.getAbsolutePath(), resultCallback);
        } else {
            // 参数不一致：统一到最小分辨率重编码（读取媒体信息较慢，放到子线程）
            LogUtils.d(TAG, "编码参数不一致，重编码拼接");
            // Re-encoding runs on a new thread and each progress percentage is posted to the
            // overlay.
            new Thread(() -> FFmpegHelper.jointVideosRecode(paths, outputFile.getAbsolutePath(),
                    progress -> runOnUiThread(() -> {
                        if (binding != null) binding.tvProgressOverlay.setText(progress + "%");
                    }),
                    resultCallback)).start();
        }
    }

    /**
     * 分辨率、编码、帧率全部相同才可直接拼接
     */
    private static boolean sameEncoding(List<VideoJointAdapter.VideoItem> items) {
        // The first item is the reference; if its info or codec is null the result is false, which
        // forces the re-encode path.
        FFmpegHelper.MediaInfo first = items.get(0).mediaInfo;
        if (first == null || first.codec == null) {
            return false;
        }
        for (VideoJointAdapter.VideoItem item : items) {
            FFmpegHelper.MediaInfo info = item.mediaInfo;
            // Every item must match the first exactly, with fps compared as floats; for example,
            // 1920x1080 against 1280x720 returns false.
            if (info == null || !first.codec.equals(info.codec) || info.width != first.width
                    || info.height != first.height || info.fps != first.fps) {
                return false;
            }
        }
        return true;
    }

    private void showLoginDialog() {
        // Returns early when a login dialog with this tag is already attached.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) return;
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        dialog.setOnLoginSuccessListener(this::exportJointVideo);
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    private void saveToGallery(File videoFile, Uri sourceUri) {
        new Thread(() -> {
            try {
                // Runs on a worker thread; the first source URI is passed along with the joined
                // file.
                ToolMediaStore.saveVideo(this, videoFile, sourceUri);

                // 删除临时文件
                videoFile.delete();

                // The output is deleted only after saveVideo returns normally; if it throws, the
                // file stays in the cache.
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnJointExport.setEnabled(true);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.joint_success))
                            .setMessage(getString(R.string.tool_saved_to_gallery))
                            .setPositiveButton(getString(R.string.common_confirm), null)
                            .show();
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "保存失败", e);
                runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.flProgressOverlay.setVisibility(View.GONE);
                    binding.btnJointExport.setEnabled(true);
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Example: 125400 ms gives 125 s and "02:05"; minutes are not wrapped into hours, so 3725000
     * gives "62:05".
     */
    private String formatMs(int ms) {
        int s = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so it does not touch views after destroy.
        uiHandler.removeCallbacks(progressUpdater);
        // 清理本地副本
        if (adapter != null) {
            // Deletes the local copy of every filled slot.
            for (VideoJointAdapter.VideoItem item : adapter.getItems()) {
                if (item != null) new File(item.path).delete();
            }
        }
        // A null binding tells pending background callbacks that the activity is gone.
        binding = null;
    }
}
