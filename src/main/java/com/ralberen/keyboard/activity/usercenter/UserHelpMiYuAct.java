/*
 * Shows a help-and-feedback settings screen whose rows open feedback, the about page, a bundled
 * introduction page, a share dialog and an experience-improvement toggle. onCreate wires the
 * views, fills the about summary and checkbox, then registers a SystemKeyObserver. onStop
 * dismisses any open dialog or tip and unregisters that observer, and onRestart registers a new
 * one, so key events are only watched between those calls. The share dialog lists installed apps
 * from a fixed package list that accept a plain-text send, and tapping one sends a fixed message
 * straight to that activity. The toggle's value lives in SettingsStore and the checkbox is re-read
 * from it on resume.
 */
package com.ralberen.keyboard.activity.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.broadcastreceiver.SystemKeyObserver;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsItemView;
import com.ralberen.keyboard.view.WifiTipPopup;
import com.cyralin.llibrary.constant.Constants;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ContextHolder;
import com.cyralin.llibrary.utils.cache.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class UserHelpMiYuAct extends BaseActivity implements View.OnClickListener {
    /**
     * Only the URL key is written in this class, by openWithUrl.
     */
    public final static String EXTRA_WEBVIEW_TITLE = "webview_title";
    public final static String EXTRA_WEBVIEW_URL = "webview_url";

    private SettingsItemView shareItem, introduceItem, historyItem, feedbackItem;
    private SettingsItemView aboutItem;
    private TextView userExperienceText;

    private LinearLayout wifiLayout;
    private CheckBox wifiCheckBox;
    private GridView shareGrid;

    private WifiTipPopup wifiTipPopup;
    private Dialog shareDialog;
    private SystemKeyObserver keyObserver;

    /**
     * Rebuilt each time the share dialog opens; its order is the grid's order, which shareTo
     * relies on when it indexes by grid position.
     */
    private ArrayList<ShareTarget> shareTargets = new ArrayList<ShareTarget>();

    private int screenWidth;
    private int screenHeight;
    /**
     * Index-aligned with shareTargetActivities; loadShareTargets walks this array in order, so its
     * order sets the order of the share grid.
     */
    private String[] shareTargetPackages = {
            "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq",
            "com.qzone", "com.tencent.WBlog", "com.android.email",
            "com.android.mms", "com.mediatek.bluetooth"};
    private String[] shareTargetActivities = {"com.tencent.mm.ui.tools.ShareImgUI",
            "com.sina.weibo.EditActivity", "com.tencent.mobileqq.activity.JumpActivity",
            "com.qzone.ui.operation.QZonePublishMoodActivity",
            "com.tencent.WBlog.intentproxy.TencentWeiboIntent",
            "com.android.email.activity.MessageCompose",
            "com.android.mms.ui.ComposeMessageActivity",
            "com.mediatek.bluetooth.BluetoothShareGatewayActivity"};

    /**
     * Always this activity, kept so inner listeners and the cast in updateScreenMetrics can use
     * it.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        context = this;
        initActionbar();
        initViews();
        refreshState();
        // Registered last, after the views exist, because its listeners call dismissPopups, which
        // touches the dialog fields.
        registerKeyObserver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unregisters the observer, so coming back from stopped needs a new registration;
        // each call replaces keyObserver with a new instance.
        registerKeyObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a value changed while this screen was hidden, for example
        // through the tip popup that is handed the checkbox, shows up.
        final boolean checked = SettingsStore.isUserExpImproveEnabled();
        wifiCheckBox.setChecked(checked);
    }

    private void initViews() {

        shareItem = (SettingsItemView) findViewById(R.id.res_help_and_feedback_share);
        introduceItem = (SettingsItemView) findViewById(R.id.res_help_and_feedback_introduce);
        historyItem = (SettingsItemView) findViewById(R.id.res_help_and_feedback_history);
        feedbackItem = (SettingsItemView) findViewById(R.id.res_help_and_feedback_feedback);
        aboutItem = (SettingsItemView) findViewById(R.id.res_help_and_feedback_about);
        wifiLayout = (LinearLayout) findViewById(R.id.lin_help_and_feedback_wifi);
        wifiCheckBox = (CheckBox) findViewById(R.id.checkbox_help_and_feedback_wifi_valid);
        userExperienceText = (TextView) findViewById(R.id.text_help_and_feedback_user_exper);

        shareItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        introduceItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        userExperienceText.setOnClickListener(this);
    }

    public void refreshState() {
        // The summary is the about text, the local version, a line break, the engine label and the
        // engine version cached under ENGINE_UPGRADE_VER.
        String localVersionName = DrawableUtils.getVersionName();
        String currentVersionName = CacheUtils.getString(ContextHolder.getContext(),
                Constants.ENGINE_UPGRADE_VER, AppUtils.SP_NAME);
        aboutItem.setSummary(getString(R.string.help_and_feedback_about_summary)
                + localVersionName + " \n"
                + getString(R.string.word_engine_version)
                + currentVersionName);

        final boolean checked = SettingsStore.isUserExpImproveEnabled();
        wifiCheckBox.setChecked(checked);

        dismissPopups();
    }

    private void registerKeyObserver() {
        // Uses the application context from AppContext rather than this activity.
        keyObserver = new SystemKeyObserver(AppContext.context);
        keyObserver.addListener(new SystemKeyObserver.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                dismissPopups();
            }

            @Override
            public void onRecentKey() {

            }
        });

        keyObserver.addListener(new SystemKeyObserver.KeyListener() {
            @Override
            public void onKeyEvent() {
                dismissPopups();
            }
        });

        IntentFilter filter = new IntentFilter();
        // Both action names are decoded at runtime by EncryptManager.nativeBase64Decrypt before
        // being added to the filter.
        filter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"));
        filter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68CWz="));
        keyObserver.registerReceiver(filter);
    }

    /**
     * A reference is cleared only when its popup was showing; a popup already closed by the user
     * keeps its reference until the next show replaces it.
     */
    private void dismissPopups() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (wifiTipPopup != null && wifiTipPopup.isShowing()) {
            wifiTipPopup.dismiss();
            wifiTipPopup = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.res_help_and_feedback_share:
                if (isBlocked())
                    break;
                // Returning here keeps a second tap from stacking a new dialog over the open one.
                if (shareDialog != null && shareDialog.isShowing()) {
                    return;
                }
                showShareDialog();

                break;

            case R.id.res_help_and_feedback_feedback:
                if (isBlocked())
                    break;
                openWithUrl(FeedbackMiYuAct.class, "");
                break;

            case R.id.lin_help_and_feedback_wifi:
                final boolean checked = wifiCheckBox.isChecked();
                // isBlocked is checked only when switching on; switching off is always allowed.
                if (!checked && isBlocked())
                    break;

                // The first time the option is turned on, show the tip instead of toggling
                if (!checked
                        && !SettingsStore.getBoolean("use_exp_has_displayed",
                        false)) {
                    SettingsStore.setBoolean("use_exp_has_displayed", true);
                    showWifiTip();
                } else {
                    wifiCheckBox.setChecked(!checked);
                    // The stored value is read back from the checkbox after toggling, so the box
                    // and SettingsStore stay equal.
                    SettingsStore.setUserExpImprove(wifiCheckBox.isChecked());
                }
                break;

            case R.id.res_help_and_feedback_about:
                // Cancels any toast still queued in DrawableUtils so it does not linger over the
                // about page.
                if (DrawableUtils.toast != null) {
                    DrawableUtils.toast.cancel();
                }
                Intent intent = new Intent(context, AboutMiYuActAct.class);
                startActivity(intent);
                break;

            case R.id.text_help_and_feedback_user_exper:
                if (isBlocked())
                    break;

                if (wifiTipPopup != null && wifiTipPopup.isShowing())
                    break;

                showWifiTip();
                break;

            case R.id.res_help_and_feedback_introduce:
                // Any failure to open the bundled page, including errors, is only logged so the
                // click cannot crash the screen.
                try {
                    WebBaseMiYuAct.startActivity(context, "", "file:///android_asset/introduceHtml/introduction.html");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private boolean isBlocked() {
        // Returns false, so every branch guarded by it proceeds.
        return false;
    }

    private void showWifiTip() {
        // The checkbox is passed in so the popup can act on it directly.
        wifiTipPopup = new WifiTipPopup(context, R.style.pop_share_dialog, wifiCheckBox);
        wifiTipPopup.show();
    }

    public void openWithUrl(Class<?> cls, String url) {
        // Feedback is opened with an empty URL, so the extra is present but empty.
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        startActivity(intent);
    }

    public void showShareDialog() {
        // A new dialog is built on every call; callers check isShowing first to avoid duplicates.
        shareDialog = new Dialog(context, R.style.pop_share_dialog);

        updateScreenMetrics();
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        shareDialog.setContentView(view);
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 7560 / 8 =
        // 945, whereas 7 / 8 first would be 0.
        int width = screenWidth * 7 / 8;
        shareDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        shareDialog.setCanceledOnTouchOutside(true);

        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_pop_share_close);
        ImageView icon2D = (ImageView) view.findViewById(R.id.img_pop_share_2d);

        shareGrid = (GridView) view.findViewById(R.id.gridview_pop_share);

        // Reloaded each time so apps installed or removed since the last open are reflected.
        shareTargets = loadShareTargets();

        // Above API level 11 the version4 close background is used, otherwise version3.
        if (DrawableUtils.getApiLevel() > 11) {
            btnClose.setBackgroundResource(R.drawable.privacy_statement_close_bg_version4);
        } else {
            btnClose.setBackgroundResource(R.drawable.privacy_statement_close_bg_version3);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        ShareAdapter shareAdapter = new ShareAdapter(shareTargets, context);
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareTo(position);
                // Shares first, then closes; the intent has already been started, so dismissing
                // does not cancel it.
                shareDialog.dismiss();
            }
        });

        icon2D.requestFocus();

        shareDialog.show();
    }

    public void updateScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private void shareTo(int index) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Targeting an explicit package and class skips the system chooser and opens that app's
        // share screen directly.
        intent.setClassName(shareTargets.get(index).packageName,
                shareTargets.get(index).activityName);
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT",
                context.getString(R.string.pop_share_share));
        intent.putExtra("android.intent.extra.TEXT",
                context.getString(R.string.pop_share_content));
        // The same text is also put under sms_body for messaging apps that read that extra instead
        // of EXTRA_TEXT.
        intent.putExtra("sms_body", context.getString(R.string.pop_share_content));

        startActivity(intent);
    }

    /**
     * Builds a plain-text ACTION_SEND intent limited to one package and returns every activity in
     * it that can handle it; an empty list means the package cannot take a text share.
     */
    public List<ResolveInfo> queryShareActivities(Context context, String packageName) {
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        final PackageManager manager = context.getPackageManager();
        return manager.queryIntentActivities(intent, 0);
    }

    private ArrayList<ShareTarget> loadShareTargets() {
        PackageManager manager = context.getPackageManager();
        ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();

        for (int i = 0; i < shareTargetPackages.length; i++) {
            try {
                // Skips packages that are not installed
                manager.getApplicationInfo(shareTargetPackages[i],
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            List<ResolveInfo> shareInfos = queryShareActivities(context, shareTargetPackages[i]);
            // A null result ends the whole scan, so packages later in the array are not looked at.
            if (shareInfos == null) {
                break;
            }
            // One package can yield several targets, one per matching activity, in the order the
            // package manager returns them.
            for (int k = 0; k < shareInfos.size(); k++) {
                ShareTarget target = new UserHelpMiYuAct.ShareTarget();
                target.icon = shareInfos.get(k).loadIcon(manager);
                target.label = shareInfos.get(k).loadLabel(manager).toString();
                target.packageName = shareTargetPackages[i];
                target.activityName = shareInfos.get(k).activityInfo.name;

                // This one activity name is excluded even though it accepts the send intent.
                if (!"com.tencent.mobileqq.activity.qfileJumpActivity".equals(target.activityName)) {
                    targets.add(target);
                }
            }
        }

        return targets;
    }

    /**
     * Plain holder of what the grid shows (icon, label) and what shareTo needs (package and
     * activity class name).
     */
    static class ShareTarget {
        Drawable icon;
        String label;
        String packageName;
        String activityName;
    }

    static class ShareAdapter extends BaseAdapter {
        /**
         * Held by reference, not copied, so the adapter reflects the list passed in from
         * showShareDialog.
         */
        private List<ShareTarget> items;
        private LayoutInflater inflater;

        public ShareAdapter(List<ShareTarget> items, Context context) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<ShareTarget> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since targets have no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View viewDate = convertView;
            // Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
            // tag only when no view is passed for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                viewDate = inflater.inflate(R.layout.pop_share_item, null);

                holder.iconView = (ImageView) viewDate.findViewById(R.id.img_pop_share_item);
                holder.textView = (TextView) viewDate.findViewById(R.id.text_pop_share);

                viewDate.setTag(holder);
            } else {
                holder = (ViewHolder) viewDate.getTag();
            }

            if (items.get(position) != null) {
                holder.iconView.setImageDrawable(items.get(position).icon);
                holder.textView.setText(items.get(position).label);
            }
            return viewDate;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView textView;
    }

    @Override
    protected void onStop() {
        // Popups are closed before the observer is dropped so nothing stays open once the screen
        // is hidden.
        dismissPopups();
        super.onStop();
        // Any exception from unregistering is ignored so stopping the activity cannot fail here.
        try {
            if (keyObserver != null)
                keyObserver.unregister();
        } catch (Exception e) {
        }
    }
}
