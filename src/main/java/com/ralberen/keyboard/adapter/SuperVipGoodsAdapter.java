package com.ralberen.keyboard.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.ralberen.keyboard.constants.AppConstants;
import com.ralberen.keyboard.core.BaseViewHolder;

import java.util.ArrayList;

/**
 * The super-VIP dialog's goods: name, price charged now, original price and hint; the good at
 * {@link #selectedPosition} shows as selected. The item type that the dialog sets says how many
 * goods share the row: 1 fills it, 2 take half each (a two-column grid), 3 scroll sideways with
 * about two and a half in view.
 */
public class SuperVipGoodsAdapter extends BaseMultiItemQuickAdapter<PhraseVipGoodsBean.SvipGoodsListBean, BaseViewHolder> {

    public int selectedPosition = 0;

    public SuperVipGoodsAdapter() {
        super(new ArrayList<PhraseVipGoodsBean.SvipGoodsListBean>());
        addItemType(1, R.layout.item_super_vip_goods);
        addItemType(2, R.layout.item_super_vip_goods);
        addItemType(3, R.layout.item_super_vip_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhraseVipGoodsBean.SvipGoodsListBean item) {
        View container = helper.getView(R.id.layout_vip_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (item.getItemType() == 3) {
            params.width = (int) (ScreenUtils.getScreenWidth() / 2.7F);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        container.setLayoutParams(params);
        container.setSelected(helper.getAdapterPosition() - getHeaderLayoutCount() == selectedPosition);

        ((TextView) helper.getView(R.id.tv_vip_name)).setText(item.commodityName);
        ((TextView) helper.getView(R.id.tv_price_content)).setText(AppConstants.priceString(item));
        TextView origin = helper.getView(R.id.tv_price_origin);
        origin.setText(item.original_price);
        origin.setPaintFlags(origin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        origin.setVisibility(TextUtils.isEmpty(item.original_price) ? View.GONE : View.VISIBLE);
        TextView angle = helper.getView(R.id.tv_angle);
        String hint = item.custom == null ? null : item.custom.hot_info;
        angle.setText(hint);
        angle.setVisibility(TextUtils.isEmpty(hint) ? View.INVISIBLE : View.VISIBLE);
    }
}
