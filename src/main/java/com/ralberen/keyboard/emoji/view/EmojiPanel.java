package com.ralberen.keyboard.emoji.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.llibrary.utils.text.StringUtils;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.core.EmojiPopupWindow;
import com.ralberen.keyboard.core.ThirdLvClickCallback;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

/**
 * One meme set opened in the expression panel (its third level): a row with "back" and the set's
 * name over the set's images, read from the stored set or else from the server.
 */
public class EmojiPanel extends LinearLayout {
    protected final EmojiPopupWindow popupWindow;
    /** Where the set was opened from ("MY_TAOTU_DATA": my sets, "TAOTU_DATA": the server's sets). */
    protected final String source;
    protected final EmojiCategoryBean.ThemeBean theme;
    protected final MemeMiYuPage<EmojiBean> page;
    private ThirdLvClickCallback thirdLvClickCallback;

    public static EmojiPanel createFromTheme(MiYuIMEService service, String source, EmojiPopupWindow popupWindow,
                                             EmojiCategoryBean.ThemeBean theme) {
        if (theme == null) {
            return null;
        }
        EmojiPanel panel = new EmojiPanel(service, source, popupWindow, theme);
        panel.load();
        return panel;
    }

    protected EmojiPanel(MiYuIMEService service, String source, EmojiPopupWindow popupWindow,
                         EmojiCategoryBean.ThemeBean theme) {
        super(service);
        this.popupWindow = popupWindow;
        this.source = source;
        this.theme = theme;
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(service);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(service);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.showLevel(EmojiPopupWindow.LEVEL_CATEGORY);
                }
            }
        });
        TextView name = new TextView(service);
        name.setText(theme.theme_name);
        header.addView(back);
        header.addView(name);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page = new MemeMiYuPage<>(service, popupWindow, MemeMiYuPage.TYPE_DOWNLOADED_DATA, false);
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** A stored set shows its images at once; one without them loads them (and stores them). */
    protected void load() {
        if (!StringUtils.isEmpty(theme.emojis)) {
            page.showItems(theme.emojis);
        } else {
            page.loadTheme(theme);
        }
    }

    public void setThirdLvClickCallback(ThirdLvClickCallback callback) {
        this.thirdLvClickCallback = callback;
    }

    public MemeMiYuPage<EmojiBean> getPage() {
        return page;
    }
}
