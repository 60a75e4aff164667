/*
 * Hosts four theme tabs in a ViewPager with a tab strip above it, plus a popup text field for
 * trying the keyboard theme. onCreateView reads the saved theme signature and then builds the
 * pager before the indicator, so the adapter already exists when the starting tab is checked
 * against its count. Page selections go to EventTracker only while reporting is enabled. An
 * EventBroadcaster observer is added at view creation and removed in onDestroy; it replaces the
 * theme id and passes onViewReady on to the child pages the adapter has recorded. While the demo
 * popup is shown, a service listener stays registered so that an IME service detach closes the
 * popup.
 */
package com.ralberen.keyboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralberen.keyboard.core.PagerIndicator;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.EventMessage;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.ViewPagerWithHoriScrollChildren;
import com.ralberen.keyboard.view.magicindicator.ColorFlipPagerTitleView;
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator;
import com.ralberen.keyboard.view.magicindicator.MagicIndicator;
import com.ralberen.keyboard.view.magicindicator.SimplePagerTitleView;
import com.ralberen.keyboard.view.magicindicator.CommonNavigator;
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper;
import com.ralberen.keyboard.core.CommonNavigatorAdapter;
import com.ralberen.keyboard.core.PagerTitleView;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.Observable;
import java.util.Observer;

public class IMEThemeMiYuFragment extends BaseMiYuFragment implements Observer {
    /**
     * Tab indices equal pager positions and the order of tabTitles. Both getItem and
     * reportTabSelected switch on them.
     */
    public static final int TAB_LOCAL = 0;
    public static final int TAB_RANK = 1;
    public static final int TAB_ONLINE = 2;
    public static final int TAB_CUSTOM = 3;

    public static final String SAVE_CURRENT_TAB_KEY = "bwb.theme-selection-activity.save.current.tab";

    /**
     * Sets the size of the adapter's fragment array and the loop bound in onViewReady. The
     * indicator counts tabTitles while the pager counts TAB_COUNT, so the two must stay equal.
     */
    private static final int TAB_COUNT = 4;
    /**
     * Resolved once, when the class is initialised, so the titles keep the strings that were
     * current at that moment.
     */
    private static String[] tabTitles = new String[] {
            StringUtils.getString(R.string.theme_selection_tab_local),
            StringUtils.getString(R.string.theme_selection_tab_rank),
            StringUtils.getString(R.string.theme_selection_tab_online),
            StringUtils.getString(R.string.theme_selection_tab_custom),
    };

    /**
     * Dim overlay that is shown with the demo popup. The popup's dismiss listener hides it, and so
     * does a show attempt while the activity is not showing.
     */
    protected View popupBackView;
    private MagicIndicator mMagicIndicator;
    private ViewPagerWithHoriScrollChildren mViewPager;
    private ThemePagerAdapter mPagerAdapter;
    private RelativeLayout themeBackLayout;

    protected String currentThemeId;
    protected PopupWindow popupWindow;
    private EditText inputEdit;
    /**
     * Starts false, so no page selection is tracked until setReportEnabled(true) is called.
     */
    private boolean reportEnabled;

    /**
     * Starting page. initTabIndicator reads it once, so setCurrentTab only takes effect if called
     * before the view is built.
     */
    private int currentTab = TAB_RANK;

