/*
 * A LinearLayout that takes over the top, left and right system-bar insets itself and passes on
 * only the bottom one. On older versions fitSystemWindows does this by zeroing the Rect; from
 * KitKat Watch on, onApplyWindowInsets replaces the insets before calling super. Both paths record
 * the removed sizes in mInsets, so content can draw under the status bar and still know its size.
 */
package com.daldedex.main

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.WindowInsets
import android.widget.LinearLayout

class MessageLinearLayout : LinearLayout {

    constructor(context: Context) : super(context){}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    //存储系统栏的左、上、右尺寸
    private val mInsets = IntArray(4)

    /**
     * This path handles versions that deliver insets as a Rect rather than through
     * onApplyWindowInsets.
     */
    protected override fun fitSystemWindows(insets: Rect): Boolean {
        //获取系统栏尺寸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //将Insets里的系统栏的三个值存到mInsets
            mInsets[0] = insets.left
            mInsets[1] = insets.top
            mInsets[2] = insets.right
            //把值置空。系统栏就不占据屏幕了。
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }
        return super.fitSystemWindows(insets)
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        var insets = insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mInsets[0] = insets.systemWindowInsetLeft
            // Each recorded value is also written to the log at error level.
            Log.e("mInsets[0]", "" + mInsets[0])
            mInsets[1] = insets.systemWindowInsetTop
            Log.e("mInsets[1]", "" + mInsets[1])
            mInsets[2] = insets.systemWindowInsetRight
            Log.e("mInsets[2]", "" + mInsets[2])
            // Only the bottom inset stays, so the layout still clears the navigation bar or
            // keyboard at the bottom.
            insets = super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0,
                                                      0,
                                                      0,
                                                      insets.systemWindowInsetBottom))
        }
        return insets
    }


}
