/*
 * Shows a festival flash-sale page with three daily sale slots and up to three purchasable
 * membership goods. onCreate reads the caller's "from" extra. refreshViews then binds the header
 * views, chooses slot status labels from the device clock, and starts loadGoods. When the activity
 * is still alive, loadGoods hands the network result to bindGoods, which fills the first three
 * rows of contentLayout through bindGoodsItem. Each row's buy button checks the shared agreement
 * toggle and login, then passes the goods, the selected pay channel and fromSource to a lazily
 * created PaymentHelper; any payment result closes the page.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.PaymentHelper;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import org.jetbrains.annotations.NotNull;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.ralberen.keyboard.constants.AppConstants;
import com.ralberen.keyboard.util.SizeTagHandler;
import com.ralberen.keyboard.webview.PayResult;
import com.ralberen.keyboard.webview.pay.alipay.AlipayTipDialog;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 七夕活动页面
 */
public class QixiActiveMiYuAct extends BaseActivity implements View.OnClickListener {
    private TextView topStartStatusText;
    private TextView topMiddleStatusText;
    private TextView topEndStatusText;
    private TextView goods1Price;
    private TextView goods1OriginalPrice;
    private TextView goods2Price;
    private TextView goods2OriginalPrice;
    private TextView agreementToggle;
    private TextView agreementService;
    private LinearLayout contentLayout;
    private TextView bottomTipsGo;
    private ConstraintLayout goodsLayout1;
    private ConstraintLayout goodsLayout2;
    private ConstraintLayout goodsLayout3;
    private TextView goods1StatusText;
    private TextView goods2StatusText;
    /**
     * Created on the first purchase tap and reused for later taps on any row.
     */
    private PaymentHelper paymentHelper;
    /**
     * Millisecond timestamps for today at 00:00, 10:00, 20:00 and 23:00 local time, set in
     * refreshViews and read only there to pick the slot labels.
     */
    private long dayStartTime;
    private long morningStartTime;
    private long eveningStartTime;
    private long lateNightTime;
    /**
     * One hour in milliseconds (3,600,000); a slot counts as about to open during the hour before
     * its start time.
     */
    private long oneHourMillis = 60*60*1000;
    private ImageView backgroundImage;
    private ImageView closeButton;
    /**
     * Value of the "from" intent extra, passed to PaymentHelper.pay on each purchase; it stays
     * null when the extra is absent.
     */
    private String fromSource;

