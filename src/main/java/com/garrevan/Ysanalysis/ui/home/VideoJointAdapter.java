/*
 * Backs a RecyclerView of three fixed video slots for joining: a null slot shows an add button,
 * and a filled slot shows a Glide thumbnail, a delete icon and, when selected, a border. One
 * selected position is tracked, and click, add and delete events go out through
 * OnItemClickListener; selecting a filled slot calls onVideoClick so the host can load a preview.
 * setItem, removeItem and onItemMove keep selectedPosition in step with the slot contents.
 */
package com.garrevan.Ysanalysis.ui.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.utils.FFmpegHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频拼接适配器
 * 支持点击选择、显示选中边框、删除视频
 */
public class VideoJointAdapter extends RecyclerView.Adapter<VideoJointAdapter.ViewHolder> {

    private final Context context;
    private final List<VideoItem> items;
    private OnItemClickListener listener;
    /**
     * Either -1 or an index into items; selectItem relies on this range because it indexes items
     * without a bounds check.
     */
    private int selectedPosition = -1; // 当前选中位置，-1表示无选中

    public interface OnItemClickListener {
        void onAddClick(int position);
        void onVideoClick(int position, VideoItem item);
        void onDeleteClick(int position);
    }

    public VideoJointAdapter(Context context) {
        this.context = context;
        // Three null slots; the size never changes, since setItem and removeItem only replace
        // entries and onItemMove only swaps them.
        this.items = new ArrayList<>(Collections.nCopies(3, null));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list; changing it directly skips the notify calls and selection updates.
     */
    public List<VideoItem> getItems() {
        return items;
    }

    public VideoItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        // An out-of-range position returns null, the same as an empty slot.
        return null;
    }

    public void setItem(int position, VideoItem item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
            
            // 如果只有一个视频且刚刚添加的是这个视频，自动选中
            int videoCount = 0;
            int lastVideoPos = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    videoCount++;
                    lastVideoPos = i;
                }
            }
            if (videoCount == 1 && lastVideoPos == position) {
                selectItem(position);
            } else if (selectedPosition == position && listener != null) {
                // 刷新预览
                listener.onVideoClick(position, item);
            }
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.set(position, null);
            notifyItemChanged(position);
            
            // 如果删除的是当前选中的，选择下一个有视频的位置
            if (selectedPosition == position) {
                // The selection is cleared first so selectItem does not notify the removed slot
                // again; then the lowest filled slot is selected, or the selection stays -1 if all
                // slots are empty.
                selectedPosition = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null) {
                        selectItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebinds the old and new slots so only one border shows; onVideoClick fires only for a filled
     * slot, and -1 clears the selection.
     */
    public void selectItem(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        
        // 刷新旧选中项
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        // 刷新新选中项
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
            // 触发点击回调，加载视频预览
            if (listener != null && items.get(selectedPosition) != null) {
                listener.onVideoClick(selectedPosition, items.get(selectedPosition));
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 处理拖拽交换后同步内部数据与选中状态
     */
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // 同步选中索引，保持选中视频不跳动
        if (selectedPosition == fromPosition) {
            // The selection follows its video through the swap: if selected is 0, moving 0 to 2
            // makes it 2; if selected is 2, the same move makes it 0.
            selectedPosition = toPosition;
        } else if (selectedPosition == toPosition) {
            selectedPosition = fromPosition;
        }

        // 刷新被交换的位置，保证边框同步
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_joint_slot, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        if (item == null) {
            // 空槽位：显示添加按钮
            holder.ivThumbnail.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.VISIBLE);
            holder.vSelectionBorder.setVisibility(View.GONE);
            holder.vSelectionOverlay.setVisibility(View.GONE);
            
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition is read at click time because drags can move the holder
                    // after it was bound.
                    listener.onAddClick(holder.getAdapterPosition());
                }
            });
            // Clears any long-click listener so an empty slot does not react to a long press.
            holder.itemView.setOnLongClickListener(null);
        } else {
            // 有视频：显示缩略图
            holder.ivThumbnail.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.GONE);
            
            Glide.with(context).load(item.path).centerCrop().into(holder.ivThumbnail);
            
            // 显示/隐藏选中边框
            boolean isSelected = (position == selectedPosition);
            holder.vSelectionBorder.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.vSelectionOverlay.setVisibility(isSelected ? View.GONE : View.VISIBLE);
            // 不显示遮罩，只保留选中边框
            holder.vSelectionOverlay.setVisibility(View.GONE);

            // 点击视频：选中并预览
            holder.itemView.setOnClickListener(v -> {
                selectItem(holder.getAdapterPosition());
            });

            holder.ivDelete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 视频项数据
     */
    public static class VideoItem {
        /**
         * path feeds Glide for the thumbnail; mediaInfo is left null by the constructor.
         */
        public String path;  // 原始文件路径（Glide加载缩略图）
        public Uri uri;      // 内容URI
        public FFmpegHelper.MediaInfo mediaInfo; // 媒体信息

        public VideoItem(String path, Uri uri) {
            this.path = path;
            this.uri = uri;
        }
    }

    /**
     * Holds the slot's child views, looked up once for each inflated item view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        ImageView ivAdd;
        ImageView ivDelete;
        View vSelectionBorder;
        View vSelectionOverlay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivAdd = itemView.findViewById(R.id.iv_add);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            vSelectionBorder = itemView.findViewById(R.id.v_selection_border);
            vSelectionOverlay = itemView.findViewById(R.id.v_selection_overlay);
        }
    }
}
