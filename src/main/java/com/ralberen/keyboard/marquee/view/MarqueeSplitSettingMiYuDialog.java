package com.ralberen.keyboard.marquee.view;

import com.ralberen.keyboard.core.MarqueeConfig;
import com.ralberen.keyboard.core.MarqueeConstants;
import com.ralberen.keyboard.core.MarqueeDataHelper;
import com.ralberen.keyboard.core.MarqueeSettingListener;

/**
 * The split marquee's settings panel: speed (a factor of the page delay), font, text colour and
 * background; the split screen has no text size or direction.
 */
public class MarqueeSplitSettingMiYuDialog extends MarqueeSettingMiYuDialog {

    public MarqueeSplitSettingMiYuDialog setListener(MarqueeSettingListener listener) {
        setUpdateListener(listener);
        return this;
    }

    @Override
    public MarqueeSplitSettingMiYuDialog setDataHelper(MarqueeDataHelper dataHelper) {
        super.setDataHelper(dataHelper);
        return this;
    }

    public MarqueeSplitSettingMiYuDialog setConfig(MarqueeConfig config) {
        setConfigBean(config);
        return this;
    }

    public void setOnDismissListener(OnDialogDismissListener listener) {
        setOnDialogDismissListener(listener);
    }

    @Override
    protected int baseSpeed() {
        return MarqueeConstants.DEFAULT_SPLIT_SPEED;
    }

    @Override
    protected boolean showsSizeAndDirection() {
        return false;
    }
}
