/*
 * Shows the user-center settings screen, with rows for account actions, agreements, feedback and
 * sharing. onResume shows or hides the login-dependent rows and the badges for updated agreements,
 * and onClick sends each tap to another screen, a web page, a logout confirmation or a share
 * popup. popShare builds the share popup: dealShareApps walks a fixed package list and asks
 * getShareApps for each package's plain-text send activities, then stores the result in
 * mListGridview. A tapped grid position later indexes that same list in startShareApp, so the
 * adapter and the intent builder must read one list. onDestroy dismisses any dialogs still held.
 */
package com.ralberen.keyboard.activity.usercenter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.AgreementUrls
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.NetworkUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.manage.CalendarManager
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.AppDetailsSettings
import com.ralberen.biz.utils.UserStateHelper
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.FeatureUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import com.cyralin.llibrary.view.CommonDialog

/**
 * The activity is its own click listener, so every row registered in initViews arrives in the
 * single onClick dispatcher and is told apart by view id.
 */
class UserCenterSettingMiYuAct : BaseActivity(), View.OnClickListener {

    private var mIvUpdateVersion: ImageView? = null

    /**
     * 分享dialog
     */
    var mHelpAndFeedbackShareDialog: Dialog? = null
    /**
     * Screen size in pixels, filled by getHeightAndWidth; it stays zero until popShare has called
     * that method.
     */
    private var mDmWidth: Int = 0
    private var mDmHeight: Int = 0
    private var mPopGridview: GridView? = null
    /**
     * The permission editor row and its divider are made visible only when FeatureUtils reports
     * the feature enabled; otherwise they keep their layout visibility.
     */
    private var mllPermissionsEditor: LinearLayout? = null
    private var mllPermissionsEditorLine: View? = null

    private var mCommonDialog: CommonDialog? = null
    /**
     * Packages offered in the share grid, in this order; targets are grouped by package following
     * this array, and packages that are not installed add nothing.
     */
    private val mShareAppPackage = arrayOf("com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.qzone", "com.tencent.WBlog", "com.android.email", "com.android.mms", "com.mediatek.bluetooth")

