package com.garrevan.Ysanalysis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.ShareRecord;
import com.garrevan.Ysanalysis.databinding.ActivityShareHistoryBinding;
import com.garrevan.Ysanalysis.databinding.ItemShareHistoryBinding;
import com.garrevan.Ysanalysis.ui.viewmodel.ShareHistoryViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享记录：分页加载，滑到底部加载下一页（ViewModel 每次只给出新的一页，列表追加）
 */
public class ShareHistoryActivity extends AppCompatActivity {

    private ActivityShareHistoryBinding binding;
    private ShareHistoryViewModel viewModel;
    private final HistoryAdapter adapter = new HistoryAdapter();
    /** 正在加载下一页：收到的记录追加到列表末尾 */
    private boolean loadingMore = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ShareHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityShareHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(ShareHistoryViewModel.class);

        binding.toolbarTitle.setText(R.string.share_history_title);
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.rvHistory.setLayoutManager(layoutManager);
        binding.rvHistory.setAdapter(adapter);
        binding.rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 最后一项可见时加载下一页
                if (adapter.getItemCount() > 0
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                        && viewModel.canLoadMore()) {
                    loadingMore = true;
                    viewModel.loadNextPage();
                }
            }
        });

        observeViewModel();
        viewModel.loadFirstPage();
    }

    private void observeViewModel() {
        viewModel.getRecordsLiveData().observe(this, records -> {
            if (records == null) return;
            if (loadingMore) {
                adapter.append(records);
            } else {
                adapter.replace(records);
            }
        });
        viewModel.getLoadingLiveData().observe(this, loading ->
                binding.pbLoading.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        viewModel.getEmptyStateLiveData().observe(this, empty -> {
            boolean isEmpty = Boolean.TRUE.equals(empty);
            binding.llEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            binding.rvContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        });
        viewModel.getLoadMoreCompleteLiveData().observe(this, complete -> {
            if (Boolean.TRUE.equals(complete)) loadingMore = false;
        });
        viewModel.getErrorLiveData().observe(this, error -> {
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                viewModel.clearEvents();
            }
        });
    }

    /** 审核状态文字：0 审核中，1 已通过，2 未通过 */
    private static int statusText(String status) {
        if ("1".equals(status)) return R.string.share_status_passed;
        if ("2".equals(status)) return R.string.share_status_rejected;
        return R.string.share_status_reviewing;
    }

    private static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
        private final List<ShareRecord> records = new ArrayList<>();

        void replace(List<ShareRecord> list) {
            records.clear();
            records.addAll(list);
            notifyDataSetChanged();
        }

        void append(List<ShareRecord> list) {
            int start = records.size();
            records.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(ItemShareHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ShareRecord record = records.get(position);
            holder.binding.tvUrl.setText(record.getUrl());
            holder.binding.tvTime.setText(record.getCreateTime());
            holder.binding.tvStatus.setText(statusText(record.getStatus()));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ItemShareHistoryBinding binding;

            Holder(ItemShareHistoryBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
