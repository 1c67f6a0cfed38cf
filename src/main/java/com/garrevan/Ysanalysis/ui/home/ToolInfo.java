package com.garrevan.Ysanalysis.ui.home;

/**
 * 功能说明：
 * - 用于首页“工具区域”显示的数据模型类。
 * - 可表示视频处理类工具（如格式转换、字幕合并、压缩等）的基本信息。
 * <p>
 * 交互逻辑：
 * 1. 由 ToolRepository 生成实例；
 * 2. 作为 RecyclerView 的数据项传递到 ToolListAdapter；
 * 3. 包含图标资源名与标题文字，用于 item_tool.xml 渲染。
 */
public class ToolInfo {

    // 图标资源名（Drawable名称），通过 context.getResources().getIdentifier(...) 动态获取
    private final String iconResName;

    // 工具标题文字（如 “视频转码”、“字幕合并”）
    private final String title;

    /**
     * 构造方法
     *
     * @param iconResName 图标资源名（不带 R.drawable 前缀）
     * @param title       工具名称
     */
    public ToolInfo(String iconResName, String title) {
        // Both values are stored as given. The adapter calls equals() on both and resolves
        // iconResName as a drawable name, so neither should be null.
        this.iconResName = iconResName;
        this.title = title;
    }

    // 获取图标资源名，用于 getIdentifier 查找后 setImageResource 动态加载
    public String getIconResName() {
        return iconResName;
    }

    // 获取标题文字，用于 RecyclerView Item 显示
    public String getTitle() {
        return title;
    }
}
