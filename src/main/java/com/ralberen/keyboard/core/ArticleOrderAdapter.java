/*
 * Binds each course order to a row of the course-item layout: ImageLoader fills the cover, the
 * name, price and order time fill their text views, the purchased label always shows, and the gift
 * label shows only for gifted orders. A row view the holder lacks is skipped, not an error.
 */
package com.ralberen.keyboard.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.article.bean.ArticleOrdersBean;

/**
 * The bought (or gifted) courses: cover, name, price and the time of the order; the screen opens
 * the course on a row click.
 */
public class ArticleOrderAdapter extends BaseQuickAdapter<ArticleOrdersBean.Order, BaseViewHolder> {

    public ArticleOrderAdapter() {
        super(R.layout.item_article_course_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleOrdersBean.Order item) {
        // A null holder or order returns at once and leaves the row's old content in place.
        if (helper == null || item == null) {
            return;
        }
        ImageView image = helper.getView(R.id.iv_image);
        ImageLoader.loadImage(mContext, image, item.image);
        TextView name = helper.getView(R.id.tv_name);
        if (name != null) name.setText(item.name);
        TextView price = helper.getView(R.id.tv_price);
        if (price != null) price.setText(item.price);
        TextView time = helper.getView(R.id.tv_number);
        if (time != null) time.setText(item.create_time);
        View purchased = helper.getView(R.id.tv_label_purchased);
        if (purchased != null) purchased.setVisibility(View.VISIBLE);
        TextView label = helper.getView(R.id.tv_label);
        if (label != null) {
            // The text is set on every bind, even when hidden, so a gifted row never shows stale
            // text.
            label.setVisibility(item.isGift ? View.VISIBLE : View.GONE);
            label.setText("赠送");
        }
    }
}
