/*
 * Shows the batch extraction task list, loads further pages as the user scrolls, and lets the user
 * select tasks to delete, pause, resume or start them. The view model holds the task list and the
 * selected ids as live data; the activity observes both and rebuilds the bottom bar whenever
 * either changes. Starting goes through a membership check, then a storage permission request
 * whose answer arrives in onRequestPermissionsResult, with pendingStartCount carrying the
 * selection count across that round trip. Leaving through finish pauses running and queued tasks.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.databinding.ActivityBatchExtractionBinding;
import com.garrevan.Ysanalysis.ui.vip.VipActivity;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.DownloadRuntimeState;
import com.garrevan.Ysanalysis.utils.PermissionHelper;

public class BatchExtractionActivity extends AppCompatActivity {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult uses it to tell
     * this request apart from others.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 3001;

    /**
     * Launches the screen with no extras, because the task list and selection come from the view
     * model rather than the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BatchExtractionActivity.class);
        context.startActivity(intent);
    }

    private ActivityBatchExtractionBinding binding;
    private BatchExtractionViewModel viewModel;
    private BatchTaskAdapter adapter;
    /**
     * Set when scrolling asks for the next page and cleared on each task list emission, so one
     * page request is outstanding at a time.
     */
    private boolean isLoadingMore;
    /**
     * Selected count remembered while the permission prompt is open; zero means no start is
     * waiting, and every path that ends a start attempt resets it.
     */
    private int pendingStartCount;
    private UserPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityBatchExtractionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The view model is scoped to this activity, so the loaded tasks and the selection outlive
        // a configuration change.
        viewModel = new ViewModelProvider(this).get(BatchExtractionViewModel.class);
        userPreferences = UserPreferences.getInstance();

        // initViews must run before observeViewModel, because the observers use the adapter and
        // the bottom bar views, and observeViewModel also requests the first page.
        setupSystemBars();
        initViews();
        observeViewModel();
    }

    private void setupSystemBars() {
        // The root view takes only the side insets; the toolbar takes the top inset and the bottom
        // bar takes the bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, 0, systemBars.right, 0);
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // The bottom bar's layout padding is captured once, outside the listener, so each inset
        // pass adds the inset to this base instead of stacking it. With a base bottom of 16 and an
        // inset of 48, every pass gives 64, never 112.
        final int paddingLeft = binding.layoutBottomBar.getPaddingLeft();
        final int paddingTop = binding.layoutBottomBar.getPaddingTop();
        final int paddingRight = binding.layoutBottomBar.getPaddingRight();
        final int paddingBottom = binding.layoutBottomBar.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutBottomBar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + systemBars.bottom);
            return insets;
        });
    }

    private void initViews() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // The navigation add button and the centre add button share one handler that opens the add
        // task sheet.
        View.OnClickListener addTaskClick = v -> {
            AddTaskBottomSheetDialog dialog = new AddTaskBottomSheetDialog();
            dialog.show(getSupportFragmentManager(), "AddTaskDialog");
        };
        binding.btnAddTaskNav.setOnClickListener(addTaskClick);
        binding.btnAddTaskCenter.setOnClickListener(addTaskClick);

        // The first callback toggles a task's selection; the second opens manual selection for the
        // task's id and does nothing when the item or its task is null.
        adapter = new BatchTaskAdapter(
                taskId -> viewModel.toggleSelection(taskId),
                resources -> {
                    if (resources != null && resources.task != null) {
                        BatchTaskManualSelectionActivity.start(this, resources.task.id);
                    }
                }
        );
        binding.rvTasks.setLayoutManager(new LinearLayoutManager(this));
        binding.rvTasks.setAdapter(adapter);
        binding.rvTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is checked only on downward scrolls, only while no page request is
                // outstanding, and only while the view model reports more pages.
                if (dy <= 0 || isLoadingMore || !viewModel.canLoadMore()) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Loads when the last visible item is within three of the end. With 20 items,
                // first visible 10 and 7 visible: 17 >= 17, so the next page is requested.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 3) {
                    isLoadingMore = true;
                    viewModel.loadNextPage();
                }
            }
        });

        binding.btnEditTemplate.setOnClickListener(v -> {
            // The dialog opens with the current template, and the saved template is passed back to
            // the view model for storage.
            BatchTemplateEditDialog dialog = BatchTemplateEditDialog.newInstance(viewModel.getCurrentTemplate());
            dialog.setOnTemplateSavedListener(template -> viewModel.saveTemplate(template));
            dialog.show(getSupportFragmentManager(), "BatchTemplateEditDialog");
        });
        // 旋转或进程恢复后重建的模板对话框，重新接上保存回调
        Fragment templateDialog = getSupportFragmentManager().findFragmentByTag("BatchTemplateEditDialog");
        if (templateDialog instanceof BatchTemplateEditDialog) {
            ((BatchTemplateEditDialog) templateDialog).setOnTemplateSavedListener(template -> viewModel.saveTemplate(template));
        }

        // Clears the selection only when the selected count equals the loaded task count and is
        // above zero; otherwise it selects every loaded task. Tasks on pages not yet loaded are
        // not included.
        binding.btnSelectAll.setOnClickListener(v -> {
            if (viewModel.getSelectedIds().getValue() != null
                    && viewModel.getAllTasks().getValue() != null
                    && viewModel.getSelectedIds().getValue().size() == viewModel.getAllTasks().getValue().size()
                    && viewModel.getAllTasks().getValue().size() > 0) {
                viewModel.deselectAll();
            } else {
                viewModel.selectAll(viewModel.getAllTasks().getValue());
            }
        });

        // The downloading check comes before the empty check, so a selection that contains a
        // downloading task is refused with a message before any confirmation is shown.
        binding.btnDelete.setOnClickListener(v -> {
            int count = viewModel.getSelectedIds().getValue() == null ? 0 : viewModel.getSelectedIds().getValue().size();
            if (viewModel.hasDownloadingSelectedTasks()) {
                Toast.makeText(this, "下载中的任务暂不支持删除", Toast.LENGTH_SHORT).show();
                return;
            }
            if (count <= 0) {
                return;
            }
            DialogHelper.showTwoButtonDialog(this,
                    "提示",
                    "确定要删除选中的 " + count + " 个任务吗？",
                    "确定",
                    "取消",
                    (dialog, which) -> {
                        viewModel.deleteSelected();
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                    },
                    null,
                    true);
        });

        // Checks run in this order: an empty selection, START blocked by completed tasks, NONE,
        // PAUSE, then RESUME. Only START reaches the membership and permission flow.
        binding.btnAction.setOnClickListener(v -> {
            int count = viewModel.getSelectedIds().getValue() == null ? 0 : viewModel.getSelectedIds().getValue().size();
            if (count <= 0) {
                Toast.makeText(this, "请先选择提取任务", Toast.LENGTH_SHORT).show();
                return;
            }

            BatchExtractionViewModel.SelectionAction action = viewModel.getSelectedAction();
            if (action == BatchExtractionViewModel.SelectionAction.START && viewModel.hasCompletedSelectedTasks()) {
                Toast.makeText(this, "选中的任务包含已完成项，无法执行全部开始", Toast.LENGTH_SHORT).show();
                return;
            }

            if (action == BatchExtractionViewModel.SelectionAction.NONE) {
                Toast.makeText(this, "当前选中的任务没有可执行操作", Toast.LENGTH_SHORT).show();
                return;
            }

            if (action == BatchExtractionViewModel.SelectionAction.PAUSE) {
                viewModel.pauseSelectedTasks();
                Toast.makeText(this, "已暂停选中的任务", Toast.LENGTH_SHORT).show();
                return;
            }

            if (action == BatchExtractionViewModel.SelectionAction.RESUME) {
                viewModel.resumeSelectedTasks();
                Toast.makeText(this, "已继续选中的任务", Toast.LENGTH_SHORT).show();
                return;
            }

            startSelectedTasksWithPermission(count);
        });
    }

    private void observeViewModel() {
        // Each emission ends any pending page load, switches between the empty view and the
        // content views, and refreshes the bottom bar, because the total count may have changed.
        viewModel.getAllTasks().observe(this, tasks -> {
            isLoadingMore = false;
            adapter.submitList(tasks);
            boolean isEmpty = tasks == null || tasks.isEmpty();
            binding.layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            binding.layoutContent.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            binding.layoutTemplateBanner.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            updateBottomBar();
        });

        // The adapter gets the new selection to redraw its checks, and the bottom bar recomputes
        // its counts and its action.
        viewModel.getSelectedIds().observe(this, selectedIds -> {
            adapter.setSelectedIds(selectedIds);
            updateBottomBar();
        });

        viewModel.getTemplateSummary().observe(this, summary -> binding.tvTemplateSummary.setText(summary));
        viewModel.getTemplateDescription().observe(this, desc -> binding.tvTemplateDescription.setText(desc));
        // The first page is requested only after the observers are attached, so its result reaches
        // them.
        viewModel.loadFirstPage();
    }

    /**
     * Reads the current values straight from the view model rather than an emitted value, so
     * either observer can call it and get the same result.
     */
    private void updateBottomBar() {
        int selectedCount = viewModel.getSelectedIds().getValue() == null ? 0 : viewModel.getSelectedIds().getValue().size();
        int totalCount = viewModel.getAllTasks().getValue() == null ? 0 : viewModel.getAllTasks().getValue().size();
        boolean allSelected = totalCount > 0 && selectedCount == totalCount;

        binding.tvSelectAll.setText(allSelected ? "取消全选" : "全选");
        binding.ivSelectAll.setImageResource(allSelected ? R.drawable.ic_circle_fill : R.drawable.ic_circle);
        binding.btnDelete.setText("删除(" + selectedCount + ")");

        BatchExtractionViewModel.SelectionAction action = viewModel.getSelectedAction();
        binding.btnAction.setText(getActionText(action));

        boolean canPerformAction = viewModel.hasExecutableSelectedTasks();
        boolean hasDownloadingSelectedTasks = viewModel.hasDownloadingSelectedTasks();
        boolean blockStartAll = action == BatchExtractionViewModel.SelectionAction.START && viewModel.hasCompletedSelectedTasks();
        // Mirrors the click handler checks: the action is enabled only for a non-empty selection
        // the view model calls executable, and not for a START blocked by completed tasks.
        canPerformAction = selectedCount > 0 && canPerformAction && !blockStartAll;
        boolean canDelete = selectedCount > 0 && !hasDownloadingSelectedTasks;

        // With nothing selected, both buttons dim to 0.4; otherwise each dims according to its own
        // enabled state.
        if (selectedCount == 0) {
            binding.btnDelete.setAlpha(0.4f);
            binding.btnAction.setAlpha(0.4f);
        } else {
            binding.btnDelete.setAlpha(canDelete ? 1.0f : 0.4f);
            binding.btnAction.setAlpha(canPerformAction ? 1.0f : 0.4f);
        }
        binding.btnDelete.setEnabled(canDelete);
        binding.btnAction.setEnabled(canPerformAction);
    }

    /**
     * Any action other than PAUSE or RESUME, NONE included, gets the start-all label.
     */
    private String getActionText(BatchExtractionViewModel.SelectionAction action) {
        if (action == BatchExtractionViewModel.SelectionAction.PAUSE) {
            return "全部暂停";
        }
        if (action == BatchExtractionViewModel.SelectionAction.RESUME) {
            return "全部继续";
        }
        return "全部开始";
    }

    /**
     * Membership is checked first, so a non-member is never asked for storage permission; the
     * count is stored only when a permission request actually goes out.
     */
    private void startSelectedTasksWithPermission(int count) {
        if (!canStartBatchExtraction()) {
            pendingStartCount = 0;
            showMemberRequiredDialog();
            return;
        }

        if (!PermissionHelper.hasStoragePermission(this)) {
            pendingStartCount = count;
            PermissionHelper.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION);
            return;
        }

        startSelectedTasks(count);
    }

    /**
     * The pending count is cleared before anything else, and the batch is not started while
     * DownloadRuntimeState reports a single task download running.
     */
    private void startSelectedTasks(int count) {
        pendingStartCount = 0;
        if (DownloadRuntimeState.isSingleTaskRunning()) {
            DialogHelper.showSingleButtonDialog(this,
                    "提示",
                    "当前有单任务正在下载，请等待单任务完成后再开始批量任务",
                    "确定",
                    null,
                    true);
            return;
        }
        viewModel.startSelectedTasks();
        Toast.makeText(this, "已加入提取队列，共 " + count + " 条", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every exit through finish, toolbar navigation included, pauses running and queued batch
     * tasks before the activity closes.
     */
    @Override
    public void finish() {
        viewModel.pauseRunningAndQueuedTasks();
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial clears the pending start and explains why. On a grant, the start runs only when
        // a count is pending, and membership is checked again before it does.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (!PermissionHelper.handlePermissionResult(grantResults)) {
                pendingStartCount = 0;
                DialogHelper.showSingleButtonDialog(this,
                        "权限提示",
                        "需要设备访问权限才能开始批量提取",
                        "确定",
                        null,
                        true);
                return;
            }
            if (pendingStartCount > 0) {
                if (!canStartBatchExtraction()) {
                    pendingStartCount = 0;
                    showMemberRequiredDialog();
                    return;
                }
                startSelectedTasks(pendingStartCount);
            }
        }
    }

    /**
     * A null account, or null preferences, is allowed to start; the start is blocked only when the
     * account status equals the string "0".
     */
    private boolean canStartBatchExtraction() {
        Account account = userPreferences == null ? null : userPreferences.getAccount();
        return account == null || !"0".equals(account.getStatus());
    }

    /**
     * Confirming opens the membership screen; cancelling just closes the dialog.
     */
    private void showMemberRequiredDialog() {
        DialogHelper.showTwoButtonDialog(this,
                "提示",
                "会员功能，您还不是会员",
                "会员中心",
                "取消",
                (dialog, which) -> VipActivity.start(this),
                null,
                true);
    }
}
