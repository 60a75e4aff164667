package com.ralberen.keyboard.theme.drawables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.theme.ThemeCacheManager;

/**
 * A keyboard background from the server: its picture is downloaded into ThemeCacheManager's cache
 * (CustomThemeBgImgLoader) and read from there. VIP backgrounds are marked, so that saving a theme
 * with one keeps the VIP check.
 */
public class NetWorkDrawableBuilder extends AbsDrawableBuilder {
    private final String name;
    private final String url;
    private final String preUrl;
    private final boolean vip;

    public NetWorkDrawableBuilder(String name, String url, String preUrl, boolean vip) {
        this.name = name;
        this.url = url;
        this.preUrl = preUrl;
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPreUrl() {
        return preUrl;
    }

    public boolean isVip() {
        return vip;
    }

    /** The downloaded picture, or null while it is not in the cache. */
    @Override
    public Drawable createDrawable() {
        if (!ThemeCacheManager.isCached(url)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(ThemeCacheManager.getCacheFilePath(url));
        return bitmap == null ? null : new BitmapDrawable(AppContext.context.getResources(), bitmap);
    }

    /** Told when the picture has been downloaded, or could not be. */
    public interface OnloadBgListener {
        void onSuccess();

        void onFail();
    }
}
