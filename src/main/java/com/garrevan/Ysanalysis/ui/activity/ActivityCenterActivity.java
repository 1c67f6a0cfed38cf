package com.garrevan.Ysanalysis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.ActivityActivityCenterBinding;

/**
 * 活动中心：每日签到、分享链接
 */
public class ActivityCenterActivity extends AppCompatActivity {

    private ActivityActivityCenterBinding binding;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityActivityCenterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.tvActivityTitle.setText(R.string.activity_center_title);
        binding.tvActivityCheckinDetail.setText(R.string.activity_checkin_detail);
        binding.tvActivityShareDetail.setText(R.string.activity_share_detail);

        binding.ivActivityBack.setOnClickListener(v -> finish());
        // 签到卡片 -> 签到页面
        binding.cardActivityCheckin.setOnClickListener(v -> SignInActivity.start(this));
        // 分享卡片 -> 分享页面
        binding.cardActivityShare.setOnClickListener(v -> ShareActivity.start(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
