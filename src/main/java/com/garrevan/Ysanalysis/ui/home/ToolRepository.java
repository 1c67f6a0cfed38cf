/*
 * Supplies the fixed set of eleven home-screen tools, each pairing a drawable name with a display
 * title. A new list is built on each call. All titles are distinct, which the adapter needs
 * because it treats titles as item identity.
 */
package com.garrevan.Ysanalysis.ui.home;

import java.util.Arrays;
import java.util.List;

/**
 * 功能说明：
 * - 工具列表数据仓库类。
 * - 提供首页工具条所需的工具数据（如转码、字幕合并、修改MD5等）。
 * <p>
 * 交互逻辑：
 * 1. 在 HomeViewModel 中调用 provideDefaultTools() 获取静态工具列表；
 * 2. 列表作为 RecyclerView 数据源传入 ToolListAdapter；
 * 3. Adapter 再根据每个 ToolInfo 动态加载图标和标题。
 */
public class ToolRepository {

    // 提供默认的工具数据列表
    public static List<ToolInfo> provideDefaultTools() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. The
        // entries' order here is the order the adapter displays them in.
        return Arrays.asList(
                new ToolInfo("ic_tool_change_video", "视频转码"),
                new ToolInfo("ic_tool_subtitle_merg", "字幕合并"),
                new ToolInfo("ic_tool_cut_time", "时长裁剪"),
                new ToolInfo("ic_tool_joint_video", "视频拼接"),
                new ToolInfo("ic_tool_reverse_video", "视频倒放"),
                new ToolInfo("ic_tool_speed_video", "视频变速"),
                new ToolInfo("ic_tool_mirror_video", "视频镜像"),
                new ToolInfo("ic_tool_cut_size", "尺寸裁剪"),
                new ToolInfo("ic_tool_compress_video", "视频压缩"),
                new ToolInfo("ic_tool_video_gif", "视频转GIF"),
                new ToolInfo("ic_tool_modify_md5", "修改md5")
        );
    }
}
