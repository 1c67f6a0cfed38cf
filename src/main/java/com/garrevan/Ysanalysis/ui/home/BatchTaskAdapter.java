/*
 * Shows batch URL tasks as rows with a selection circle, creation time, a status pill colored by
 * status, the URL, resource progress, the last error, an optional format-selection entry and a
 * copy button. The owner pushes rows through submitList and the selection through setSelectedIds,
 * and both redraw every row. Taps on a row or its circle only report the task id to the toggle
 * listener; the adapter never changes the selection itself and waits for the next setSelectedIds
 * call. The format entry is shown only for tasks waiting for format selection that carry a
 * "formats" resource, and it hands the whole item to the action listener.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.room.TaskResourceRecord;
import com.garrevan.Ysanalysis.data.room.UrlTaskStatus;
import com.garrevan.Ysanalysis.data.room.UrlTaskWithResources;
import com.garrevan.Ysanalysis.databinding.ItemBatchTaskBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 批量任务列表 Adapter
 */
public class BatchTaskAdapter extends RecyclerView.Adapter<BatchTaskAdapter.ViewHolder> {

    // 状态颜色
    private static final int COLOR_GRAY = Color.parseColor("#8E8E93");
    private static final int COLOR_BLUE = Color.parseColor("#007AFF");
    private static final int COLOR_GREEN = Color.parseColor("#34C759");
    private static final int COLOR_ORANGE = Color.parseColor("#FF9500");
    private static final int COLOR_PURPLE = Color.parseColor("#AF52DE");

