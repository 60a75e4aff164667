/*
 * A bottom purchase bar for a course's serues that hides itself whenever no purchase is needed.
 * setData must run before any click: it stores the bean and picks which buy controls show. onClick
 * reads that stored bean to open PayCourseDialog after a login check, or starts WebBaseMiYuAct
 * from the right icon. Every click is first tracked through EventTracker, with a parameter that
 * tells the controls apart.
 */
package com.ralberen.keyboard.article.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.dialog.PayCourseDialog
import com.cyralin.image.ViewUtils

class ArticleAudioBuyBottomMiYuView(val mContext: Context, attrs: AttributeSet? = null) : ConstraintLayout(mContext, attrs), View.OnClickListener {

    var courseVideoBean: CourseVideoBean? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_article_audio_buy_bottom, this)
        findViewById<TextView>(R.id.tv_buy)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_buy_left)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_buy_right)?.setOnClickListener(this)
    }

    fun setData(courseVideoBean: CourseVideoBean?) {
        // The bean is stored even when it is null, so onClick's null check sees the latest call.
        this.courseVideoBean = courseVideoBean
        if (courseVideoBean == null || courseVideoBean.serues == null) {
            visibility = View.GONE
            return
        }
        // The bar is hidden when is_shopping is "1", when is_free is "2", or when is_free is "3"
        // and the user is logged in; the children are hidden as well as the bar.
        if (courseVideoBean?.serues?.is_shopping == "1" || courseVideoBean?.serues?.is_free == "2" || (courseVideoBean?.serues?.is_free == "3" && LoginHelper.isLogin())) {
            findViewById<TextView>(R.id.tv_buy)?.let { ViewUtils.setVisible(it, false) }
            findViewById<TextView>(R.id.tv_buy_left)?.let { ViewUtils.setVisible(it, false) }
            findViewById<ImageView>(R.id.iv_buy_right)?.let { ViewUtils.setVisible(it, false) }
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // Past the check above, is_free "3" only arrives when the user is logged out. It shows
        // tv_buy_left and iv_buy_right, while any other value shows tv_buy alone.
        val isFree = courseVideoBean?.serues?.is_free
        findViewById<TextView>(R.id.tv_buy)?.let { ViewUtils.setVisible(it, isFree != "3") }
        findViewById<TextView>(R.id.tv_buy_left)?.let { ViewUtils.setVisible(it, isFree == "3") }
        findViewById<ImageView>(R.id.iv_buy_right)?.let { ViewUtils.setVisible(it, isFree == "3") }
        // A missing goods or price falls back to "0", giving labels such as "0元购买". Both labels
        // are set whatever their visibility.
        val price = courseVideoBean?.serues?.goods?.price ?: "0"
        findViewById<TextView>(R.id.tv_buy)?.text = "${price}元/确认支付"
        findViewById<TextView>(R.id.tv_buy_left)?.text = "${price}元购买"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_buy_left, R.id.tv_buy -> {
                // tv_buy_left sends "3" and tv_buy sends "4"; the icon below sends "5".
                val params = if (v?.id == R.id.tv_buy_left) "3" else "4"
                EventTracker.getInstance().track("80000282", "page", "", "", params, "click")
                // Tracking runs before the login check, so clicks from logged-out users are still
                // recorded.
                if (!LoginHelper.checkLogin(mContext)) return
                if (courseVideoBean != null) {
                    PayCourseDialog.Builder(mContext).setBean(courseVideoBean?.serues).show()
                }
            }
            R.id.iv_buy_right -> {
                EventTracker.getInstance().track("80000282", "page", "", "", "5", "click")
                WebBaseMiYuAct.start(mContext, "LAYP")
            }
        }
    }
}
