/*
 * Runs a screen with two tabs: one takes a link and drives extraction and download through
 * ExtractionActivityViewModel, and the other imports, validates and clears a Netscape-format
 * cookie text file kept in AppPreferences. Clicks call into the view model, and results come back
 * only through LiveData observers registered in initData. Those observers toggle the loading,
 * progress and video-processing views and reset the main button. The main button's label doubles
 * as its mode: "提取" starts a new extraction, "重试" retries cached results, and "下载中..." marks a
 * running download. Storage permission is checked before each download, and a resource that
 * arrives without permission is parked until onRequestPermissionsResult resumes it.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.IpInfo;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.ui.history.DownloadHistoryActivity;
import com.garrevan.Ysanalysis.ui.home.dialog.FormatsBottomSheetDialog;
import com.garrevan.Ysanalysis.ui.home.slideshow.SlideshowFragment;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.ClipboardUtils;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.PermissionHelper;
import com.garrevan.Ysanalysis.utils.helper.IpInfoHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 链接提取页面（独立 Activity）
 */
public class ExtractionActivity extends AppCompatActivity {
    /**
     * Passed to PermissionHelper and matched again in onRequestPermissionsResult; the two uses
     * must agree or a granted permission never resumes pendingResource.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1001;
    /**
     * The same tag is used to show the login dialog and to look it up, so a second request while
     * one is open is ignored instead of stacking dialogs.
     */
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";
    /**
     * These labels are compared by text in isRetryButtonState and updateInputState, so the label
     * itself carries the button's mode; changing a string changes which branch a click takes.
     */
    private static final String BUTTON_TEXT_EXTRACT = "提取";
    private static final String BUTTON_TEXT_RETRY = "重试";
    /**
     * Set only by startDownload, which disables the button at the same time, so no click can start
     * another extraction while this label shows.
     */
    private static final String BUTTON_TEXT_DOWNLOADING = "下载中...";

    /**
     * Only used in initData to request slideshow loading; no observers are attached to it on this
     * screen.
     */
    private HomeViewModel viewModel;
    /**
     * Holds extraction, cached results, login state and download work; every result reaches this
     * screen through its LiveData, observed in initData.
     */
    private ExtractionActivityViewModel extractionViewModel;

    // 临时保存待下载的资源（用于权限申请后继续下载）
    private MediaResource pendingResource = null;
    // 是否已导入 cookie
    private boolean isCookieImported = false;

    // 选择 cookie 文件的 launcher
    private ActivityResultLauncher<Intent> pickCookieFileLauncher;

    /**
     * Shared status line: in-progress messages are written in grey, and the all-complete message
     * is written in blue and names where files were saved.
     */
    private TextView tvDownloadStatus;

    /**
     * 用于最终完成提示的类型
     */
    private String completedResourceType = "video_image"; // 默认图片/视频相册

    // 链接输入框
    private android.widget.EditText etLink;

    // Tab相关
    private TextView tabExtract;
    private TextView tabImport;
    /**
     * Exactly one of the two mode layouts is visible at a time; both tab handlers flip them
     * together.
     */
    private View layoutExtractMode;
    private View layoutImportMode;

    // 导入模式相关
    private ImageView ivCookieStatus;
    private TextView tvCookieHint;
    /**
     * Its label mirrors isCookieImported, and that flag, not the label, decides whether a click
     * imports or clears.
     */
    private TextView btnImportAction;

    // 提取按钮 & 下载状态
    private View btnExtract;
    /**
     * Visible while the loading LiveData is true; showing it also hides the download progress
     * area.
     */
    private View llExtracting;
    /**
     * Shown by startDownload and hidden by a new loading phase, the clear button, or confirming
     * the download-error dialog.
     */
    private View llDownloadProgress;

    // 进度相关控件
    private ImageView ivResourceIcon;
    private TextView tvResourceName;
    private TextView tvDownloadPercent;
    /**
     * Takes a whole percent; the progress observer converts the view model's fraction by
     * multiplying by 100.
     */
    private ProgressBar pbDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, so setupSystemBars must pad the root and
        // toolbar to keep them out from under the bars.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_extraction);