    public static IMEThemeMiYuFragment newInstance(){
        return new IMEThemeMiYuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ime_theme_selection_layout, container, false);
        // Paired with deleteObserver in onDestroy. java.util.Observable ignores a second add of
        // the same observer, so a recreated view does not register twice.
        EventBroadcaster.getInstance().addObserver(this);
        // Seeds the id that getThemeId returns until update() or setThemeId replaces it.
        currentThemeId = SettingsStore.getKeyboardThemeSignature();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        popupBackView = view.findViewById(R.id.popup_back_view);
        mMagicIndicator = (MagicIndicator) view.findViewById(R.id.indicator);
        mViewPager = (ViewPagerWithHoriScrollChildren) view.findViewById(R.id.pager);
        themeBackLayout = (RelativeLayout) view.findViewById(R.id.rl_inputrelated_theme_back);
        // initPager must run first, because initTabIndicator binds the indicator to the pager and
        // calls mPagerAdapter.getCount().
        initPager();
        initTabIndicator();
        themeBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row hands off to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });
    }

    private void initTabIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The strip's tab count comes from the titles, so it must match TAB_COUNT on the
                // pager side.
                return tabTitles.length;
            }

            @Override
            public PagerTitleView getTitleView( Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[position]);
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setNormalColor(
                        com.cyralin.llibrary.utils.ContextUtils.getAppContext().getResources().getColor(R.color.frag_tab_unselect_color));
                simplePagerTitleView.setSelectedColor(
                        com.cyralin.llibrary.utils.ContextUtils.getAppContext().getResources().getColor(R.color.frag_tab_selected_color));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each title captures its own final position, so tapping a title moves the
                        // pager to that page.
                        mViewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setRoundRadius(ScreenUtils.dp2px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(com.cyralin.llibrary.utils.ContextUtils.getAppContext().getResources().getColor(R.color.selected_color));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding keeps the strip in step with pager scrolls and page selections.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        // An out-of-range tab falls back to TAB_RANK. For example, setCurrentTab(7) with 4 pages
        // opens the rank tab.
        if (currentTab < 0 || currentTab >= mPagerAdapter.getCount()) {
            currentTab = TAB_RANK;
        }
        mViewPager.setCurrentItem(currentTab);
    }

    public void setCurrentTab(int tabIndex) {
        currentTab = tabIndex;
    }

    private void initPager() {
        mPagerAdapter = new ThemePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Only page selection matters here; both scroll callbacks are left empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected( int position) {
                reportTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged( int state) {

            }
        });
    }

    /**
     * Reports the page that is already shown, which no page-change event covers. Does nothing
     * before the pager is built.
     */
    public void reportCurrentTab() {
        if (mViewPager != null) {
            reportTabSelected(mViewPager.getCurrentItem());
        }
    }

    /**
     * Each known tab maps to its own tracker event. A position outside 0..3 sends nothing, and
     * nothing is sent at all while reporting is disabled.
     */
    private void reportTabSelected(int position) {
        switch (position) {
            case TAB_LOCAL:
                if (isReportEnabled()) {
                    EventTracker.getInstance().track("147");
                }
                break;
            case TAB_RANK:
                if (isReportEnabled()) {
                    EventTracker.getInstance().track("225");
                }
                break;
            case TAB_ONLINE:
                if (isReportEnabled()) {
                    EventTracker.getInstance().track("148");
                }
                break;
            case TAB_CUSTOM:
                if (isReportEnabled()) {
                    EventTracker.getInstance().track("149");
                }
                break;
        }
    }

    /**
     * Forwards to the pager's child-view registry. Calls made before the view exists are dropped,
     * and refreshPager clears what was added.
     */
    public void addChildView(String tag, View freeView){
        if(mViewPager != null){
            mViewPager.addChildView(tag, freeView);
        }
    }

    public void setThemeId(String themeId) {
        currentThemeId = themeId;
    }

    public String getThemeId() {
        return currentThemeId;
    }

    public void showInputDemo() {
        showInputPopup();
    }

    /**
     * False before the first popup is built and false again after it is dismissed.
     */
    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Slots for pages the adapter has not instantiated are null and are skipped, so only
        // recorded child pages receive onViewReady.
        for (int i=0; i<TAB_COUNT; i++) {
            BaseMiYuFragment fragment = mPagerAdapter.getFragment(i);
            if (fragment != null) {
                fragment.onViewReady();
            }
        }
    }


    /**
     * Added each time the popup is shown and removed on dismissal. When the IME service detaches,
     * the demo popup is closed.
     */
    protected MiYuIMEService.ServiceListener serviceListener = new MiYuIMEService.ServiceListener() {
        @Override
        public void onServiceAttached(MiYuIMEService service) {
        }

        @Override
        public void onServiceDetached(MiYuIMEService service) {
            // Closes the demo popup when the keyboard service goes away.
            dismissInputPopup();
        }
    };

    private void showInputPopup() {
        // If the activity is not showing, no popup appears and the dim view is hidden instead.
        if (!isActivityShowing()) {
            popupBackView.setVisibility(View.GONE);
            return;
        }
        // Returns while the popup is already visible, so the service listener is not added a
        // second time.
        if (isPopupShowing()) {
            return;
        }
        // Added on every show and removed by both the dismiss listener and dismissInputPopup.
        MiYuIMEService.addServiceListener(serviceListener);
        // The PopupWindow and its EditText are built once and reused. Later shows only clear the
        // text.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getActivity());
            inputEdit = new EditText(getActivity()) {
                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                    // Back is caught here, before the input method handles it, so the key closes
                    // the popup and the event goes no further.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissInputPopup();
                        return true;
                    }
                    return super.onKeyPreIme(keyCode, event);
                }
            };
            inputEdit.setBackgroundResource(R.drawable.theme_selection_demo_edittext_bg);
            inputEdit.setTextColor(com.cyralin.llibrary.utils.ContextUtils.getAppContext().getResources().getColor(R.color.black));
            // The field is the stored screen width less 10 pixels, inside a popup that is the full
            // screen width.
            inputEdit.setWidth(AppContext.screenWidth - 10);
            inputEdit.setHeight(DrawableUtils.dpToPx(48));
            inputEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputEdit.setMaxLines(1);
            inputEdit.setHint(R.string.theme_selection_try_new_theme);
            popupWindow.setContentView(inputEdit);
            popupWindow.setWidth(AppContext.screenWidth);
            popupWindow.setHeight(DrawableUtils.dpToPx(48));
            // Focusable so that the EditText can take focus and receive typed input.
            popupWindow.setFocusable(true);
            popupWindow.update();
            // Hides the dim view however the popup was dismissed: back key, service detach, or
            // outside touch.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupBackView.setVisibility(View.GONE);
                    MiYuIMEService.removeServiceListener(serviceListener);
                }
            });
        }
        if (inputEdit != null) {
            // Clears any text typed during an earlier demo.
            inputEdit.setText("");
        }
        int[] location = new int[2];
        if (mMagicIndicator == null) {
            return;
        }
        // Places the popup at x 0 and at the indicator's y position in the window, so it sits over
        // the tab strip.
        mMagicIndicator.getLocationInWindow(location);
        popupWindow.showAtLocation(mMagicIndicator, Gravity.NO_GRAVITY, 0, location[1]);
        popupBackView.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        // The keyboard is toggled 500 ms after the show. getContext returns null once the fragment
        // is detached, and in that case nothing is toggled.
        popupWindow.getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 500);
    }

    /**
     * Can be called when no popup exists. The listener is removed either way, and dismiss() also
     * fires the dismiss listener, which removes it as well.
     */
    protected void dismissInputPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
        MiYuIMEService.removeServiceListener(serviceListener);
    }

    /**
     * Keeps the instance for each position so that onViewReady can reach it.
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * position, so instantiateItem also records fragments the FragmentManager already holds.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by position. instantiateItem and getItem fill it, and getFragment reads it.
         */
        private BaseMiYuFragment[] fragments = new BaseMiYuFragment[TAB_COUNT];

        public ThemePagerAdapter( FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public BaseMiYuFragment getFragment(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position, or
            // one newly made by getItem.
            Object item = super.instantiateItem(container, position);
            if (item instanceof BaseMiYuFragment) {
                fragments[position] = (BaseMiYuFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // A recorded fragment is returned instead of building a new one.
            BaseMiYuFragment fragment = fragments[position];
            switch (position) {
                case TAB_LOCAL: {
                    if (fragment == null) {
                        fragment = ThemeSelectionMiYuFragment.newLocalFragment();
                        fragments[position] = fragment;
                    }
                }   break;
                case TAB_RANK: {
                    if (fragment == null) {
                        fragment = ThemeRankMiYuFragment.newInstance();
                        fragments[position] = fragment;
                    }
                }   break;
                case TAB_ONLINE: {
                    if (fragment == null) {
                        fragment = ThemeCategoryMiYuFragment.newInstance();
                        fragments[position] = fragment;
                    }
                }   break;
                case TAB_CUSTOM: {
                    if (fragment == null) {
                        fragment = ThemeSelectionMiYuFragment.newCustomFragment();
                        fragments[position] = fragment;
                    }
                }   break;
                default: {
                    throw new IllegalArgumentException("Wrong position: " + position);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

    }

    /**
     * Clears views added through addChildView. The child fragments themselves are not rebuilt.
     */
    public void refreshPager() {
        if (mViewPager != null) {
            mViewPager.clearChildViews();
        }
    }

    public void setReportEnabled(boolean val) {
        reportEnabled = val;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open demo popup and stops receiving broadcaster events.
        dismissInputPopup();
        EventBroadcaster.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Acts only on an EventMessage of type 5. Its data becomes the new theme id, and the
        // recorded child pages are told through onViewReady. A failed cast is caught and printed,
        // so the exception never reaches the broadcaster.
        if(arg != null){
            try {
                EventMessage eventMessage = (EventMessage) arg;
                if(eventMessage.getType() == 5){
                    String themeName = (String) eventMessage.getData();
                    setThemeId(themeName);
                    onViewReady();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
