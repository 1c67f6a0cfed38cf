/*
 * Shows the paged download history and lets the user copy a URL, delete one record, or select
 * several records and delete them together. Views are built first, then the view model is fetched,
 * its LiveData observed, and the first page requested. Scrolling near the bottom sets
 * isLoadingMore and asks for the next page. While that flag is set, arriving records are appended
 * instead of replacing the list, and the load-more-complete event clears it. Deletes go through
 * the view model, and its delete result is applied to the adapter, which also leaves selection
 * mode.
 */
package com.garrevan.Ysanalysis.ui.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.DownloadRecord;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载历史管理页面
 */
public class DownloadHistoryActivity extends AppCompatActivity {

    private static final String TAG = "DownloadHistoryActivity";

    private RecyclerView rvHistory;
    private View llEmpty;
    private ProgressBar pbLoading;

    private DownloadHistoryAdapter adapter;
    private DownloadHistoryViewModel viewModel;
    /**
     * Set by the scroll listener just before loadNextPage and cleared only by the
     * load-more-complete event. The records observer reads it to choose between appending and
     * replacing, so it must be true before the next page arrives.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, so setupSystemBars must pad the root and the
        // toolbar or content would sit under them.
        EdgeToEdge.enable(this);
        // Must come before setupSystemBars and initViews, which look up views by id in this
        // layout.
        setContentView(R.layout.activity_download_history);

        // 设置状态栏和导航栏
        setupSystemBars();


        // 初始化视图
        initViews();

        // 初始化数据
        initData();
    }

    // 设置状态栏和导航栏
    private void setupSystemBars() {
        // 底部导航栏适配
        View root = findViewById(R.id.root);
        // Only the bottom padding of the root changes, to the tappable-element inset (the
        // navigation bar area); left, right and top padding are kept. The insets are returned
        // unchanged rather than consumed.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.tappableElement());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
        // 状态栏适配
        View toolbar = findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            // Top padding becomes the system-bars top inset, so a 24dp status bar gives the
            // toolbar 24dp of top padding and its content sits below the bar.
            Insets statusBarInset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), statusBarInset.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Toolbar 返回按钮
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // RecyclerView
        rvHistory = findViewById(R.id.rv_history);
        llEmpty = findViewById(R.id.ll_empty);
        pbLoading = findViewById(R.id.pb_loading);

        // 初始化 RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(layoutManager);
        adapter = new DownloadHistoryAdapter();
        rvHistory.setAdapter(adapter);

        // 设置点击监听
        adapter.setOnItemActionListener(new DownloadHistoryAdapter.OnItemActionListener() {
            @Override
            public void onCopy(DownloadRecord record) {
                // The adapter already copies the URL to the clipboard before calling this, so the
                // callback only logs.
                LogUtils.d(TAG, "复制URL: " + record.getUrl());
            }

            @Override
            public void onDelete(DownloadRecord record, int position) {
                LogUtils.d(TAG, "删除记录: id=" + record.getId() + ", position=" + position);
                DialogHelper.showTwoButtonDialog(
                        DownloadHistoryActivity.this,
                        "提示",
                        "确定要删除这条记录吗?",
                        "取消",
                        "删除",
                        (dialog, which) -> dialog.dismiss(),
                        (dialog, which) -> {
                            // A single delete reuses the batch API with a one-element list. The
                            // row is removed only when the delete result LiveData reports the id
                            // back.
                            List<Integer> ids = new ArrayList<>();
                            ids.add(record.getId());
                            viewModel.deleteRecords(ids);
                        },
                        true
                );
            }
        });

        // 设置选择状态变化监听
        adapter.setOnSelectionChangeListener(count -> {
            updateSelectionUI(count);
        });

        // 管理按钮 - 进入多选模式
        TextView btnSelect = findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(v -> {
            // Flips selection mode. Turning it off in the adapter also clears the selection, and
            // updateSelectionModeUI swaps the button label and shows or hides the bottom bar.
            boolean newMode = !adapter.isSelectionMode();
            adapter.setSelectionMode(newMode);
            updateSelectionModeUI(newMode);
        });

        // 底部操作栏
        View llBottomBar = findViewById(R.id.ll_bottom_bar);
        TextView btnSelectAll = findViewById(R.id.btn_select_all);
        TextView btnDeleteSelected = findViewById(R.id.btn_delete_selected);

        // 全选/取消全选
        btnSelectAll.setOnClickListener(v -> {
            // When every loaded item is selected (for example 20 of 20), the same button clears
            // the selection; otherwise it selects all loaded records. Pages not yet loaded are not
            // counted.
            if (adapter.getSelectedIds().size() == adapter.getItemCount()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
        });

        // 删除选中的记录
        btnDeleteSelected.setOnClickListener(v -> {
            // getSelectedIds returns a new list, so the confirm lambda deletes the ids as they
            // were when the dialog opened.
            List<Integer> ids = adapter.getSelectedIds();
            if (ids.isEmpty()) {
                Toast.makeText(this, "请选择要删除的记录", Toast.LENGTH_SHORT).show();
                return;
            }

            DialogHelper.showTwoButtonDialog(
                    DownloadHistoryActivity.this,
                    "提示",
                    "确定要删除选中的 " + ids.size() + " 条记录吗?",
                    "取消",
                    "删除",
                    (dialog, which) -> dialog.dismiss(),
                    (dialog, which) -> viewModel.deleteRecords(ids),
                    true
            );
        });

        // 添加滚动监听，实现上拉加载更多
        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (positive dy) move toward the end of the list, so upward
                // and zero scrolls skip the check.
                if (dy <= 0) {
                    return; // 向上滚动不处理
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // 当前是否正在加载或已经加载完毕，不重复触发
                if (!isLoadingMore && viewModel.canLoadMore()) {
                    // 接近底部时开始加载下一页
                    int threshold = 3; // 距离底部多少 item 时开始加载
                    // With 20 items loaded, first visible position 12 and 6 children on screen, 12
                    // + 6 = 18 >= 20 - 3 = 17. So the next page is requested once the view is
                    // within three items of the end.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - threshold) {
                        // 触发加载更多

                        LogUtils.d(TAG, "触发加载更多");
                        // Set before loadNextPage so the records that arrive are appended. The
                        // guard above also stops further scroll events from firing duplicate
                        // requests until the complete event resets the flag.
                        isLoadingMore = true;
                        viewModel.loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Scoped to this activity, so the same view model is returned after a configuration
        // change. It must exist before the observers below register and before any scroll or
        // delete callback can run.
        viewModel = new ViewModelProvider(this).get(DownloadHistoryViewModel.class);

        // 监听加载状态
        viewModel.getLoadingLiveData().observe(this, isLoading -> {
            if (isLoading != null && isLoading) {
                pbLoading.setVisibility(View.VISIBLE);
                // The empty view is hidden while loading. It is shown again only by the
                // empty-state event or when a delete empties the list.
                llEmpty.setVisibility(View.GONE);
            } else {
                pbLoading.setVisibility(View.GONE);
            }
        });

        // 监听记录数据
        viewModel.getRecordsLiveData().observe(this, records -> {
            // Null or empty lists are ignored here; the empty view is driven separately by
            // getEmptyStateLiveData.
            if (records != null && !records.isEmpty()) {
                LogUtils.d(TAG, "收到 " + records.size() + " 条记录");

                // 如果是上拉加载更多，追加数据；否则替换数据
                if (isLoadingMore) {
                    // While a load-more is pending, each emitted list is treated as the next page
                    // and appended. Otherwise it replaces the adapter's data.
                    adapter.addRecords(records);
                } else {
                    adapter.setRecords(records);
                }

                rvHistory.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
            }
        });

        // 监听空状态
        viewModel.getEmptyStateLiveData().observe(this, isEmpty -> {
            // A true value shows the empty view. A false value hides nothing; the list becomes
            // visible again when records arrive.
            if (isEmpty != null && isEmpty) {
                llEmpty.setVisibility(View.VISIBLE);
                rvHistory.setVisibility(View.GONE);
            }
        });

        // 监听错误事件
        viewModel.getErrorLiveData().observe(this, error -> {
            if (error != null && !error.isEmpty()) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                viewModel.clearEvents();
            }
        });

        // 监听加载更多完成事件
        viewModel.getLoadMoreCompleteLiveData().observe(this, isComplete -> {
            if (isComplete != null && isComplete) {
                // Only this event resets isLoadingMore, which lets the scroll listener trigger the
                // following page.
                isLoadingMore = false;
                viewModel.clearEvents();
            }
        });

        // 监听删除结果
        viewModel.getDeleteResultLiveData().observe(this, deletedIds -> {
            if (deletedIds != null && !deletedIds.isEmpty()) {
                // Rows are removed by id from the loaded list, so the same path serves both single
                // and batch deletes.
                adapter.removeRecords(deletedIds);
                Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();

                // 如果在多选模式，退出多选模式
                if (adapter.isSelectionMode()) {
                    adapter.setSelectionMode(false);
                    updateSelectionModeUI(false);
                }

                // 如果删除后列表为空，显示空状态
                if (adapter.getItemCount() == 0) {
                    llEmpty.setVisibility(View.VISIBLE);
                    rvHistory.setVisibility(View.GONE);
                }

                viewModel.clearEvents();
            }
        });

        // 加载第一页数据
        viewModel.loadFirstPage();
    }

    /**
     * 更新多选模式UI
     */
    private void updateSelectionModeUI(boolean isSelectionMode) {
        // Views are looked up by id on every call rather than kept in fields.
        TextView btnSelect = findViewById(R.id.btn_select);
        View llBottomBar = findViewById(R.id.ll_bottom_bar);

        if (isSelectionMode) {
            btnSelect.setText("完成");
            llBottomBar.setVisibility(View.VISIBLE);
        } else {
            btnSelect.setText("选择");
            llBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选择状态UI
     */
    private void updateSelectionUI(int selectedCount) {
        TextView btnSelectAll = findViewById(R.id.btn_select_all);
        TextView btnDeleteSelected = findViewById(R.id.btn_delete_selected);

        // 更新全选按钮文本
        if (adapter.getItemCount() > 0 && selectedCount == adapter.getItemCount()) {
            btnSelectAll.setText("取消全选");
        } else {
            btnSelectAll.setText("全选");
        }

        // 更新删除按钮文本
        btnDeleteSelected.setText("删除" + (selectedCount > 0 ? "(" + selectedCount + ")" : ""));
    }

    /**
     * 启动Activity
     */
    public static void start(Context context) {
        // No extras are passed; the history is loaded by the view model once onCreate runs.
        Intent intent = new Intent(context, DownloadHistoryActivity.class);
        context.startActivity(intent);
    }
}