    /**
     * Starts this page with the given source tag; FLAG_ACTIVITY_NEW_TASK allows a context that is
     * not an activity to launch it.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, QixiActiveMiYuAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qixi_layout);
        Intent intent=getIntent();
        if (intent != null) {
            fromSource = intent.getStringExtra("from");
        }
        refreshViews();
    }

    private void refreshViews() {
        // Logs the page-show event each time refreshViews runs, which in the shown code is once
        // per onCreate.
        EventTracker.getInstance().track("80000412", "page", "", "", "", "show");
        closeButton = (ImageView) findViewById(R.id.tv_close);
        // Applies status bar padding to the close button; this page requests a translucent status
        // bar through isTranslucentStatusBar.
        ScreenUtils2.setStatusBarPadding(this, closeButton);
        backgroundImage = (ImageView) findViewById(R.id.iv_qixi_title);
        bottomTipsGo = (TextView) findViewById(R.id.tv_bottom_tips_go);
        topStartStatusText = (TextView) findViewById(R.id.tv_top_start_status);
        topMiddleStatusText = (TextView) findViewById(R.id.tv_top_middle_status);
        topEndStatusText = (TextView) findViewById(R.id.tv_top_end_status);
        goods1Price = (TextView) findViewById(R.id.tv_top_1_price);
        goods1OriginalPrice = (TextView) findViewById(R.id.tv_top_1_original);
        goods1StatusText = (TextView) findViewById(R.id.tv_top_1_status);
        goods2Price = (TextView) findViewById(R.id.tv_top_2_price);
        goods2OriginalPrice = (TextView) findViewById(R.id.tv_top_2_original);
        goods2StatusText = (TextView) findViewById(R.id.tv_top_2_status);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        agreementToggle = (TextView) findViewById(R.id.tv_agreement_toggle);
        agreementService = (TextView) findViewById(R.id.tv_agreement_service);
        agreementToggle.setOnClickListener(this);
        agreementService.setOnClickListener(this);
        goods1StatusText.setOnClickListener(this);
        goods2StatusText.setOnClickListener(this);
        bottomTipsGo.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ImageLoader.load(this, backgroundImage, R.drawable.bg_qixi);
        agreementService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        agreementService.getPaint().setAntiAlias(true);//抗锯齿
        // The agreement checkbox starts from the user's saved agreed state. Later taps only flip
        // the view's selected flag, and the purchase flow reads that flag.
        agreementToggle.setSelected(UserManager.INSTANCE.isAgreed());
        //下面为静态内容

        //中间标题价格
        goods1Price.setText(Html.fromHtml("￥<font><strong><size>0</size></strong></font>", null, new SizeTagHandler(23)));
        // The header prices are fixed markup; SizeTagHandler(23) handles the custom size tag
        // around each amount.
        goods2Price.setText(Html.fromHtml("￥<font><strong><size>0.1</size></strong></font>", null, new SizeTagHandler(23)));
        // OR-ing STRIKE_THRU_TEXT_FLAG into the existing flags crosses out the original price and
        // keeps the other paint flags.
        goods1OriginalPrice.setPaintFlags( goods1OriginalPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        goods2OriginalPrice.setPaintFlags( goods2OriginalPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        //获取时间
        Calendar startTime = Calendar.getInstance();
        // One Calendar is reused. It is first set to today at 10:00:00.000, and after that only
        // the hour changes, so every timestamp shares today's date with zero minutes, seconds and
        // milliseconds. Example: at 14:30 the four values are today at 10:00, 00:00, 20:00 and
        // 23:00.
        startTime.set(Calendar.HOUR_OF_DAY, 10);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        morningStartTime = startTime.getTimeInMillis();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        dayStartTime = startTime.getTimeInMillis();
        startTime.set(Calendar.HOUR_OF_DAY, 20);
        eveningStartTime = startTime.getTimeInMillis();
        startTime.set(Calendar.HOUR_OF_DAY, 23);
        lateNightTime = startTime.getTimeInMillis();
        // The branches are tried in order and the first match wins. Example: at 09:30 the first
        // test fails because the time is not before midnight. The second test holds because 09:30
        // falls in the hour before 10:00, so the middle slot shows pending and both buttons open.
        // At 15:00 the 10:00 slot shows in progress and the buttons show sold out, since 15:00 is
        // after 10:00 and before 19:00. The exact instants 00:00, 10:00 and 20:00 match no branch
        // and keep the layout's default texts.
        long currentTime=System.currentTimeMillis();
        if (currentTime<dayStartTime&&currentTime>=( dayStartTime-oneHourMillis)) {
            //0时场步入

            topStartStatusText.setText("待抢购");
            topMiddleStatusText.setText("已结束");
            topEndStatusText.setText("已结束");
            goods1StatusText.setText("开抢");
            goods2StatusText.setText("开抢");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
        } else if (currentTime<morningStartTime&&currentTime>=( morningStartTime-oneHourMillis)) {
            //10时场步入

            topMiddleStatusText.setText("待抢购");
            topStartStatusText.setText("已结束");
            topEndStatusText.setText("已结束");
            goods1StatusText.setText("开抢");
            goods2StatusText.setText("开抢");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
        } else  if (currentTime<eveningStartTime&&currentTime>=( eveningStartTime-oneHourMillis)) {
            //20时场步入

            topEndStatusText.setText("待抢购");
            topMiddleStatusText.setText("已结束");
            topStartStatusText.setText("已结束");
            goods1StatusText.setText("开抢");
            goods2StatusText.setText("开抢");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
        } else if (currentTime>dayStartTime&&currentTime<(morningStartTime-oneHourMillis)) {
            //0时场
            topStartStatusText.setText("抢购中");
            topEndStatusText.setText("已结束");
            topMiddleStatusText.setText("已结束");
            goods1StatusText.setText("已抢完");
            goods2StatusText.setText("已抢完");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_grey);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_grey);
        }else if (currentTime>morningStartTime&&currentTime<(eveningStartTime - oneHourMillis)) {
            //10时场
            topStartStatusText.setText("已结束");
            topEndStatusText.setText("已结束");
            topMiddleStatusText.setText("抢购中");
            goods1StatusText.setText("已抢完");
            goods2StatusText.setText("已抢完");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_grey);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_grey);
        }else if (currentTime>eveningStartTime&&currentTime<lateNightTime) {
            //20时场
            topStartStatusText.setText("已结束");
            topMiddleStatusText.setText("已结束");
            topEndStatusText.setText("抢购中");
            goods1StatusText.setText("已抢完");
            goods2StatusText.setText("已抢完");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_grey);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_grey);
        }else if (currentTime>=lateNightTime) {
            //所有后台时间都恢复初
            topStartStatusText.setText("待抢购");
            topMiddleStatusText.setText("已结束");
            topEndStatusText.setText("已结束");
            goods1StatusText.setText("开抢");
            goods2StatusText.setText("开抢");
            goods1StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
            goods2StatusText.setBackgroundResource(R.drawable.shape_qixi_status_go);
        }
        // Goods are requested after the labels are set; the result fills the content rows
        // independently of the slot labels.
        loadGoods();
    }

    @Override
    public void onClick(View v) {
        // Handles the static views registered in refreshViews; the per-row buy buttons and
        // pay-channel views get their own listeners in bindGoodsItem.
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_agreement_toggle:
                // Only the view's selected state changes here; that state is what the purchase
                // flow checks.
                agreementToggle.setSelected(!agreementToggle.isSelected());
                break;
            case R.id.tv_agreement_service:
                //转跳协议
                WebBaseMiYuAct.startActivity(QixiActiveMiYuAct.this, ApiUrls.SVIP_AGREEMENT, true);
                break;
            case R.id.tv_bottom_tips_go:
                //详细页面
                /**
                 * 打点7夕每日限购界面跳转
                 */
                EventTracker.getInstance().track("80000412","page","","","4","click");
                //是否开启活动都要跳转到指定页面
                WebBaseMiYuAct.start(QixiActiveMiYuAct.this, "hd-hrqg");
                break;
            case R.id.tv_top_1_status:
            case R.id.tv_top_2_status:
                // Both header buttons decide by goods1StatusText's label. After a sold-out label
                // the toast says members are sold out; for the open label or the layout default it
                // says the event has not started. These buttons never start a purchase.
                if ("已抢完".equals(goods1StatusText.getText())) {
                    ToastUtils.show("会员已抢完");
                } else {
                    ToastUtils.show("活动暂未开启");
                }
                break;
        }
    }

    private void loadGoods() {
        // goods_ids is sent only when UserManager has member goods; otherwise the request carries
        // an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        if (UserManager.INSTANCE.getMemberGoods() != null) {
            params.put("goods_ids", UserManager.INSTANCE.getMemberGoods().goods_ids);
        }
        HttpManager.request(ApiUrls.PHRASE_VIP_GOODS, params, new HttpCallback<PhraseVipGoodsBean>() {
            @Override
            public void onSuccess(PhraseVipGoodsBean phraseVipGoodsBean) {
                // The callback can arrive after the activity is destroyed, so binding is skipped
                // then. A null body is also ignored.
                if (isDestroy() || phraseVipGoodsBean == null) {
                    return;
                }
                bindGoods(phraseVipGoodsBean);
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed request leaves the goods rows as laid out and shows no message.
                if (isDestroy()) {
                    return;
                }
            }
        });
    }

    /**
     * Rows match list entries by index: entry i fills child i of contentLayout and uses position
     * i+1 in its click event. Example: with two entries only the third row is hidden; with a null
     * or empty list all three rows are hidden. Entries beyond the third are ignored. The first
     * three children of contentLayout are cast to ConstraintLayout, so the layout must provide
     * them in that order.
     */
    private void bindGoods(PhraseVipGoodsBean phraseVipGoodsBean) {
        List<PhraseVipGoodsBean.SvipGoodsListBean> goodsList = phraseVipGoodsBean.svip_goods_list;
        goodsLayout1 =(ConstraintLayout) contentLayout.getChildAt(0);
        goodsLayout2 = (ConstraintLayout) contentLayout.getChildAt(1);
        goodsLayout3 = (ConstraintLayout) contentLayout.getChildAt(2);
        if (goodsList != null && goodsList.size() > 0) {
            bindGoodsItem(goodsList.get(0), goodsLayout1, 1);
        } else {
            goodsLayout1.setVisibility(View.GONE);
        }
        if (goodsList != null && goodsList.size() > 1) {
            bindGoodsItem(goodsList.get(1), goodsLayout2, 2);
        } else {
            goodsLayout2.setVisibility(View.GONE);
        }
        if (goodsList != null && goodsList.size() > 2) {
            bindGoodsItem(goodsList.get(2), goodsLayout3, 3);
        } else {
            goodsLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Finds views by id inside the given row, so the same ids repeat in every row. When
     * goods.custom is null nothing is bound, and the row keeps its layout defaults with no buy
     * listener.
     */
    private void bindGoodsItem(final PhraseVipGoodsBean.SvipGoodsListBean goods, ConstraintLayout goodsLayout, final int position) {
        final TextView title = (TextView) goodsLayout.findViewById(R.id.tv_top_title);
        final TextView tips = (TextView) goodsLayout.findViewById(R.id.tv_top_tips);
        final TextView price = (TextView) goodsLayout.findViewById(R.id.tv_top_price);
        final TextView originalPrice = (TextView) goodsLayout.findViewById(R.id.tv_top_original);
        final TextView aliSelect = (TextView) goodsLayout.findViewById(R.id.tv_pay_alipay);
        final TextView weixinSelect = (TextView) goodsLayout.findViewById(R.id.tv_pay_wx);
        final TextView goods1Status = (TextView) goodsLayout.findViewById(R.id.tv_top_status);
        final TextView dropPriceTextView = (TextView) goodsLayout.findViewById(R.id.tv_coupon_price);
        if (goods.custom != null) {
            tips.setText(goods.custom.desc);
            // The title joins the commodity name with hot_info in parentheses; for example, name
            // "A" and hot_info "B" give "A(B)".
            title.setText(goods.commodityName + "(" + goods.custom.hot_info + ")");
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice.setText("￥" + goods.custom.original_price);
            price.setText(Html.fromHtml("￥<font><strong><size>" + goods.custom.price + "</size></strong></font>", null, new SizeTagHandler(25)));
            // The saving shows a label, a line break, and then the coupon amount inside the size
            // tag handled by SizeTagHandler(13).
            dropPriceTextView.setText(Html.fromHtml("立省<br><font><strong><size>" + goods.custom.coupon_price + "</size></strong></font>", null, new SizeTagHandler(13)));
            // When is_trial is the string "1", the WeChat option is hidden with INVISIBLE rather
            // than GONE, so it keeps its layout space.
            if ("1".equals(goods.custom.is_trial)) {
                weixinSelect.setVisibility(View.INVISIBLE);
            } else {
                weixinSelect.setVisibility(View.VISIBLE);
            }

            // Picks the default channel. If isGoodsPayable returns false, Alipay is selected and
            // WeChat is dimmed to 60% and made unclickable. Otherwise WeChat is preselected when
            // auto-renew is enabled, and Alipay when it is not. After this block exactly one of
            // the two views is selected.
            if (!AppConstants.svipHelper.isGoodsPayable(goods)) {
                aliSelect.setSelected(true);
                weixinSelect.setSelected(false);
                weixinSelect.setAlpha(0.6f);
                weixinSelect.setClickable(false);
            } else if (AppConstants.svipHelper.isAutoRenewEnabled()) {
                aliSelect.setSelected(false);
                weixinSelect.setSelected(true);
                weixinSelect.setAlpha(1f);
                weixinSelect.setClickable(true);
            } else {
                aliSelect.setSelected(true);
                weixinSelect.setSelected(false);
                weixinSelect.setAlpha(1f);
                weixinSelect.setClickable(true);
            }

            goods1Status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without agreement, a tip dialog opens instead. Confirming it sets the
                    // agreement flag and replays this click through performClick, which then
                    // passes this check and continues the purchase.
                    if (!agreementToggle.isSelected()) {
                        AlipayTipDialog.Builder builder = new AlipayTipDialog.Builder(QixiActiveMiYuAct.this).create("7");
                        builder.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                agreementToggle.setSelected(true);
                                goods1Status.performClick();
                            }
                        });
                        builder.show();
                        return;
                    }
                    /**
                     * 打点7夕每日限购界面点击按钮跳转
                     */
                    EventTracker.getInstance().track("80000412","page","","",String.valueOf(position),"click");
                    // If checkLogin returns false, the purchase stops here.
                    if (LoginHelper.isSuperVip()) {
                        if (!LoginHelper.checkLogin(QixiActiveMiYuAct.this)) {
                            return;
                        }
                    } else {
                        if (!LoginHelper.checkLogin(QixiActiveMiYuAct.this)) {
                            return;
                        }
                    }
                    if (!agreementToggle.isSelected()) {
                        ToastUtils.show("请先阅读并同意《会员服务协议》再开通");
                        return;
                    }
                    if (paymentHelper == null) {
                        paymentHelper = new PaymentHelper();
                    }
                    // The Alipay view's selected flag is passed as the channel choice. Any payment
                    // result, success or failure, finishes the page, and the onFinish callback
                    // does nothing.
                    paymentHelper.pay(QixiActiveMiYuAct.this, goods, new PayResult() {
                        @Override
                        public void onPayResult(@NotNull String transNo, boolean isSuccess, @NotNull String message) {
                            finish();
                        }
                    }, aliSelect.isSelected(), fromSource, new PaymentHelper.Callback() {
                        @Override
                        public void onFinish() {
                        }
                    });
                }
            });
            // The two channel views act as a radio pair: toggling one sets the other to the
            // opposite state.
            weixinSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weixinSelect.setSelected(!weixinSelect.isSelected());
                    aliSelect.setSelected(!weixinSelect.isSelected());
                }
            });
            aliSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aliSelect.setSelected(!aliSelect.isSelected());
                    weixinSelect.setSelected(!aliSelect.isSelected());
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isDarkModel() {
        return false;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return true;
    }
}
