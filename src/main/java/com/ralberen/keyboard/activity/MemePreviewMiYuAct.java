/*
 * Shows one meme set passed as the Serializable extra "data": its image and its name, with the
 * name also used as the action bar title. Without that extra the screen closes at once.
 */
package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.emoji.bean.MemeBean;

/** The preview of one meme set (extra "data"): its image and name. */
public class MemePreviewMiYuAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemeBean.DataBean meme = (MemeBean.DataBean) getIntent().getSerializableExtra("data");
        // With no meme there is nothing to show, so the activity finishes before any layout is
        // set. The return keeps the rest of onCreate from dereferencing null.
        if (meme == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_expression_preview);
        ImageView image = (ImageView) findViewById(R.id.iv_preview);
        TextView name = (TextView) findViewById(R.id.tv_preview_name);
        ImageLoader.loadImage(this, image, meme.getImage(), R.drawable.gif_default_for_candidate);
        name.setText(meme.getTaotu_name());
        initActionbar(meme.getTaotu_name(), false, true, 0, null);
    }
}
