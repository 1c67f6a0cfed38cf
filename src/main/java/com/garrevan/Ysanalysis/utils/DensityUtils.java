package com.garrevan.Ysanalysis.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.WeakHashMap;

/**
 * 屏幕密度适配工具类
 * 通过调整 DisplayMetrics 的 density/scaledDensity 值,
 * 使 WRAP_CONTENT / MATCH_PARENT / 硬编码 dp 值在不同宽度手机上
 * 产生不同的 px 结果, 从而让 TextView 自动换行、布局撑开,
 * 相当于一份 layout 覆盖无限宽度范围.
 *
 * 横屏大屏设备通过固定逻辑宽度实现 letterbox 效果,避免内容过宽排版不合理.
 *
 */
public final class DensityUtils {

    /** 原始密度(init 时快照) */
    private static float sNoncompatDensity;
    /**
     * Together with sNoncompatDensity, this gives the user's font scale as scaledDensity /
     * density. It is refreshed whenever the system text size changes.
     */
    private static float sNoncompatScaledDensity;
    /** 设计稿宽度(dp), 由 init 注入 */
    private static float sDesignWidthDp = 375f;

    /** 已应用 letterbox 效果的 Activity 记录 */
    private static final WeakHashMap<Activity, Boolean> sLetterboxApplied = new WeakHashMap<>();

    /**
     * 初始化并开启自动适配
     * <p>
     * 注册 Activity 生命周期回调,对所有 Activity 生效
     * </p>
     *
     * @param app           Application 实例
     * @param designWidthDp 设计稿宽度(dp)
     */
    public static void init(final Application app, final float designWidthDp) {
        // Overwritten on every call and later read by getLetterboxWidth, so the last init wins.
        sDesignWidthDp = designWidthDp;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Zero means no snapshot has been taken yet. Later init calls skip the snapshot and the
        // font callback, but still run everything after this block.
        if (sNoncompatDensity == 0) {
            // 快照原始设备密度(只记录一次,避免开关系统字号时覆盖原始值)
            sNoncompatDensity = dm.density;
            sNoncompatScaledDensity = dm.scaledDensity;

            app.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // 用户切换系统字号时, 只更新 scaledDensity 以保持 SP 字号正确缩放
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Only the scaled value is refreshed. sNoncompatDensity keeps its first
                        // snapshot.
                        sNoncompatScaledDensity = app.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        // 对 Application 自身的 Context 生效
        setDensity(app, designWidthDp);

        // Registered again on every init call, so calling init twice adjusts each Activity twice.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 对每个 Activity 对应的 Context 生效
                // 关键:必须对每个 Activity 都调用(即使目标 density 不变),
                // 因为 Activity 的 Resources 是独立创建的, 不会被传染
                setCustomDensity(activity, app, designWidthDp);
            }

            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * 判断设备是否为平板（根据屏幕布局大小）
     *
     * @param context Context
     * @return true 表示为平板设备
     */
    private static boolean isTablet(Context context) {
        // Both LARGE and XLARGE size classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 判断当前是否为横屏模式
     *
     * @param context Context
     * @return true 表示横屏
     */
    private static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 判断屏幕宽高比是否接近正方形（即 1.0~1.3 倍范围）
     *
     * @param context Context
     * @return true 表示接近正方形
     */
    private static boolean isNearSquareAspectRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Long side over short side, so the ratio is always at least 1. For example, 2048x1536
        // gives 1.33, which is not near square.
        float ratio = (float) Math.max(width, height) / Math.min(width, height);
        return ratio >= 1.0f && ratio <= 1.3f;
    }

    /**
     * 判断是否需要应用 letterbox（固定宽度）效果
     * 规则:平板设备 && (横屏 || 宽高比接近正方形)
     *
     * @param context Context
     * @return true 表示需要应用 letterbox 效果
     */
    private static boolean shouldApplyLetterbox(Context context) {
        if (!isTablet(context)) {
            return false;
        }
        return isLandscape(context) || isNearSquareAspectRatio(context);
    }

    /**
     * 获取 letterbox 效果应有的宽度像素值
     * 供外部组件判断是否需要 letterbox 布局
     *
     * @param context Context
     * @return letterbox 宽度像素值，-1 表示无需 letterbox
     */
    public static int getLetterboxWidth(Context context) {
        if (!shouldApplyLetterbox(context)) {
            return -1;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, heightPixels 1600 with a 375 dp design gives 1600 * 0.46875 = 750 px. The
        // result is truncated to int, and -1 means no letterbox.
        return (int) (metrics.heightPixels * (sDesignWidthDp / 800f));
    }

    /**
     * 应用 letterbox 效果：通过将 content view 固定为目标宽度并居中显示
     * 左右两侧用黑色背景填充，呈现 letterbox（信封式）效果
     *
     * @param activity      目标 Activity
     * @param designWidthDp 设计稿宽度(dp)
     */
    private static void applyLetterboxEffect(Activity activity, float designWidthDp) {
        // Applied once per Activity instance, so a later change in the same instance keeps the
        // first width. Weak keys let destroyed Activities be collected.
        if (sLetterboxApplied.containsKey(activity)) {
            return;
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // 按设计稿宽度与 800 的比例, 由屏幕高度计算目标宽度
        int letterboxWidth = (int) (screenHeight * (designWidthDp / 800f));

        // 设置窗口背景为黑色，使 letterbox 两侧区域显示为黑边
        activity.getWindow().setBackgroundDrawableResource(android.R.color.black);

        // 获取 content view，将其宽度设为目标值并居中
        View contentView = activity.findViewById(android.R.id.content);
        // Only the width changes. Gravity is set only for FrameLayout or LinearLayout params;
        // other parents position the view their own way.
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = letterboxWidth;
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            } else if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
            }
            contentView.setLayoutParams(params);
        }

        sLetterboxApplied.put(activity, true);
    }