        // 注册选择 cookie 文件的 launcher
        pickCookieFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker or a result with no Intent is ignored; only a non-null
                    // document Uri reaches handleCookieFile. The launcher is registered in
                    // onCreate because launchers must be registered before the activity is
                    // started.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            handleCookieFile(uri);
                        }
                    }
                });

        // initViews must run before initData, because the observers and the saved-cookie check in
        // initData write into views looked up there. Click listeners read extractionViewModel only
        // when tapped, so it may be assigned later in initData.
        setupSystemBars();
        initViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both callbacks are empty, so this screen uses nothing from the IP lookup made on each
        // start.
        IpInfoHelper.fetchIpInfo(new IpInfoHelper.IpInfoCallback() {
            @Override public void onSuccess(IpInfo ipInfo) {}
            @Override public void onFailure(String errorMsg) {}
        });
    }

    private void setupSystemBars() {
        View rootLayout = findViewById(R.id.root_layout);
        // The root takes the side and bottom insets but no top inset, since the toolbar pads
        // itself for the top bar instead; returning the insets unconsumed lets them reach the
        // toolbar's own listener.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });

        View toolbar = findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Keeps the toolbar's existing side and bottom padding and replaces only the top
            // padding with the system bar height.
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Tab切换
        tabExtract = findViewById(R.id.tab_extract);
        tabImport = findViewById(R.id.tab_import);
        // The batch tab is not a third mode: it opens BatchExtractionActivity and leaves both mode
        // layouts untouched.
        TextView tabBatchExtract = findViewById(R.id.tab_batch_extract);
        layoutExtractMode = findViewById(R.id.layout_extract_mode);
        layoutImportMode = findViewById(R.id.layout_import_mode);

        // 导入模式相关视图
        ivCookieStatus = findViewById(R.id.iv_cookie_status);
        tvCookieHint = findViewById(R.id.tv_cookie_hint);
        btnImportAction = findViewById(R.id.btn_import_action);

        tabExtract.setOnClickListener(v -> switchToExtractMode());
        tabImport.setOnClickListener(v -> switchToImportMode());
        tabBatchExtract.setOnClickListener(v -> {
            // When logged out, the batch screen opens from the login dialog's success callback
            // instead of immediately; the history button below uses the same gate.
            if (!extractionViewModel.isLogin()) {
                showLoginDialog(() -> BatchExtractionActivity.start(this));
            } else {
                BatchExtractionActivity.start(this);
            }
        });

        // 导入按钮点击
        btnImportAction.setOnClickListener(v -> {
            // A successful import sets the flag, and clearing it needs a confirmation dialog, so a
            // tap here never clears without asking.
            if (isCookieImported) {
                // 清除导入的 cookie
                clearCookie();
            } else {
                // 打开文件选择器
                importCookie();
            }
        });

        // 下载状态 UI
        llExtracting = findViewById(R.id.ll_extracting);
        llDownloadProgress = findViewById(R.id.ll_download_progress);
        ivResourceIcon = findViewById(R.id.iv_resource_icon);
        tvResourceName = findViewById(R.id.tv_resource_name);
        tvDownloadPercent = findViewById(R.id.tv_download_percent);
        pbDownload = findViewById(R.id.pb_download);
        tvDownloadStatus = findViewById(R.id.tv_download_status);

        // 返回
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        // Back navigation simply finishes the activity; any running work stays with the view
        // model.
        toolbar.setNavigationOnClickListener(v -> finish());

        // 下载历史按钮
        findViewById(R.id.btn_history).setOnClickListener(v -> {
            if (!extractionViewModel.isLogin()) {
                showLoginDialog(() -> DownloadHistoryActivity.start(this));
            } else {
                DownloadHistoryActivity.start(this);
            }
        });

        // 链接输入框
        etLink = findViewById(R.id.et_link);
        TextView btnPaste = findViewById(R.id.btn_paste);
        ImageView btnClear = findViewById(R.id.btn_clear);
        btnExtract = findViewById(R.id.btn_extract);

        // 初始化按钮状态和颜色
        updateInputState(etLink.getText().toString(), btnPaste, btnClear, btnExtract);

        // Every edit reruns updateInputState, so the paste/clear swap and the button tint follow
        // the text, and an enabled retry button turns back into extract, so editing the link
        // abandons a retry.
        etLink.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateInputState(s.toString(), btnPaste, btnClear, btnExtract);
            }
        });

        btnPaste.setOnClickListener(v -> {
            // Reading the clipboard goes through ClipboardUtils with a scene key plus a rationale
            // title and message; the listener receives one of three outcomes: pasted text, a
            // refusal, or an empty clipboard.
            ClipboardUtils.requestClipboardTextWithRationale(
                    getSupportFragmentManager(),
                    this,
                    "scene_extraction_activity",
                    "链接提取剪贴板读取说明",
                    "在链接提取页面，应用需要读取您的剪贴板内容以一键填充待解析的链接。是否允许读取？",
                    new ClipboardUtils.OnClipboardPasteListener() {
                        @Override
                        public void onPaste(CharSequence text) {
                            // Setting the text fires the TextWatcher, and the cursor is then moved
                            // to the end of the pasted link.
                            etLink.setText(text);
                            etLink.setSelection(etLink.getText().length());
                            Toast.makeText(ExtractionActivity.this, "已粘贴", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(ExtractionActivity.this, "未授权读取剪贴板", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onEmpty() {
                            Toast.makeText(ExtractionActivity.this, "剪贴板无可粘贴的文本内容", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        });

        btnClear.setOnClickListener(v -> {
            // Clearing the text fires the TextWatcher first; the progress area is then hidden and
            // the button reset, which also drops any retry state.
            etLink.setText("");
            // 隐藏进度UI（保持提取界面原样）
            llDownloadProgress.setVisibility(View.GONE);

            // 恢复按钮
            resetExtractButton();
        });

        // 提取 / 重试 按钮
        btnExtract.setOnClickListener(v -> {
            // The label picks the path: "重试" reuses cached results through retryCachedDownload,
            // and any other label starts a fresh extraction. During a download the button is
            // disabled, so no click reaches this listener.
            boolean isRetryState = isRetryButtonState();
            if (isRetryState) {
                retryCachedDownload();
            } else {
                startNewExtraction();
            }
        });

        // 教程按钮 -> WebViewActivity
        findViewById(R.id.tv_tutorial).setOnClickListener(v -> {
            // Rule id 3 in the saved AppConfig carries the tutorial address; a missing config,
            // rule or content leads to the toast instead.
            String tutorialUrl = getUrlFromAppConfig(3);
            if (tutorialUrl != null && !tutorialUrl.isEmpty()) {
                WebViewActivity.start(this, tutorialUrl, "教程");
            } else {
                Toast.makeText(this, "无法获取教程链接", Toast.LENGTH_SHORT).show();
            }
        });

        // 常见问题按钮 -> WebViewActivity
        findViewById(R.id.tv_faq).setOnClickListener(v -> {
            // Same lookup with rule id 4 for the FAQ page.
            String faqUrl = getUrlFromAppConfig(4);
            if (faqUrl != null && !faqUrl.isEmpty()) {
                WebViewActivity.start(this, faqUrl, "常见问题");
            } else {
                Toast.makeText(this, "无法获取常见问题链接", Toast.LENGTH_SHORT).show();
            }
        });

        // The fragment is added only when the container is empty, so after recreation the fragment
        // restored by the FragmentManager is kept and no second one is stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.slideshowContainer) == null) {
            SlideshowFragment slideshowFragment = new SlideshowFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.slideshowContainer, slideshowFragment);
            ft.commit();
        }
    }

    /**
     * 切换到提取模式
     */
    private void switchToExtractMode() {
        // Dark text marks the active tab and light text the inactive one; switchToImportMode swaps
        // the two colors.
        tabExtract.setTextColor(android.graphics.Color.parseColor("#333333"));

        tabImport.setTextColor(android.graphics.Color.parseColor("#999999"));

        layoutExtractMode.setVisibility(View.VISIBLE);
        layoutImportMode.setVisibility(View.GONE);
    }

    /**
     * 切换到导入模式
     */
    private void switchToImportMode() {
        // 获取当前提取模式视图的高度（尚未渲染时为 0）
        if (layoutExtractMode.getVisibility() == View.VISIBLE) {
            // The height is read only while the extract layout is showing, and it is 0 before the
            // first layout pass, in which case the import layout keeps its own minimum. Copying a
            // real height keeps the card from shrinking when the tabs switch.
            int extractModeHeight = layoutExtractMode.getHeight();
            if (extractModeHeight > 0) {
                // 将导入模式的最小高度设置为输入框模式的高度
                layoutImportMode.setMinimumHeight(extractModeHeight);
            }
        }

        tabExtract.setTextColor(android.graphics.Color.parseColor("#999999"));
        tabImport.setTextColor(android.graphics.Color.parseColor("#333333"));

        layoutExtractMode.setVisibility(View.GONE);
        layoutImportMode.setVisibility(View.VISIBLE);
    }

    /**
     * 检查登录并开始新提取
     */
    private void startNewExtraction() {
        // The link is trimmed before it is stored and extracted, so spaces around a pasted link
        // never reach the view model.
        String url = etLink.getText().toString().trim();
        // When logged out, the whole method runs again after login and rereads the field at that
        // time, so edits made meanwhile are used.
        if (!extractionViewModel.isLogin()) {
            showLoginDialog(this::startNewExtraction);
            return;
        }
        // 保存当前提取的URL
        extractionViewModel.setExtractedUrl(url);
        // Nothing is returned; the outcome arrives later through the loading, error, formats and
        // download observers set in initData.
        extractionViewModel.extractMedia(url);
    }

    /**
     * 调用 VM 的重试逻辑
     */
    private void retryCachedDownload() {
        // With no cached extraction there is nothing to retry, so a toast is shown and the button
        // goes back to "提取".
        if (!extractionViewModel.hasCachedExtractResult()) {
            Toast.makeText(this, "没有可重试的缓存数据，请重新提取", Toast.LENGTH_SHORT).show();
            resetExtractButton();
            return;
        }

        // With a cached formats resource, the view model replays the cached extraction result;
        // without one, it retries the current download, given this activity as context.
        if (extractionViewModel.hasCachedFormatsResource()) {
            extractionViewModel.retryCachedExtractResult();
        } else {
            extractionViewModel.retryCurrentDownload(this);
        }
    }

    /**
     * 导入 Cookie（打开文件选择器）
     */
    private void importCookie() {
        // 打开文件选择器，选择 cookie 文件
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, which
        // handleCookieFile relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain"); // 限制为文本文件
        pickCookieFileLauncher.launch(intent);
    }

    /**
     * 处理选中的 cookie 文件
     */
    private void handleCookieFile(Uri uri) {
        // Any exception from opening, reading or querying ends in one failure dialog that shows
        // the exception message, and nothing is saved.
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            // A null stream returns silently, with no dialog and no change of state.
            if (inputStream == null) {
                return;
            }

            // Uses the platform default charset and keeps every line, so the saved cookie is the
            // whole file with each line ending in a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder content = new StringBuilder();
            String line;
            int lineCount = 0;
            boolean hasNetscapeHeader = false;
            boolean hasYouTubeDomain = false;
            boolean hasYouTubeAuthCookie = false;

            // 逐行读取并严格检测 Netscape Cookie 格式
            while ((line = reader.readLine()) != null) {
                // 检查是否为 Netscape 标准头部（仅检查前5行）
                if (lineCount < 5 && line.contains("# Netscape HTTP Cookie File")) {
                    // lineCount counts the lines already read, so the header is accepted only
                    // within the file's first five lines; a header on the sixth line leaves the
                    // flag false and the file is rejected.
                    hasNetscapeHeader = true;
                }

                // 检查是否包含油管域名
                if (line.contains(".youtube.com")) {
                    // This is a plain substring test on any line, so a single mention of
                    // .youtube.com anywhere in the file sets the flag.
                    hasYouTubeDomain = true;
                }

                // 检查是否包含关键权限字段
                if (line.contains("SAPISID") ||
                        line.contains("__Secure-1PAPISID") ||
                        line.contains("__Secure-3PAPISID")) {
                    // Any one of the three cookie names on any line is enough to set the flag.
                    hasYouTubeAuthCookie = true;
                }

                content.append(line).append("\n");
                lineCount++;
            }
            inputStream.close();

            // 必须同时满足三个条件
            if (!hasNetscapeHeader || !hasYouTubeDomain || !hasYouTubeAuthCookie) {
                // All three flags are required. The message lists each missing part: a file with
                // the header and the domain but no key cookie gets the title plus only the last
                // item.
                StringBuilder errorMsg = new StringBuilder("无效的 Cookie 文件格式");
                if (!hasNetscapeHeader) {
                    errorMsg.append("\n- 缺少 Netscape HTTP Cookie File 头部");
                }
                if (!hasYouTubeDomain) {
                    errorMsg.append("\n- 未包含 .youtube.com 域");
                }
                if (!hasYouTubeAuthCookie) {
                    errorMsg.append("\n- 缺少关键 Cookie (SAPISID/PAPISID)");
                }

                // A rejected file changes nothing: the flag, the status views and the stored
                // cookie keep their previous state.
                DialogHelper.showSingleButtonDialog(this, "导入失败",
                        errorMsg.toString(), "确定", null, true);
                return;
            }

            // 导入成功，切换为已导入状态
            isCookieImported = true;
            ivCookieStatus.setImageResource(R.drawable.shape_circle_green);

            // 获取文件名
            String fileName = "cookie.txt";
            // The display name comes from the provider's DISPLAY_NAME column when that column
            // exists; otherwise "cookie.txt" stays as the name.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    fileName = cursor.getString(nameIndex);
                }
                cursor.close();
            }

            tvCookieHint.setText(fileName);
            btnImportAction.setText("清除");

            DialogHelper.showSingleButtonDialog(this, "导入成功",
                    fileName, "确定", null, true);

            // The full text is saved last, after the views are updated; initData checks this saved
            // value on the next launch to restore the imported state.
            AppPreferences.saveYtCookie(this,content.toString());
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showSingleButtonDialog(this, "导入失败",
                    "读取文件失败: " + e.getMessage(), "确定", null, true);
        }
    }

    /**
     * 清除导入的 cookie
     */
    private void clearCookie() {
        // Clearing happens only in the confirm callback; cancelling leaves the cookie and the
        // status views unchanged.
        DialogHelper.showTwoButtonDialog(this, "清除 Cookie",
                "确定要清除已导入的 Cookie 吗？", "确定", "取消",
                (dialog, which) -> {
                    isCookieImported = false;
                    ivCookieStatus.setImageResource(R.drawable.shape_circle_gray);
                    // Restores the hint shown before any import.
                    tvCookieHint.setText("YouTube cookie");
                    btnImportAction.setText("导入");
                    AppPreferences.clearYtCookie(this);
                }, null, true);
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Both view models are scoped to this activity, so they survive configuration changes and
        // the observers below reattach to the same data.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.loadSlideshows(this);

        extractionViewModel = new ViewModelProvider(this).get(ExtractionActivityViewModel.class);

        // 加载状态监听
        extractionViewModel.getLoadingLiveData().observe(this, isLoading -> {
            // Showing the extracting indicator hides any previous progress area; turning loading
            // off leaves the progress area as it is.
            if (isLoading) {
                llExtracting.setVisibility(View.VISIBLE);
                llDownloadProgress.setVisibility(View.GONE);
            } else {
                llExtracting.setVisibility(View.GONE);
            }
        });

        // 提取结果监听（此处不做处理）
        extractionViewModel.getExtractResultLiveData().observe(this, resourceModel -> {
        });

        // 无资源监听
        extractionViewModel.getNoResourcesLiveData().observe(this, hasNoResources -> {
            // clearEvents follows handling here, as in the other one-shot observers below, because
            // LiveData hands its latest value to an observer again when it reattaches.
            if (hasNoResources != null && hasNoResources) {
                Toast.makeText(this, "没有可下载的资源", Toast.LENGTH_SHORT).show();
                extractionViewModel.clearEvents();
            }
        });

        // 当前下载项监听
        extractionViewModel.getCurrentDownloadResourceLiveData().observe(this, resource -> {
            // Each non-null resource starts a download, and then only this event is cleared,
            // through its own method rather than clearEvents.
            if (resource != null) {
                startDownload(resource);
                extractionViewModel.clearCurrentDownloadResourceEvent();
            }
        });

        // 显示格式选择弹窗监听
        extractionViewModel.getShowFormatsDialogLiveData().observe(this, formatsResource -> {
            if (formatsResource != null) {
                // The chosen format is downloaded through downloadFormatResource, together with
                // the formats resource it came from and the transcode threshold in MB.
                FormatsBottomSheetDialog dialog = FormatsBottomSheetDialog.newInstance(formatsResource);
                dialog.setOnResourceSelectedListener((resource, enableAutoMerge, isDownloadAction, transcodeThresholdMB) -> {
                    extractionViewModel.downloadFormatResource(this, resource, formatsResource, transcodeThresholdMB);
                });
                dialog.show(getSupportFragmentManager(), "FormatsBottomSheetDialog");
                extractionViewModel.clearEvents();
            }
        });

        // 下载完成类型监听
        extractionViewModel.getDownloadCompleteResourceTypeLiveData().observe(this, resourceType -> {
            if (!TextUtils.isEmpty(resourceType)) {
                // Saved for the completion observer; an empty type keeps the previous value, which
                // starts as "video_image".
                completedResourceType = resourceType;
            }
        });

        // 全部下载完成监听
        extractionViewModel.getAllDownloadsCompleteLiveData().observe(this, allComplete -> {
            if (allComplete != null && allComplete) {
                // Completion hides the item's icon, name, percent and bar, but leaves the progress
                // area and status line visible to say where files went.
                ivResourceIcon.setVisibility(View.GONE);
                tvResourceName.setVisibility(View.GONE);
                tvDownloadPercent.setVisibility(View.GONE);
                pbDownload.setVisibility(View.GONE);

                String statusText;
                // Only "subtitle" and "audio" get their own message; "video_image", "mixed" and
                // any unknown type report saving to the gallery.
                switch (completedResourceType) {
                    case "subtitle":
                        statusText = "已保存到下载目录";
                        break;
                    case "audio":
                        statusText = "已保存到音乐目录";
                        break;
                    case "video_image":
                    case "mixed":
                    default:
                        statusText = "已保存资源到相册";
                        break;
                }

                tvDownloadStatus.setText(statusText);
                tvDownloadStatus.setTextColor(android.graphics.Color.parseColor("#3A8DFF"));

                // 恢复按钮为"提取"状态
                btnExtract.setEnabled(true);
                ((Button) btnExtract).setText(BUTTON_TEXT_EXTRACT);
                updateButtonColor();

                // updateButtonColor above ran while the link still had text, giving the blue tint;
                // clearing the link then runs the TextWatcher, which sets the grey tint, and the
                // label stays "提取".
                etLink.setText("");

                Toast.makeText(this, "所有资源下载成功", Toast.LENGTH_SHORT).show();
                extractionViewModel.clearEvents();
            }
        });

        // 下载状态文本
        extractionViewModel.getDownloadStatusLiveData().observe(this, status -> {
            if (!TextUtils.isEmpty(status)) {
                // Grey marks an in-progress message, in contrast to the blue completion text.
                tvDownloadStatus.setText(status);
                tvDownloadStatus.setTextColor(android.graphics.Color.parseColor("#666666"));
            }
        });

        // 通用错误监听
        extractionViewModel.getErrorLiveData().observe(this, message -> {
            if (!TextUtils.isEmpty(message)) {
                DialogHelper.showErrorDialog(this, message);
                extractionViewModel.clearEvents();
            }
        });

        // 校验错误监听
        extractionViewModel.getValidationErrorLiveData().observe(this, message -> {
            // Validation errors get the same dialog as general errors and leave the button as it
            // is.
            if (!TextUtils.isEmpty(message)) {
                DialogHelper.showErrorDialog(this, message);
                extractionViewModel.clearEvents();
            }
        });

        // 下载进度监听
        extractionViewModel.getDownloadProgressLiveData().observe(this, progress -> {
            if (progress != null) {
                // The view model reports a fraction: 0.457 becomes 45.7, shown as "45.7%", and the
                // cast truncates it to 45 for the bar.
                float percent = progress * 100f;
                tvDownloadPercent.setText(String.format("%.1f%%", percent));
                pbDownload.setProgress((int) percent);
                LogUtils.d("ExtractionActivity", "下载进度: " + String.format("%.1f%%", percent));
            }
        });

        // 视频处理进度
        extractionViewModel.getVideoProcessType().observe(this, type -> {
            // A non-null process type shows the overlay with that label, and null hides it, so
            // posting null ends the processing display.
            View overlay = findViewById(R.id.overlay_video_processing);
            if (type != null) {
                overlay.setVisibility(View.VISIBLE);
                TextView tvType = findViewById(R.id.tv_process_type);
                tvType.setText(type);
            } else {
                overlay.setVisibility(View.GONE);
            }
        });
        extractionViewModel.getVideoProcessProgress().observe(this, progress -> {
            if (progress != null) {
                ProgressBar pb = findViewById(R.id.pb_video_process);
                TextView tvPercent = findViewById(R.id.tv_process_percent);
                // This value is already a whole percent, unlike the download fraction above.
                pb.setProgress(progress);
                tvPercent.setText(progress + "%");
            }
        });

        // 下载错误监听
        extractionViewModel.getDownloadErrorLiveData().observe(this, errorMessage -> {
            if (!TextUtils.isEmpty(errorMessage)) {
                // The progress area is hidden and the button switched to "重试" only when the user
                // confirms the dialog; until then the button keeps its previous state.
                DialogHelper.showSingleButtonDialog(this, "提示", errorMessage,
                        "确定", (dialog, which) -> {
                            llDownloadProgress.setVisibility(View.GONE);

                            // 将按钮设为"重试"状态
                            btnExtract.setEnabled(true);
                            ((Button) btnExtract).setText(BUTTON_TEXT_RETRY);
                            updateButtonColor();
                        }, true);
                extractionViewModel.clearEvents();
            }
        });

        // Any stored cookie restores the imported state at launch, but the hint shows "cookie.txt"
        // rather than the name of the file that was imported.
        if(AppPreferences.getYtCookie(this) != null)
        {
            isCookieImported = true;
            ivCookieStatus.setImageResource(R.drawable.shape_circle_green);
            tvCookieHint.setText("cookie.txt");
            btnImportAction.setText("清除");
        }
    }

    /**
     * 开始下载媒体资源（含权限检查）
     */
    private void startDownload(MediaResource mediaResource) {
        // Without permission, the resource is parked in pendingResource and the UI is left
        // unchanged; a later call overwrites any resource already parked.
        if (!PermissionHelper.hasStoragePermission(this)) {
            pendingResource = mediaResource;
            PermissionHelper.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION);
            return;
        }

        // 按钮变灰
        btnExtract.setBackgroundTintList(android.content.res.ColorStateList.valueOf(
                android.graphics.Color.parseColor("#CCCCCC")));
        ((Button) btnExtract).setText(BUTTON_TEXT_DOWNLOADING);
        // Clicks stay blocked until a later path calls setEnabled(true): completion, the
        // download-error dialog, the permission-denied dialog, or the clear button through
        // resetExtractButton.
        btnExtract.setEnabled(false);

        // 显示下载进度区
        llDownloadProgress.setVisibility(View.VISIBLE);
        ivResourceIcon.setVisibility(View.VISIBLE);
        tvResourceName.setVisibility(View.VISIBLE);
        tvDownloadPercent.setVisibility(View.VISIBLE);
        pbDownload.setVisibility(View.VISIBLE);

        String mediaType = mediaResource.getMediaType();
        String ext = mediaResource.getExt();

        // For example, mediaType "video" with ext "mp4" shows "video .mp4", and a null ext shows
        // the type alone.
        String displayName = mediaType + (ext != null ? " ." + ext : "");
        tvResourceName.setText(displayName);

        // Unknown or null media types keep the unknown icon, and "Anvideo" shares the video icon.
        int iconRes = R.drawable.ic_media_unknow;
        if ("image".equals(mediaType)) iconRes = R.drawable.ic_media_image;
        else if ("video".equals(mediaType)) iconRes = R.drawable.ic_media_video;
        else if ("Anvideo".equals(mediaType)) iconRes = R.drawable.ic_media_video;
        else if ("audio".equals(mediaType)) iconRes = R.drawable.ic_media_audio;
        else if ("subtitle".equals(mediaType)) iconRes = R.drawable.ic_media_subtitle;
        else if ("formats".equals(mediaType)) iconRes = R.drawable.ic_media_formats;

        ivResourceIcon.setImageResource(iconRes);

        tvDownloadPercent.setText("0%");
        pbDownload.setProgress(0);

        // The MediaResource is not passed on; the view model downloads the resource it holds as
        // current, and the argument here only filled in the UI above.
        extractionViewModel.downloadCurrentResource(this);
    }

    /**
     * 判断按钮当前是否处于“重试”状态
     */
    private boolean isRetryButtonState() {
        View btn = btnExtract;
        if (!(btn instanceof TextView)) return false;
        CharSequence text = ((TextView) btn).getText();
        // contentEquals compares characters, so the match holds for any CharSequence the button
        // returns, including styled text.
        return BUTTON_TEXT_RETRY.contentEquals(text);
    }

    @SuppressLint("SetTextI18n")
    private void resetExtractButton() {
        btnExtract.setEnabled(true);
        ((Button) btnExtract).setText(BUTTON_TEXT_EXTRACT);
        updateButtonColor();
    }

    /**
     * The tint follows the current link text, not the button mode: blue-violet when there is text
     * and grey when it is empty.
     */
    private void updateButtonColor() {
        if (!TextUtils.isEmpty(etLink.getText().toString())) {
            btnExtract.setBackgroundTintList(android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#92A3FD"))); // 蓝紫色
        } else {
            btnExtract.setBackgroundTintList(android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#CCCCCC"))); // 灰色
        }
    }

    /**
     * The btnExtract parameter shadows the field, and the caller passes that same view.
     */
    private void updateInputState(String text, View btnPaste, View btnClear, View btnExtract) {
        if (!TextUtils.isEmpty(text)) {
            // 输入框有内容：隐藏粘贴，显示清除
            btnPaste.setVisibility(View.GONE);
            btnClear.setVisibility(View.VISIBLE);

            btnExtract.setBackgroundTintList(android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#92A3FD")));

        } else {
            // 输入框无内容：显示粘贴，隐藏清除
            btnPaste.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.GONE);

            btnExtract.setBackgroundTintList(android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#CCCCCC")));
        }

        if (btnExtract instanceof TextView) {
            TextView btn = (TextView) btnExtract;
            // Only an enabled retry button reverts to "提取"; the disabled "下载中..." label is never
            // replaced here.
            if (btn.isEnabled() && BUTTON_TEXT_RETRY.contentEquals(btn.getText())) {
                btn.setText(BUTTON_TEXT_EXTRACT);
            }
        }
    }

    /**
     * 从 AppConfig.rules 中根据 id 获取 content
     */
    private String getUrlFromAppConfig(int ruleId) {
        // Returns the content of the first rule with a matching id, or null when the config, its
        // rules or a match are missing.
        AppConfig config = AppPreferences.getAppConfig(this);
        if (config == null || config.getRules() == null) return null;
        for (AppRule rule : config.getRules()) {
            if (rule.getId() == ruleId) return rule.getContent();
        }
        return null;
    }

    private void showLoginDialog(Runnable onLoginSuccess) {
        // If a login dialog is already showing, this request and its callback are dropped, not
        // queued.
        if (getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG) instanceof LoginBottomSheetDialog) {
            return;
        }
        LoginBottomSheetDialog dialog = new LoginBottomSheetDialog();
        dialog.setOnLoginSuccessListener(() -> {
            if (onLoginSuccess != null) {
                onLoginSuccess.run();
            }
        });
        dialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes reach only the super call.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // On a grant, the parked resource goes through startDownload again, which checks the
            // permission before downloading.
            if (PermissionHelper.handlePermissionResult(grantResults)) {
                if (pendingResource != null) {
                    startDownload(pendingResource);
                    pendingResource = null;
                }
            } else {
                // On a denial, the pending resource is dropped, and the button returns to "提取"
                // only after the dialog is confirmed.
                DialogHelper.showSingleButtonDialog(this, "权限提示",
                        "需要存储权限才能保存文件到相册", "确定", (dialog, which) -> {
                            btnExtract.setEnabled(true);
                            ((Button) btnExtract).setText(BUTTON_TEXT_EXTRACT);
                            updateButtonColor();
                        }, true);
                pendingResource = null;
            }
        }
    }

    /**
     * Opens this screen with no extras; its state comes from the view models and the saved
     * preferences.
     */
    public static void start(android.content.Context context) {
        context.startActivity(new android.content.Intent(context, ExtractionActivity.class));
    }
}
