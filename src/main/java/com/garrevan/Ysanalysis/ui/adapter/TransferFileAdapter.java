/*
 * Shows one scrolling list that mixes category header rows, per-category placeholder rows and
 * transfer-file rows, driven by a submitted list of plain Objects. getItemViewType picks a row
 * kind from each element's runtime class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the element back and binds it. Selection mode and the selected id set are
 * adapter-wide state that every file row reads while binding, so changing either rebinds all rows.
 * Taps and menu choices go to the single listener registered through setOnItemClickListener.
 * DIFF_CALLBACK lets list updates animate only the rows whose identity or shown fields changed.
 */
package com.garrevan.Ysanalysis.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.data.model.enums.FileCategory;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Elements of the submitted list must be CategoryHeader, CategoryEmptyItem or TransferFile,
 * because any other class falls through to the file row and fails the cast in onBindViewHolder.
 */
public class TransferFileAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder maps each one to its own layout.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_CATEGORY_EMPTY = 2;

    /**
     * Callbacks for header taps, file taps and each popup menu action, all called on the thread
     * that delivers the view clicks.
     */
    public interface OnItemClickListener {
        void onItemClick(TransferFile file);
        void onDeleteClick(TransferFile file);
        void onRenameClick(TransferFile file);
        void onHeaderClick(FileCategory category);
        void onShareClick(TransferFile file);
        void onSaveToGalleryClick(TransferFile file);
        void onSubtitleEditClick(TransferFile file);
    }

    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is used only from bind; the
     * pattern gives dates like 2024-03-05 regardless of locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private OnItemClickListener listener;
    private boolean isSelectionMode = false;
    /**
     * Ids of files whose checkbox shows as checked, read only while selection mode is on.
     */
    private Set<String> selectedFileIds = new HashSet<>();

    public TransferFileAdapter() {
        super(DIFF_CALLBACK);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row only when the mode actually flips, so repeated calls with the same value
     * cost nothing.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (this.isSelectionMode != selectionMode) {
            this.isSelectionMode = selectionMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the caller's set so later changes to it don't alter the checkboxes until this is
     * called again. A full rebind is needed because the diff callback never compares selection.
     */
    public void setSelectedFileIds(Set<String> selectedFileIds) {
        this.selectedFileIds = new HashSet<>(selectedFileIds);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and placeholders are checked first, and anything else is treated as a file.
        Object item = getItem(position);
        if (item instanceof CategoryHeader) {
            return TYPE_HEADER;
        }
        if (item instanceof CategoryEmptyItem) {
            return TYPE_CATEGORY_EMPTY;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets a separate layout, so a recycled holder is only reused for rows of
        // the same kind.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_category_header, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == TYPE_CATEGORY_EMPTY) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_category_empty, parent, false);
            return new CategoryEmptyViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transfer_file, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // Dispatches on the holder class, which matches the item class as long as getItemViewType
        // and onCreateViewHolder stay in step.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((CategoryHeader) item);
        } else if (holder instanceof CategoryEmptyViewHolder) {
            ((CategoryEmptyViewHolder) holder).bind((CategoryEmptyItem) item);
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind((TransferFile) item);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvName;
        private final TextView tvCount;
        private final ImageView ivArrow;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_category_icon);
            tvName = itemView.findViewById(R.id.tv_category_name);
            tvCount = itemView.findViewById(R.id.tv_category_count);
            ivArrow = itemView.findViewById(R.id.iv_expand_arrow);

            // The item is looked up at tap time rather than captured in bind, so a recycled holder
            // reports the header it currently shows. NO_POSITION during a pending layout change
            // makes the tap do nothing.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    Object itemAtPosition = getItem(position);
                    if (itemAtPosition instanceof CategoryHeader) {
                        listener.onHeaderClick(((CategoryHeader) itemAtPosition).category);
                    }
                }
            });
        }

        void bind(CategoryHeader header) {
            tvName.setText(header.category.getDisplayName());
            tvCount.setText(String.valueOf(header.count));
            // A downward arrow marks an expanded category and a right chevron a collapsed one.
            ivArrow.setImageResource(header.isExpanded ? R.drawable.ic_baseline_expand_more_24 : R.drawable.ic_baseline_chevron_right_24);
            ivIcon.setImageResource(getIconForCategory(header.category));
        }

        /**
         * Header icons are the library-style drawables and differ from the per-file icons in
         * ItemViewHolder. Every category not listed gets the folder icon, and a null category
         * throws in the switch.
         */
        private int getIconForCategory(FileCategory category) {
            switch (category) {
                case IMAGES: return R.drawable.ic_baseline_photo_library_24;
                case VIDEOS: return R.drawable.ic_baseline_video_library_24;
                case AUDIOS: return R.drawable.ic_baseline_audio_file_24;
                case DOCUMENTS: return R.drawable.ic_baseline_document;
                default: return R.drawable.ic_baseline_folder_25;
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivFileIcon;
        private final TextView tvFileName;
        private final TextView tvFileSize;
        private final TextView tvFileDate;
        private final ImageButton btnMore;
        private final CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            ivFileIcon = itemView.findViewById(R.id.iv_file_icon);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
            tvFileDate = itemView.findViewById(R.id.tv_file_date);
            btnMore = itemView.findViewById(R.id.btn_more);
            checkBox = itemView.findViewById(R.id.checkbox_file);

            // Tapping a row reports the file even in selection mode; toggling selection is left to
            // the listener.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    Object item = getItem(position);
                    if (item instanceof TransferFile) {
                        listener.onItemClick((TransferFile) item);
                    }
                }
            });

            // Unlike the row tap, this does not check for a listener, so the menu still opens
            // without one and its choices are then ignored.
            btnMore.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Object item = getItem(position);
                    if (item instanceof TransferFile) {
                        showPopupMenu(v, (TransferFile) item);
                    }
                }
            });
        }

        void bind(TransferFile file) {
            tvFileName.setText(file.getName());
            tvFileSize.setText(file.getFormattedSize());
            // Only the date part of the creation time is shown, formatted by the shared
            // dateFormat.
            tvFileDate.setText(dateFormat.format(file.getCreatedAt()));
            
            // Set icon based on category
            ivFileIcon.setImageResource(getIconForCategory(file.getCategory()));

            // Both branches set both views because holders are recycled. A row bound in selection
            // mode would otherwise keep its checkbox when the mode is switched off. The checkbox
            // and the more button never show together.
            if (isSelectionMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(selectedFileIds.contains(file.getId()));
                btnMore.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                btnMore.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Categories not listed fall back to the plain document icon.
         */
        private int getIconForCategory(FileCategory category) {
            switch (category) {
                case IMAGES: return R.drawable.ic_baseline_photo;
                case VIDEOS: return R.drawable.ic_baseline_video;
                case AUDIOS: return R.drawable.ic_baseline_audio_file_24;
                case DOCUMENTS: return R.drawable.ic_baseline_text_document;
                default: return R.drawable.ic_baseline_document;
            }
        }

        private void showPopupMenu(View view, TransferFile file) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenuInflater().inflate(R.menu.menu_transfer_file_item, popup.getMenu());
            
            // 根据文件类型显示/隐藏特定菜单项
            FileCategory category = file.getCategory();
            // Save to gallery stays visible only for images and videos, and subtitle edit only for
            // documents. An AUDIOS file hides both, while an IMAGES file hides only subtitle edit.
            if (category != FileCategory.IMAGES && category != FileCategory.VIDEOS) {
                popup.getMenu().findItem(R.id.action_save_to_gallery).setVisible(false);
            }
            if (category != FileCategory.DOCUMENTS) {
                popup.getMenu().findItem(R.id.action_subtitle_edit).setVisible(false);
            }
            
            // Returns true when the choice was passed on to the listener. It returns false for
            // unknown ids or when no listener is set, so the menu reports the click as unhandled.
            popup.setOnMenuItemClickListener(item -> {
                if (listener == null) return false;
                int id = item.getItemId();
                if (id == R.id.action_share) {
                    listener.onShareClick(file);
                    return true;
                } else if (id == R.id.action_subtitle_edit) {
                    listener.onSubtitleEditClick(file);
                    return true;
                } else if (id == R.id.action_save_to_gallery) {
                    listener.onSaveToGalleryClick(file);
                    return true;
                } else if (id == R.id.action_delete) {
                    listener.onDeleteClick(file);
                    return true;
                } else if (id == R.id.action_rename) {
                    listener.onRenameClick(file);
                    return true;
                }
                return false;
            });
            popup.show();
        }
    }

    /**
     * Immutable row model for a category's header; count is shown as text and isExpanded picks the
     * arrow.
     */
    public static class CategoryHeader {
        public final FileCategory category;
        public final int count;
        public final boolean isExpanded;

        public CategoryHeader(FileCategory category, int count, boolean isExpanded) {
            this.category = category;
            this.count = count;
            this.isExpanded = isExpanded;
        }
    }

    /**
     * Immutable row model for the message shown under a category with no files; text is displayed
     * as given.
     */
    public static class CategoryEmptyItem {
        public final FileCategory category;
        public final String text;

        public CategoryEmptyItem(FileCategory category, String text) {
            this.category = category;
            this.text = text;
        }
    }

    /**
     * Static because it needs no adapter state and registers no click handling.
     */
    static class CategoryEmptyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvText;

        CategoryEmptyViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.tv_category_empty_text);
        }

        void bind(CategoryEmptyItem item) {
            tvText.setText(item.text);
        }
    }

    /**
     * Identity and content rules used by ListAdapter to compute changes between the old and new
     * lists off the main thread.
     */
    private static final DiffUtil.ItemCallback<Object> DIFF_CALLBACK = new DiffUtil.ItemCallback<Object>() {
        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Headers and placeholders are matched by category alone, files by id. Items of
            // different classes never match, so a header replaced by a file at the same spot
            // becomes a remove plus an insert.
            if (oldItem instanceof CategoryHeader && newItem instanceof CategoryHeader) {
                return ((CategoryHeader) oldItem).category == ((CategoryHeader) newItem).category;
            }
            if (oldItem instanceof TransferFile && newItem instanceof TransferFile) {
                return ((TransferFile) oldItem).getId().equals(((TransferFile) newItem).getId());
            }
            if (oldItem instanceof CategoryEmptyItem && newItem instanceof CategoryEmptyItem) {
                return ((CategoryEmptyItem) oldItem).category == ((CategoryEmptyItem) newItem).category;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            if (oldItem instanceof CategoryHeader && newItem instanceof CategoryHeader) {
                CategoryHeader oldHeader = (CategoryHeader) oldItem;
                CategoryHeader newHeader = (CategoryHeader) newItem;
                // Category is not compared because areItemsTheSame already matched it; a new count
                // or expand state triggers a rebind of the header.
                return oldHeader.count == newHeader.count && oldHeader.isExpanded == newHeader.isExpanded;
            }
            if (oldItem instanceof TransferFile && newItem instanceof TransferFile) {
                TransferFile oldFile = (TransferFile) oldItem;
                TransferFile newFile = (TransferFile) newItem;
                // Creation date is not compared, so a file whose only change is its date keeps its
                // old date text until rebound for another reason.
                String oldPath = oldFile.getFilePath();
                String newPath = newFile.getFilePath();
                String oldUri = oldFile.getContentUri();
                String newUri = newFile.getContentUri();
                // Compare by content URI when either has one, otherwise by file path
                boolean pathOrUriEquals;
                // Paths decide only when both URIs are null. If the old URI is null and the new
                // one is set, the else branch finds oldUri null but newUri non-null, so contents
                // differ even when the paths match.
                if (oldUri == null && newUri == null) {
                    pathOrUriEquals = oldPath == null ? newPath == null : oldPath.equals(newPath);
                } else {
                    pathOrUriEquals = oldUri == null ? newUri == null : oldUri.equals(newUri);
                }
                // Size is compared as a number, and name and extension with null-tolerant
                // equality.
                return pathOrUriEquals
                        && oldFile.getSize() == newFile.getSize()
                        && (oldFile.getName() == null ? newFile.getName() == null : oldFile.getName().equals(newFile.getName()))
                        && (oldFile.getFileExtension() == null ? newFile.getFileExtension() == null : oldFile.getFileExtension().equals(newFile.getFileExtension()));
            }
            if (oldItem instanceof CategoryEmptyItem && newItem instanceof CategoryEmptyItem) {
                CategoryEmptyItem oldEmpty = (CategoryEmptyItem) oldItem;
                CategoryEmptyItem newEmpty = (CategoryEmptyItem) newItem;
                // Only the message text is compared, since areItemsTheSame already matched the
                // category.
                return oldEmpty.text.equals(newEmpty.text);
            }
            return false;
        }
    };
}
