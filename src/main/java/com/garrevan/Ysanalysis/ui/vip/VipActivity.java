/*
 * Shows the membership purchase screen: four fixed plan cards are filled from the pricing list
 * that VipViewModel loads, one card stays highlighted, and the purchase button leads through
 * login, a payment-method sheet, order creation and a PaymentHelper call. Control runs one way
 * through the view model: card taps call selectPricing, purchaseVip raises the payment-dialog
 * event, the sheet's confirmation calls createPayOrder, and the returned order is paid using the
 * pay type the view model recorded. Card position i is tied to the i-th pricing entry, so the
 * order of the server list decides which plan appears on which card.
 */
package com.garrevan.Ysanalysis.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.response.PayOrderResponse;
import com.garrevan.Ysanalysis.data.model.response.Pricing;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.databinding.ActivityVipBinding;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.ui.vip.dialog.PaymentBottomSheetDialog;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.PaymentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP会员页面
 * 展示会员套餐列表，支持购买会员
 */
public class VipActivity extends AppCompatActivity {

    /**
     * Valid from onCreate until onDestroy sets it to null.
     */
    private ActivityVipBinding binding;
    private VipViewModel viewModel;
    private UserPreferences userPreferences;

    // 会员卡片列表
    private List<LinearLayout> pricingCardList = new ArrayList<>();

    // 当前选中的套餐索引
    private int selectedIndex = 0;

    // 登录弹窗Tag
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";

