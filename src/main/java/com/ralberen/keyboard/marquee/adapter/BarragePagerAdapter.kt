/*
 * Shows each string of itemList as a barrage page in a pager, and maps the page index to an item
 * with a modulo so the list repeats. instantiateItem inflates a page, applies the stored typeface
 * and colour, then shrinks the font through setTextSize so the text stays on one line. destroyItem
 * takes the page view back out of the container. Changing the colour or font calls
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, every page is rebuilt
 * with the new style.
 */
package com.ralberen.keyboard.marquee.adapter

import android.graphics.Rect
import android.graphics.Typeface
import android.support.v4.view.PagerAdapter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils

class BarragePagerAdapter(private val itemList: ArrayList<String>) : PagerAdapter() {
    /**
     * A value of 0 means no colour has been chosen, so instantiateItem keeps the colour from the
     * layout.
     */
    private var textColor: Int = 0
    private var fontFace: Typeface? = null

    /**
     * 设置弹幕颜色
     */
    fun setTextColor(color: Int) {
        textColor = color
        notifyDataSetChanged()
    }

    /**
     * 设置弹幕字体
     */
    fun setFontFace(fontFace: Typeface?) {
        this.fontFace = fontFace
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return 100
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough here.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.adatper_barrage_page, container, false)
        val textView = view.findViewById<TextView>(R.id.tv_barrage_content)
        if (fontFace != null) {
            textView.typeface = fontFace
        }
        if (textColor != 0) {
            textView.setTextColor(textColor)
        }
        // Example: with 3 items, page 7 gives 7 % 3 = 1 and shows the second string.
        val realPosition = position % itemList.size
        val itemData = itemList[realPosition]
        setTextSize(textView, itemData)
        textView.text = itemData
        container.addView(view)
        return view
    }

    // 如果文字内容太长，textView会自动换行。这样就不好看了，因此需要根据文字长度自动适应字体大小。
    fun setTextSize(textView: TextView, content: String) {
        val bounds = Rect()
        val paint = textView.paint
        // The search starts at 48dp converted to pixels and steps down one pixel at a time.
        var currentSize = DensityUtils.dip2px(48.0f)
        paint.textSize = currentSize.toFloat()
        val screenWidth = ScreenUtils.getScreenWidth()  // 屏幕宽度
        // 判断当前字体大小的文字所占宽度是否小于屏幕宽度，如果不小于则递减，直到小于屏幕宽度。
        for (i in currentSize downTo 1) {
            paint.textSize = i.toFloat()
            paint.getTextBounds(content, 0, content.length, bounds)
            // Example: on a 1080 px wide screen, if the text measures 1300 px at the starting
            // size, the loop tries each smaller size until the measured width is under 1080. If no
            // size fits, currentSize keeps its starting value.
            if (bounds.width() < screenWidth) {
                currentSize = i
                break
            }
        }
        // The unit is COMPLEX_UNIT_PX because the loop measured in pixels, while setTextSize with
        // no unit would read the value as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize.toFloat())
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * getCount返回100并配合取模取数据，使列表看起来可以循环滑动。
     * 这里返回POSITION_NONE，使notifyDataSetChanged时所有页面都会重新创建。
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
