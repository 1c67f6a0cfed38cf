package com.garrevan.Ysanalysis.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.ShareHistoryRepository;
import com.garrevan.Ysanalysis.databinding.ActivityShareBinding;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 分享有礼：复制分享文案发布后，提交发布的链接等待审核
 */
public class ShareActivity extends AppCompatActivity {

    private static final String TAG = "ShareActivity";

    private ActivityShareBinding binding;
    private String[] templates;
    private int templateIndex = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        binding = ActivityShareBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        templates = getResources().getStringArray(R.array.share_templates);
        binding.tvShareTitle.setText(R.string.share_title);
        binding.tvShareTemplateContent.setText(templates[templateIndex]);

        binding.ivShareBack.setOnClickListener(v -> finish());
        binding.ivShareHistory.setOnClickListener(v -> ShareHistoryActivity.start(this));
        // 换一个文案
        binding.tvShareChangeTemplate.setOnClickListener(v -> {
            templateIndex = (templateIndex + 1) % templates.length;
            binding.tvShareTemplateContent.setText(templates[templateIndex]);
        });
        binding.tvShareCopy.setOnClickListener(v -> copyTemplate());
        // 粘贴剪贴板中的链接
        binding.ivShareLinkAction.setOnClickListener(v -> pasteLink());
        binding.btnShareSubmit.setOnClickListener(v -> submit());
    }

    private void copyTemplate() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", templates[templateIndex]));
        Toast.makeText(this, R.string.share_copied, Toast.LENGTH_SHORT).show();
    }

    private void pasteLink() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            binding.etShareLink.setText(clip.getItemAt(0).getText().toString().trim());
        }
    }

    private void submit() {
        String link = binding.etShareLink.getText().toString().trim();
        if (link.isEmpty()) {
            Toast.makeText(this, R.string.share_link_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        binding.btnShareSubmit.setEnabled(false);
        ShareHistoryRepository.getInstance().submitShare(link, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (binding == null) return;
                binding.btnShareSubmit.setEnabled(true);
                if (response.isSuccess()) {
                    binding.etShareLink.setText("");
                    Toast.makeText(ShareActivity.this, R.string.share_submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShareActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtils.e(TAG, "提交分享链接失败: " + errorMsg);
                if (binding == null) return;
                binding.btnShareSubmit.setEnabled(true);
                Toast.makeText(ShareActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
