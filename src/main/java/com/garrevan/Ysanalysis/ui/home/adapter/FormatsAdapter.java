/*
 * Shows a mixed list of downloadable media entries (video, audio, subtitle and cover objects held
 * as plain Objects) in rows of item_format_resource, choosing each row's text by the item's
 * runtime type. setItems replaces the whole list and redraws it. Each bound row sends taps on the
 * row or on its download icon to one listener, passing the row's item. File sizes are shown in
 * binary units.
 */
package com.garrevan.Ysanalysis.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormatsAdapter extends RecyclerView.Adapter<FormatsAdapter.ViewHolder> {
    /**
     * The listener receives the raw item, so the caller must test its type just as bind does.
     */
    public interface OnItemClickListener {
        void onItemClick(Object  o);
    }

    private OnItemClickListener listener;
    private List<Object> items = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference as given. notifyDataSetChanged redraws every row because
     * no per-item diff is computed.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_format_resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        holder.bind(item, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvInfo;
        ImageView ivDownload;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivDownload = itemView.findViewById(R.id.iv_download);
        }

        /**
         * Only the four resource types listed below set text. Any other item leaves both TextViews
         * as the recycled view had them, while the click handlers are still attached.
         */
        public void bind(Object item, OnItemClickListener listener) {

            if (item instanceof com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource) {
                tvTitle.setText(String.format("视频: %s (%s)", ((com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource) item).getQuality(), ((com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource) item).getExt()));
                String size = formatSize(((com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource) item).getFilesize());
                String sound = ((com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource) item).isWithSound() ? "有声音" : "无声音";
                tvInfo.setText(String.format("大小: %s %s", size, sound));
            } else if (item instanceof com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource) {
                tvTitle.setText(String.format("音频: %s (%s)", ((com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource) item).getQuality(), ((com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource) item).getExt()));

                tvInfo.setText(String.format("大小: %s", formatSize(((com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource) item).getFilesize())));
            } else if (item instanceof com.garrevan.Ysanalysis.data.model.response.mediamodel.SubtitleResource) {
                tvTitle.setText(String.format("字幕: %s (%s)", ((com.garrevan.Ysanalysis.data.model.response.mediamodel.SubtitleResource) item).getQuality(), ((com.garrevan.Ysanalysis.data.model.response.mediamodel.SubtitleResource) item).getExt()));
                tvInfo.setText("格式: " + ((com.garrevan.Ysanalysis.data.model.response.mediamodel.SubtitleResource) item).getExt());
            } else if (item instanceof com.garrevan.Ysanalysis.data.model.response.mediamodel.CoverResource) {
                tvTitle.setText("封面图片");
                tvInfo.setText("保存图片");
            }

            // One handler serves both the icon and the whole row. A null listener makes taps do
            // nothing.
            View.OnClickListener clickListener = v -> {
                if (listener != null) listener.onItemClick(item);
            };
            ivDownload.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
         * 1536000 bytes becomes 1500 KB, then 1.46 MB, printed as "1.5 MB". A zero or negative
         * size shows the unknown-size text instead.
         */
        private String formatSize(long bytes) {
            if (bytes <= 0) return "未知大小";
            String[] units = {"B", "KB", "MB", "GB", "TB"};
            int i = 0;
            double size = bytes;
            // The index limit stops the unit at TB, so any larger value is printed as a large TB
            // figure instead of running past the array.
            while (size >= 1024 && i < units.length - 1) {
                size /= 1024;
                i++;
            }
            // The default locale decides the decimal separator, so some devices show "1,5 MB".
            return String.format(Locale.getDefault(), "%.1f %s", size, units[i]);
        }
    }
}
