/*
 * Lets the user pick one video and one audio file through the system document picker and merge
 * them. The picked URIs go to AudioVideoMergeViewModel, and the screen reacts only to its
 * LiveData: selected files, errors, success messages, loading state and percent progress. onCreate
 * must call initViews before setupClickListeners, because the listeners use the reselect views
 * stored there. Storage permission is checked before each picker opens, and merging requires
 * login, with the login sheet resuming the merge on success. When the success dialog is dismissed,
 * the selection in the view model is cleared.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.MediaFileInfo;
import com.garrevan.Ysanalysis.databinding.ActivityAudioVideoMergeBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.PermissionHelper;

import java.io.File;

public class AudioVideoMergeActivity extends AppCompatActivity {

    private static final String TAG = "AudioVideoMergeActivity";
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";
    
    // 请求码
    private static final int REQUEST_VIDEO_PICKER = 1001;
    private static final int REQUEST_AUDIO_PICKER = 1002;
    /**
     * Identifies this screen's storage permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1003;
    
    // ViewBinding
    private ActivityAudioVideoMergeBinding binding;
    
    // ViewModel
    private AudioVideoMergeViewModel viewModel;
    
    // 登录相关
    private LoginViewModel loginViewModel;
    
    // 视图引用
    private ImageView ivVideoPreview;
    private LinearLayout llVideoEmpty;
    private TextView tvReselectVideo;
    private ImageView ivAudioPreview;
    private LinearLayout llAudioEmpty;
    private TextView tvReselectAudio;

    /**
     * 启动Activity
     */
    public static void start(Context context) {
        // Starts the screen without extras; all state comes from the pickers afterwards.
        Intent intent = new Intent(context, AudioVideoMergeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        
        // 初始化 ViewBinding
        binding = ActivityAudioVideoMergeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        // 初始化 ViewModel
        viewModel = new ViewModelProvider(this).get(AudioVideoMergeViewModel.class);
        // Both view models are scoped to this activity, so the merge view model's state survives
        // configuration changes.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        
        // 设置系统栏
        setupSystemBars();
        
        // 初始化视图
        initViews();
        
        // 设置点击监听
        setupClickListeners();
        
        // 设置观察者
        setupObservers();
    }
    
    /**
     * 设置系统栏 Insets
     */
    private void setupSystemBars() {
        // The root takes the side and bottom insets and leaves the top at 0, because the toolbar
        // below takes the status-bar height.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 底部内容区域处理导航栏
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });
        
        // Toolbar 处理状态栏
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Adds the status-bar height to the toolbar's top padding and keeps its other padding
            // unchanged.
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Toolbar
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        
        // 视频文件视图
        ivVideoPreview = binding.ivVideoPreview;
        llVideoEmpty = binding.llVideoEmpty;
        tvReselectVideo = binding.tvReselectVideo;
        
        // 音频文件视图
        ivAudioPreview = binding.ivAudioPreview;
        llAudioEmpty = binding.llAudioEmpty;
        tvReselectAudio = binding.tvReselectAudio;
    }

    /**
     * 设置点击监听
     */
    private void setupClickListeners() {
        // 选择视频文件
        binding.cvVideoFile.setOnClickListener(v -> onSelectVideoFile());
        // The card and the "reselect" text open the same picker, so picking again just replaces
        // the earlier choice.
        tvReselectVideo.setOnClickListener(v -> onSelectVideoFile());
        
        // 选择音频文件
        binding.cvAudioFile.setOnClickListener(v -> onSelectAudioFile());
        tvReselectAudio.setOnClickListener(v -> onSelectAudioFile());
        
        // 合并按钮
        binding.btnMerge.setOnClickListener(v -> onMergeClick());
    }

    /**
     * 设置观察者
     */
    private void setupObservers() {
        // 视频文件变化
        viewModel.getVideoFileLiveData().observe(this, file -> {
            // A null file resets the card to its empty state and restores the "not selected" hint.
            if (file != null) {
                showVideoPreview(file);
            } else {
                hideVideoPreview();
            }
        });
        
        // 音频文件变化
        viewModel.getAudioFileLiveData().observe(this, file -> {
            // The audio card shows only a fixed icon, so the file value matters only as null or
            // non-null.
            if (file != null) {
                showAudioPreview();
            } else {
                hideAudioPreview();
            }
        });
        
        // 错误消息
        viewModel.getErrorLiveData().observe(this, error -> {
            // Errors are shown as short toasts; null values are ignored.
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        });
        
        // 成功消息
        viewModel.getSuccessLiveData().observe(this, message -> {
            if (message != null) {
                showSuccessDialog(message);
            }
        });
        
        // 加载状态
        viewModel.getLoadingLiveData().observe(this, isLoading -> {
            // Disabling the button while the overlay shows prevents a second merge from starting
            // during one in progress.
            binding.btnMerge.setEnabled(!isLoading);
            binding.flProgressOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        });
        
        // 处理进度
        viewModel.getProgressLiveData().observe(this, progress -> {
            // The view model's progress value is shown as a whole-number percentage, for example
            // 42 becomes "42%".
            binding.tvProgressOverlay.setText(progress + "%");
        });
    }

    /**
     * 显示视频预览
     */
    private void showVideoPreview(File videoFile) {
        // 提取视频第一帧作为预览
        try {
            // Reads the chosen file by path on the UI thread to get a thumbnail for the card.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getAbsolutePath());
            // The time is in microseconds; 0 asks for the frame at the start of the video.
            Bitmap bitmap = retriever.getFrameAtTime(0);
            retriever.release();
            
            // A null frame leaves the card's visibility unchanged from whatever it showed before.
            if (bitmap != null) {
                ivVideoPreview.setImageBitmap(bitmap);
                ivVideoPreview.setVisibility(View.VISIBLE);
                llVideoEmpty.setVisibility(View.GONE);
                tvReselectVideo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "获取视频第一帧失败", e);
            // 使用默认图标显示
            llVideoEmpty.setVisibility(View.VISIBLE);
            ivVideoPreview.setVisibility(View.GONE);
            tvReselectVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏视频预览
     */
    private void hideVideoPreview() {
        ivVideoPreview.setVisibility(View.GONE);
        llVideoEmpty.setVisibility(View.VISIBLE);
        tvReselectVideo.setVisibility(View.GONE);
        // Resets the hint text, since the empty layout is shared with the not-selected state.
        binding.tvVideoHint.setText(R.string.video_file_not_selected);
    }

    /**
     * 显示音频预览
     */
    private void showAudioPreview() {
        ivAudioPreview.setVisibility(View.VISIBLE);
        llAudioEmpty.setVisibility(View.GONE);
        tvReselectAudio.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏音频预览
     */
    private void hideAudioPreview() {
        ivAudioPreview.setVisibility(View.GONE);
        llAudioEmpty.setVisibility(View.VISIBLE);
        tvReselectAudio.setVisibility(View.GONE);
        binding.tvAudioHint.setText(R.string.audio_file_not_selected);
    }
    
    // ===== UI 更新方法 =====
    
    /**
     * 更新视频信息
     */
    private void updateVideoInfo(MediaFileInfo info) {
    }
    
    /**
     * 更新音频信息
     */
    private void updateAudioInfo(MediaFileInfo info) {
    }
    
    /**
     * 显示成功对话框
     */
    private void showSuccessDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("合并成功")
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The dialog cannot be cancelled, so this button is the only way out, and it
                    // always clears both selections.
                    dialog.dismiss();
                    // 清空选择
                    viewModel.clearSelection();
                })
                .setCancelable(false)
                .show();
    }

    // ==================== 用户操作方法 ====================
    
    /**
     * 选择视频文件
     */
    private void onSelectVideoFile() {
        // If permission is missing, the picker does not open; after permission is granted the user
        // must tap again.
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionHelper.requestStoragePermission(this, REQUEST_PERMISSION);
            return;
        }
        
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content URI that can be opened as
        // a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_VIDEO_PICKER);
    }
    
    /**
     * 选择音频文件
     */
    private void onSelectAudioFile() {
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionHelper.requestStoragePermission(this, REQUEST_PERMISSION);
            return;
        }
        
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_AUDIO_PICKER);
    }
    
    /**
     * 合并按钮点击
     */
    private void onMergeClick() {
        // 检查登录状态
        if (!loginViewModel.isLogin()) {
            // The merge waits for login; the login sheet's success callback starts it.
            showLoginDialog();
            return;
        }
        
        // 开始合并
        viewModel.mergeAudioVideo();
    }
    
    /**
     * 显示登录弹窗
     */
    private void showLoginDialog() {
        // Returns if a login sheet already exists, so repeated taps cannot open a second one.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
            return;
        }
        
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        // This callback starts the merge directly, without checking isLogin again.
        dialog.setOnLoginSuccessListener(() -> {
            // 登录成功后自动继续合并
            viewModel.mergeAudioVideo();
        });
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }
    
    // ==================== Activity Result ====================
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled picker or one with no data changes nothing, and the earlier selection is
        // kept.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        
        // 获取持久化权限
        try {
            // Any failure here is swallowed, and the selection continues with whatever access the
            // picker result granted.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            // 忽略
        }
        
        // Results with other request codes are ignored here after the permission step.
        if (requestCode == REQUEST_VIDEO_PICKER) {
            viewModel.handleVideoSelected(uri);
        } else if (requestCode == REQUEST_AUDIO_PICKER) {
            viewModel.handleAudioSelected(uri);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, 
                                          String[] permissions, 
                                          int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == REQUEST_PERMISSION) {
            // Only a toast reports the result; no picker is reopened automatically.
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
        // Observers registered with this activity as lifecycle owner are removed automatically;
        // only the binding reference needs clearing here.
        binding = null;
    }
}
