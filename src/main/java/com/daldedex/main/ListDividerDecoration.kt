/*
 * Reserves a gap after each RecyclerView item and paints a divider drawable into it. The drawable
 * comes from the theme's listDivider until setColor swaps in a ColorDrawable. getItemOffsets sets
 * the gap, below rows when the orientation is VERTICAL and to the right otherwise. onDraw fills
 * that gap through drawHorizontal or drawVertical, using the same getDividerSize value. The
 * adapter's last item gets no space, and in vertical lists it gets no line.
 */
package com.daldedex.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.mood.AppSettings

@SuppressLint("DuplicateDivider")
class ListDividerDecoration(
    context: Context,
    orientation: Int,
    // 隐藏末尾的分隔符
    private val hideLastDivider: Boolean
) : RecyclerView.ItemDecoration() {
    companion object {
        /**
         * A single-entry attribute array, so index 0 of the styled attributes is the theme's list
         * divider drawable.
         */
        private val ATTRS = intArrayOf(android.R.attr.listDivider)

        private val HORIZONTAL = 0
        val VERTICAL = 1
    }

    private val context: Context
    private var divider: Drawable? = null
    private var dividerSize: Int = 0
    private var orientation: Int = 0
    /**
     * Never reassigned here, so the last-item checks in drawHorizontal and getItemOffsets always
     * run.
     */
    private var showLastDivider = true

    init {
        this.context = context
        val a = context.obtainStyledAttributes(ATTRS)
        this.divider = a.getDrawable(0)
        a.recycle()
        // Throws IllegalArgumentException for anything but 0 or 1, so a bad orientation fails
        // construction.
        setOrientation(orientation)

        // Fixed at 2dp regardless of the drawable's intrinsic size, so getDividerSize uses the
        // drawable's height only if this converts to 0.
        dividerSize = AppSettings.dp2px(2f)
    }

    /**
     * 获取当前分隔符大小。优先取设置的值，为0时取分隔符图片的高。
     */
    fun getDividerSize(): Int {
        if (dividerSize == 0) return divider!!.intrinsicHeight
        else return dividerSize
    }

    /**
     * 设置分隔符颜色
     */
    fun setColor(color: Int) {
        divider = ColorDrawable(color)
    }

    /**
     * 设置分隔符方向。数值值为0-1。
     */
    fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException("invalid orientation")
        }
        this.orientation = orientation
    }

    /**
     * 画垂直分隔符。就出现的位置来看，它是在item的水平间位置。
     */
    fun drawVertical(c: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // E.g. a child whose right is 300, with a right margin of 8 and a size of 6, gets a
            // strip from 308 to 314 spanning the padded height.
            val left = child.right + params.rightMargin
            val right = left + getDividerSize()

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    /**
     * 画水平分隔符。就出现的位置来看，它是在item的垂直间位置。
     */
    fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        // With showLastDivider true, the adapter's final item is skipped, as getItemOffsets
        // reserves no space under it.
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (hideLastDivider || showLastDivider) {
                val layoutPosition = parent.getChildLayoutPosition(child)
                val count = parent.layoutManager!!.itemCount
                // 跳过最后一个项的分隔符
                if (layoutPosition == count - 1) {
                    continue
                }
            }
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + getDividerSize()

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == VERTICAL) {
            // A vertical list stacks rows, so its separators are horizontal lines; onDraw paints
            // them beneath the item views.
            drawHorizontal(c, parent)
        } else {
            drawVertical(c, parent)
        }
    }

    override fun getItemOffsets(
        outRect: Rect, itemPosition: Int,
        parent: RecyclerView
    ) {
        // With 5 adapter items, position 4 gets an empty rect, while positions 0 to 3 each get
        // getDividerSize() of bottom or right space.
        if (showLastDivider && itemPosition == parent.adapter!!.itemCount - 1) {
            outRect.set(0, 0, 0, 0)
            return
        }

        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, getDividerSize())
        } else {
            outRect.set(0, 0, getDividerSize(), 0)
        }
    }
}
