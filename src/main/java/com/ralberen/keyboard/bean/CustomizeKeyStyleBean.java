package com.ralberen.keyboard.bean;

import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;

import java.util.List;

/**
 * One group of key styles in the theme editor: its title, its type (ThemeCustomKeyStyleAdapter's
 * CLOUD_TYPE for server pictures, LOCAL_TYPE for built ones) and the styles.
 */
public class CustomizeKeyStyleBean {
    public String title;
    public String type;
    public List<AbsDrawableBuilder> drawableBuilders;
}
