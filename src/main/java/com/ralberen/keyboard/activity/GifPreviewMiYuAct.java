/*
 * Shows a meme pack handed over as a Serializable extra and lets the user add it to the keyboard.
 * onCreate closes the screen when no pack arrives; otherwise it loads the cover, sets the title
 * and puts an add action into the action bar's right text. addText takes the label from
 * DoutuRepository, and a tap adds a DoutuDetailBean built from the pack, then relabels the action.
 */
package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.DoutuRepository;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.emoji.bean.DoutuBean;
import com.ralberen.keyboard.emoji.bean.DoutuDetailBean;
import com.ralberen.keyboard.util.DrawableUtils;

/**
 * The preview of a meme pack ("doutu", extra "data"; extra "type" is its kind, 0 for doutu): its
 * cover and title, and a button that takes the pack into the keyboard (DoutuRepository).
 */
public class GifPreviewMiYuAct extends BaseActivity {
    /**
     * The label shown once the repository holds the pack; otherwise the add string resource is
     * shown.
     */
    private static final String ADDED = "已添加";

    private DoutuBean doutu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doutu = (DoutuBean) getIntent().getSerializableExtra("data");
        // Without a pack there is nothing to show or add, so the screen closes before setting any
        // layout.
        if (doutu == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_expression_preview);
        ImageView image = (ImageView) findViewById(R.id.iv_preview);
        TextView name = (TextView) findViewById(R.id.tv_preview_name);
        ImageLoader.loadImage(this, image, DrawableUtils.addPrefix(doutu.getImgUrl(), "http://"), R.drawable.gif_default_for_candidate);
        name.setText(doutu.getTitle());
        initActionbar(doutu.getTitle(), false, true, 0, addText(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check is made for an existing pack here; the label is read again from the
                // repository right after the add.
                DoutuRepository.getInstance().addDoutu(new DoutuDetailBean(doutu));
                mActionBarRightText.setText(addText());
            }
        });
    }

    private String addText() {
        // Looks the pack up by its doutu id, so the label also reads as added when the pack was
        // added earlier.
        return DoutuRepository.getInstance().hasDoutu(doutu.getDoutuId()) ? ADDED : getString(R.string.add);
    }
}
