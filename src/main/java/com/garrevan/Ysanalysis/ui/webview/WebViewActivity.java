/*
 * Hosts a WebView that loads the URL from the start intent, shows the given title and the load
 * progress, and makes Back walk through page history before closing. When the URL is plain http on
 * the transfer port, a JavaScript bridge is attached before loading, so that page can hand its
 * downloads to this device. LanDownloadListener then takes each request down one of two paths:
 * URLs are fetched through DownloadEngine and tracked in DownloadRegistry, while base64 payloads
 * are decoded into cache files. Both paths import the finished file through FileTransferManager
 * and report completions back to the page by evaluating JavaScript.
 */
package com.garrevan.Ysanalysis.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garrevan.Ysanalysis.databinding.ActivityWebViewBinding;
import com.garrevan.Ysanalysis.service.DownloadEngine;
import com.garrevan.Ysanalysis.service.DownloadRegistry;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 内置浏览器：隐私政策、用户协议、教程等网页，以及局域网设备的传输页面
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    /** 局域网传输页面里调用的 JS 对象名（见 assets/transfer.html） */
    public static final String DOWNLOAD_BRIDGE_NAME = "AndroidDownloader";
    /** 局域网传输服务端口（HTTPServerManager） */
    private static final int TRANSFER_PORT = 9999;

    private ActivityWebViewBinding binding;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context such as a service or the application, so the flag is added only in that case.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing puts content behind the system bars, which is why setupSystemBars
        // must pad the root and the toolbar; without it the toolbar would sit under the status
        // bar.
        EdgeToEdge.enable(this);
        binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        binding.toolbarTitle.setText(title == null ? "" : title);
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        WebSettings settings = binding.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.progressBar.setProgress(newProgress);
                // The bar follows progress from 0 to 100 and hides once the page reports 100,
                // reappearing if a new load starts.
                binding.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        // 网页内可后退时先后退
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first pops WebView history, and the activity closes only when there is no
                // page left to return to.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // 另一台设备的传输页面：页面内的下载交给本机下载并存入传输文件列表
        if (url != null && "http".equals(Uri.parse(url).getScheme()) && Uri.parse(url).getPort() == TRANSFER_PORT) {
            // The bridge is exposed only when the scheme is exactly "http" and the URL names port
            // TRANSFER_PORT explicitly: an https URL, or one without a port (getPort returns -1),
            // gets no bridge. It is added before loadUrl so the first page already sees the
            // object.
            binding.webView.addJavascriptInterface(new WebViewDownloadBridge(new LanDownloadListener()), DOWNLOAD_BRIDGE_NAME);
        }

        LogUtils.d(TAG, "加载网页: " + url);
        if (url != null) {
            // A null URL leaves the WebView empty; nothing is loaded.
            binding.webView.loadUrl(url);
        }
    }

    private void setupSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The root takes the left, right and bottom insets but not the top one, because the
            // toolbar listener below adds the top inset as its own padding so the toolbar
            // background fills the status bar area.
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding is replaced; the toolbar's existing side and bottom padding is
            // kept.
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed here; store later checks isDestroyed before calling into it
        // from a late download result.
        binding.webView.destroy();
        super.onDestroy();
    }

    /**
     * 传输页面的下载：DownloadEngine 下载到缓存，DownloadRegistry 记录进行中的任务，
     * 完成后存入传输文件仓库，并把完成状态回传给页面
     */
    private class LanDownloadListener implements WebViewDownloadBridge.DownloadListener {

        private final android.content.Context appContext = getApplicationContext();
        private final DownloadEngine engine = new DownloadEngine();
        /**
         * Ids start just above the listener's creation time in milliseconds and rise by one per
         * request, e.g. a seed of 1000 gives 1001, then 1002. The URL path and the single base64
         * path share this counter.
         */
        private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

        @Override
        public void onDownloadRequest(String url, String fileName, String category, String requestId) {
            // The job is recorded in DownloadRegistry (name, category, the page's requestId, and
            // the active set) before the download starts, so that finishTask can later recover the
            // name and requestId from the id alone.
            long id = nextId.incrementAndGet();
            // Without a file name, the last URL path segment is used, e.g. a URL ending in
            // "/files/a.mp4" gives "a.mp4".
            String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
            DownloadRegistry.put(appContext, id, name, category);
            DownloadRegistry.putRequest(appContext, id, requestId);
            DownloadRegistry.addActiveId(appContext, id);
            File temp = new File(appContext.getCacheDir(), "lan_download_" + id);
            DownloadEngine.DownloadProgressCallback callback = new DownloadEngine.DownloadProgressCallback() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    if (done) {
                        // The expected total is written only once the engine reports done, using
                        // the final content length.
                        DownloadRegistry.putExpectedTotal(appContext, id, contentLength);
                    }
                }

                @Override
                public void onSuccess(File file) {
                    finishTask(id, file, null);
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the temp file, not a finished file, is passed on, so store
                    // deletes whatever partial data was written.
                    finishTask(id, temp, e);
                }
            };
            try {
                engine.download(url, temp, callback);
            } catch (IllegalArgumentException e) {
                callback.onFailure(e);
            }
        }

        @Override
        public void onBase64Download(String base64Data, String fileName, String mimeType) {
            // A whole payload is decoded into a fresh cache file and stored with a null requestId.
            File temp = new File(appContext.getCacheDir(), "lan_base64_" + nextId.incrementAndGet());
            store(temp, fileName, null, writeChunk(temp, base64Data, false));
        }

        @Override
        public void onBase64Chunk(String requestId, String chunkBase64, boolean isLast, String fileName, String mimeType) {
            // Chunks with the same requestId map to the same cache file through its hash code, and
            // each chunk is appended. The file is stored when the last chunk arrives, or as soon
            // as one chunk fails to decode or write.
            File temp = new File(appContext.getCacheDir(), "lan_chunks_" + requestId.hashCode());
            Exception error = writeChunk(temp, chunkBase64, true);
            if (isLast || error != null) {
                store(temp, fileName, requestId, error);
            }
        }

        /**
         * Returns the error instead of throwing, so callers can pass it straight to store.
         * Base64.decode throws IllegalArgumentException on bad input, and append=false truncates
         * any older file.
         */
        private Exception writeChunk(File temp, String base64, boolean append) {
            try (FileOutputStream out = new FileOutputStream(temp, append)) {
                out.write(Base64.decode(base64, Base64.DEFAULT));
                return null;
            } catch (IOException | IllegalArgumentException e) {
                return e;
            }
        }

        private void finishTask(long id, File file, Exception error) {
            // The name and requestId are read first; then the job leaves the active set and the
            // registry, and the result goes to store.
            String name = DownloadRegistry.getFileName(appContext, id);
            String requestId = DownloadRegistry.getRequestId(appContext, id);
            DownloadRegistry.removeActiveId(appContext, id);
            DownloadRegistry.remove(appContext, id);
            store(file, name, requestId, error);
        }

        private void store(File file, String fileName, String requestId, Exception error) {
            // Status starts as "error" and becomes "success" only after the import succeeds; an
            // IOException from the import is handled like a download error.
            String status = "error";
            if (error == null) {
                try {
                    FileTransferManager.getInstance(appContext).importUploadedFile(file, fileName);
                    status = "success";
                } catch (IOException e) {
                    error = e;
                }
            }
            if (error != null) {
                LogUtils.e(TAG, "下载失败: " + fileName, error);
                // Any failure deletes the file, whether it is a partial download or a chunk file.
                file.delete();
            }
            // Completion is recorded for failures too, so the page learns of both outcomes.
            DownloadRegistry.markCompleted(appContext, requestId, fileName, status);
            // Bridge and engine callbacks can arrive off the main thread, and WebView calls must
            // run on the UI thread. The script calls window.onNativeDownloadsCompleted only if the
            // page defines it, passing the JSON from pollCompletedJson as its argument.
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    binding.webView.evaluateJavascript("window.onNativeDownloadsCompleted && window.onNativeDownloadsCompleted("
                            + DownloadRegistry.pollCompletedJson(appContext, 0) + ")", null);
                }
            });
        }
    }
}
