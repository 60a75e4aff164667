package com.ralberen.keyboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GifBrowseMiYuAct;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.BaseViewHolder;
import com.ralberen.keyboard.emoji.bean.EmojiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3-column grid of single images (today's hot singles, or the images of one theme); a tap opens
 * the image browser on the whole list at that image.
 */
public class ExpressionSingleItemAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {
    /** The browser's source type of single images. */
    private static final String SINGLE_TYPE = "3";

    private final String themeId;
    private final String browseType;
    private Activity activity;

    public ExpressionSingleItemAdapter(String themeId) {
        this(themeId, null);
    }

    public ExpressionSingleItemAdapter(String themeId, Activity activity) {
        this(themeId, activity, SINGLE_TYPE);
    }

    /** browseType: the source type the image browser logs ("1" ranked, "2" tricks, "3" singles). */
    public ExpressionSingleItemAdapter(String themeId, Activity activity, String browseType) {
        super(R.layout.item_expression_single);
        this.themeId = themeId;
        this.activity = activity;
        this.browseType = browseType;
    }

    public void setData(List<EmojiBean> data) {
        setNewData(data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final EmojiBean item) {
        ImageView image = helper.getView(R.id.iv_single_image);
        ImageLoader.loadImage(mContext, image, item.image, R.drawable.gif_default_for_candidate);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = activity != null ? activity : activityOf(v.getContext());
                if (host == null) {
                    return;
                }
                GifBrowseMiYuAct.Companion.gotoGifBrowse(host, new ArrayList<EmojiBean>(getData()),
                        getData().indexOf(item), browseType, themeId);
            }
        });
    }

    private static Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }
}
