/*
 * Shows rows for binding QQ, WeChat and a phone number, and logs the page visit when a source tag
 * was passed in. initView picks the rows from the stored account: a third-party login with no
 * bound phone shows only the phone row. It then creates the presenter and asks it to load the bind
 * state. refreshView, the contract callback, writes each platform's label. A click reads that
 * label to choose which tracking event to send, then passes the platform key to the presenter. A
 * successful result for request code 10 switches back to the QQ and WeChat rows.
 */
package com.ralberen.keyboard.activity.usercenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ralberen.keyboard.core.BindThirdAccountContract
import com.ralberen.keyboard.core.BindThirdAccountPresenter
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.biz.bean.PageActiveInfoBean
import com.ralberen.biz.usercenter.login.activity.BindPhoneMiYuAct
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.cyralin.llibrary.utils.ContextUtils

/**
 * 绑定第三方平台
 */
class BindThirdAccountMiYuAct : BaseActivity(), View.OnClickListener,
    BindThirdAccountContract.View {

    private var mPresenter: BindThirdAccountPresenter? = null

    companion object {
        val INTENT_LOG_JSON = "json_log"
        val EXTRA_FROM_WHERE: String = "extra_from_where"
         /**
          * Stores the caller's source tag under EXTRA_FROM_WHERE so that uploadPageActiveLog can
          * read it once the screen is created.
          */
         fun startActivity(context: Context, from: String) {
            val intent = Intent(context, BindThirdAccountMiYuAct::class.java)
            intent.putExtra(EXTRA_FROM_WHERE, from)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_third_account)
        initActionbar(false)
        initData()
        initView()
        uploadPageActiveLog()
    }

    private fun uploadPageActiveLog() {
        // Nothing is logged when the extra is absent. The destination is always the fixed
        // "bindThirdAccount".
        if (intent != null && intent.hasExtra(EXTRA_FROM_WHERE)) {
            val urlFrom = intent.getStringExtra(EXTRA_FROM_WHERE)
            val pageActiveInfoBean = PageActiveInfoBean()
            pageActiveInfoBean.urlfrom = urlFrom
            pageActiveInfoBean.urlto = "bindThirdAccount"
            EventTracker.getInstance().trackPageActive(pageActiveInfoBean)
        }
    }

    private fun initData() {
        intent.hasExtra(INTENT_LOG_JSON)
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_qq)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wechat)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_phone)?.setOnClickListener(this)
        // Hidden by default. Only the branch below shows it.
        findViewById<LinearLayout>(R.id.ll_phone)?.visibility = View.GONE
        // If no account info is returned, the layout stays as the default, with the QQ and WeChat
        // rows visible and the phone row gone.
        LoginHelper.getAccountInfo(ContextUtils.getAppContext())?.let {
            if (it.isThirdPlatLogin && !it.isBindPhone){
                findViewById<LinearLayout>(R.id.ll_phone)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_qq)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_wechat)?.visibility = View.GONE
            }
        }
        // Created after the click listeners are attached. refreshView is the contract method that
        // fills the QQ and WeChat labels.
        mPresenter = BindThirdAccountPresenter(this)
        mPresenter!!.loadBindState()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_qq -> {
                val tvQQ = findViewById<TextView>(R.id.tvQQ)
                // Only the exact unbind label counts as "bound". Any other text, including the
                // layout's own before refreshView runs, sends the bind event. Both branches make
                // the same unbindOrBind call.
                if ("解除绑定" == tvQQ?.text) {
                    EventTracker.getInstance().track("80") //qq解绑
                } else {
                    EventTracker.getInstance().track("77") //qq绑定
                }
                mPresenter!!.unbindOrBind(3)
            }
            R.id.ll_wechat -> {
                val tvQQ = findViewById<TextView>(R.id.tvWechat)
                if ("解除绑定" == tvQQ?.text) {
                    EventTracker.getInstance().track("81") //微信解绑
                } else {
                    EventTracker.getInstance().track("78") //微信绑定
                }
                // Same pattern as QQ but with key 2. The local name tvQQ here holds the WeChat
                // label.
                mPresenter!!.unbindOrBind(2)
            }
            R.id.ll_phone -> {
                //绑定手机号
                BindPhoneMiYuAct.start(this,"loginSuccess")
            }
        }
    }

    override fun makeSureDialog(msg: String?) {
    }

    override fun dismissMakeSureDialog() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            // For request code 10 with RESULT_OK, this reverses the row choice that initView made
            // for a third-party account without a phone.
            if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<LinearLayout>(R.id.ll_phone)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_qq)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_wechat)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter!!.detach()
        dismissMakeSureDialog()
    }

    // 键 3 为QQ，键 2 为微信
    override fun refreshView(bindThirdAccount: Map<Int, Boolean>) {
        // Both keys must be in the map, since a missing key makes !! throw. Example: {3=true,
        // 2=false} sets QQ to "解除绑定" and WeChat to "未绑定".
        if (bindThirdAccount[3]!!) {
            findViewById<TextView>(R.id.tvQQ)?.text = "解除绑定"
        } else {
            findViewById<TextView>(R.id.tvQQ)?.text = "未绑定"
        }
        if (bindThirdAccount[2]!!) {
            findViewById<TextView>(R.id.tvWechat)?.text = "解除绑定"
        } else {
            findViewById<TextView>(R.id.tvWechat)?.text = "未绑定"
        }
    }
}
