/*
 * Shows meme-pack beans as pages of a pager and, while resumed, advances one page every three
 * seconds, wrapping from the last page to the first; tapping a page opens the pack's preview.
 * setDataBeans copies the list and builds one card per bean for the adapter, so the bean list and
 * the page count stay in step. resume posts the turn runnable on the main looper and the runnable
 * reposts itself; pause and detaching remove it. setActivity is optional and only chooses the
 * context used to start the preview.
 */
package com.ralberen.keyboard.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.adapter.PhraseVipAdapter;
import com.ralberen.keyboard.emoji.bean.DoutuBean;
import com.ralberen.keyboard.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended meme packs as cards (cover and title) that turn by themselves while the page is
 * resumed; a tap opens the pack's preview.
 */
public class CardViewPager extends BezierViewPager {
    /** The preview screen of a meme pack; it reads the pack from "data" and its kind from "type". */
    private static final String PREVIEW_ACTIVITY = "com.ralberen.keyboard.activity.GifPreviewMiYuAct";
    /**
     * Sent as the "type" extra of every preview intent.
     */
    private static final int TYPE_DOUTU = 0;
    private static final long TURN_INTERVAL_MS = 3000;

    private final List<DoutuBean> beans = new ArrayList<>();
    private final PhraseVipAdapter adapter = new PhraseVipAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean running;

    /**
     * Example: with 3 pages and page 2 showing, (2 + 1) % 3 = 0 turns back to the first page; with
     * 0 or 1 page nothing moves, but the loop keeps running.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (beans.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % beans.size(), true);
            }
            // Reposting from inside run is what makes the turning periodic; only removeCallbacks
            // in pause ends it.
            handler.postDelayed(this, TURN_INTERVAL_MS);
        }
    };

    public CardViewPager(Context context) {
        this(context, null);
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is set once here; later data reaches it through adapter.setData.
        setAdapter(adapter);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDataBeans(List<DoutuBean> list) {
        // The caller's list is copied, so later changes to it don't affect the pages; null gives
        // an empty pager.
        beans.clear();
        if (list != null) {
            beans.addAll(list);
        }
        List<View> cards = new ArrayList<>();
        for (DoutuBean bean : beans) {
            cards.add(createCard(bean));
        }
        adapter.setData(cards);
    }

    public void resume() {
        // The running flag keeps a second resume from posting the runnable twice, which would turn
        // pages twice as often.
        if (!running) {
            running = true;
            handler.postDelayed(turn, TURN_INTERVAL_MS);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable once the view leaves the window.
        pause();
        super.onDetachedFromWindow();
    }

    private void openPreview(DoutuBean bean) {
        Context context = activity != null ? activity : getContext();
        Intent intent = new Intent();
        intent.setClassName(context, PREVIEW_ACTIVITY);
        intent.putExtra("type", TYPE_DOUTU);
        intent.putExtra("data", bean);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private View createCard(final DoutuBean bean) {
        Context context = getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 gives the cover all the height the title leaves.
        card.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(bean.getTitle());
        card.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageLoader.loadImage(context, cover, DrawableUtils.addPrefix(bean.getImgUrl(), "http://"),
                R.drawable.gif_default_for_candidate);
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview(bean);
            }
        });
        return card;
    }
}