    /**
     * Launches the screen from any Context with no extras, because the page loads its plans and
     * user data itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With edge-to-edge drawing the content runs under the system bars, which setupSystemBars
        // offsets with padding.
        EdgeToEdge.enable(this);
        binding = ActivityVipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Scoped to this activity, so the view model and its LiveData outlive configuration
        // changes that recreate the activity.
        viewModel = new ViewModelProvider(this).get(VipViewModel.class);
        userPreferences = UserPreferences.getInstance();

        setupSystemBars();
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // initViews must run before setupClickListeners, which attaches listeners by iterating
        // pricingCardList; in the other order the cards would get no click handlers.
        initViews();
        setupClickListeners();
        setupObservers();
        loadUserInfo();

        // 加载商品列表
        viewModel.loadPricingList();
    }

    /**
     * 处理系统栏（状态栏、导航栏）的边距
     */
    private void setupSystemBars() {
        // Toolbar 顶部内边距
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, insets) -> {
            // Only the top inset is applied; the left, right and bottom padding are set to 0,
            // replacing whatever padding the layout gave the toolbar.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, 0);
            return insets;
        });

        // 底部购买区域的底部内边距
        int originalPaddingBottom = binding.llPurchaseSection.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.llPurchaseSection, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                    v.getPaddingRight(), originalPaddingBottom + systemBars.bottom);
            // Returning CONSUMED stops the insets from being passed on to this view's children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void initViews() {
        // 卡片顺序：年卡、月卡、周卡、永久卡
        pricingCardList.add(binding.llVipYear);
        pricingCardList.add(binding.llVipMonth);
        pricingCardList.add(binding.llVipWeek);
        pricingCardList.add(binding.llVipPermanent);

        // 设置会员协议文本，点击"会员服务协议"跳转到WebView
        setupAgreementText();
    }

    /**
     * 设置协议文本，让"《会员服务协议》"部分可点击并跳转
     */
    private void setupAgreementText() {
        String fullText = "开通会员即表示同意《会员服务协议》";
        SpannableString spannableString = new SpannableString(fullText);

        // 找到"《会员服务协议》"的位置
        String clickableText = "《会员服务协议》";
        // The span is applied only if the link text is found, so a change to fullText that drops
        // clickableText still shows the sentence, just without a link.
        int startIndex = fullText.indexOf(clickableText);
        if (startIndex != -1) {
            // The end index is exclusive, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing
            // when text is inserted at its edges.
            int endIndex = startIndex + clickableText.length();

            // 设置可点击样式
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 点击跳转到WebView，ruleId=8 是会员服务协议
                    openWebView(8, "会员服务协议");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置超链接颜色（蓝色）
                    ds.setColor(Color.parseColor("#1E88E5"));
                    // 不显示下划线
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        binding.tvAgreement.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置点击时无高亮背景色
        binding.tvAgreement.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 打开WebView显示协议内容
     * @param ruleId 协议规则ID
     * @param defaultTitle 默认标题
     */
    private void openWebView(int ruleId, String defaultTitle) {
        // Agreement content comes from the locally stored app config; if it or its rule list is
        // missing, the tap does nothing.
        AppConfig appConfig = AppPreferences.getAppConfig(this);
        if (appConfig == null || appConfig.getRules() == null) {
            return;
        }

        // 获取协议内容
        String content = null;
        String title = defaultTitle;
        // The first rule with a matching id wins, and its title replaces defaultTitle only when it
        // is non-empty.
        for (AppRule rule : appConfig.getRules()) {
            if (rule.getId() == ruleId) {
                content = rule.getContent();
                if (rule.getTitle() != null && !rule.getTitle().isEmpty()) {
                    title = rule.getTitle();
                }
                break;
            }
        }

        // A matching rule with no content is ignored too, so the WebView opens only when there is
        // something to show.
        if (content == null || content.isEmpty()) {
            return;
        }

        // 跳转到WebViewActivity
        Intent intent = new Intent(this, WebViewActivity.class);
        // The rule's content string is passed as the URL extra.
        intent.putExtra(WebViewActivity.EXTRA_URL, content);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        startActivity(intent);
    }

    private void setupClickListeners() {
        // Toolbar 返回按钮
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // 会员卡片点击事件
        for (int i = 0; i < pricingCardList.size(); i++) {
            // Copied into a final local so each lambda captures its own card index.
            final int index = i;
            pricingCardList.get(i).setOnClickListener(v -> selectPricingCard(index));
        }

        // 开通会员按钮
        binding.btnVipPurchase.setOnClickListener(v -> onPurchaseClick());
    }

    /**
     * 开通会员按钮点击
     * 如果用户未登录，则弹出登录弹窗
     */
    private void onPurchaseClick() {
        // Logged-out users are sent to login first; the success listener set in showLoginDialog
        // then resumes the purchase.
        if (!userPreferences.isLogin()) {
            showLoginDialog();
            return;
        }
        viewModel.purchaseVip();
    }

    /**
     * 显示登录弹窗
     */
    private void showLoginDialog() {
        // 检查是否已经显示了登录弹窗
        Fragment existingDialog = getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
        // Looking the sheet up by LOGIN_DIALOG_TAG, the same tag show uses below, prevents a
        // second sheet from stacking on repeated taps.
        if (existingDialog instanceof LoginBottomSheetDialog) {
            return;
        }

        // 创建登录成功回调
        LoginBottomSheetDialog loginDialog = new LoginBottomSheetDialog();
        // After a successful login the header is refreshed first, then purchaseVip continues the
        // flow the user started.
        loginDialog.setOnLoginSuccessListener(() -> {
            // 登录成功后更新用户信息
            loadUserInfo();
            // 登录成功后自动触发购买
            viewModel.purchaseVip();
        });

        // 显示登录弹窗
        loginDialog.show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }

    private void setupObservers() {
        // 监听商品列表
        viewModel.getPricingListLiveData().observe(this, pricingList -> {
            // Null or empty lists are ignored, so the cards keep their layout defaults.
            if (pricingList != null && !pricingList.isEmpty()) {
                updatePricingCards(pricingList);
            }
        });

        // 监听选中商品变化
        viewModel.getSelectedPricingLiveData().observe(this, pricing -> {
            if (pricing != null) {
                LogUtils.d("VipActivity", "选中商品: " + pricing.getTitle());
            }
        });

        // 监听错误信息
        viewModel.getErrorLiveData().observe(this, error -> {
            // Each non-null error value opens its own dialog.
            if (error != null) {
                showErrorDialog(error);
            }
        });

        // 监听加载状态
        viewModel.getLoadingLiveData().observe(this, isLoading -> {
        });

        // 监听显示支付弹窗事件
        viewModel.getShowPaymentDialogEvent().observe(this, show -> {
            // Resetting the event to false right after showing means LiveData's redelivery of the
            // latest value, such as after a configuration change, does not reopen the sheet.
            if (show != null && show) {
                showPaymentDialog();
                viewModel.resetPaymentDialogEvent();
            }
        });

        // 监听支付订单结果
        viewModel.getPayOrderResultLiveData().observe(this, result -> {
            if (result != null) {
                // Cleared after handling for the same reason, so each order result is passed to
                // PaymentHelper only once.
                handlePayment(result);
                viewModel.clearPayOrderResult();
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        User user = userPreferences.getUserInfo();
        // The header changes only when a phone number exists; otherwise it keeps its current text.
        if (user != null && user.getMobilePhone() != null) {
            binding.layoutUserInfoHeader.tvUserInfoMainText.setText(user.getMobilePhone());
        }
    }

    /**
     * 更新定价卡片
     */
    private void updatePricingCards(List<Pricing> pricingList) {
        // Only as many cards as both lists allow are filled: with 3 prices the fourth card keeps
        // its layout text, and with 6 prices the last two are ignored.
        for (int i = 0; i < Math.min(pricingList.size(), pricingCardList.size()); i++) {
            Pricing pricing = pricingList.get(i);
            updateSingleCard(i, pricing);
        }

        // 默认选中第一个
        if (!pricingList.isEmpty()) {
            // Each time a list is delivered, the highlight and the view model's selection go back
            // to the first plan, replacing any earlier choice.
            selectPricingCard(0);
            viewModel.selectPricing(pricingList.get(0));
        }
    }

    /**
     * 更新单个卡片内容
     */
    private void updateSingleCard(int index, Pricing pricing) {
        // An index above 3 matches no case and changes nothing.
        switch (index) {
            case 0: // 年卡
                binding.tvVipYearTitle.setText(pricing.getTitle());
                binding.tvVipYearPrice.setText(pricing.getPrice());
                break;
            case 1: // 月卡
                binding.tvVipMonthTitle.setText(pricing.getTitle());
                binding.tvVipMonthPrice.setText(pricing.getPrice());
                break;
            case 2: // 周卡
                binding.tvVipWeekTitle.setText(pricing.getTitle());
                binding.tvVipWeekPrice.setText(pricing.getPrice());
                break;
            case 3: // 永久卡
                binding.tvVipPermanentTitle.setText(pricing.getTitle());
                binding.tvVipPermanentPrice.setText(pricing.getPrice());
                break;
        }
    }

    /**
     * 选中指定索引的卡片
     */
    private void selectPricingCard(int index) {
        // Restyles the previously selected card to its unselected look before the new one is
        // highlighted; selectedIndex starts at 0, so the first call simply restyles card 0.
        if (selectedIndex >= 0 && selectedIndex < pricingCardList.size()) {
            updateCardBackground(selectedIndex, false);
        }
        selectedIndex = index;
        updateCardBackground(index, true);

        // 自动选择对应的商品
        List<Pricing> pricingList = viewModel.getPricingListLiveData().getValue();
        // If prices have not loaded, or there are fewer prices than cards, the card is highlighted
        // but the view model's selection stays as it was.
        if (pricingList != null && index < pricingList.size()) {
            viewModel.selectPricing(pricingList.get(index));
        }
    }

    /**
     * 更新卡片背景状态
     */
    private void updateCardBackground(int index, boolean selected) {
        if (index < 0 || index >= pricingCardList.size()) return;

        LinearLayout card = pricingCardList.get(index);
        if (selected) {
            card.setBackgroundResource(R.drawable.bg_vip_card_selected);
            updateCardTextColor(index, true);
        } else {
            // 判断是永久卡还是普通卡
            if (index == 3) { // 永久卡
                card.setBackgroundResource(R.drawable.bg_vip_card_permanent);
            } else {
                card.setBackgroundResource(R.drawable.bg_vip_card_normal);
            }
            updateCardTextColor(index, false);
        }
    }

    /**
     * 更新卡片文字颜色
     */
    private void updateCardTextColor(int index, boolean selected) {
        int titleColor, priceColor, durationColor;

        if (selected) {
            titleColor = getResources().getColor(R.color.white, null);
            priceColor = getResources().getColor(R.color.white, null);
            durationColor = getResources().getColor(R.color.white, null);
        } else {
            titleColor = getResources().getColor(R.color.vipTextPrimary, null);
            priceColor = getResources().getColor(R.color.vipTextPrimary, null);
            durationColor = getResources().getColor(R.color.vipTextSecondary, null);
        }

        // Duration views are recoloured too, although updateSingleCard never sets their text.
        switch (index) {
            case 0: // 年卡
                binding.tvVipYearTitle.setTextColor(titleColor);
                binding.tvVipYearPrice.setTextColor(priceColor);
                binding.tvVipYearDuration.setTextColor(durationColor);
                break;
            case 1: // 月卡
                binding.tvVipMonthTitle.setTextColor(titleColor);
                binding.tvVipMonthPrice.setTextColor(priceColor);
                binding.tvVipMonthDuration.setTextColor(durationColor);
                break;
            case 2: // 周卡
                binding.tvVipWeekTitle.setTextColor(titleColor);
                binding.tvVipWeekPrice.setTextColor(priceColor);
                binding.tvVipWeekDuration.setTextColor(durationColor);
                break;
            case 3: // 永久卡
                binding.tvVipPermanentTitle.setTextColor(titleColor);
                binding.tvVipPermanentPrice.setTextColor(priceColor);
                binding.tvVipPermanentDuration.setTextColor(durationColor);
                break;
        }
    }

    /**
     * 显示成功对话框
     */
    private void showSuccessDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("成功")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 显示错误对话框
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("错误")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 显示提示对话框
     */
    private void showInfoDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 显示警告对话框
     */
    private void showWarningDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the binding releases the view hierarchy once the activity is destroyed.
        binding = null;
    }

    /**
     * 显示支付方式选择弹窗
     */
    private void showPaymentDialog() {
        // purchaseVip checks the same condition first; here a missing selection is reported as a
        // warning dialog rather than through the view model's error.
        Pricing selectedPricing = viewModel.getSelectedPricingLiveData().getValue();
        if (selectedPricing == null) {
            showWarningDialog("请先选择会员套餐");
            return;
        }

        PaymentBottomSheetDialog paymentDialog = PaymentBottomSheetDialog.newInstance(selectedPricing);
        // The sheet returns the chosen pay type, which createPayOrder stores in the view model for
        // handlePayment to read when the order arrives.
        paymentDialog.setOnPaymentConfirmListener(payType -> {
            viewModel.createPayOrder(payType);
        });

        paymentDialog.show(getSupportFragmentManager(), "payment");
    }

    /**
     * 处理支付订单结果
     */
    private void handlePayment(PayOrderResponse response) {
        // The pay type is read from the view model rather than the response, so it reflects the
        // most recent createPayOrder call.
        String payType = viewModel.getCurrentPayType();
        // A pay type other than these two constants matches neither branch, so the order result is
        // consumed with no dialog.
        if (PaymentBottomSheetDialog.PAY_TYPE_ALIPAY.equals(payType)) {
            // 支付宝支付
            String orderString = response.getOrderString();
            // The server's order string is passed to PaymentHelper as is; a null or empty one is
            // reported without starting payment.
            if (orderString != null && !orderString.isEmpty()) {
                PaymentHelper.payWithAlipay(this, orderString, new PaymentHelper.PayResultCallback() {
                    @Override
                    public void onSuccess(String message) {
                        showSuccessDialog(message);
                    }
                    @Override
                    public void onCancel() {
                        showInfoDialog("支付已取消");
                    }
                    @Override
                    public void onFailure(String errorMsg) {
                        showErrorDialog(errorMsg);
                    }
                });
            } else {
                showErrorDialog("支付信息无效");
            }
        } else if (PaymentBottomSheetDialog.PAY_TYPE_WECHAT.equals(payType)) {
            // 微信支付
            if (response.isWeChatPayResponse()) {
                // The whole response is passed on, and only when isWeChatPayResponse returns true.
                PaymentHelper.payWithWeChat(this, response, new PaymentHelper.PayResultCallback() {
                    @Override
                    public void onSuccess(String message) {
                        showSuccessDialog(message);
                    }
                    @Override
                    public void onCancel() {
                        showInfoDialog("支付已取消");
                    }
                    @Override
                    public void onFailure(String errorMsg) {
                        showErrorDialog(errorMsg);
                    }
                });
            } else {
                showErrorDialog("支付信息无效");
            }
        }
    }
}
