/*
 * Shows the home-screen carousel: it reads the slide list, the loading flag and the error from the
 * HomeViewModel shared with the host activity, pages the slides in a ViewPager2 and draws one
 * square dot per slide. Each new list rebuilds the adapter data and the dots, and when there are
 * two or more slides it restarts a five-second auto-advance loop on the main thread. Taps map the
 * slide's type code to a web page, the membership screen or the activity center. When the view is
 * destroyed the loop is stopped and the binding cleared, and the loop's runnable checks the
 * binding before it touches the pager.
 */
package com.garrevan.Ysanalysis.ui.home.slideshow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.appconfig.SlideShow;
import com.garrevan.Ysanalysis.databinding.FragmentSlideshowBinding;
import com.garrevan.Ysanalysis.ui.activity.ActivityCenterActivity;
import com.garrevan.Ysanalysis.ui.home.HomeViewModel;
import com.garrevan.Ysanalysis.ui.vip.VipActivity;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 首页轮播图 Fragment（不负责任何请求，只从 HomeViewModel 取轮播数据）
 */
public class SlideshowFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Delay in milliseconds between automatic page moves, and also before the first one.
     */
    private static final long AUTO_SCROLL_INTERVAL = 5000; // 5秒

    private String mParam1;
    private String mParam2;

    private FragmentSlideshowBinding binding;
    private HomeViewModel viewModel;
    private SlideshowAdapter adapter;
    /**
     * Both are null while no loop runs; stopAutoScroll resets them, and the runnable stops
     * reposting once the handler is null.
     */
    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;

    public static SlideshowFragment newInstance(String param1, String param2) {
        SlideshowFragment fragment = new SlideshowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentSlideshowBinding.inflate(inflater, container, false);

        // 使用 Activity 级别的 ViewModel，共享数据
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);

        adapter = new SlideshowAdapter();
        binding.viewPager2.setAdapter(adapter);

        // 设置页面切换监听器，同步更新指示点
        binding.viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with both swipes and automatic moves, since
                // setCurrentItem also fires this callback.
                updateIndicatorSelected(position);
            }
        });

        // 观察加载状态
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), isLoading -> {
            binding.progressBar.setVisibility(isLoading != null && isLoading ? View.VISIBLE : View.GONE);
        });

        // 观察错误状态
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
            // An error shows the message only while no slides are displayed, so a later failure
            // does not hide slides already loaded.
            boolean showError = error != null && adapter.getItemCount() == 0;
            binding.tvError.setVisibility(showError ? View.VISIBLE : View.GONE);
        });

        // 观察轮播数据列表
        viewModel.getSlideshowsLiveData().observe(getViewLifecycleOwner(), slideShows -> {
            adapter.submitList(slideShows);

            // 设置指示点（方块样式）
            setupIndicators(slideShows != null ? slideShows.size() : 0);

            boolean isEmpty = slideShows == null || slideShows.isEmpty();
            // The same message view doubles as the empty state: an empty or null list shows it and
            // hides the pager.
            binding.tvError.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            binding.viewPager2.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

            // 启动自动轮播（如果有多个项目）
            if (!isEmpty && slideShows.size() > 1) {
                // Restarted on every list update with the new size, because a running loop keeps
                // the count it was started with.
                startAutoScroll(slideShows.size());
            } else {
                stopAutoScroll();
            }
        });

        // 处理轮播图点击事件
        adapter.setOnItemClickListener(slideShow -> handleSlideClick(slideShow));

        return binding.getRoot();
    }

    /**
     * 设置指示点（方块样式）
     */
    private void setupIndicators(int count) {
        binding.indicatorContainer.removeAllViews();

        // One slide or none needs no dots, and the old dots were already removed above.
        if (count <= 1) {
            binding.indicatorContainer.setVisibility(View.GONE);
            return;
        }

        binding.indicatorContainer.setVisibility(View.VISIBLE);

        int dotSize = (int) getResources().getDimension(R.dimen.margin_small_x);
        // Half the dot size on each side, so neighbouring dots sit a full dot apart; a dimension
        // of 8 px gives 4 px margins and 8 px gaps.
        int margin = dotSize / 2;

        for (int i = 0; i < count; i++) {
            View dot = new View(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            // 使用白色背景，选中时通过 alpha 区分
            dot.setBackgroundColor(0xFFFFFFFF);
            binding.indicatorContainer.addView(dot);
        }

        // 初始化选中状态
        updateIndicatorSelected(binding.viewPager2.getCurrentItem());
    }

    /**
     * 更新指示点选中状态
     */
    private void updateIndicatorSelected(int position) {
        // Works on however many dots exist; a position past the last dot leaves every dot dimmed.
        int count = binding.indicatorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = binding.indicatorContainer.getChildAt(i);
            // 选中的指示点更不透明，未选中的稍微透明
            dot.setAlpha(i == position ? 1.0f : 0.4f);
        }
    }

    /**
     * 处理轮播图点击事件，根据轮播类型跳转到对应页面
     */
    private void handleSlideClick(@Nullable SlideShow slideShow) {
        if (slideShow == null) {
            return;
        }

        String slideshowType = slideShow.getSlideshowType();
        String outsideChain = slideShow.getOutsideChain();
        
        LogUtils.d("SlideshowFragment", "handleSlideClick: type=" + slideshowType + ", url=" + outsideChain);

        // Unknown codes, a null type among them, end here and the tap is ignored.
        SlideshowType type = SlideshowType.fromType(slideshowType);
        if (type == null) {
            LogUtils.d("SlideshowFragment", "handleSlideClick: Unknown type=" + slideshowType);
            return;
        }

        switch (type) {
            case PRIVACY_POLICY:
            case USER_AGREEMENT:
            case TUTORIAL:
            case FAQ:
            case CONTACT:
                // 跳转到 WebView 加载指定的 URL
                if (!TextUtils.isEmpty(outsideChain)) {
                    WebViewActivity.start(requireContext(), outsideChain, type.getTitle());
                }
                break;
            case MEMBER_CENTER:
                // 跳转到会员中心
                VipActivity.start(requireContext());
                break;
            case ACTIVITY_CENTER:
                // 跳转到活动中心
                ActivityCenterActivity.start(requireContext());
                break;
        }
    }

    /**
     * 启动自动轮播
     */
    private void startAutoScroll(int itemCount) {
        // Any earlier loop is cleared first, so repeated list updates never leave two runnables
        // posting at once.
        stopAutoScroll();

        if (itemCount <= 1) {
            return;
        }

        autoScrollHandler = new Handler(Looper.getMainLooper());
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // After onDestroyView the binding is null, so a late run neither moves a page nor
                // posts itself again.
                if (binding != null) {
                    int currentItem = binding.viewPager2.getCurrentItem();
                    // Wraps to the start: with 3 slides, page 2 moves to (2 + 1) % 3 = 0.
                    int nextItem = (currentItem + 1) % itemCount;
                    binding.viewPager2.setCurrentItem(nextItem, true);
                    
                    // The runnable posts itself again only while the handler field is set, and
                    // stopAutoScroll clears that field.
                    if (autoScrollHandler != null) {
                        autoScrollHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
                    }
                }
            }
        };
        autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    /**
     * 停止自动轮播
     */
    private void stopAutoScroll() {
        if (autoScrollHandler != null && autoScrollRunnable != null) {
            // Removes the pending post; clearing both fields then makes a run already under way
            // skip its repost.
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler = null;
            autoScrollRunnable = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopped before the binding is cleared, so no posted step outlives the view.
        stopAutoScroll();
        binding = null;
    }

    /**
     * 轮播类型枚举
     */
    private enum SlideshowType {
        PRIVACY_POLICY("1", "隐私政策"),
        USER_AGREEMENT("2", "用户协议"),
        TUTORIAL("3", "使用教程"),
        FAQ("4", "常见问题"),
        CONTACT("5", "联系方式"),
        MEMBER_CENTER("7", "会员中心"),
        ACTIVITY_CENTER("8", "活动中心");

        private final String type;
        private final String title;

        SlideshowType(String type, String title) {
            this.type = type;
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public static SlideshowType fromType(String type) {
            for (SlideshowType slideshowType : values()) {
                // equals is called on the constant's code, so a null argument simply fails to
                // match, and the method returns null.
                if (slideshowType.type.equals(type)) {
                    return slideshowType;
                }
            }
            return null;
        }
    }
}
