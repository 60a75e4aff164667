/*
 * Builds the subscription screen in code: a status line above a fixed guide to cancelling
 * auto-renewal in Alipay and WeChat. The status starts as not subscribed. Only for a logged-in
 * user is it replaced, once the SUBSCRIBE_STATUS request answers.
 */
package com.ralberen.keyboard.activity.usercenter;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.core.LoginHelper;

import org.json.JSONObject;

/**
 * Subscription management: whether the super membership renews itself (the same status query as
 * the Mine header), and where the auto-renewal is cancelled: in the pay platform that signed it.
 */
public class UnsubscribeMiYuAct extends BaseActivity {

    /**
     * Written by showStatus both before the request and after its reply.
     */
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels; at density 3.0 this is 48 px, used as the root padding and as
        // the guide's top gap.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        statusText = new TextView(this);
        statusText.setTextSize(16);
        root.addView(statusText);

        TextView guide = new TextView(this);
        guide.setPadding(0, padding, 0, 0);
        guide.setText("取消自动续费：\n"
                + "支付宝：我的 > 设置 > 支付设置 > 免密支付/自动扣款，选择本应用后关闭服务。\n"
                + "微信：我 > 服务 > 钱包 > 支付设置 > 自动续费，选择本应用后关闭扣费服务。\n"
                + "取消后，已开通的会员在到期前仍可使用。");
        root.addView(guide);

        setContentView(root);
        initActionbar(false, "订阅管理");
        // The default until the query answers; a logged-out user keeps it, since no request is
        // sent.
        showStatus(false);
        if (LoginHelper.isLogin(this)) {
            querySubscribeStatus();
        }
    }

    private void showStatus(boolean subscribed) {
        statusText.setText(subscribed ? "当前状态：已开通自动续费" : "当前状态：未开通自动续费");
    }

    /** Subscribed only when the server says so and the account is a super member. */
    private void querySubscribeStatus() {
        HttpManager.request(ApiUrls.SUBSCRIBE_STATUS, null, new HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // A reply that arrives while the activity is finishing, or that has no body,
                // leaves the shown status unchanged.
                if (isFinishing() || data == null) {
                    return;
                }
                try {
                    // Both conditions must hold: with is_subscribe true but isSuperVip() false the
                    // line still reads not subscribed; a missing key reads as false through
                    // optBoolean.
                    showStatus(new JSONObject(data).optBoolean("is_subscribe") && LoginHelper.isSuperVip());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
