/*
 * Builds the home screen: a slideshow child fragment, four fixed cards, a four-column tool grid
 * filled from HomeViewModel, and an image popup taken from the stored app config. Tool entries
 * pass a login gate first: when LoginViewModel reports no login, a login bottom sheet opens and
 * the action resumes from its success listener. A storage-permission gate follows; a missing grant
 * parks the action in pendingPermissionAction until onRequestPermissionsResult. After both gates,
 * a document picker registered in onViewCreated opens, and its callback takes read access on the
 * chosen URI and starts the matching activity with that URI as an extra.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.HomePagePopupWindow;
import com.garrevan.Ysanalysis.databinding.FragmentHomeBinding;
import com.garrevan.Ysanalysis.ui.home.slideshow.SlideshowFragment;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.utils.PermissionHelper;

import java.util.ArrayList;

/**
 * 首页 - 工具列表显示
 */
public class HomeFragment extends Fragment {

  /**
   * Set in onCreateView and cleared in onDestroyView; showHomeAdIfNeeded checks it for null before
   * building the popup.
   */
  private FragmentHomeBinding binding;
  private HomeViewModel viewModel;
  private ToolListAdapter toolsAdapter;
  private LoginViewModel loginViewModel;
  private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";
  /**
   * Tool tapped while logged out; the success listener of the no-argument showLoginDialog takes
   * and clears it, so only the latest tap gets routed.
   */
  private ToolInfo pendingTool;
  /**
   * Request code handed to PermissionHelper; onRequestPermissionsResult ignores results that carry
   * any other code.
   */
  private static final int REQUEST_STORAGE_PERMISSION = 2001;
  /**
   * Single slot for the action waiting on the storage grant; a second request made before the
   * result replaces the first, and both the result handler and onDestroyView clear it.
   */
  private Runnable pendingPermissionAction;

  /**
   * Popup view attached to the activity's content root rather than to this fragment's layout, so
   * it has to be removed explicitly; null while no popup is showing.
   */
  private View adOverlay;
  /**
   * Delayed auto-close task, kept so that a manual close can cancel it.
   */
  private Runnable adDismissRunnable;
  /**
   * Static, so it survives fragment and view recreation within the same process and the popup is
   * not shown again when the home view is rebuilt.
   */
  private static boolean sHomeAdShownThisLaunch = false;

  // 视频选择器启动器
  private ActivityResultLauncher<String[]> videoPickerLauncher;
  // 视频抽帧选择启动器
  private ActivityResultLauncher<String[]> videoFrameExtractPickerLauncher;
  // 视频转码选择启动器
  private ActivityResultLauncher<String[]> videoTranscodePickerLauncher;
  // 视频倒放选择启动器
  private ActivityResultLauncher<String[]> videoReversePickerLauncher;
  // 视频变速选择启动器
  private ActivityResultLauncher<String[]> videoSpeedPickerLauncher;
  // 视频镜像选择启动器
  private ActivityResultLauncher<String[]> videoMirrorPickerLauncher;

  // 视频压缩选择启动器
  private ActivityResultLauncher<String[]> videoCompressPickerLauncher;
  // 视频MD5选择启动器
  private ActivityResultLauncher<String[]> videoMd5PickerLauncher;
  // 字幕合并选择启动器
  private ActivityResultLauncher<String[]> subtitleMergePickerLauncher;
  // 视频裁剪选择启动器
  private ActivityResultLauncher<String[]> videoCutPickerLauncher;
  // 视频拼接选择启动器
  private ActivityResultLauncher<String[]> videoJointPickerLauncher;
  // 视频转GIF选择启动器
  private ActivityResultLauncher<String[]> videoGifPickerLauncher;

