/*
 * Decides whether to show a floating promotion on the "me" page or the game page, and builds its
 * view. The two beans stored by setInnnerFloatBeans are the only page data. getFloatView checks
 * the page's bean, a per-page closed flag kept in CacheHelper and a stored day stamp, then
 * inflates the layout, positions it from the caller's LayoutParams and wires up image loading and
 * clicks. The close button sets that page's flag, which lasts until the first call on a new day
 * clears both pages' flags. A tracking event with a per-page id is sent on show, close and click.
 */
package com.ralberen.keyboard.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralberen.keyboard.core.DateUtils;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.biz.bean.AppInnerFloatBean;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.keyboard.supercloud.bean.GameListBean;
import com.cyralin.image.ImageLoadCallback;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.ContextHolder;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.text.StringUtils;

public class AppInnerFloatManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static AppInnerFloatManager sInstance;
    /** 悬浮关闭缓存 */
    private static final String FLOAT_IS_CLOSED = "Business_inner_float_is_closed";
    /** 判断是否为同一天 */
    private static final String JUDGE_FLOAT_SAMEDAY = "Business_judge_app_inner_float_samday";

    /**
     * 页面的标识
     */
    public static final int PAGE_ME = 0;
    /**
     * getPageFloat switches on these values, and they also suffix the closed-flag key. Any other
     * value gives no bean, so no float is shown.
     */
    public static final int PAGE_GAME = 1;

    // 个人页面的悬浮
    private AppInnerFloatBean mMePageFloat;
    // 游戏页面的悬浮
    private AppInnerFloatBean mGamePageFloat;

    private AppInnerFloatManager() {

    }

    /**
     * The null check is repeated inside the class lock, so a thread that waited on the lock reuses
     * the instance made by the thread before it.
     */
    public static AppInnerFloatManager getInstance() {
        if (sInstance == null) {
            synchronized (AppInnerFloatManager.class) {
                if (sInstance == null) {
                    sInstance = new AppInnerFloatManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The game bean comes first, then the me bean. Passing null for either makes later
     * getFloatView calls for that page return null.
     */
    public void setInnnerFloatBeans(AppInnerFloatBean mGamePageFloat, AppInnerFloatBean mMePageFloat) {
        this.mGamePageFloat = mGamePageFloat;
        this.mMePageFloat = mMePageFloat;
    }

    /**
     * Unknown page values give null, which getFloatView treats as nothing to show.
     */
    private AppInnerFloatBean getPageFloat(int page) {
        switch (page) {
            case PAGE_ME:
                return mMePageFloat;
            case PAGE_GAME:
                return mGamePageFloat;
            default:
                return null;
        }
    }

    /**
     * 获取各个页面的悬浮
     */
    public View getFloatView(final Context context, final int page, ViewGroup.LayoutParams params) {
        // A null result means the caller shows nothing. That happens for a null context, a missing
        // or switched-off bean, an empty picture path, or a page closed earlier today.
        if (context == null) return null;
        AppInnerFloatBean pageFloat = getPageFloat(page);
        if (pageFloat == null || !pageFloat.isOnoff()) {
            return null;
        }
        if (StringUtils.isEmpty(pageFloat.getPic())) {
            return null;
        }
        // isSameDay() has a side effect: on the first call of a new day it stores the current time
        // and returns false. That is when every page's closed flag is cleared.
        if (isSameDay()) {
            // This is the flag that the close button in fillFloatView sets for this page.
            if (CacheHelper.getBoolean(ContextHolder.getContext(), FLOAT_IS_CLOSED + page, false)) {
                return null;
            }
        } else {
            // On a new day both pages are reopened, not only the one asked for, so the other page
            // also shows again on its next call.
            CacheHelper.putBoolean(ContextHolder.getContext(), FLOAT_IS_CLOSED + PAGE_ME, false);
            CacheHelper.putBoolean(ContextHolder.getContext(), FLOAT_IS_CLOSED + PAGE_GAME, false);
        }
        // The view is inflated with no parent, so the params passed in are the only layout
        // settings applied. With null params none are set here.
        View floatView = LayoutInflater.from(context).inflate(R.layout.lay_app_inner_float, null);
        setLayoutParams(params, floatView);
        // The show event is sent each time a view is built, even if the image later fails to load.
        fillFloatView(context, page, floatView, pageFloat);
        if (page == PAGE_ME) {
            EventTracker.getInstance().track("40001357", "entry", "popball", "", "show");
        } else {
            EventTracker.getInstance().track("40001358", "entry", "popball", "", "show");
        }
        return floatView;
    }

    private void fillFloatView(final Context context, final int page, View floatView, final AppInnerFloatBean floatBean) {
        if (floatView == null) return;
        final View closeFloat = floatView.findViewById(R.id.iv_float_close);
        final ImageView floatPic = (ImageView) floatView.findViewById(R.id.iv_float_pic);
        // The close button stays hidden until an image load finishes. On a failed load it stays
        // hidden.
        closeFloat.setVisibility(View.GONE);
        String path = floatBean.getPic();
        // The match is case-sensitive, so ".GIF" takes the bitmap branch. GIF paths are loaded by
        // ImageLoader straight into the ImageView; other paths come back as a Bitmap that this
        // callback sets itself.
        if (path.endsWith(".gif")) {
            ImageLoader.load(context, floatPic, path, new ImageLoadCallback() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    closeFloat.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFail() {

                }
            });
        } else {
            ImageLoader.load(context, path, new ImageLoadCallback() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    floatPic.setImageBitmap(bitmap);
                    closeFloat.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFail() {
                }
            });
        }

        closeFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this page closed for the rest of the day, under the same key getFloatView
                // reads.
                CacheHelper.putBoolean(ContextHolder.getContext(), FLOAT_IS_CLOSED + page, true);
                if (page == PAGE_ME) {
                    EventTracker.getInstance().track("40001357", "entry", "popball", "", "close");
                } else {
                    EventTracker.getInstance().track("40001358", "entry", "popball", "", "close");
                }
                // This relies on the close button being a direct child of the float's root.
                // Removing that root from its own parent hides the float at once, without waiting
                // for the next getFloatView.
                final View floatContainer = (View) v.getParent();
                if (floatContainer == null) {
                    return;
                }
                ViewParent parent = floatContainer.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(floatContainer);
                }
            }
        });

        // Tapping the picture sends a click event and opens the target, and the float stays on
        // screen.
        floatPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page == PAGE_ME) {
                    EventTracker.getInstance().track("40001357", "entry", "popball", "", "click");
                } else {
                    EventTracker.getInstance().track("40001358", "entry", "popball", "", "click");
                }
                jumpToActivity(context, floatBean);
            }
        });
    }

    /**
     * Only FrameLayout and RelativeLayout params are changed, and the caller's object is modified
     * in place. Any other type leaves the view's params unset. Both pin the view to the bottom
     * right with a 9dp right margin; the bottom margin is 150dp for FrameLayout and 100dp for
     * RelativeLayout.
     */
    private void setLayoutParams(ViewGroup.LayoutParams params, View floatView) {
        if (params == null) {
            return;
        }
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.rightMargin = ScreenUtils.dip2px(9);
            lp.bottomMargin = ScreenUtils.dip2px(150);
            floatView.setLayoutParams(lp);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.rightMargin = ScreenUtils.dip2px(9);
            lp.bottomMargin = ScreenUtils.dip2px(100);
            floatView.setLayoutParams(lp);
        }
    }

    /**
     * Only a gowhere of "1" opens the bean's url in WebBaseMiYuAct. Any other value, including
     * null, does nothing.
     */
    private void jumpToActivity(Context context, AppInnerFloatBean floatBean) {
        String gotoWhere = floatBean.getGowhere();
        if ("1".equals(gotoWhere)) {
            WebBaseMiYuAct.startActivity(context, "", floatBean.getUrl());
        }
    }

    /**
     * Builds a game bean whose id is the url's gameid query parameter and whose H5 url is the
     * whole url. For example, "...?gameid=42" gives id "42". A url without gameid leaves the id
     * null.
     */
    private GameListBean paseGameUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String gameId = uri.getQueryParameter("gameid");

        GameListBean gameListBean = new GameListBean();
        GameListBean.H5GameBean h5GameBean = new GameListBean.H5GameBean();
        h5GameBean.setH5_game_url(url);
        gameListBean.setGame_id(gameId);
        gameListBean.setH5Game(h5GameBean);
        return gameListBean;
    }

    /** 判断是否是今天 */
    private boolean isSameDay() {
        // Defaults to 0 when no stamp has been stored yet.
        long floatClose = CacheHelper.getLong(ContextHolder.getContext(), JUDGE_FLOAT_SAMEDAY, 0);
        if (!DateUtils.isToday(floatClose)) {
            // Storing now makes the later calls today return true, so only the first call on each
            // new day returns false.
            CacheHelper.putLong(ContextHolder.getContext(), JUDGE_FLOAT_SAMEDAY, System.currentTimeMillis());
            return false;
        }
        return true;
    }

}
