/*
 * Binds download records to list rows and holds the multi-select state for the history screen.
 * Records live in a list that the activity replaces, appends to or prunes by id. Selection is a
 * set of record ids, so it stays valid as pages are appended or rows removed. Every selection
 * change rebinds all rows and reports the new count through OnSelectionChangeListener. The per-row
 * copy and delete buttons report to OnItemActionListener, and copy also writes the URL to the
 * clipboard itself.
 */
package com.garrevan.Ysanalysis.ui.history;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.DownloadRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载历史记录适配器
 */
public class DownloadHistoryAdapter extends RecyclerView.Adapter<DownloadHistoryAdapter.ViewHolder> {

    /**
     * Starts as an empty list. setRecords swaps in the caller's list object itself, and addRecords
     * and removeRecords then change that list in place.
     */
    private List<DownloadRecord> records = new ArrayList<>();
    private OnItemActionListener listener;
    private boolean isSelectionMode = false;
    /**
     * Holds record ids, not positions, so entries stay valid when rows shift. Emptied whenever
     * selection mode is turned off.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    private OnSelectionChangeListener selectionChangeListener;

    public interface OnItemActionListener {
        void onCopy(DownloadRecord record);

        void onDelete(DownloadRecord record, int position);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selectedCount);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public void setRecords(List<DownloadRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void addRecords(List<DownloadRecord> newRecords) {
        // New rows start at the old size; for example, 20 loaded plus 10 new notifies an insert of
        // 10 at position 20.
        int startPosition = this.records.size();
        this.records.addAll(newRecords);
        notifyItemRangeInserted(startPosition, newRecords.size());
    }

    public void removeRecord(int position) {
        if (position >= 0 && position < records.size()) {
            records.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setSelectionMode(boolean isSelectionMode) {
        this.isSelectionMode = isSelectionMode;
        // Turning the mode off empties the selection, so re-entering starts with nothing checked
        // and the listener reports 0.
        if (!isSelectionMode) {
            selectedIds.clear();
        }
        // A full rebind is needed because every row switches between the checkbox and the copy and
        // delete buttons.
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selectedIds.size());
        }
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    public void toggleSelection(int recordId) {
        if (selectedIds.contains(recordId)) {
            selectedIds.remove(recordId);
        } else {
            selectedIds.add(recordId);
        }
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selectedIds.size());
        }
    }

    public void selectAll() {
        // Only currently loaded records are added; ids already in the set are left as they are.
        for (DownloadRecord record : records) {
            selectedIds.add(record.getId());
        }
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selectedIds.size());
        }
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selectedIds.size());
        }
    }

    public List<Integer> getSelectedIds() {
        // Returns a copy in HashSet order, so callers can keep it while the selection goes on
        // changing.
        return new ArrayList<>(selectedIds);
    }

    public void removeRecords(List<Integer> ids) {
        List<DownloadRecord> toRemove = new ArrayList<>();
        for (DownloadRecord record : records) {
            // Ids with no matching row are ignored, and selectedIds is not touched here.
            if (ids.contains(record.getId())) {
                toRemove.add(record);
            }
        }
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being iterated.
        records.removeAll(toRemove);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadRecord record = records.get(position);
        // Checked state comes from selectedIds by record id, so a recycled row shows its current
        // record's selection.
        holder.bind(record, listener, position, isSelectionMode, selectedIds.contains(record.getId()));

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // Outside selection mode a row tap does nothing; inside it, the tap toggles the
            // record.
            if (isSelectionMode) {
                toggleSelection(record.getId());
            }
        });

        // The checkbox toggles too, and the full rebind from toggleSelection then sets its checked
        // state from selectedIds.
        holder.cbSelect.setOnClickListener(v -> toggleSelection(record.getId()));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvUrl;
        TextView btnCopy;
        TextView btnDelete;
        CheckBox cbSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvUrl = itemView.findViewById(R.id.tv_url);
            btnCopy = itemView.findViewById(R.id.btn_copy);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }

        public void bind(DownloadRecord record, OnItemActionListener listener, int position,
                         boolean isSelectionMode, boolean isSelected) {
            // 显示下载时间，如果为空则显示创建时间
            String timeText = record.getDownloadTime();
            // Falls back to the create time when the download time is null or empty.
            if (timeText == null || timeText.isEmpty()) {
                timeText = record.getCreateTime();
            }
            tvTime.setText(timeText);
            tvUrl.setText(record.getUrl());

            // 根据模式显示不同UI
            if (isSelectionMode) {
                cbSelect.setVisibility(View.VISIBLE);
                // Checked state is set only in selection mode; hidden checkboxes keep whatever
                // state the recycled view had.
                cbSelect.setChecked(isSelected);
                btnCopy.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
            } else {
                cbSelect.setVisibility(View.GONE);
                btnCopy.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }

            // Listeners are reset on each bind, so a recycled holder acts on its current record.
            btnCopy.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCopy(record);
                }
                // 复制到剪贴板
                ClipboardManager clipboard = (ClipboardManager) v.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("URL", record.getUrl());
                // If the clipboard service is unavailable, nothing is copied and no toast shows,
                // though the listener has already been called.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(v.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                }
            });

            btnDelete.setOnClickListener(v -> {
                if (listener != null) {
                    // position is the value passed at bind time.
                    listener.onDelete(record, position);
                }
            });
        }
    }
}
