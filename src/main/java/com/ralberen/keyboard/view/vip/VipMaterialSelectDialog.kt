/*
 * Shows a dialog that asks the user to become a member, and optionally to pay, before using
 * member-only material. Callers set it up through chained setters before showing it, and initView
 * copies those values onto the layout. onClick sends the member button to a web page behind a
 * login check and the pay button to the caller's callback, logging events for some sources.
 * onResume closes the dialog and runs the completion callback once LoginHelper reports a member.
 * Views are looked up through a cache that is emptied when the view is destroyed.
 */
package com.ralberen.keyboard.view.vip

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.view.BaseDialogFragment
import com.ralberen.keyboard.view.CircleImageView
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import java.util.HashMap

class VipMaterialSelectDialog : BaseDialogFragment(), View.OnClickListener {
    private var needPay = false
    private var vipCompleteCallback: ((() -> Unit)?) = null
    private var goPayCallback : ((() -> Unit)?) = null
    private var uploadIdArray : Array<String>?=null
    private var viewCache: HashMap<Int, View?>? = null
    // Each view is looked up once and then served from the cache
    override fun findView(id: Int): View? {
        // The map is created lazily. A null result is stored, but the next call sees null and
        // searches again.
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists, or after it is destroyed, this returns null and caches
            // nothing.
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
    override fun getAddTag(): String {
        return VipMaterialSelectDialog::class.java.simpleName
    }

    override fun getStyle(): Int {
        return R.style.gold_task_dialog
    }

    override fun getResourceId(): Int {
        return R.layout.dialog_vip_theme_select
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    override fun getGravity(): Int {
        return android.view.Gravity.CENTER
    }

    override fun initView() {

        findView(R.id.v__go_vip)!!.setOnClickListener(this)
        (findView(R.id.tv_go_pay)as TextView).setOnClickListener(this)
        // The header image comes from setPreUrl, whose default is an empty string. The launcher
        // drawable is passed to the loader along with it.
        ImageLoader.load(context, findView(R.id.v_header) as CircleImageView?, preUrl, R.drawable.ic_launcher)

        (findView(R.id.tv_go_pay)as TextView).visibility = if (needPay) View.VISIBLE else View.GONE
        (findView(R.id.tv_go_pay)as TextView).setOnClickListener(this)
        // The default texts stay unless setVipHint supplied a value that ViewUtils.isNotEmpty
        // accepts.
        if(ViewUtils.isNotEmpty(this.vipHint)){
            (findView(R.id.tv_1)as TextView).text = this.vipHint
        }
        if(ViewUtils.isNotEmpty(this.goVipText)){
            (findView(R.id.tv_go_vip)as TextView).text = this.goVipText
        }
    }

    /**
     * The setters return the dialog so calls can be chained. They must run before initView for
     * their values to appear.
     */
    fun setUploadIdArray(idArray : Array<String>?):VipMaterialSelectDialog{
        this.uploadIdArray = idArray
        return this;
    }

    /**
     * Any value other than the companion constants, including the default 0, skips the
     * source-specific tracking and opens the web page with "PF".
     */
    fun setFrom(f:Int){
        this.from = f
    }
    private var from : Int?=0;
    fun setVipCompleteCallback(callback: (()->Unit)?):VipMaterialSelectDialog{
        this.vipCompleteCallback = callback
        return this;
    }
    private var vipHint : String = "您使用了会员专享素材\n请开通会员使用"
    private var goVipText  :String = "开通会员保存"
    fun setVipHint(hint : String , goVipText:String):VipMaterialSelectDialog{
        this.vipHint = hint
        this.goVipText = goVipText
        return this;
    }
    fun setGoPayCallback(needPay:Boolean, callback: (() -> Unit)?):VipMaterialSelectDialog{
        this.needPay = needPay;
        this.goPayCallback = callback
        return this;
    }

    /**
     * This also runs when the user returns from the membership page. If they are now a member, the
     * dialog dismisses itself before running the callback.
     */
    override fun onResume() {
        super.onResume()
       if(LoginHelper.isVip()){
           dismiss()
           this.vipCompleteCallback?.invoke()
       }
    }

    private var preUrl : String? = "";
    fun setPreUrl(url: String?):VipMaterialSelectDialog{
        this.preUrl = url
        return this;
    }

    companion object{
        const val FROM_CUSTOM_THEME = 1
        const val FROM_MARQUEE_LED = 2;
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v__go_vip ->{
                this.uploadIdArray?.let {
                    // Only a two-element array counts, and only for FROM_MARQUEE_LED: index 1 is
                    // tracked for this button and index 0 for the pay button.
                    if(it.size==2){
                        if(from==FROM_MARQUEE_LED){
                            EventTracker.getInstance().track(it[1], "entry","click")
                        }
                    }
                }
                // When checkLogin returns false, neither the page nor the custom-theme event
                // happens.
                if(LoginHelper.checkLogin(activity)) {
                    WebBaseMiYuAct.start(activity,if(from==FROM_MARQUEE_LED)"SCDM" else "PF")
                    if (from == FROM_CUSTOM_THEME) {
                        EventTracker.getInstance().track(
                            "50000711",
                            "page",
                            "click"
                        )
                    }
                }
            }
            R.id.tv_go_pay->{
                this.uploadIdArray?.let {
                    if(it.size==2){
                        if(from==FROM_MARQUEE_LED){
                            EventTracker.getInstance().track(it[0], "entry","click")
                        }
                    }
                }
                // The dialog stays open after the pay callback runs.
                this.goPayCallback?.invoke()

            }
            else ->{

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps views from a destroyed hierarchy from being returned after the
        // view is recreated.
        clearViewCache()
    }
    override fun clearViewCache() {
        viewCache?.clear()
    }
}
