/*
 * Shows one expression pack passed in the intent and lets the user add it. start packs the theme,
 * its source type and its category id into extras. onCreate closes the screen when the theme is
 * missing; otherwise it fills the header, labels the add view from ImageStorageManager and
 * requests the pack's images for a three-column grid. A tap on the add view stores the theme
 * locally, posts an event and relabels at once, then asks the server; the theme the server returns
 * is stored over the local one.
 */
package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.ToastUtils;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.adapter.ExpressionSingleItemAdapter;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.util.Collections;
import java.util.List;

/**
 * One expression pack: its cover, name and downloads, the add button, and its images in a
 * 3-column grid (from the server); a tap on an image opens the image browser.
 */
public class ExpressionTricksDetailMiYuAct extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared by start and onCreate.
     */
    private static final String EXTRA_THEME = "theme_bean";
    private static final String EXTRA_TYPE = "category_type";
    private static final String EXTRA_CATEGORY_ID = "category_id";

    private EmojiCategoryBean.ThemeBean theme;
    private TextView addView;
    private ExpressionSingleItemAdapter adapter;

    /** type: where the pack was opened from ("1" ranked, "2" tricks); categoryId: its category. */
    public static void start(Activity activity, EmojiCategoryBean.ThemeBean theme, String type, String categoryId) {
        Intent intent = new Intent(activity, ExpressionTricksDetailMiYuAct.class);
        intent.putExtra(EXTRA_THEME, theme);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = (EmojiCategoryBean.ThemeBean) getIntent().getSerializableExtra(EXTRA_THEME);
        // Without a theme nothing on the screen can be filled, so the screen closes before setting
        // any layout.
        if (theme == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_expression_tricks_detail);
        initActionbar(false, theme.theme_name);
        ImageLoader.loadImage(this, (ImageView) findViewById(R.id.iv_detail_cover), theme.image, R.drawable.gif_default_for_candidate);
        ((TextView) findViewById(R.id.tv_detail_name)).setText(theme.theme_name);
        // Only shown when the pack carries a download count; otherwise the view keeps its layout
        // text.
        if (theme.download != null) {
            ((TextView) findViewById(R.id.tv_detail_download)).setText("下载量：" + theme.download);
        }
        addView = (TextView) findViewById(R.id.tv_detail_add);
        addView.setOnClickListener(this);
        updateAddView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets the pack's id and the source type read from the intent.
        adapter = new ExpressionSingleItemAdapter(theme.id, this, getIntent().getStringExtra(EXTRA_TYPE));
        recyclerView.setAdapter(adapter);
        loadEmojis();
    }

    private void loadEmojis() {
        // The images are requested by theme id each time the screen is created. The result is also
        // put in theme.emojis, so a pack added after loading is stored with its images.
        HttpManager.request(ApiUrls.THEME_EMOJIS, Collections.singletonMap("theme_id", theme.id), new HttpCallback<List<EmojiBean>>() {
            @Override
            public void onSuccess(List<EmojiBean> result) {
                // The reply can arrive after the screen is gone; the adapter is then left alone.
                if (isDestroy()) {
                    return;
                }
                theme.emojis = result;
                adapter.setData(result);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private void updateAddView() {
        // The label always reflects ImageStorageManager, so it is right both when the screen opens
        // and after a tap.
        addView.setText(ImageStorageManager.getInstance().isThemeAdded(theme.id) ? "已添加" : "添加");
    }

    /** Adds the pack: stored here at once, then the server is told (its copy replaces ours). */
    @Override
    public void onClick(View v) {
        // An added pack makes the tap do nothing, so repeated taps send no second request.
        if (ImageStorageManager.getInstance().isThemeAdded(theme.id)) {
            return;
        }
        // The pack is stored before the server replies, so the label below flips at once.
        ImageStorageManager.getInstance().addTheme(theme);
        // Tells listeners elsewhere about the new pack through EventBroadcaster, with the theme id
        // as its payload.
        EventBroadcaster.getInstance().postEvent(32, theme.id);
        updateAddView();
        HttpManager.request(ApiUrls.ADD_THEME, Collections.singletonMap("theme_id", theme.id), new HttpCallback<EmojiCategoryBean.ThemeBean>() {
            @Override
            public void onSuccess(EmojiCategoryBean.ThemeBean result) {
                // Stores the server's version of the theme over the local one; it touches no view,
                // so it can run after the screen has closed.
                ImageStorageManager.getInstance().addTheme(result);
            }
        });
    }
}