    /**
     * 将 density/scaledDensity 写入到 DisplayMetrics 对象中
     * <p>
     * 注意: 这里使用 sNoncompatScaledDensity(而非 context 当前值)来计算,
     *       保证用户开/关系统字号后, SP 字号变化能正确反映在 dp→px 映射上
     * </p>
     * <p>
     * 注意:Activity 的 Resources 是独立创建的,不会被 Application 的改写传染,
     *       因此 Activity.onCreate 中必须单独调用一次,即使数值不变
     * </p>
     * <p>
     * 平板设备不做密度改写
     * </p>
     *
     * @param activity      目标 Context
     * @param app           Application Context
     * @param designWidthDp 设计稿宽度(dp)
     */
    public static void setCustomDensity(Activity activity, Application app, final float designWidthDp) {
        // 判断是否为平板且符合 letterbox 条件
        if (shouldApplyLetterbox(activity)) {
            // Letterboxed Activities keep the device's own density, and no dp rewrite happens.
            applyLetterboxEffect(activity, designWidthDp);
            return;
        }

        // Tablets that don't qualify for letterbox also keep their native density.
        if (isTablet(activity)) {
            return;
        }

        // Only the pixel sizes are read here, and the density rewrite does not change them.
        DisplayMetrics appDm = app.getResources().getDisplayMetrics();
        // 手机/折叠屏内屏适配：基于屏幕最小边计算密度
        float screenWidthPx = Math.min(appDm.widthPixels, appDm.heightPixels);
        // For example, a 1080 px short side with a 375 dp design gives density 2.88 and densityDpi
        // (int) 460.8 = 460.
        float targetDensity = screenWidthPx / designWidthDp;
        // Requires init to have run first. Otherwise sNoncompatDensity is 0 and the division
        // yields NaN.
        float fontScale = sNoncompatScaledDensity / sNoncompatDensity;
        float targetScaledDensity = targetDensity * fontScale;
        int targetDensityDpi = (int) (160 * targetDensity);

        // App 级 Context 先写入
        appDm.density = targetDensity;
        appDm.scaledDensity = targetScaledDensity;
        appDm.densityDpi = targetDensityDpi;

        // Activity Context 独立写入(Resources 对象不同,必须区分写入)
        DisplayMetrics activityDm = activity.getResources().getDisplayMetrics();
        activityDm.density = targetDensity;
        activityDm.scaledDensity = targetScaledDensity;
        activityDm.densityDpi = targetDensityDpi;
    }

    /**
     * 内部方法：为指定 Application 设置密度
     * <p>
     * 平板设备跳过，此处只处理手机/折叠屏
     * </p>
     *
     * @param app           Application 实例
     * @param designWidthDp 设计稿宽度(dp)
     */
    private static void setDensity(Application app, final float designWidthDp) {
        // Tablets keep native density whatever the orientation. Whether to letterbox is decided
        // per Activity.
        if (isTablet(app)) {
            // 将在 setCustomDensity 中处理 letterbox
            return;
        }
        // 手机/折叠屏内屏适配：计算目标密度
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        float screenWidthPx = Math.min(dm.widthPixels, dm.heightPixels);
        // Same formula as setCustomDensity; keep the two in step.
        float targetDensity = screenWidthPx / designWidthDp;
        float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        dm.density = targetDensity;
        dm.scaledDensity = targetScaledDensity;
        dm.densityDpi = (int) (160 * targetDensity);
    }

    private DensityUtils() {
        throw new UnsupportedOperationException("Cannot be instantiated");
    }
}
