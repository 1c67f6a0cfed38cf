/*
 * Shows the daily sign-in screen and keeps it in step with a SignInViewModel. onCreate binds the
 * layout, wires the back and sign-in buttons, subscribes to the view model's four LiveData streams
 * and then requests the sign-in info. Loaded data updates the day counter and rebuilds a grid of
 * rows holding up to three cards each; a day-7 entry uses its own layout, whose width is set after
 * layout so it spans two card slots. While a request runs the button is disabled and relabelled;
 * errors and successes show a one-button dialog, and confirming the success dialog reloads the
 * info.
 */
package com.garrevan.Ysanalysis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.SignInData;
import com.garrevan.Ysanalysis.databinding.ActivitySignInBinding;
import com.garrevan.Ysanalysis.utils.DialogHelper;

import java.util.List;

/**
 * 签到页面
 */
public class SignInActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; every observer and the deferred layout listener
     * read views through it.
     */
    private ActivitySignInBinding binding;
    private SignInViewModel viewModel;
    
    // 每行显示3个项目
    private static final int ITEMS_PER_ROW = 3;
    // 卡片间距（dp）
    private static final int CARD_SPACING_DP = 8;
    
    /**
     * Opens this screen without passing any extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the content is laid out edge to edge, behind the system
        // bars.
        EdgeToEdge.enable(this);
        
        binding = ActivitySignInBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(SignInViewModel.class);
        
        // 设置点击事件
        setupClickListeners();
        // 设置观察者
        setupObservers();
        
        // 加载签到信息
        viewModel.loadSignInInfo();
    }
    
    /**
     * 设置点击事件
     */
    private void setupClickListeners() {
        // 返回按钮
        binding.ivSignInBack.setOnClickListener(v -> finish());
        
        // 签到按钮点击
        binding.btnSignIn.setOnClickListener(v -> {
            onSignInClick();
        });
    }
    
    /**
     * 设置观察者
     */
    private void setupObservers() {
        // 观察签到信息
        viewModel.getSignInLiveData().observe(this, signIn -> {
            // Null values are ignored, so the day counter and grid keep whatever they last showed.
            if (signIn != null) {
                // 更新签到天数
                updateSignInDays(signIn.getSignInDays());
                // 渲染签到列表
                renderSignInGrid(signIn.getSignInList());
            }
        });
        
        // 观察错误信息
        viewModel.getErrorLiveData().observe(this, error -> {
            if (error != null) {
                // No click handler is passed, unlike the success dialog below.
                DialogHelper.showSingleButtonDialog(
                    this, "提示", error, "确定", null, true
                );
            }
        });
        
        // 观察成功信息
        viewModel.getSuccessLiveData().observe(this, success -> {
            if (success != null) {
                // doSignIn's success path already calls loadSignInInfo, so a successful sign-in
                // fetches the info once then and again when this dialog is confirmed.
                DialogHelper.showSingleButtonDialog(
                    this, "提示", success, "确定",
                    (dialog, which) -> {
                        // 重新加载签到信息
                        viewModel.loadSignInInfo();
                    }, true
                );
            }
        });
        
        // 观察加载状态
        viewModel.getLoadingLiveData().observe(this, loading -> {
            // The view model only posts true or false here; disabling the button while true keeps
            // repeated taps from starting overlapping requests.
            binding.btnSignIn.setEnabled(!loading);
            if (loading) {
                binding.btnSignIn.setText("加载中...");
            } else {
                binding.btnSignIn.setText("签到");
            }
        });
    }
    
    /**
     * 更新签到天数
     */
    private void updateSignInDays(String days) {
        binding.tvSignInDays.setText(days);
    }
    
    /**
     * 渲染签到列表
     */
    private void renderSignInGrid(List<SignInData> signInList) {
        // Returns before the grid is cleared, so a null or empty list leaves the previous grid on
        // screen.
        if (signInList == null || signInList.isEmpty()) {
            return;
        }
        
        int totalItems = signInList.size();
        
        // 清空现有视图
        binding.llSignInGrid.removeAllViews();
        
        // 创建行布局
        LinearLayout currentRow = null;
        for (int i = 0; i < totalItems; i++) {
            SignInData item = signInList.get(i);
            
            // 每 ITEMS_PER_ROW 个项目创建新行
            if (i % ITEMS_PER_ROW == 0) {
                // A new row starts at every index divisible by three: seven entries give rows at
                // 0, 3 and 6, holding 3, 3 and 1 cards, so with days 1–7 in order day 7 sits alone
                // in the last row.
                currentRow = new LinearLayout(this);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                binding.llSignInGrid.addView(currentRow);
            }
            
            // 创建签到项视图
            View itemView = createSignInItemView(item);
            if (currentRow != null) {
                currentRow.addView(itemView);
            }
        }
    }
    
    /**
     * 创建签到项视图
     */
    private View createSignInItemView(SignInData item) {
        View itemView;
        if (item.getDay() == 7) {
            // Inflated without a parent, so the root's XML layout params are not applied; the
            // params below are set in code instead.
            final View finalItemView = LayoutInflater.from(this).inflate(R.layout.item_sign_in_day7, null);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            int margin = dpToPx(CARD_SPACING_DP);
            params.setMargins(margin, margin, margin, margin);
            finalItemView.setLayoutParams(params);
            
            // The grid's width is zero until it has been measured, so the two-slot width is
            // computed in a global layout callback rather than here.
            binding.llSignInGrid.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on first call so the width is computed once per created card.
                    binding.llSignInGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    
                    int containerWidth = binding.llSignInGrid.getWidth();
                    int spacing = dpToPx(CARD_SPACING_DP);
                    int totalSpacing = spacing * 4; // 3个项目, 4个间隔
                    // 单个卡片宽度大约是容器宽度的1/3
                    int baseItemWidth = (containerWidth - totalSpacing) / ITEMS_PER_ROW;
                    // 第7天占2个宽度
                    int finalDayWidth = baseItemWidth * 2 + spacing;
                    
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalItemView.getLayoutParams();
                    // Replaces the MATCH_PARENT width given when the card was created.
                    params.width = finalDayWidth;
                    finalItemView.setLayoutParams(params);
                }
            });
            
            itemView = finalItemView;
            
            // The day-7 card only gets its description text; no day label, status icon or reward
            // is filled in.
            TextView tvDescription = itemView.findViewById(R.id.tv_sign_in_day7_description);
            if (tvDescription != null && item.getDescription() != null) {
                tvDescription.setText(item.getDescription());
            }
        } else {
            // Width 0 with weight 1 splits a row equally among its cards, so a last row with one
            // or two cards stretches them over the full row width.
            itemView = LayoutInflater.from(this).inflate(R.layout.item_sign_in, null);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, 
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                1.0f
            );
            int margin = dpToPx(CARD_SPACING_DP);
            params.setMargins(margin, margin, margin, margin);
            itemView.setLayoutParams(params);
            
            TextView tvDay = itemView.findViewById(R.id.tv_sign_in_day);
            ImageView ivIcon = itemView.findViewById(R.id.iv_sign_in_icon);
            TextView tvReward = itemView.findViewById(R.id.tv_sign_in_reward);
            
            tvDay.setText("第" + item.getDay() + "天");
            
            // Only status "1" counts as signed in; any other value, including null, shows the
            // unfinished icon.
            if ("1".equals(item.getStatus())) {
                ivIcon.setImageResource(R.drawable.ic_sign_in_finished);
            } else {
                ivIcon.setImageResource(R.drawable.ic_sign_in_unfinished);
            }
            
            tvReward.setText(String.valueOf(item.getRewardValue()));
        }
        
        return itemView;
    }
    
    /**
     * 点击签到按钮
     */
    private void onSignInClick() {
        viewModel.doSignIn();
    }
    
    /**
     * 将 dp 转换为 px
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The product is truncated, not rounded: 8 dp at density 1.33 is 10.64, which becomes 10
        // px.
        return (int) (dp * density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view hierarchy held by the binding once the activity is destroyed.
        binding = null;
    }
}
