/*
 * getItemOffsets reserves the gap to the right of each item and onDraw paints the same gap; both
 * skip the last adapter position and views with no position.
 */
package com.ralberen.keyboard.usercenter.item

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Leaves [space] pixels after every item of a row but the last and fills the gap with [color]. */
class SpaceItemDecoration(private val space: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // With 4 items, positions 0 to 2 get space on their right and position 3 gets none; with 0
        // items count - 1 is -1, so no item gets space.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.right = space
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue
            }
            // The rectangle covers exactly the reserved gap, from the child's right edge to space
            // pixels past it, over the child's full height.
            c.drawRect(child.right.toFloat(), child.top.toFloat(),
                    (child.right + space).toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
