package com.ralberen.keyboard.bean;

import com.ralberen.biz.bean.BmpGenerateBean;

import java.io.Serializable;
import java.util.List;

/**
 * A GIF template with the user's words: the GIF's url, the words typed (input) and where they go
 * (text above or below the picture, or the template's own text boxes "plus"), their colours
 * (text, gradient end, border), the template type and item type, and the frames' settings.
 */
public class ComposeBean implements Serializable {
    public String url;
    public String input;
    public String text_color;
    public String gradient_color;
    public String border_color;
    public int type;
    public int item_type;
    public boolean text_bottom;
    public List<FrameBean> frames;
    public List<BmpGenerateBean> plus;

    /** One frame setting; ps is the fixed text size of the template ("0": each text's own size). */
    public static class FrameBean implements Serializable {
        public String ps;

        public String getPs() {
            return ps;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getInput() {
        return input;
    }

    public String getTextColor() {
        return text_color;
    }

    public String getGradientColor() {
        return gradient_color;
    }

    public String getBorderColor() {
        return border_color;
    }

    public int getType() {
        return type;
    }

    public int getItemType() {
        return item_type;
    }

    public boolean isTextBottom() {
        return text_bottom;
    }

    public List<FrameBean> getFrames() {
        return frames;
    }

    public List<BmpGenerateBean> getPlus() {
        return plus;
    }
}