    /**
     * Adapter-owned list; submitList refills it in place, so the reference never changes.
     */
    private final List<UrlTaskWithResources> items = new ArrayList<>();
    private final OnTaskToggleListener toggleListener;
    private final OnTaskActionListener actionListener;
    /**
     * Stored as passed in, not copied; bind reads it when each row is drawn, so it must not be
     * null.
     */
    private Set<Long> selectedIds = new HashSet<>();
    /**
     * One formatter shared by all rows, in the device locale, precise to the minute.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public BatchTaskAdapter(OnTaskToggleListener toggleListener, OnTaskActionListener actionListener) {
        this.toggleListener = toggleListener;
        this.actionListener = actionListener;
    }

    /**
     * A null list gives an empty adapter. There is no diffing: every row is rebound after each
     * call.
     */
    public void submitList(List<UrlTaskWithResources> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Rows only pick up a new selection through this call, because toggling a row does not touch
     * selectedIds.
     */
    public void setSelectedIds(Set<Long> ids) {
        this.selectedIds = ids;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemBatchTaskBinding binding = ItemBatchTaskBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ItemBatchTaskBinding binding;

        ViewHolder(ItemBatchTaskBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Holders are recycled, so every view state and listener is set again on each bind,
         * including the hidden and cleared cases.
         */
        void bind(UrlTaskWithResources item) {
            // 选择框
            boolean isSelected = selectedIds.contains(item.task.id);
            if (isSelected) {
                binding.ivCheck.setImageResource(R.drawable.ic_circle_fill);
                binding.ivCheck.setColorFilter(COLOR_BLUE);
            } else {
                binding.ivCheck.setImageResource(R.drawable.ic_circle);
                binding.ivCheck.setColorFilter(Color.parseColor("#D1D1D6"));
            }
            // Both the circle and the whole row report the same id, captured from this item at
            // bind time.
            binding.ivCheck.setOnClickListener(v -> toggleListener.onToggle(item.task.id));
            itemView.setOnClickListener(v -> toggleListener.onToggle(item.task.id));

            // 日期
            binding.tvDate.setText(dateFormat.format(new Date(item.task.createdAt)));

            // 状态
            UrlTaskStatus status = UrlTaskStatus.fromValue(item.task.status);
            binding.tvStatus.setText(status.getDisplayText());
            // One color drives the pill text, the pill background and the progress bar tint.
            int statusColor = getStatusColor(status);
            // The pill background is the same color at 12% of its alpha: a fully opaque 255
            // becomes round(30.6) = 31.
            binding.tvStatus.setTextColor(statusColor);
            // 设置半透明背景
            binding.tvStatus.setBackgroundTintList(ColorStateList.valueOf(
                    adjustAlpha(statusColor, 0.12f)));

            // URL
            binding.tvUrl.setText(item.task.url);

            // 进度
            int totalResources = item.getTotalResources();
            int completedResources = item.getCompletedResources();
            double progress = item.getOverallProgress();

            binding.tvResourcesCount.setText(completedResources + "/" + totalResources);
            // Progress is treated as a 0–1 fraction, and the cast truncates: 0.999 shows "99%",
            // not 100.
            binding.tvProgressText.setText("进度 " + (int) (progress * 100) + "%");
            binding.progressBar.setProgress((int) (progress * 100));
            binding.progressBar.setProgressTintList(ColorStateList.valueOf(statusColor));

            // 错误信息
            String error = item.getLastError();
            // A null or empty error hides the line, so a recycled row does not keep an older
            // message.
            if (error != null && !error.isEmpty()) {
                binding.tvError.setVisibility(View.VISIBLE);
                binding.tvError.setText(error);
            } else {
                binding.tvError.setVisibility(View.GONE);
            }

            // 格式操作入口（仅格式选择占位任务可见）
            boolean showFormatAction = status == UrlTaskStatus.WAITING_FORMAT_SELECTION
                    && hasFormatsPlaceholder(item);
            // When the entry is hidden, or no action listener exists, the click listener is set to
            // null so a reused row keeps no old handler.
            binding.layoutFormatAction.setVisibility(showFormatAction ? View.VISIBLE : View.GONE);
            binding.layoutFormatAction.setOnClickListener(showFormatAction && actionListener != null
                    ? v -> actionListener.onAction(item)
                    : null);

            // 复制按钮
            binding.btnCopy.setOnClickListener(v -> {
                // The copy happens only when the clipboard service is available; otherwise nothing
                // happens and no toast appears.
                ClipboardManager cm = (ClipboardManager) v.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("URL", item.task.url));
                    Toast.makeText(v.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                }
            });
            binding.btnCopy.setText("复制");
        }
    }

    /**
     * Null-safe throughout. It returns true at the first non-null resource whose type is exactly
     * "formats".
     */
    private boolean hasFormatsPlaceholder(UrlTaskWithResources item) {
        if (item == null || item.resources == null || item.resources.isEmpty()) {
            return false;
        }
        for (TaskResourceRecord resource : item.resources) {
            if (resource != null && "formats".equals(resource.resourceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three active states share blue. Any status not listed falls to gray.
     */
    private int getStatusColor(UrlTaskStatus status) {
        switch (status) {
            case EXTRACTING:
            case EXTRACTED:
            case DOWNLOADING:
                return COLOR_BLUE;
            case COMPLETED:
                return COLOR_GREEN;
            case PAUSED:
                return COLOR_ORANGE;
            case WAITING_FORMAT_SELECTION:
                return COLOR_PURPLE;
            case FAILED:
                return COLOR_RED;
            default:
                return COLOR_GRAY;
        }
    }

    /**
     * Only alpha is scaled and RGB is kept. Math.round rounds to the nearest alpha instead of
     * cutting it down.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * A static constant, so it is set when the class loads, before getStatusColor can return it
     * for FAILED.
     */
    private static final int COLOR_RED = Color.parseColor("#FF3B30");

    /**
     * Receives only the task id. The listener must update the selection and call setSelectedIds
     * for the circle to change.
     */
    public interface OnTaskToggleListener {
        void onToggle(long taskId);
    }

    /**
     * Called with the whole task and its resources, and only from the visible format entry.
     */
    public interface OnTaskActionListener {
        void onAction(UrlTaskWithResources task);
    }
}