    /**
     * Replaced on every popShare call; grid click positions index into whichever list the open
     * popup was built from.
     */
    private var mListGridview: ArrayList<UserHelpMiYuAct.ShareTarget> = java.util.ArrayList<UserHelpMiYuAct.ShareTarget>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because initViews looks up views with
        // findViewById.
        setContentView(R.layout.activity_seting)
        initActionbar(false)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_about_us).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_free_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_app).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_agreement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_other_agreement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_user_protocol).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_delete_account).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_sign_remind).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_bind).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_children_user_protocol).setOnClickListener(this)

        mllPermissionsEditor = findViewById<LinearLayout>(R.id.ll_permissions_editor)
        mllPermissionsEditor?.setOnClickListener(this)
        if(FeatureUtils.isPermissionEditorEnabled()) {
            mllPermissionsEditor?.setVisibility(View.VISIBLE)
            mllPermissionsEditorLine = findViewById<View>(R.id.ll_permissions_editor_line)
            mllPermissionsEditorLine?.setVisibility(View.VISIBLE)
        }

        // 日历签到提醒
        val mSignItemCheckbox = findViewById<CheckBox>(R.id.sign_item_checkbox)
        // The checkbox is still loaded from the calendar state, although its row and divider are
        // hidden just below.
        mSignItemCheckbox.isChecked = CalendarManager.getInstance().isCalendarSignRemind(
            this)
        /**
         * 保留原先逻辑，并去除日历签到提醒设置功能
         * */
        findViewById<LinearLayout>(R.id.ll_sign_remind).setVisibility(View.GONE)
        findViewById<View>(R.id.line_sign_remind).setVisibility(View.GONE)
    }

    override fun onResume() {
        // Runs again each time the screen comes back, so a login finished in another screen
        // (feedback or binding) updates the rows here.
        super.onResume()

        // The exit button is hidden if either the application context or this activity reports no
        // login, and the share divider is then shown.
        if(!LoginHelper.isLogin(ContextUtils.getContext()) || !LoginHelper.isLogin(this)){
            findViewById<TextView>(R.id.tv_exit).setVisibility(View.GONE)
            findViewById<View>(R.id.divider_line_share).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.tv_exit).setVisibility(View.VISIBLE)
        }
        // When logged in, the bind row and the share divider are hidden. Example: if the
        // application context is logged in but this activity is not, exit is hidden, and the
        // divider is set visible at the line above and then gone here.
        if(LoginHelper.isLogin(ContextUtils.getContext())){
            findViewById<LinearLayout>(R.id.ll_bind).setVisibility(View.GONE)
            findViewById<View>(R.id.divider_line_share).setVisibility(View.GONE)
        }

        if (LoginHelper.isLogin(ContextUtils.getContext())) {
            findViewById<LinearLayout>(R.id.ll_delete_account).setVisibility(View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.ll_delete_account).setVisibility(View.GONE)
        }

        // Badge on the agreement row while UserStateHelper reports an unread update; it is cleared
        // in onClick and refreshed here on return.
        if (UserStateHelper.getInstance().isAgreementUpdated(ContextUtils.getContext())) {
            findViewById<ImageView>(R.id.iv_agreement_flag).setVisibility(View.VISIBLE)
        } else {
            findViewById<ImageView>(R.id.iv_agreement_flag).setVisibility(View.GONE)
        }

        if (UserStateHelper.getInstance().isProtocolUpdated(ContextUtils.getContext())) {
            findViewById<ImageView>(R.id.iv_protocol_flag).setVisibility(View.VISIBLE)
        } else {
            findViewById<ImageView>(R.id.iv_protocol_flag).setVisibility(View.GONE)
        }

    }

    override fun onClick(v: View) {
        // Ids not listed in any branch are ignored.
        when (v.id) {
            R.id.tv_exit -> {
                EventTracker.getInstance().track("83")
                showLogoutDialog()
            }

            R.id.ll_about_us -> {
                EventTracker.getInstance().track("86")
                AboutMiYuActAct.startActivity(this)
            }

            R.id.ll_free_back -> {
                EventTracker.getInstance().track("84")
                // Feedback needs a login; without one the login flow starts and is tagged with
                // "free_back".
                if (LoginHelper.isLogin(ContextUtils.getContext())) {
                    FeedbackMiYuAct.startActivity(this)
                } else {
                    LoginHelper.startLogin(this, "free_back", 0)
                }
            }

            R.id.ll_share_app -> {
                EventTracker.getInstance().track("85")
                popShare()
            }
            R.id.ll_sign_remind -> {
                // The callback mirrors the calendar result into the checkbox and hides the row and
                // its divider once the reminder is granted.
                CalendarManager.getInstance().requestSignRemind(this,
                    object : CalendarManager.OnCalendarSignAction {

                        override fun onResult(result: Boolean) {
                            findViewById<CheckBox>(R.id.sign_item_checkbox).isChecked = result

                            if (result) {
                                findViewById<LinearLayout>(R.id.ll_sign_remind).setVisibility(View.GONE)
                                findViewById<View>(R.id.line_sign_remind).setVisibility(View.GONE)
                            }
                        }
                    })
            }
            R.id.ll_agreement -> {
                // The agreement is marked read only while its badge is visible, then the page
                // opens either way; onResume hides the badge when the user comes back.
                if (findViewById<View>(R.id.iv_agreement_flag).visibility == View.VISIBLE && findViewById<View>(R.id.iv_agreement_flag).visibility == View.VISIBLE) {
                    UserStateHelper.getInstance().markAgreementRead(ContextUtils.getContext())
                }
                WebBaseMiYuAct.startActivity(this, StringUtils.getString(R.string.user_agreement), AgreementUrls.USER_AGREEMENT_URL)
            }
            R.id.ll_user_protocol -> {
                // Same flow as the agreement row, for the protocol badge and its read mark.
                if (findViewById<View>(R.id.iv_protocol_flag).visibility == View.VISIBLE && findViewById<View>(R.id.iv_protocol_flag).visibility == View.VISIBLE) {
                    UserStateHelper.getInstance().markProtocolRead(ContextUtils.getContext())
                }
                WebBaseMiYuAct.startActivity(this, StringUtils.getString(R.string.user_protocol), AgreementUrls.USER_PROTOCOL_URL)
            }

            R.id.ll_children_user_protocol -> {
                WebBaseMiYuAct.startActivity(this, StringUtils.getString(R.string.children_user_protocol), AgreementUrls.CHILDREN_PROTOCOL_URL);
            }

            R.id.ll_other_agreement -> {
                WebBaseMiYuAct.startActivity(this, "第三方信息共享清单", AgreementUrls.THIRD_PARTY_SHARE_URL)
            }

            R.id.ll_delete_account -> {
                EventTracker.getInstance().track("279")
                // This overload takes the deletion URL and a boolean flag rather than a title and
                // a URL.
                WebBaseMiYuAct.startActivity(this,ApiUrls.DELETE_ACCOUNT_URL,true)
            }

            R.id.ll_bind -> {
                EventTracker.getInstance().track("76")
                BindThirdAccountMiYuAct.startActivity(this, "userCenterSetting")
            }
            R.id.ll_permissions_editor -> {
                /*权限编辑*/
                AppDetailsSettings.openPermissionEditor(this)
            }
        }
    }

    /**
     * Builds a two-button confirmation: the left button only dismisses, and the right one
     * dismisses first and then calls logOut.
     */
    private fun showLogoutDialog() {
        val dialog: CommonDialog = CommonDialog(this).builder()
        dialog.setTitle(getString(R.string.hint)).setMessage(getString(R.string.whether_logout)).setRightText(StringUtils.getString(R.string.ok))
                .setLeftText(StringUtils.getString(R.string.location_cancel_message)).showTwoButtons()
                .setOnButtonClickListener(object : CommonDialog.OnButtonClickListener {
                    override fun onButtonClick(id: Int) {
                        when (id) {
                            R.id.text_left -> dialog.dismiss()
                            R.id.text_right -> {
                                dialog.dismiss()
                                logOut()
                            }
                        }
                    }
                }).show()
    }

    private fun logOut() {
        // Logout is refused while offline: a toast is shown and the user stays on this screen,
        // still logged in.
        if (!NetworkUtils.isConnected(ContextUtils.getContext())) {
            ToastUtils.showToast(StringUtils.getString(R.string.network_error))
            return
        }

        // After logging out, the screen closes instead of refreshing its rows.
        LoginHelper.logout()
        finish()
    }

    /**
     * 分享
     */
    fun popShare() {
        // A new dialog is created on each call and replaces the held reference, which onDestroy
        // and the close button then act on.
        val dialog = Dialog(this, R.style.pop_share_dialog)
        mHelpAndFeedbackShareDialog = dialog

        // Must run before setLayout, because the window width is derived from mDmWidth.
        getHeightAndWidth()

        val promptsView:View = LayoutInflater.from(this).inflate(R.layout.pop_share, null)
        dialog.setContentView(promptsView)
        val window = dialog.window!!
        // The popup takes seven eighths of the screen width with integer division. Example: 1080
        // px gives 1080 * 7 / 8 = 945 px, and the height wraps its content.
        window.setLayout(mDmWidth * 7 / 8, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(true)

        val iv_close: ImageView = promptsView.findViewById<View>(R.id.btn_pop_share_close) as ImageView
        val iv_code: ImageView = promptsView.findViewById<View>(R.id.img_pop_share_2d) as ImageView
        // 弹出窗口上的分享列表
        mPopGridview = promptsView.findViewById<View>(R.id.gridview_pop_share) as GridView

        // 处理分享列表的数据
        mListGridview = dealShareApps()

        // 设置关闭按钮样式
        if(DrawableUtils.getStyleVersion() > 11){
            iv_close.setBackgroundResource(R.drawable.privacy_statement_close_bg_version4)
        } else {
            iv_close.setBackgroundResource(R.drawable.privacy_statement_close_bg_version3)
        }

        // 关闭事件具体实现
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dismisses only a dialog that exists and is showing, so pressing close twice does
                // nothing more.
                if (null != mHelpAndFeedbackShareDialog) {
                    if (mHelpAndFeedbackShareDialog!!.isShowing) {
                        mHelpAndFeedbackShareDialog!!.dismiss()
                    }
                }
            }
        })

            // 分享事件监听器
            val shareAdapter = UserHelpMiYuAct.ShareAdapter(mListGridview, this)
            mPopGridview!!.setAdapter(shareAdapter)
            // The position is used as an index into mListGridview, and the popup is dismissed
            // after the share intent has been started.
            mPopGridview!!.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
                startShareApp(position)
                mHelpAndFeedbackShareDialog!!.dismiss()
            })

        // Focus is moved to the image view before the dialog is shown.
        iv_code!!.requestFocus()
        dialog.show()
    }

    /*** 得到屏幕的宽和高  */
    fun getHeightAndWidth() {
        val dm = DisplayMetrics()
        // Reads the default display's metrics through the activity's window manager.
        windowManager.getDefaultDisplay().getMetrics(dm)
        mDmWidth = dm.widthPixels
        mDmHeight = dm.heightPixels
    }

    private fun startShareApp(position: Int) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // An explicit component built from the chosen entry's package and activity name, so no
        // chooser is shown.
        shareIntent.setClassName(mListGridview[position].packageName, mListGridview[position].activityName)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pop_share_share))
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.pop_share_content))
        // The text is also sent under "sms_body", the extra that messaging apps read instead of
        // EXTRA_TEXT.
        shareIntent.putExtra("sms_body", getString(R.string.pop_share_content))
        startActivity(shareIntent)
    }


    /**
     * Builds the grid entries in package-array order. getApplicationInfo throws
     * NameNotFoundException for a package that is not installed, and the empty catch skips it.
     * Example: if the first package is missing and the second has two matching activities, those
     * two become positions 0 and 1.
     */
    private fun dealShareApps(): java.util.ArrayList<UserHelpMiYuAct.ShareTarget> {
        val manager: PackageManager
        manager = getPackageManager()
        val shareItems = java.util.ArrayList<UserHelpMiYuAct.ShareTarget>()
        val length = mShareAppPackage.size
        for (i in 0 until length) {
            try {
                // The returned info goes unused; this call serves only as the installed-package
                // check that can throw.
                val info = manager.getApplicationInfo(mShareAppPackage[i], PackageManager.GET_UNINSTALLED_PACKAGES)
                val resolveInfoList = getShareApps(this, mShareAppPackage[i]) ?: return shareItems
                val size = resolveInfoList.size
                for (j in 0 until size) {
                    val shareItemInfo = UserHelpMiYuAct.ShareTarget()
                    shareItemInfo.icon = resolveInfoList[j].loadIcon(manager)
                    shareItemInfo.label = resolveInfoList[j].loadLabel(manager).toString()
                    shareItemInfo.packageName = mShareAppPackage[i]
                    shareItemInfo.activityName = resolveInfoList[j].activityInfo.name
                    // One named activity is left out of the grid even though it matches the query.
                    if ("com.tencent.mobileqq.activity.qfileJumpActivity" != shareItemInfo.activityName) {
                        shareItems.add(shareItemInfo)
                    }
                }

            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return shareItems
    }

    /**
     * 获取分享按钮
     */
    fun getShareApps(context: Context, packageName: String): List<ResolveInfo> {
        // Queries only the given package for activities that accept ACTION_SEND with plain text in
        // the default category; no query flags are passed.
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setType("text/plain")
        intent.setPackage(packageName)
        val pManager = context.packageManager
        return pManager.queryIntentActivities(intent, 0)
    }

    public override fun onDestroy() {
        // mCommonDialog is dismissed and cleared if set, and the share dialog is dismissed if one
        // was ever created.
        super.onDestroy()
        if(mCommonDialog != null){
            mCommonDialog?.dismiss()
            mCommonDialog = null
        }

        /*关闭分享弹窗*/
        if (mHelpAndFeedbackShareDialog != null) {
            mHelpAndFeedbackShareDialog!!.dismiss()
        }

    }

    companion object {
        /**
         * A context that is not an Activity has no task to join, so NEW_TASK is added before the
         * screen is started.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, UserCenterSettingMiYuAct::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
