/*
 * Shows a list of ToolInfo items as icon-and-title cells and forwards taps to a listener supplied
 * by the caller. Items arrive through ListAdapter's submitList, and DIFF_CALLBACK decides which
 * cells change. Each ToolViewHolder resolves its icon by name against the app package's drawables.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.databinding.ItemToolBinding;

/**
 * 功能说明：
 * - 这是首页工具列表的 RecyclerView 适配器。
 * - 使用 ListAdapter + DiffUtil 实现高效局部刷新。
 * - 每个 item 显示一个工具图标和名称。
 * <p>
 * 交互逻辑：
 * 1. 绑定 ToolInfo 数据对象到 item_tool 布局；
 * 2. 支持点击事件回调（点击后可打开对应工具页面）；
 * 3. 可通过提交新的数据列表实现动态刷新。
 */
public class ToolListAdapter extends ListAdapter<ToolInfo, ToolListAdapter.ToolViewHolder> {

    // 点击事件监听器接口
    public interface OnItemClickListener {
        void onToolClick(ToolInfo toolInfo);
    }

    /**
     * Context passed in by the caller. Its resources and package name are used for the drawable
     * lookup in bind.
     */
    private final Context context;                    // 上下文，用于加载图标资源
    private final OnItemClickListener clickListener;  // 点击监听器

    // 使用 DiffUtil 判断数据是否有变化，实现局部刷新优化
    private static final DiffUtil.ItemCallback<ToolInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<ToolInfo>() {
        // Titles act as item identity, so each submitted list is expected to hold distinct titles.
        @Override
        public boolean areItemsTheSame(@NonNull ToolInfo oldItem, @NonNull ToolInfo newItem) {
            // 以 title 判断是否为同一项
            return oldItem.getTitle().equals(newItem.getTitle());
        }

        // Contents compare both fields, so a changed icon name under the same title rebinds the
        // existing cell rather than replacing it.
        @Override
        public boolean areContentsTheSame(@NonNull ToolInfo oldItem, @NonNull ToolInfo newItem) {
            // 判断内容是否相同，如果不同则触发 bind
            return oldItem.getIconResName().equals(newItem.getIconResName())
                    && oldItem.getTitle().equals(newItem.getTitle());
        }
    };

    public ToolListAdapter(Context context, OnItemClickListener clickListener) {
        // The static callback is shared by every adapter instance because it holds no state.
        super(DIFF_CALLBACK);
        this.context = context;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemToolBinding binding = ItemToolBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ToolViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        // 绑定数据到 ViewHolder
        holder.bind(getItem(position));
    }

    // 定义独立 ViewHolder，专门用于处理工具类 item 的显示与交互
    class ToolViewHolder extends RecyclerView.ViewHolder {

        /**
         * Non-static inner class, so bind can reach the adapter's context and clickListener.
         */
        private final ItemToolBinding binding;

        ToolViewHolder(@NonNull ItemToolBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(ToolInfo item) {
            // 设置标题文字
            binding.tvHomeToolTitle.setText(item.getTitle());

            // 通过资源名动态获取图标资源 ID
            int resId = context.getResources().getIdentifier(item.getIconResName(), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name. The cell then shows a
            // transparent image instead of keeping the icon from a recycled holder's earlier item.
            if (resId != 0) {
                binding.ivHomeToolIcon.setImageResource(resId);
            } else {
                binding.ivHomeToolIcon.setImageResource(android.R.color.transparent);
            }

            // 设置点击监听事件，由外部 Activity/Fragment 处理具体功能跳转
            binding.getRoot().setOnClickListener(v -> {
                // The listener is replaced on every bind so a recycled cell reports its current
                // item. A null listener makes taps do nothing.
                if (clickListener != null) {
                    clickListener.onToolClick(item);
                }
            });
        }
    }
}
