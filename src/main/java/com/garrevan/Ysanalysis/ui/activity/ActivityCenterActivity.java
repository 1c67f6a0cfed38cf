package com.garrevan.Ysanalysis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrevan.Ysanalysis.R;

/**
 * 活动中心 —— 占位：只为让 SlideshowFragment（进而 ExtractionActivity）在 work-c 分支编译。
 * 合并时以 issue 8 的 ActivityCenterActivity 为准，替换本文件。
 */
public class ActivityCenterActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_center);
    }
}
