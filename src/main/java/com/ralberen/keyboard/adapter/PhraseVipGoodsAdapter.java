/*
 * Shows purchasable VIP goods as horizontally sized cards and tracks which one is selected.
 * appendGoods fills the list and rebinds it. onBindViewHolder formats each price from the bean's
 * custom fields and stores the adapter position as the item view's tag. onClick reads that tag
 * back, updates selectedPosition, tells the registered listener and rebinds every card so the
 * highlight moves. getGoods lets the caller fetch the bean at the chosen index.
 */
package com.ralberen.keyboard.adapter;

import com.ralberen.keyboard.core.LoginHelper;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Vip选项
 */
public class PhraseVipGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<PhraseVipGoodsBean.SvipGoodsListBean> goods = new ArrayList<PhraseVipGoodsBean.SvipGoodsListBean>();
    /**
     * Index of the highlighted card, starting at the first item; onBindViewHolder compares it with
     * each position, and callers can pass it to getGoods.
     */
    public int selectedPosition = 0;

    private OnItemClickListener itemClickListener = null;

    public void appendGoods(List<PhraseVipGoodsBean.SvipGoodsListBean> goodsBean) {
        goods.addAll(goodsBean);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is the position written at the end of onBindViewHolder, so a view can only be
        // clicked correctly after it has been bound.
        selectedPosition = (int) v.getTag();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, selectedPosition);
        }
        // Rebinds all items, not just the old and new card, so both selection styles are applied
        // in one pass.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clearGoods() {
        // Empties the list without calling notifyDataSetChanged, so the screen only changes on a
        // later notify, such as the one in appendGoods.
        goods.clear();
    }

    public class VipGoodsHolder extends RecyclerView.ViewHolder {
        public View container;//vip选项父容器
        public ImageView bgImage;//背景图片
        public ImageView selectedIcon;//选中图标
        public TextView nameText;//标题
        public TextView priceUnit;//价格单位
        public TextView priceText;//价格
        public TextView priceDecimal;//价格后缀
        public TextView originalPrice;//原价
        public TextView angleText;//上角文字

        public View angleBottom;//角标底部图标

        public VipGoodsHolder(View itemView) {

            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.layout_vip_container);
            bgImage = itemView.findViewById(R.id.iv_bg);
            // The cast assumes the container's parent is a FrameLayout; any other parent makes
            // this throw ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            // Cards take the screen width divided by 2.7, so about two and a half cards fit on
            // screen; for example, a 1080 px screen gives 1080 / 2.7 = 400 px.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() / 2.7F);
            container.setLayoutParams(layoutParams);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameText = itemView.findViewById(R.id.tv_vip_name);
            priceUnit = itemView.findViewById(R.id.tv_price_unit);
            priceText = itemView.findViewById(R.id.tv_price_content);
            originalPrice = itemView.findViewById(R.id.tv_price_origin);
            angleText = itemView.findViewById(R.id.tv_angle);

            angleBottom = (ImageView) itemView.findViewById(R.id.iv_active_angle_bottom);
            priceDecimal = itemView.findViewById(R.id.tv_price_decimal);


            //vip
            if (LoginHelper.isSuperVip()) {//超级会员更换角标背景
                angleText.setBackgroundResource(R.drawable.shape_super_vip_angle_bg_active);
                priceText.setTextColor(0xFFFF3B77);
                angleBottom.setVisibility(View.VISIBLE);
            } else {
                angleText.setBackgroundResource(R.drawable.shape_super_vip_angle_bg);
                priceText.setTextColor(0xFFFF3B77);
                angleBottom.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_phrase_guide_vip_b_item, parent, false);
        VipGoodsHolder holder = new VipGoodsHolder(v);
        v.setOnClickListener(this);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhraseVipGoodsBean.SvipGoodsListBean goodsList = goods.get(position);
        VipGoodsHolder viewHolder = (VipGoodsHolder) holder;
        //商品标题
        viewHolder.nameText.setText(goodsList.commodityName);


        // Both views default to GONE and are set on every bind, so a recycled holder never keeps a
        // corner label or original price from another item, including when custom is null.
        int angleTextVisibility = View.GONE;
        int originPriceVisibility = View.GONE;
        if (goodsList.custom != null) {
            if (goodsList.custom.price != null) {
                // For example, "19.9/月" shows "19.9" as the price and "/月" as the suffix. A string
                // made only of slashes splits into an empty array, so the raw string is shown
                // instead.
                String[] strPrices = goodsList.custom.price.split("/");
                if (strPrices.length > 0) {
                    viewHolder.priceText.setText(strPrices[0]);
                } else {
                    viewHolder.priceText.setText(goodsList.custom.price);
                }
                if (strPrices.length > 1) {
                    viewHolder.priceDecimal.setText("/" + strPrices[1]);
                } else {
                    viewHolder.priceDecimal.setText("");
                }
            } else {
                // Without a preset price string, svip_type must be a numeric string; the price is
                // shown per unit of svip_type.
                BigDecimal bigDecimal = new BigDecimal(goodsList.custom.svip_type);
                if (bigDecimal.intValue() == 1) {
                    // A type of 1 shows the full price without trailing zeros, for example "30.00"
                    // becomes "30".
                    viewHolder.priceText.setText(new BigDecimal(goodsList.price).stripTrailingZeros().toPlainString());
                } else {
                    // The price is divided by svip_type and rounded half-up to a whole number, for
                    // example a price of 90 and a type of 3 give 30.
                    BigDecimal bigDecimal1 = new BigDecimal(goodsList.price).divide(bigDecimal, 0, BigDecimal.ROUND_HALF_UP);
                    if (bigDecimal1.doubleValue() > BigDecimal.ZERO.doubleValue()) {
                        viewHolder.priceText.setText(bigDecimal1.toPlainString());
                    } else {
                        // When the whole-number result rounds to 0, for example 1 / 3, the
                        // division is redone with two decimals (0.33), with 0.01 as the lowest
                        // value shown.
                        viewHolder.priceText.setText(new BigDecimal(goodsList.price).divide(bigDecimal, 2, BigDecimal.ROUND_HALF_UP).max(new BigDecimal("0.01")).toPlainString());
                    }
                }
                viewHolder.priceDecimal.setText("");
            }

            if (StringUtils.isNotEmpty(goodsList.custom.hot_info)) {
                angleTextVisibility = View.VISIBLE;
                viewHolder.angleText.setText(goodsList.custom.hot_info);
                // Type 9 gets the reduction icon and type 10 gets no icon; every other type gets
                // the coupon icon.
                if (StringUtils.toInt(goodsList.custom.svip_type) == 9) {
                    viewHolder.angleText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_super_vip_angle_reduce, 0, 0, 0);
                } else if (StringUtils.toInt(goodsList.custom.svip_type) == 10) {
                    viewHolder.angleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    viewHolder.angleText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_super_vip_angle_coupon, 0, 0, 0);

                }
            } else {
                angleTextVisibility = View.GONE;
            }
            viewHolder.priceUnit.setText("￥");

            if (!StringUtils.isEmpty(goodsList.custom.original_price)) {
                originPriceVisibility = View.VISIBLE;
                viewHolder.originalPrice.setText("原价: ￥" + goodsList.custom.original_price);
                // The strike-through flag is OR-ed into the existing paint flags, so the other
                // text flags stay as they were.
                viewHolder.originalPrice.setPaintFlags(viewHolder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {

                originPriceVisibility = View.GONE;
            }

        }

        viewHolder.angleText.setVisibility(angleTextVisibility);
        viewHolder.originalPrice.setVisibility(originPriceVisibility);

        //背景设置
        if (selectedPosition == position) {
            viewHolder.bgImage.setImageResource(R.drawable.bg_guide_item_selected);

            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.priceText.setTextColor(0xFFFF3B77);
            viewHolder.priceDecimal.setTextColor(0xFFFF3B77);
            viewHolder.priceUnit.setTextColor(0xFFFF3B77);
        } else {
            viewHolder.bgImage.setImageResource(R.drawable.bg_guide_item_normal);
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            viewHolder.priceText.setTextColor(0xFF333333);
            viewHolder.priceDecimal.setTextColor(0xFF333333);
            viewHolder.priceUnit.setTextColor(0xFF333333);
        }
        // Read back by onClick as the selected index.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    public PhraseVipGoodsBean.SvipGoodsListBean getGoods(int selectedPosition) {
        // Throws IndexOutOfBoundsException when the index is outside the list, for example when
        // nothing has been appended yet.
        return goods.get(selectedPosition);
    }
}
