/*
 * Base screen for the app. It keeps a static list of live screens, tracks whether the screen is
 * resumed or destroyed, and cancels the tasks and dialogs it owns when it is destroyed. Window
 * flags come from hook methods that onCreate reads. The action bar is built in code on the first
 * initActionbar or setActionBarRightContent call. It goes into an ff_top frame, or above the
 * content after wrapping it, so those calls belong after setContentView. The class also offers one
 * reusable loading dialog and one replaceable progress dialog, and neither is shown once the
 * screen is destroyed.
 */
package com.ralberen.keyboard.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.keyboard.bulletphrase.dialog.PhraseBulletSearchDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent of the app's screens: window set-up hooks, the action bar (back, title, right button),
 * the loading dialog and the progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Every created screen is added in onCreate and removed in onDestroy; the list is static, so
     * it spans all screens in the process, and finishAllActivities reads it.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /**
     * Null until createActionbar runs; the update methods below do nothing while it, or the view
     * they touch, is null.
     */
    protected View mActionBar;
    protected TextView mActionBarBackText;
    protected ImageView mActionBarBackImage;
    protected TextView mActionBarTitle;
    protected View mActionBarRightContainer;
    protected TextView mActionBarRightText;
    protected ImageView mActionBarRightImage;
    protected View mActionBarBottomLine;

    /**
     * Made once by showDialog and reused for later calls.
     */
    private ProgressDialog loadingDialog;
    /**
     * Replaced on every startProgressBar and set to null by closeProgressBar.
     */
    private ProgressDialog progressDialog;
    /**
     * Set first in onDestroy, so isDestroy is already true while the rest of teardown runs.
     */
    private boolean destroyed;
    /**
     * True between onResume and onPause.
     */
    private boolean showing;
    /**
     * Holds the tasks handed to registerThread; onDestroy cancels each one once and then empties
     * the list.
     */
    private final List<TaskRunner.Task> tasks = new ArrayList<>();

    protected boolean isNeedAds() {
        return false;
    }

    /**
     * When true, onCreate adds FLAG_FULLSCREEN to the window.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * When true, onCreate hides the navigation bar with sticky immersive mode.
     */
    public boolean isHideNativeBar() {
        return false;
    }

    /** Dark status-bar icons on a light page. */
    public boolean isDarkModel() {
        return true;
    }

    /**
     * When true, from Lollipop on the layout draws under a transparent status bar; the
     * light-status-bar flag is added only on Marshmallow and later.
     */
    public boolean isTranslucentStatusBar() {
        return false;
    }

    /** A theme to apply before the content, or 0 for the manifest's. */
    public int getActivityThemeStyle() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and any view inflation to take effect on this
        // screen.
        if (getActivityThemeStyle() != 0) {
            setTheme(getActivityThemeStyle());
        }
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
        Window window = getWindow();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isTranslucentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend under the status bar
            // without insets shifting as bars show or hide; LIGHT_STATUS_BAR draws dark icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | (isDarkModel() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (isHideNativeBar()) {
            // ORs onto the flags already set, so a translucent status bar set just above is kept.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
        // Every resume of any screen asks PhraseBulletSearchDialog whether to show itself.
        PhraseBulletSearchDialog.Companion.checkShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        showing = false;
    }

    @Override
    protected void onDestroy() {
        // isDestroy must already be true, so callbacks that arrive during teardown see the screen
        // as gone.
        destroyed = true;
        ACTIVITIES.remove(this);
        for (TaskRunner.Task task : tasks) {
            task.cancel();
        }
        tasks.clear();
        // Both dialogs are dismissed before super.onDestroy, while the window they belong to still
        // exists.
        dismissDialog();
        closeProgressBar();
        super.onDestroy();
    }

    public boolean isDestroy() {
        // Also true once finish has been called, before onDestroy runs.
        return destroyed || isFinishing();
    }

    /** The screen is in the foreground. */
    public boolean isShowing() {
        return showing && !isDestroy();
    }

    public void finishSelf() {
        if (!isFinishing()) {
            finish();
        }
    }

    /** Finishes every open screen of the app but {@code keep}. */
    public static void finishAllActivities(Activity keep) {
        // Walks a copy, so changes to ACTIVITIES during the loop cannot disturb it. finish only
        // asks each screen to close, and each one leaves the list in its own onDestroy.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    public void callOverridePendingTransition(boolean animate) {
        // true fades between screens with the platform's fade animations; false switches with no
        // animation. Takes effect right after startActivity or finish.
        if (animate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    // ---- action bar ----

    public void initActionbar() {
        // Shows the bar with a back button and the screen's title, and no right icon or text.
        initActionbar(false, true);
    }

    public void initActionbar(boolean hide) {
        initActionbar(hide, true);
    }

    public void initActionbar(boolean hide, boolean showBack) {
        initActionbar(null, hide, showBack, 0, null, null);
    }

    public void initActionbar(boolean hide, String title) {
        initActionbar(title, hide, true, 0, null, null);
    }

    public void initActionbar(String title, boolean hide, boolean showBack, int rightIconRes, String rightText) {
        initActionbar(title, hide, showBack, rightIconRes, rightText, null);
    }

    /**
     * Puts the action bar above the content (into the layout's {@code ff_top} frame when it has
     * one): a back button that finishes the screen, the title (with none, the screen's own:
     * getTitle(), its manifest label unless setTitle changed it), and a right button with an icon
     * and/or text.
     */
    public void initActionbar(String title, boolean hide, boolean showBack, int rightIconRes, String rightText,
                              View.OnClickListener rightListener) {
        // The bar is built once; later calls only change its contents, so calling again with new
        // arguments updates the same views.
        if (mActionBar == null) {
            createActionbar();
        }
        mActionBar.setVisibility(hide ? View.GONE : View.VISIBLE);
        ((View) mActionBarBackText.getParent()).setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        mActionBarTitle.setText(title == null ? getTitle() : title);
        if (rightIconRes != 0) {
            mActionBarRightImage.setImageResource(rightIconRes);
            mActionBarRightImage.setVisibility(View.VISIBLE);
        } else {
            mActionBarRightImage.setVisibility(View.GONE);
        }
        // A null or empty rightText hides the text; with rightIconRes 0 as well, the right
        // container shows nothing.
        mActionBarRightText.setText(rightText == null ? "" : rightText);
        mActionBarRightText.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        // A null listener keeps any listener set earlier rather than clearing it.
        if (rightListener != null) {
            mActionBarRightContainer.setOnClickListener(rightListener);
        }
    }

    private void createActionbar() {
        // The bar is 48dp high, and pad and the icon sizes derive from it; at density 2, for
        // example, height is 96px, pad is 24px and each icon is 48px square.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int pad = height / 4;
        RelativeLayout bar = new RelativeLayout(this);
        bar.setBackgroundColor(Color.WHITE);

        LinearLayout back = new LinearLayout(this);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(pad, 0, pad, 0);
        mActionBarBackImage = new ImageView(this);
        mActionBarBackImage.setImageResource(R.drawable.ic_common_back_black);
        back.addView(mActionBarBackImage, new LinearLayout.LayoutParams(height / 2, height / 2));
        mActionBarBackText = new TextView(this);
        mActionBarBackText.setTextColor(Color.DKGRAY);
        mActionBarBackText.setText("返回");
        back.addView(mActionBarBackText);
        // Back goes through onBackPressed, so a subclass override of it also handles the bar's
        // back button.
        back.setOnClickListener(v -> onBackPressed());
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(back, backLp);

        mActionBarTitle = new TextView(this);
        mActionBarTitle.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mActionBarTitle.setSingleLine(true);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar, whatever the widths of the back and right areas,
        // and stays on one line.
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(mActionBarTitle, titleLp);

        LinearLayout right = new LinearLayout(this);
        // With this id, findViewById(R.id.actionbar_right_container) reaches the container once
        // the bar is attached.
        right.setId(R.id.actionbar_right_container);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(pad, 0, pad, 0);
        mActionBarRightImage = new ImageView(this);
        right.addView(mActionBarRightImage, new LinearLayout.LayoutParams(height / 2, height / 2));
        // A layout may hold the right text already, looked up before the bar is made: it moves in.
        mActionBarRightText = findViewById(R.id.actionbar_right_text);
        // The view is taken out of its old parent first, since a view can have only one parent
        // before addView.
        if (mActionBarRightText != null) {
            ((ViewGroup) mActionBarRightText.getParent()).removeView(mActionBarRightText);
        } else {
            mActionBarRightText = new TextView(this);
            mActionBarRightText.setId(R.id.actionbar_right_text);
        }
        mActionBarRightText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        right.addView(mActionBarRightText);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(right, rightLp);
        mActionBarRightContainer = right;

        mActionBarBottomLine = new View(this);
        mActionBarBottomLine.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_line_color));
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.addView(mActionBarBottomLine, lineLp);
        mActionBar = bar;

        // A layout with an ff_top FrameLayout receives the bar there and is otherwise left as it
        // is.
        View top = findViewById(R.id.ff_top);
        if (top instanceof FrameLayout) {
            ((FrameLayout) top).addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return;
        }
        // Otherwise the page, which is the content's first child or nothing, moves into a vertical
        // column below a new ff_top frame and takes the remaining height with weight 1. If
        // setContentView has not run, the column holds only the bar.
        ViewGroup content = findViewById(android.R.id.content);
        View page = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.ff_top);
        frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        column.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (page != null) {
            content.removeView(page);
            column.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * These setters act only after the bar exists; called earlier, they change nothing.
     */
    public void updateBackText(String text) {
        if (mActionBarBackText != null) {
            mActionBarBackText.setText(text);
        }
    }

    /** @param colorRes a colour resource */
    public void updateBackTextColor(int colorRes) {
        if (mActionBarBackText != null) {
            mActionBarBackText.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void updateBackImage(int drawableRes) {
        if (mActionBarBackImage != null) {
            mActionBarBackImage.setImageResource(drawableRes);
        }
    }

    public void updateBackImageScaleType(ImageView.ScaleType scaleType) {
        if (mActionBarBackImage != null) {
            mActionBarBackImage.setScaleType(scaleType);
        }
    }

    public void updateTitleTextBold(boolean bold) {
        if (mActionBarTitle != null) {
            mActionBarTitle.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void updateTitleTextSize(float sizeSp) {
        if (mActionBarTitle != null) {
            mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    /** @param color a colour value */
    public void updateTitleTextColor(int color) {
        if (mActionBarTitle != null) {
            mActionBarTitle.setTextColor(color);
        }
    }

    /** @param backgroundRes a colour or drawable resource */
    public void updateBackground(int backgroundRes) {
        if (mActionBar != null) {
            mActionBar.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setActionbarBottomLineVisible(int visibility) {
        if (mActionBarBottomLine != null) {
            mActionBarBottomLine.setVisibility(visibility);
        }
    }

    /**
     * Unlike the update methods, this builds the bar when it is missing; the listener replaces the
     * current one, and null removes it.
     */
    public void setActionBarRightContent(String text, View.OnClickListener listener) {
        if (mActionBar == null) {
            createActionbar();
        }
        mActionBarRightText.setText(text);
        mActionBarRightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        mActionBarRightContainer.setOnClickListener(listener);
    }

    public void setRightTextVisible(int visibility) {
        if (mActionBarRightText != null) {
            mActionBarRightText.setVisibility(visibility);
        }
    }

    public void setRightContainerLongClickListener(View.OnLongClickListener listener) {
        if (mActionBarRightContainer != null) {
            mActionBarRightContainer.setOnLongClickListener(listener);
        }
    }

    /** @param colorRes a colour resource */
    public void updateRightTextColor(int colorRes) {
        if (mActionBarRightText != null) {
            mActionBarRightText.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * GONE hides the icon and the text together, along with their padding.
     */
    public void updateRightVisible(boolean visible) {
        if (mActionBarRightContainer != null) {
            mActionBarRightContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---- dialogs ----

    /** Shows the loading dialog. */
    public void showDialog() {
        // A destroyed or finishing screen shows nothing, so no dialog is attached to a closing
        // window.
        if (isDestroy()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Back cancels it; a touch outside does not.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Calling again while it shows does nothing, so several callers share one dialog, and the
        // first dismissDialog hides it for all of them.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void startProgressBar(int messageRes) {
        startProgressBar(messageRes, null, false);
    }

    public void startProgressBar(int messageRes, TaskRunner.Task closeTask) {
        // Cancelable exactly when there is a task to cancel.
        startProgressBar(messageRes, closeTask, closeTask != null);
    }

    /** Shows a progress dialog with the message; cancelling a cancelable one cancels {@code closeTask}. */
    public void startProgressBar(int messageRes, final TaskRunner.Task closeTask, boolean cancelable) {
        if (isDestroy()) {
            return;
        }
        // Any earlier progress dialog is closed first, so at most one shows.
        closeProgressBar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(messageRes));
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs only when the user cancels, for example with back; the dismiss in closeProgressBar
        // does not trigger it, so closing from code never cancels the task.
        progressDialog.setOnCancelListener(dialog -> {
            if (closeTask != null) {
                closeTask.cancel();
            }
            onProgressDialogDismissListen();
        });
        progressDialog.show();
    }

    /** Hears the user cancel the progress dialog. */
    protected void onProgressDialogDismissListen() {
    }

    /** Keeps a running task so that it is cancelled with the screen. */
    public void registerThread(TaskRunner.Task task) {
        // Null is ignored; tasks stay held until onDestroy, including ones that have already
        // finished.
        if (task != null) {
            tasks.add(task);
        }
    }

    public void closeProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropped even when it is not showing, so the next startProgressBar always builds a fresh
        // dialog.
        progressDialog = null;
    }

    /**
     * Registers the device's server user when needReg, and with needLogin hands it the account's
     * login token (none while logged out). Runs on the calling thread.
     */
    public void registerAndGetToken(boolean needReg, boolean needLogin) {
        // Calls register() when needReg is set, otherwise takes the existing instance; either may
        // be null, and then no token is set.
        com.ralberen.keyboard.bean.LairUser user = needReg
                ? com.ralberen.keyboard.bean.LairUser.register()
                : com.ralberen.keyboard.bean.LairUser.getInstance();
        // With both flags false, nothing is changed.
        if ((needReg || needLogin) && user != null) {
            user.setToken(com.ralberen.keyboard.core.LoginHelper.getToken(this));
        }
    }
}
