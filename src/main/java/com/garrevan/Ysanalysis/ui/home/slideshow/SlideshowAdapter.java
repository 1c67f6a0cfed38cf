/*
 * Feeds a ViewPager2 with one full-size image page per SlideShow, loads each picture from its URL
 * with Glide, and reports taps on a page to an optional listener.
 */
package com.garrevan.Ysanalysis.ui.home.slideshow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrevan.Ysanalysis.data.model.response.appconfig.SlideShow;

import java.util.ArrayList;
import java.util.List;

public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.SlideHolder> {

    private List<SlideShow> data = new ArrayList<>();

    public interface OnItemClickListener {
        void onClick(SlideShow item);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void submitList(List<SlideShow> list) {
        // Keeps the given list itself rather than a copy, and swaps null for an empty list so that
        // getItemCount works; notifyDataSetChanged then rebinds every page.
        this.data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 直接给每个页面一张宽高填满的 ImageView，CENTER_CROP 保证图片正常显示
        ImageView imageView = new ImageView(parent.getContext());
        // ViewPager2 requires each page to fill the pager, hence MATCH_PARENT in both directions.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SlideHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
        SlideShow item = data.get(position);
        ImageView imageView = (ImageView) holder.itemView;

        Glide.with(imageView.getContext())
                .load(item.getPicUrl())
                .into(imageView);

        // The listener field is read at tap time, so a listener set after binding still gets
        // clicks; with none set, taps do nothing.
        imageView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class SlideHolder extends RecyclerView.ViewHolder {
        SlideHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
