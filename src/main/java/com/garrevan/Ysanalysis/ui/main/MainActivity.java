/*
 * Hosts one fragment container and swaps one of three screens into it when a bottom navigation
 * item is selected. onCreate applies a custom screen density scaled to a 480 dp design width
 * before super.onCreate. It then enables edge-to-edge drawing, inflates the binding, wires the
 * inset and navigation listeners, and shows the home screen only on a fresh start. showFragment
 * remembers the last shown fragment in currentFragment, so selecting the screen already on display
 * does nothing.
 */
package com.garrevan.Ysanalysis.ui.main;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityMainBinding;
import com.garrevan.Ysanalysis.ui.home.HomeFragment;
import com.garrevan.Ysanalysis.ui.profile.ProfileFragment;
import com.garrevan.Ysanalysis.ui.synchronization.TransmissionFragment;
import com.garrevan.Ysanalysis.utils.DensityUtils;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 主Activity，应用启动入口
 * 包含底部导航栏和Fragment容器
 */
public class MainActivity extends AppCompatActivity {
    
    private static final String TAG = "MainActivity";
    
    /**
     * UI设计稿宽度（dp）
     */
    private static final float DESIGN_WIDTH_DP = 480f;

    private ActivityMainBinding binding;
    private Fragment currentFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置适配密度（必须在super.onCreate之前调用）
        DensityUtils.setCustomDensity(this, getApplication(), DESIGN_WIDTH_DP);
        
        super.onCreate(savedInstanceState);
        
        // 启用EdgeToEdge模式
        EdgeToEdge.enable(this);
        
        // The binding must exist before setupSystemBars and setupBottomNavigation run, because
        // both read views from it.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        LogUtils.i(TAG, "MainActivity启动");
        
        // 设置状态栏和导航栏
        setupSystemBars();
        
        // 设置底部导航
        setupBottomNavigation();
        
        // 默认显示首页
        if (savedInstanceState == null) {
            // After a recreation the fragment manager restores the previous fragment itself, so
            // adding HomeFragment here would replace it. currentFragment is not restored, so the
            // first selection after recreation always replaces the fragment.
            showFragment(new HomeFragment());
        }
    }
    
    /**
     * 设置系统栏UI
     * 根布局只避让左右两侧，底部导航栏避让底部系统栏
     */
    private void setupSystemBars() {
        // 根布局只处理左右 inset，顶部和底部不加内边距
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top and bottom padding stay 0 so content draws under the status bar. ProfileFragment
            // pads its own top, and the bottom navigation pads the bottom.
            v.setPadding(systemBars.left, 0, systemBars.right, 0);
            return insets;
        });
        
        // 底部导航栏需要为系统导航栏留出空间
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNavigation, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Keeps the view's existing left, top and right padding and replaces only the bottom.
            // For example, a 48 px system navigation bar gives a bottom padding of 48 px.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), 
                        v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
    }
    
    /**
     * 设置底部导航栏
     */
    private void setupBottomNavigation() {
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            Fragment fragment;
            
            if (itemId == R.id.navigation_home) {
                fragment = new HomeFragment();
            } else if (itemId == R.id.navigation_transmission) {
                fragment = new TransmissionFragment();
            } else if (itemId == R.id.navigation_profile) {
                fragment = new ProfileFragment();
            } else {
                // Unknown item ids fall back to the home screen.
                fragment = new HomeFragment();
            }
            
            showFragment(fragment);
            // Returning true marks the item as selected, so the highlight moves even when
            // showFragment skips the switch.
            return true;
        });
    }
    
    /**
     * 显示指定Fragment
     * @param fragment 要显示的Fragment
     */
    private void showFragment(Fragment fragment) {
        // 如果是同一个Fragment，不重复切换
        if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
            // The check compares classes, not instances, so the fragment just created for a
            // reselected tab is discarded unused.
            return;
        }
        
        LogUtils.d(TAG, "切换Fragment: " + fragment.getClass().getSimpleName());
        
        // replace removes whatever is in the container. No back stack entry is added, so the back
        // button does not return to the previous tab.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_fragment_container, fragment)
                .commit();
        
        currentFragment = fragment;
    }
}
