/*
 * Shows the packs of one category as cover and name. A tap starts ExpressionTricksDetailMiYuAct
 * with the pack, TRICKS_TYPE from ExpressionTricksItemAdapter and this grid's categoryId. setData
 * hands the base adapter a copy, so later changes to the caller's list do not alter the rows.
 */
package com.ralberen.keyboard.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ExpressionTricksDetailMiYuAct;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.BaseViewHolder;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.util.ArrayList;
import java.util.List;

/** The packs of one "tricks" category (a 3-column grid): cover and name; a tap opens the pack. */
public class ExpressionTricksAdapter extends BaseQuickAdapter<EmojiCategoryBean.ThemeBean, BaseViewHolder> {
    /**
     * Passed unchanged to every detail launch from this grid.
     */
    private final String categoryId;

    public ExpressionTricksAdapter(String categoryId) {
        super(R.layout.item_expression_tricks);
        this.categoryId = categoryId;
    }

    public void setData(List<EmojiCategoryBean.ThemeBean> data) {
        // A null list is passed through as null rather than copied.
        setNewData(data == null ? null : new ArrayList<>(data));
    }

    @Override
    protected void convert(BaseViewHolder helper, final EmojiCategoryBean.ThemeBean item) {
        ImageView cover = helper.getView(R.id.iv_tricks_cover);
        helper.<android.widget.TextView>getView(R.id.tv_tricks_name).setText(item.theme_name);
        ImageLoader.loadImage(mContext, cover, item.image, R.drawable.gif_default_for_candidate);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail opens only when the row's context is an Activity; otherwise the tap
                // does nothing.
                if (v.getContext() instanceof Activity) {
                    ExpressionTricksDetailMiYuAct.start((Activity) v.getContext(), item,
                            ExpressionTricksItemAdapter.TRICKS_TYPE, categoryId);
                }
            }
        });
    }
}
