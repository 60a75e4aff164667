package com.ralberen.keyboard.dialog

import android.content.Context
import com.ralberen.keyboard.bean.CourseBean
import com.ralberen.keyboard.bean.CourseVideoBean

/**
 * The course purchase sheet opened from a course's own screen, which holds the course as a
 * [CourseVideoBean.SeruesBean]: it shows [PayArticleCourseDialog] for the same course.
 */
class PayCourseDialog {

    class Builder(private val context: Context) {
        private var bean: CourseVideoBean.SeruesBean? = null

        fun setBean(bean: CourseVideoBean.SeruesBean?): Builder {
            this.bean = bean
            return this
        }

        fun show() {
            val serues = bean
            val item = if (serues == null) null else CourseBean.CourseItemBean().apply {
                sessionid = serues.sessionid
                name = serues.name
                image = serues.image
                hot = serues.hot
                good_id = serues.good_id
                type = serues.type
                is_free = serues.is_free
                is_shopping = serues.is_shopping
                goods = serues.goods
            }
            PayArticleCourseDialog.Builder(context).create(item).show()
        }
    }
}
