/*
 * Wraps the ranked images as one serializable list, null until assigned.
 */
package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;
import java.util.List;

/** The ranking list: {images:[EmojiBean]}. */
public class EmojiRankBean implements Serializable {
    public List<EmojiBean> images;
}