  // 视频尺寸裁剪选择启动器
  private ActivityResultLauncher<String[]> videoCropPickerLauncher;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    binding = FragmentHomeBinding.inflate(inflater, container, false);
    View root = binding.getRoot();
    // Pads the root by the status bar height so content starts below it; the insets are returned
    // unchanged so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
      int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
      v.setPadding(0, top, 0, 0);
      return insets;
    });
    return root;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // 初始化 ViewModel
    viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
    // Both view models come from the activity's provider, so their state is shared with other
    // fragments of the activity and outlives this view.
    loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);

    // 初始化视图
    initViews();

    // 初始化视频选择器
    videoPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          // A cancelled picker delivers null, and then nothing starts.
          if (uri != null) {
            // 获取持久化权限
            try {
              // Asks to keep read access to the document beyond this session; if that throws, the
              // exception is dropped and the activity still starts with the URI, relying on the
              // access the picker already gave.
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }

            // 跳转到音频提取页面
            Intent intent = new Intent(requireContext(), AudioExtractActivity.class);
            // The URI travels as its string form under the video_uri key; every single-file picker
            // below uses the same key.
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频抽帧选择器
    videoFrameExtractPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          // Same take-access-then-start flow as the audio extraction picker, here leading to
          // VideoFrameExtractActivity; the left card uses this picker in review mode.
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频抽帧页面
            Intent intent = new Intent(requireContext(), VideoFrameExtractActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频转码选择器
    videoTranscodePickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          // The transcode, reverse, speed, mirror, compress, MD5, subtitle, cut, GIF and crop
          // pickers repeat this flow and differ only in the activity they start; routeToTool
          // chooses among them by tool title.
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频转码页面
            Intent intent = new Intent(requireContext(), VideoTranscodeActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频倒放选择器
    videoReversePickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频倒放页面
            Intent intent = new Intent(requireContext(), VideoReverseActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频变速选择器
    videoSpeedPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频变速页面
            Intent intent = new Intent(requireContext(), VideoSpeedActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频镜像选择器
    videoMirrorPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频镜像页面
            Intent intent = new Intent(requireContext(), VideoMirrorActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频压缩选择器
    videoCompressPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频压缩页面
            Intent intent = new Intent(requireContext(), VideoCompressActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频MD5选择器
    videoMd5PickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频MD5页面
            Intent intent = new Intent(requireContext(), VideoMd5Activity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化字幕合并选择器
    subtitleMergePickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          // Same flow as the other single-file pickers, with the access failure ignored in the
          // same way, ending in SubtitleMergeActivity.
          if (uri != null) {
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
            }
            Intent intent = new Intent(requireContext(), SubtitleMergeActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频裁剪选择器
    videoCutPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频裁剪页面
            Intent intent = new Intent(requireContext(), VideoCutActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频拼接选择器
    videoJointPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenMultipleDocuments(),
        uris -> {
          // OpenMultipleDocuments returns a list; a cancelled or empty pick starts nothing.
          if (uris != null && !uris.isEmpty()) {
            // 获取持久化权限
            for (Uri uri : uris) {
              // Read access is requested for each file separately, so a failure on one file stops
              // neither the others nor the launch.
              try {
                requireContext().getContentResolver().takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
              } catch (Exception e) {
                // 如果无法获取持久化权限，至少获取临时权限
              }
            }
            // 跳转到视频拼接页面
            Intent intent = new Intent(requireContext(), VideoJointActivity.class);
            // All picked URIs go to VideoJointActivity as one string list under video_uris, in the
            // order the picker returned them.
            ArrayList<String> uriStrings = new ArrayList<>();
            for (Uri uri : uris) {
              uriStrings.add(uri.toString());
            }
            intent.putStringArrayListExtra("video_uris", uriStrings);
            startActivity(intent);
          }
        });

    // 初始化视频转GIF选择器
    videoGifPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频转GIF页面
            Intent intent = new Intent(requireContext(), VideoGifActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 初始化视频尺寸裁剪选择器
    videoCropPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument(),
        uri -> {
          if (uri != null) {
            // 获取持久化权限
            try {
              requireContext().getContentResolver().takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
              // 如果无法获取持久化权限，至少获取临时权限
            }
            // 跳转到视频尺寸裁剪页面
            Intent intent = new Intent(requireContext(), VideoCropActivity.class);
            intent.putExtra("video_uri", uri.toString());
            startActivity(intent);
          }
        });

    // 设置工具列表 RecyclerView（未登录时阻止点击工具）
    RecyclerView recyclerView = binding.rvTools;
    // Four tools per row.
    recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));

    // Grid tap handler: a tap while logged out stores the tool and opens the login sheet; a tap
    // while logged in goes through the storage gate to routeToTool.
    toolsAdapter = new ToolListAdapter(requireContext(), tool -> {
      // 检查登录状态
      if (loginViewModel == null) {
        // Gets the view model again if the field is null; on the normal path onViewCreated has
        // already set it.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
      }
      // Login state is read again on every tap, so a login finished elsewhere takes effect without
      // rebuilding the grid.
      boolean isLoggedIn = loginViewModel.isLogin();

      if (!isLoggedIn) {
        // 未登录，保存工具并显示登录弹窗
        pendingTool = tool;
        showLoginDialog();
        return; // 阻止后续跳转逻辑
      }

      // 已登录，申请存储权限后再跳转
      ensureStoragePermission(() -> routeToTool(tool));
    });

    recyclerView.setAdapter(toolsAdapter);

    // 观察工具列表数据变化
    viewModel.getToolListLiveData().observe(getViewLifecycleOwner(), tools -> {
      // Each emission replaces the adapter's whole list.
      toolsAdapter.submitList(tools);
    });

    // 加载轮播图数据
    viewModel.loadSlideshows(requireContext());

    // 加载工具列表数据
    viewModel.loadTools();
    // Runs after the grid is wired up; the popup is laid over the whole activity content, not only
    // this fragment.
    showHomeAdIfNeeded();
  }

  /**
   * Runs before the pickers are registered, but its listeners read the launcher fields only when
   * tapped, after onViewCreated has set them; the null checks cover taps made before that.
   */
  private void initViews() {
    // 加载轮播图片 Fragment
    if (getChildFragmentManager().findFragmentById(binding.slideshowContainer.getId()) == null) {
      SlideshowFragment fragment = new SlideshowFragment();
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.replace(binding.slideshowContainer.getId(), fragment);
      transaction.commit();
    }

    // 设置左侧大卡片点击事件 - 文案提取（根据审核状态切换页面）
    binding.leftBigCard.getRoot().setOnClickListener(v -> {
      // 检查审核状态
      AppConfig appConfig = AppPreferences.getAppConfig(requireContext());
      // The stored config's review flag chooses the screen: true leads through the login and
      // storage checks to the frame extraction picker, while false or a missing config opens
      // ExtractionActivity at once with no checks.
      if (appConfig != null && appConfig.isReviewStatus()) {
        // 审核状态为 true，跳转新界面，需要登录验证和存储权限
        ensureLoginAndStoragePermission(() -> {
          // 跳转到视频抽帧选择（选择视频后会跳转到VideoFrameExtractActivity）
          if (videoFrameExtractPickerLauncher != null) {
            videoFrameExtractPickerLauncher.launch(new String[] { "video/*" });
          }
        });
      } else {
        // 审核状态为 false，跳转原有界面
        ExtractionActivity.start(requireContext());
      }
    });

    // 设置上部中型卡片点击事件 - 提取视频音频（需要登录验证和存储权限）
    binding.topMediumCard.getRoot().setOnClickListener(v -> {
      // Login and storage are checked before the picker opens; the picked video then leads to
      // AudioExtractActivity.
      ensureLoginAndStoragePermission(() -> {
        // 先检查权限，再启动视频选择器
        if (videoPickerLauncher != null) {
          videoPickerLauncher.launch(new String[] { "video/*" });
        }
      });
    });

    // 设置左下角小卡片点击事件 - 音视频合成
    binding.bottomLeftSmallCard.getRoot().setOnClickListener(v -> {
      // Opens directly with no login or permission check, as does the other small card below.
      AudioVideoMergeActivity.start(requireContext());
    });

    // 设置右下角小卡片点击事件 - 视频封面生成
    binding.bottomRightSmallCard.getRoot().setOnClickListener(v -> {
      VideoThumbnailActivity.start(requireContext());
    });
  }

  /**
   * Login sheet for a grid tap: on success it takes pendingTool, clears it so the tool runs once,
   * and sends it through the storage gate.
   */
  private void showLoginDialog() {
    showLoginDialog(() -> {
      // Null when no tool is waiting or it has already been taken.
      if (pendingTool != null) {
        ToolInfo tool = pendingTool;
        pendingTool = null;
        ensureStoragePermission(() -> routeToTool(tool));
      }
    });
  }

  /**
   * Shared gate for the cards: when logged in, the storage check runs at once; otherwise the
   * storage check waits on the login sheet's success callback.
   */
  private void ensureLoginAndStoragePermission(@NonNull Runnable onReadyAction) {
    if (loginViewModel == null) {
      loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }
    if (loginViewModel.isLogin()) {
      ensureStoragePermission(onReadyAction);
      return;
    }

    showLoginDialog(() -> ensureStoragePermission(onReadyAction));
  }

  /**
   * Runs onGranted at once when PermissionHelper reports storage access; otherwise parks it and
   * asks for the permission, leaving onRequestPermissionsResult to run it. Does nothing while the
   * fragment is not added.
   */
  private void ensureStoragePermission(@NonNull Runnable onGranted) {
    if (!isAdded()) {
      return;
    }
    if (onGranted == null) {
      return;
    }
    if (PermissionHelper.hasStoragePermission(requireContext())) {
      onGranted.run();
      return;
    }
    // Overwrites any action still waiting from an earlier request.
    pendingPermissionAction = onGranted;
    PermissionHelper.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION);
  }

  /**
   * Keeps the login sheet to one: when a sheet with this tag is already in the parent fragment
   * manager, the call returns, the new callback is not attached, and the open sheet keeps the
   * listener it was given.
   */
  private void showLoginDialog(@Nullable Runnable onLoginSuccess) {
    if (getParentFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
      return;
    }
    LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
    if (onLoginSuccess != null) {
      dialog.setOnLoginSuccessListener(onLoginSuccess::run);
    }
    dialog.show(getParentFragmentManager(), LOGIN_DIALOG_TAG);
  }

  /**
   * Maps a tool to its picker by exact title match with equals; for example the title 修改md5 opens
   * the MD5 picker, while 修改MD5 differs in case and falls to the last branch.
   */
  private void routeToTool(ToolInfo tool) {
    if (tool == null) {
      return;
    }
    String title = tool.getTitle();
    if ("视频转码".equals(title)) {
      if (videoTranscodePickerLauncher != null) {
        videoTranscodePickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("视频倒放".equals(title)) {
      if (videoReversePickerLauncher != null) {
        videoReversePickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("视频变速".equals(title)) {
      if (videoSpeedPickerLauncher != null) {
        videoSpeedPickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("视频镜像".equals(title)) {
      if (videoMirrorPickerLauncher != null) {
        videoMirrorPickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("视频压缩".equals(title)) {
      if (videoCompressPickerLauncher != null) {
        videoCompressPickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("修改md5".equals(title)) {
      if (videoMd5PickerLauncher != null) {
        videoMd5PickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("字幕合并".equals(title)) {
      if (subtitleMergePickerLauncher != null) {
        subtitleMergePickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("时长裁剪".equals(title)) {
      if (videoCutPickerLauncher != null) {
        videoCutPickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("视频拼接".equals(title)) {
      // The only picker here that lets the user choose several files.
      if (videoJointPickerLauncher != null) {
        videoJointPickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("视频转GIF".equals(title)) {
      if (videoGifPickerLauncher != null) {
        videoGifPickerLauncher.launch(new String[] { "video/*" });
      }
    } else if ("尺寸裁剪".equals(title)) {
      if (videoCropPickerLauncher != null) {
        videoCropPickerLauncher.launch(new String[] { "video/*" });
      }
    } else {
      // 其他工具：默认走视频抽音频
      Intent intent = new Intent(requireContext(), AudioExtractActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Builds and shows the home popup once per process when the stored config turns it on: status
   * must equal "1" and the picture address must be non-empty. Any missing piece makes it return
   * quietly.
   */
  private void showHomeAdIfNeeded() {
    if (getContext() == null || binding == null) {
      return;
    }
    if (sHomeAdShownThisLaunch) {
      return; // 同一次启动只展示一次
    }
    AppConfig cfg = AppPreferences.getAppConfig(getContext());
    if (cfg == null) {
      return;
    }
    HomePagePopupWindow popup = cfg.getHomePagePopupWindow();
    if (popup == null) {
      return;
    }
    String status = popup.getStatus();
    String pictureAddress = popup.getPictureAddress();
    if (!"1".equals(status) || pictureAddress == null || pictureAddress.isEmpty()) {
      return;
    }

    // Full-screen clickable overlay, so taps on the backdrop are consumed instead of reaching the
    // home screen beneath.
    FrameLayout overlay = new FrameLayout(getContext());
    overlay.setClickable(true);
    overlay.setFocusable(true);
    overlay.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // Half-transparent black backdrop, given in the #AARRGGBB form that Color.parseColor accepts.
    overlay.setBackgroundColor(Color.parseColor("#80000000"));
    overlay.setClipChildren(false);

    // 使用原生容器承载图片与关闭按钮：
    // - 同一个 container 作为参照系，关闭按钮与图片一起缩放/移动
    // - 容器在遮罩中居中显示
    FrameLayout imgContainer = new FrameLayout(getContext());
    FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    containerLp.gravity = Gravity.CENTER;
    // 容器不裁剪子视图
    imgContainer.setClipChildren(false);

    // 图片：原比例展示，永不裁剪、不变形
    ImageView img = new ImageView(getContext());
    img.setAdjustViewBounds(true);
    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Glide loads the picture asynchronously; the container wraps the image, so its size follows
    // the image once it arrives.
    Glide.with(img.getContext()).load(pictureAddress).into(img);
    FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    imgContainer.addView(img, imgLp);

    // 关闭按钮：位于容器右上角，带少量边距
    ImageButton btn = new ImageButton(getContext());
    btn.setImageResource(R.drawable.ic_popup_close);
    btn.setContentDescription("关闭");
    btn.setBackground(null);
    btn.setPadding(0, 0, 0, 0);
    btn.setImageTintList(null); // 保留原图标颜色
    // Turns 32dp and 8dp into pixels; at density 2.0 the button is 64px square and sits 16px from
    // the container's top and right edges.
    int btnSize = (int) (32 * getResources().getDisplayMetrics().density);
    int outset = (int) (8 * getResources().getDisplayMetrics().density);
    FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(btnSize, btnSize);
    btnLp.gravity = Gravity.TOP | Gravity.END;
    btnLp.topMargin = outset;
    btnLp.rightMargin = outset;
    imgContainer.addView(btn, btnLp);
    // 按钮绘制在图片之上
    btn.bringToFront();

    btn.setOnClickListener(v -> removeAdOverlay());

    overlay.addView(imgContainer, containerLp);

    // Attaches to the activity's content view, so the overlay covers the whole window rather than
    // only the fragment.
    ViewGroup root = requireActivity().findViewById(android.R.id.content);
    root.addView(overlay);
    adOverlay = overlay;
    // Set only after the overlay is attached; every early return above leaves it false, so a later
    // call can still show the popup, for example once a config has been stored.
    sHomeAdShownThisLaunch = true;

    // 10 秒后自动关闭
    adDismissRunnable = this::removeAdOverlay;
    // Posted on the overlay itself, so removeAdOverlay can cancel it through removeCallbacks on
    // the same view.
    overlay.postDelayed(adDismissRunnable, 10_000);
  }

  /**
   * Close path shared by the button, the timer and onDestroyView: it cancels the pending timer,
   * detaches the overlay from whatever parent holds it, and clears the field so repeated calls do
   * nothing.
   */
  private void removeAdOverlay() {
    if (adOverlay == null) {
      return;
    }
    if (adDismissRunnable != null) {
      adOverlay.removeCallbacks(adDismissRunnable);
      adDismissRunnable = null;
    }
    ViewParent parent = adOverlay.getParent();
    if (parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeView(adOverlay);
    }
    adOverlay = null;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Handles only the storage request code; other codes are left to the superclass call above.
    if (requestCode != REQUEST_STORAGE_PERMISSION) {
      return;
    }
    boolean granted = PermissionHelper.handlePermissionResult(grantResults);
    // On denial the parked action is dropped and a toast asks for the permission, so the user has
    // to tap again to retry.
    if (!granted) {
      pendingPermissionAction = null;
      Toast.makeText(requireContext(), "请先授予存储权限", Toast.LENGTH_SHORT).show();
      return;
    }
    // Reads and clears the slot before running, so the action runs once, and a new request it
    // makes is not wiped afterwards.
    Runnable action = pendingPermissionAction;
    pendingPermissionAction = null;
    if (action != null) {
      action.run();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The overlay lives on the activity root, so it is removed here or it would stay on screen
    // after this view is gone; with the slot cleared, a permission result that arrives later finds
    // nothing to run.
    removeAdOverlay();
    pendingPermissionAction = null;
    // Cleared so the destroyed view hierarchy is not held; showHomeAdIfNeeded checks for this
    // null.
    binding = null;
  }
}
