/*
 * Runs a keyboard-theme editor screen with a live preview: three pager tabs (background, key
 * style, key text) report each edit through onValueChanged. Each edit is stored in a field, pushed
 * to the DrawKeyboardView preview, and marks the session as changed. Saving asks for storage
 * permission, picks a VIP or login path, then builds a ThemeTask from the stored fields and runs
 * it on TaskRunner. On success the task's signature becomes the activity result. Pressing back, or
 * any action other than save, opens a confirmation dialog before finishing with the cancel result.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.keyboard.core.CommonNavigatorAdapter;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventTracker;
import kotlin.jvm.functions.Function0;
import com.ralberen.keyboard.core.PagerIndicator;
import com.ralberen.keyboard.core.PagerTitleView;
import com.ralberen.keyboard.core.LoginCallback;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.core.StatsReporter;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.fragment.ThemeCustomizeBackgroundFragment;
import com.ralberen.keyboard.fragment.ThemeCustomizeFragmentBase;
import com.ralberen.keyboard.fragment.ThemeCustomizeKeyStyleFragment;
import com.ralberen.keyboard.fragment.ThemeCustomizeKeyTextFragment;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;
import com.ralberen.keyboard.theme.custom.ThemeTask;
import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;
import com.ralberen.keyboard.theme.drawables.CustomKeyBgDrawableBuilder;
import com.ralberen.keyboard.theme.drawables.GradientDrawableBuilder;
import com.ralberen.keyboard.theme.drawables.NetWorkDrawableBuilder;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.BaseAnimDrawable;
import com.ralberen.keyboard.view.BaseDialogFragment;
import com.ralberen.keyboard.view.DrawKeyboardView;
import com.ralberen.keyboard.view.magicindicator.ColorFlipPagerTitleView;
import com.ralberen.keyboard.view.magicindicator.CommonNavigator;
import com.ralberen.keyboard.view.magicindicator.MagicIndicator;
import com.ralberen.keyboard.view.magicindicator.SimplePagerTitleView;
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper;
import com.ralberen.keyboard.view.vip.VipMaterialSelectDialog;
import com.cyralin.llibrary.permission.PermissionCallback;
import com.cyralin.llibrary.permission.PermissionConstants;
import com.cyralin.llibrary.permission.PermissionHelper;
import com.cyralin.llibrary.permission.PermissionRequester;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import kotlin.Unit;

public class ThemeCustomizeMiYuAct extends BaseActivity implements ThemeCustomizeListener {

    private static final int STEP_INITIAL = 0;
    private static final int STEP_START = 0;
    private static final int STEP_LAST = STEP_START + 2;
    private static final int STEP_COUNT = STEP_LAST - STEP_START;
    public static final int ACTION_CANCEL = -1;
    public static final int ACTION_SAVE = 1;
    public static final int RESULT_CANCELED_CODE = 0;
    /**
     * A percentage: setKeyStyleAlpha maps 0–100 onto 0–255, so the default 50 becomes 127.
     */
    public static final int DEFAULT_KEY_ALPHA = 50;
    public static final int DEFAULT_BACKGROUND_MASK = 0;
    public static final int DEFAULT_TEXT_SIZE = 20;
    public static final int BLACK_COLOR = Color.parseColor("#FF000000");
    public static final int STROKE_WIDTH = 2;
    public static final int CORNER_RADIUS = 4;
    public static final int DEFAULT_BORDER_COLOR = 0xFFCCCCCC;
    public static final int DEFAULT_ELEVATION = 2;
    public static final int NONE_VALUE = -1;


    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * The order of these titles fixes the tab positions 0, 1 and 2 used by the pager adapter's
     * switch. The array length sets the page count for both the adapter and the navigator.
     */
    private String[] titles = new String[]{ContextUtils.getContext().getString(R.string.theme_customize_title_background),
            ContextUtils.getContext().getString(R.string.theme_customize_title_key_style),
            ContextUtils.getContext().getString(R.string.theme_customize_title_key_font)};

    private static final String SAVED_STEP_KEY_NAME = "saved.key.current_step";

    private int pendingStep = -1;
    private DrawKeyboardView keyboardView;
    /**
     * Starting selection before any edit: a plain white gradient background, and rounded key
     * shapes with a light border. These values seed both the preview and the fragments.
     */
    private AbsDrawableBuilder backgroundBuilder = new GradientDrawableBuilder(new int[]{Color.WHITE});
    private int backgroundMask = DEFAULT_BACKGROUND_MASK;
    private int keyTextColor = BLACK_COLOR;
    private int keyTextSize = DEFAULT_TEXT_SIZE;
    /**
     * NONE_VALUE (-1) is passed unchanged to the preview and to ThemeTask when the user has picked
     * no font.
     */
    private int keyTextFont = NONE_VALUE;
    private AbsDrawableBuilder keyStyleBuilder = new GradientDrawableBuilder(CORNER_RADIUS, STROKE_WIDTH, new int[]{DEFAULT_BORDER_COLOR});
    private int keyStyleAlpha = DEFAULT_KEY_ALPHA;
    /**
     * Only onValueChanged sets this. Until then, a save attempt shows a "not selected" toast and
     * goes no further.
     */
    private boolean hasChanges;
    /**
     * One field is shared by the creating-progress dialog and the cancel confirmation. Each use
     * dismisses any dialog still showing before replacing it.
     */
    private ConfirmDialog progressDialog;
    private VipMaterialSelectDialog vipDialog;
    private ThemeCustomizePagerAdapter pagerAdapter;
    private TextView saveButton;
    private FrameLayout rightContainer;
    private int keyboardWidth;
    private int keyboardHeight;

    @Override
    protected boolean isNeedAds() {
        return false;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_customize_activity);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSave();
            }
        });
        rightContainer = findViewById(R.id.fl_right_container);
        MiYuIMEService.setKeyboardReady(false);
        // The preview is sized like the real keyboard: full screen width, and the IME keyboard
        // height plus the candidate bar height.
        keyboardWidth = AppContext.screenWidth;
        keyboardHeight = MiYuIMEService.getKeyboardHeightPx() + MiYuIMEService.getCandidateHeight2();

        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);

        //返回
        View tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keyboardView = findViewById(R.id.draw_keyboard_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
        // When that sum is 0, the height falls back to 40% of the screen; a 2000 px tall screen
        // gives 800 px.
        if (keyboardHeight == 0) {
            keyboardHeight = (int) (AppContext.screenHeight * 0.4f);
        }
        params.width = keyboardWidth;
        params.height = keyboardHeight;
        keyboardView.setLayoutParams(params);
        if (savedInstanceState != null) {
            pendingStep--;
        }

        // The adapter creates fragments lazily in getItem from the current fields. Because of
        // that, the fields must hold their defaults by the time pages are first shown.
        setupViewPager();
        setupMagicIndicator();

        // Pushes the initial field values into the preview so that it matches them before any
        // edit. The single invalidate afterwards redraws once. The background is set before the
        // mask because setBackgroundMask acts on the drawable currently installed.
        setKeyStyleAlpha(keyStyleAlpha);
        setBackgroundBuilder(backgroundBuilder);
        setBackgroundMask(backgroundMask);
        setKeyTextColor(keyTextColor);
        setKeyStyleBackground(keyStyleBuilder);
        setKeyTextFont(keyTextFont);
        keyboardView.invalidate();

        reportKeyboardEntry();

        ScreenUtils2.setStatusBarPadding(ContextUtils.getContext(), findViewById(R.id.container_visible));
        // Styles the save button for the current login/VIP state on entry; onValueChanged
        // refreshes it after each edit.
        updateSaveButton();
    }

    /**
     * Records an open event only when the launching intent carries extra_from_where equal to
     * "key_board". A null intent, a missing extra or any other value records nothing.
     */
    private void reportKeyboardEntry() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (!intent.hasExtra("extra_from_where")) {
            return;
        }
        String fromWhere = intent.getStringExtra("extra_from_where");
        if ("key_board".equals(fromWhere)) {
            EventTracker.getInstance().track("40000804", "page", "open", "open", "", "show");
        }
    }

    private void setupViewPager() {
        pagerAdapter = new ThemeCustomizePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the tab strip from the titles. Tapping a title jumps the pager to that index.
     * getIndicator returns null, so the selected tab is marked by its background drawable and
     * colour flip instead of an indicator view. ViewPagerHelper.bind keeps the strip in step with
     * swipes.
     */
    private void setupMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setTextSize(13);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                titleView.setLayoutParams(params);
                titleView.setSelectBgDrawable(context.getResources().getDrawable(R.drawable.bg_theme_custome_title_selected));
                int colorFrom = getResources().getColor(R.color.theme_customize_title_normal_color);
                int colorTo = getResources().getColor(R.color.theme_customize_title_selected_color);
                titleView.setNormalColor(colorFrom);
                titleView.setSelectedColor(colorTo);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the process-wide "is_run" flag to true on each resume.
        CacheUtils.putProcessBoolean(this, "is_run", true);
    }

    @Override
    public void onDestroy() {
        StatsReporter.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        requestCancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Any action other than ACTION_SAVE, including ACTION_CANCEL, opens the cancel confirmation.
     */
    public void handleAction(int action) {
        if (action == ACTION_SAVE) {
            if (!hasChanges) {
                ToastUtils.show((getResources().getString(R.string.theme_customize_not_select)));
                return;
            }
            // After permission is granted: a VIP user always gets createTheme(false). A non-VIP
            // user with a VIP background gets createTheme(true) if logged in, or the VIP purchase
            // dialog if not. A non-VIP user with a free background gets createTheme(false) if
            // logged in; otherwise a login check runs first.
            PermissionRequester.getInstance().request(this, PermissionConstants.PermissionGroups.STORAGE_PERMISSIONS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Only a NetWorkDrawableBuilder background can be VIP or carry a preview URL.
                    // Any other builder counts as free and leaves preUrl empty.
                    boolean isVip = false;
                String preUrl = "";
                if (backgroundBuilder instanceof NetWorkDrawableBuilder) {
                    reportThemeSelected(((NetWorkDrawableBuilder) backgroundBuilder).getName());
                    isVip = ((NetWorkDrawableBuilder) backgroundBuilder).isVip();
                    preUrl = ((NetWorkDrawableBuilder) backgroundBuilder).getPreUrl();
                }
                if (LoginHelper.isVip()) {
                    createTheme(false);
                } else {
                    if (isVip) {
                        if (LoginHelper.isLogin()) {
                            createTheme(true);
                        } else {
                            showVipDialog(preUrl);
                        }
                    } else {
                        if (LoginHelper.isLogin()) {
                            createTheme(false);
                        } else {
                            StatsReporter.getInstance().checkLogin(ThemeCustomizeMiYuAct.this, "", 4, new LoginCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    // Called back after the login flow, so it bails out if the
                                    // activity is already destroyed. Otherwise it creates the
                                    // theme whatever the success flag says.
                                    if (isDestroy()) {
                                        return;
                                    }
                                    createTheme(false);
                                }
                            });
                        }
                    }
                }
                }

                @Override
                public void onDenied() {
                    // Shows a message telling the user to open settings and grant storage
                    // permission; nothing is saved.
                    PermissionHelper.showDenied(ThemeCustomizeMiYuAct.this, "系统检测到应用缺少存储权限。\n\n请点击'去设置'-'权限'-打开存储权限 \n\n以正常使用相关功能");
                }
            });
        } else {
            showCancelConfirm();
        }
    }

    /**
     * Opens the VIP material dialog for the given preview URL. Completing the VIP flow creates a
     * VIP theme. The Function0 returns null where Kotlin expects Unit. Show and dismiss are both
     * tracked under the same event id.
     */
    private void showVipDialog(String preUrl) {
        vipDialog = new VipMaterialSelectDialog()
                .setPreUrl(preUrl)
                .setVipCompleteCallback(new Function0() {
                    @Override
                    public Object invoke() {
                        return handleVipComplete();
                    }

                    public Unit handleVipComplete() {
                        createTheme(true);
                        return null;
                    }
                });

        vipDialog.setFrom(1);
        vipDialog.show(getSupportFragmentManager());
        vipDialog.setOnDialogDismissListener(new BaseDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
                EventTracker.getInstance().track("50000711", "page", "close");
            }
        });
        EventTracker.getInstance().track("50000711", "page", "show");
    }

    public void requestSave() {
        handleAction(ACTION_SAVE);
    }

    public void requestCancel() {
        handleAction(ACTION_CANCEL);
    }

    /**
     * Shows a progress dialog that cannot be cancelled or touched away. It then snapshots every
     * current field, plus the preview view, into a ThemeTask and runs it. The callback always
     * closes the progress dialog before checking the outcome.
     */
    private void createTheme(boolean isVip) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        View progressBar = AppContext.layoutInflater.inflate(R.layout.circle_progress, null);

        progressDialog = new ConfirmDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.theme_customize_creating_title);
        progressDialog.setContentView(progressBar);
        progressDialog.show();


        final ThemeTask task = new ThemeTask.Builder(backgroundBuilder, keyTextColor)
                .keyTextSize(keyTextSize)
                .keyStyleAlpha(keyStyleAlpha)
                .backgroundMask(backgroundMask)
                .keyStyleBuilder(keyStyleBuilder)
                .keyTextFont(keyTextFont)
                .vip(isVip)
                .keyboardView(getKeyboardView())
                .build();
        TaskRunner.execute(task, new TaskRunner.Callback() {
            @Override
            public void onComplete(int code, ChocolateIMEException e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Results are dropped unless isShowing() is true.
                if (!isShowing()) {
                    return;
                }

                // Code 0 is success. The task signature is returned under "theme.signature" with
                // RESULT_OK_CODE (-1). The activity then finishes through the superclass
                // onBackPressed, which bypasses this class's confirmation override. A toast is
                // shown and event 10 is posted.
                if (code == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("theme.signature", task.getSignature());
                    setResult(ThemeCustomizeEvents.RESULT_OK_CODE, intent);
                    ThemeCustomizeMiYuAct.super.onBackPressed();
                    ToastUtils.show("皮肤制造成功，快去试试吧~");
                    EventBroadcaster.getInstance().postEvent(10);
                } else {
                    // Code 50000 ends silently. Any other non-zero code shows a failure toast and
                    // prints e's stack trace.
                    if (code == 50000) {
                        return;
                    }
                    DrawableUtils.show(ThemeCustomizeMiYuAct.this, "创建失败", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            }
        });
    }

    private void reportThemeSelected(String tagName) {
        EventTracker.getInstance().track("30000931", "", "", tagName, "click", "");
    }

    /**
     * Returns RESULT_CANCELED_CODE (0). It calls the superclass onBackPressed because this class's
     * own override would reopen the confirmation.
     */
    private void cancelAndExit() {
        setResult(RESULT_CANCELED_CODE);
        super.onBackPressed();
    }

    /**
     * The positive button sets the cancel result and leaves; the negative button only closes the
     * dialog and keeps the edits.
     */
    private void showCancelConfirm() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ConfirmDialog(this);
        progressDialog.setTitle(R.string.theme_customize_cancel_confirm_title);
        progressDialog.setMessage(getString(R.string.theme_customize_cancel_confirm_message));
        progressDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAndExit();
                dialog.dismiss();
            }
        });
        progressDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    private DrawKeyboardView getKeyboardView() {
        return keyboardView;
    }


    /**
     * Each value is cast to the type its setter takes, so a mismatched value throws
     * ClassCastException and a null Integer fails on unboxing. Unknown names update no field, but
     * they still redraw, mark the session changed and refresh the save button.
     */
    @Override
    public void onValueChanged(String valueName, Object value) {
        if (valueName.equals(ThemeCustomizeEvents.BACKGROUND_DRAWABLE_EVENT)) {
            setBackgroundBuilder((AbsDrawableBuilder) value);
        } else if (valueName.equals(ThemeCustomizeEvents.BACKGROUND_MASK_EVENT)) {
            setBackgroundMask((Integer) value);
        } else if (valueName.equals(ThemeCustomizeEvents.KEY_STYLE_BACKGROUND_EVENT)) {
            setKeyStyleBackground((AbsDrawableBuilder) value);
        } else if (valueName.equals(ThemeCustomizeEvents.KEY_STYLE_ALPHA_EVENT)) {
            setKeyStyleAlpha((Integer) value);
        } else if (valueName.equals(ThemeCustomizeEvents.KEY_TEXT_SIZE_EVENT)) {
            setKeyTextSize((Integer) value);
        } else if (valueName.equals(ThemeCustomizeEvents.KEY_TEXT_COLOR_EVENT)) {
            setKeyTextColor((Integer) value);
        } else if (valueName.equals(ThemeCustomizeEvents.KEY_TEXT_FONT_EVENT)) {
            setKeyTextFont((Integer) value);
        }
        keyboardView.invalidate();
        hasChanges = true;
        updateSaveButton();
    }

    /**
     * Three states: a VIP user gets the bg_save background and white text, with the compound
     * drawable left as it was. A logged-in non-VIP user gets the VIP icon, the bg_go_vip
     * background and the VIP text colour. A logged-out user gets no icon, bg_save and white text.
     */
    private void updateSaveButton() {
        if (LoginHelper.isVip()) {
            rightContainer.setBackgroundResource(R.drawable.bg_save);
            saveButton.setTextColor(Color.WHITE);
        } else {
            Drawable drawable = null;
        if (LoginHelper.isLogin()) {
            drawable = ContextUtils.getDrawable(R.drawable.ic_vip_2);
            }
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // here (57×51 px) or the icon would not appear at a usable size.
                drawable.setBounds(0, 0, 57, 51);
            }
            saveButton.setCompoundDrawables(null, null, drawable, null);
            if (LoginHelper.isLogin()) {
                rightContainer.setBackgroundResource(R.drawable.bg_go_vip);
                saveButton.setTextColor(StringUtils.getColor(R.color.fontdetail_btn_vip_text));
            } else {
                rightContainer.setBackgroundResource(R.drawable.bg_save);
                saveButton.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Stores the builder, asks it for a fresh drawable, and installs it on the preview through
     * applyBackground.
     */
    private void setBackgroundBuilder(AbsDrawableBuilder backgroundBuilder) {
        this.backgroundBuilder = backgroundBuilder;
        Drawable drawable = this.backgroundBuilder.createDrawable();
        applyBackground(drawable);
    }

    /**
     * Wraps the drawable so it can be drawn inside the rectangle from computeFitRect, then
     * replaces the preview background with the wrapper.
     */
    private void applyBackground(Drawable drawable) {
        BaseAnimDrawable animDrawable = BaseAnimDrawable.create(drawable);
        Rect rect = computeFitRect(drawable);
        animDrawable.setDrawBounds(rect);
        keyboardView.setBackgroundDrawable(animDrawable);
    }

    /**
     * The mask colour reaches the preview only when the current background is a BaseAnimDrawable.
     * The field is stored either way and is later passed to ThemeTask.
     */
    private void setBackgroundMask(int backgroundMask) {
        this.backgroundMask = backgroundMask;
        Drawable drawable = keyboardView.getBackground();
        if (drawable instanceof BaseAnimDrawable) {
            ((BaseAnimDrawable) drawable).setMaskColor(backgroundMask);
        }
    }

    /**
     * A custom builder supplies separate function-key, normal-key and vertical-candidate
     * backgrounds. If any of them is null, a toast is shown and the preview keeps its old key
     * backgrounds. The field keeps the new builder. Other builders give one drawable for all keys.
     */
    private void setKeyStyleBackground(AbsDrawableBuilder keyStyleBuilder) {
        this.keyStyleBuilder = keyStyleBuilder;
        if (this.keyStyleBuilder instanceof CustomKeyBgDrawableBuilder) {
            CustomKeyBgDrawableBuilder customKeyBgDrawableBuilder = (CustomKeyBgDrawableBuilder) this.keyStyleBuilder;
            Drawable mFunctionKeyBg = customKeyBgDrawableBuilder.getMFunctionKeyBg();
            Drawable mNormalKeyBg = customKeyBgDrawableBuilder.getMNormalKeyBg();
            Drawable mVerticalCandidateBg = customKeyBgDrawableBuilder.getMVerticalCandidateBg();
            if (mFunctionKeyBg == null || mNormalKeyBg == null || mVerticalCandidateBg == null) {
                ToastUtils.show("主题预览失败，请重试");
                return;
            }
            keyboardView.setKeyBackgrounds(mFunctionKeyBg, mNormalKeyBg, mVerticalCandidateBg);
        } else {
            Drawable drawable = this.keyStyleBuilder.createDrawable();
            keyboardView.setKeyBackground(drawable);
        }
    }

    private void setKeyStyleAlpha(int keyStyleAlpha) {
        this.keyStyleAlpha = keyStyleAlpha;
        // Integer arithmetic converts the percentage to 0–255: 50 gives 12750/100 = 127, and 100
        // gives 255.
        int alpha = keyStyleAlpha * 255 / 100;
        keyboardView.setKeyAlpha(alpha);
    }

    private void setKeyTextSize(int keyTextSize) {
        this.keyTextSize = keyTextSize;
        keyboardView.setKeyTextSize(keyTextSize);
    }

    private void setKeyTextColor(int keyTextColor) {
        this.keyTextColor = keyTextColor;
        keyboardView.setKeyTextColor(keyTextColor);
    }

    private void setKeyTextFont(int keyTextFont) {
        this.keyTextFont = keyTextFont;
        keyboardView.setKeyTextFont(keyTextFont);
    }

    /**
     * Reports the preview size computed in onCreate, including the 40%-of-screen fallback height.
     */
    @Override
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    @Override
    public int getKeyboardWidth() {
        return keyboardWidth;
    }

    /**
     * Caches one fragment per tab in an array sized to the titles. Each fragment is built on first
     * request from the field values at that moment. Later edits come back through onValueChanged
     * and are not pushed into fragments that already exist.
     */
    private class ThemeCustomizePagerAdapter extends FragmentPagerAdapter {
        private ThemeCustomizeFragmentBase[] fragments = new ThemeCustomizeFragmentBase[titles.length];

        public ThemeCustomizePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            ThemeCustomizeFragmentBase fragment = fragments[position];
            switch (position) {
                case 0:
                    if (fragment == null) {
                        fragment = ThemeCustomizeBackgroundFragment.newInstance(backgroundMask, backgroundBuilder);
                        fragments[position] = fragment;
                    }
                    break;
                case 1:
                    if (fragment == null) {
                        fragment = ThemeCustomizeKeyStyleFragment.newInstance(keyStyleAlpha, keyStyleBuilder);
                        fragments[position] = fragment;
                    }
                    break;
                case 2:
                    if (fragment == null) {
                        fragment = ThemeCustomizeKeyTextFragment.newInstance(keyTextSize, keyTextColor, keyTextFont);
                        fragments[position] = fragment;
                    }
                    break;
                default:
                    // Only positions 0–2 are valid; any other position throws.
                    throw new IllegalArgumentException("Wrong position: " + position);
            }
            return fragment;
        }
    }

    /**
     * Names that the fragments pass to onValueChanged. RESULT_OK_CODE (-1) is the value a
     * successful save returns as the activity result.
     */
    public interface ThemeCustomizeEvents {
        String BACKGROUND_DRAWABLE_EVENT = "theme.customize.keyboard.background.drawable";
        String BACKGROUND_MASK_EVENT = "theme.customize.keyboard.background.mask";
        String KEY_STYLE_BACKGROUND_EVENT = "theme.customize.key_style.background";
        String KEY_STYLE_ALPHA_EVENT = "theme.customize.key_style.alpha";
        String KEY_TEXT_SIZE_EVENT = "theme.customize.key_text.size";
        String KEY_TEXT_COLOR_EVENT = "theme.customize.key_text.color";
        String KEY_TEXT_FONT_EVENT = "theme.customize.key_text.font";
        int RESULT_OK_CODE = -1;
        int ACTION_SAVE = 1;
    }

    /**
     * Computes where the background is drawn. A null drawable shows a download-failure toast for a
     * network builder, or a crop-error toast otherwise, and returns an empty Rect. Drawables with
     * no positive intrinsic size, such as plain colours or unsized gradients, and nine-patches
     * fill the whole preview. Everything else is center-cropped.
     */
    public Rect computeFitRect(Drawable drawable) {
        if (drawable == null) {
            if (backgroundBuilder != null && backgroundBuilder instanceof NetWorkDrawableBuilder) {
                DrawableUtils.show(this, getString(R.string.bg_download_fail), Toast.LENGTH_SHORT);
                return new Rect();
            } else {
                DrawableUtils.show(this, getString(R.string.geek_read_crop_picture_error), Toast.LENGTH_SHORT);
                return new Rect();
            }
        }
        int drawableIntrinsicWidth = drawable.getIntrinsicWidth();
        int drawableIntrinsicHeight = drawable.getIntrinsicHeight();

        int viewWidth = keyboardWidth;
        int viewHeight = keyboardHeight;

        if (drawableIntrinsicWidth <= 0 || drawableIntrinsicHeight <= 0 || drawable instanceof NinePatchDrawable) {
            return new Rect(0, 0, keyboardWidth, keyboardHeight);
        }

        // Center-crop: scale to cover the view while keeping the aspect ratio
        Rect rect = new Rect();
        // Cross-multiplying compares aspect ratios without division. For a 1080×800 view and a
        // 2000×1000 image, 1,600,000 > 1,080,000, so the image is wider. Its scaled width is
        // 800·2000/1000 = 1600, giving left = (1080−1600)/2 = −260 and right = 1340.
        if (drawableIntrinsicWidth * viewHeight > viewWidth * drawableIntrinsicHeight) {
            rect.top = 0;
            rect.bottom = viewHeight;
            int imageScaledWidth = viewHeight * drawableIntrinsicWidth / drawableIntrinsicHeight;
            rect.left = (viewWidth - imageScaledWidth) / 2;
            rect.right = rect.left + imageScaledWidth;
        } else {
            // For a taller image, such as 1000×2000 in the same view, the width is fitted instead.
            // The scaled height is 1080·2000/1000 = 2160, so top = (800−2160)/2 = −680 and bottom
            // = 1480, and the overflow is cut evenly from both ends.
            rect.left = 0;
            rect.right = viewWidth;
            int imageScaledHeight = viewWidth * drawableIntrinsicHeight / drawableIntrinsicWidth;
            rect.top = (viewHeight - imageScaledHeight) / 2;
            rect.bottom = rect.top + imageScaledHeight;
        }
        return rect;
    }
}
