/*
 * Draws a count badge at the top right of the icon on a PressedScaleImageView. setNum stores the
 * count and redraws; onDraw paints a filled circle with the count in white only when the count is
 * above 0.
 */
package com.daldedex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import app.mood.AppSettings

/**
 * Android自定义view之给图标增加提示小红点
 */
class PromptImageView : PressedScaleImageView {
    private var num: Int = 0
    private var radius = 0f
    private var textSize = 0f
    var paint: Paint = Paint()

    constructor(context: Context?) : this(context,null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context,attrs,0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
    {
        // The other constructors chain to this one, so each instance gets the touch listener.
        setUpTouchListener()
    }

    private fun setUpTouchListener() {
        setOnTouchListener(PressedScaleTouchListener())
    }

    fun setNum(num: Int) {
        this.num = num
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (num > 0) {
            radius = AppSettings.dp2px(10f).toFloat()
            // At density 3 the radius is 30 px, so one digit is drawn at 35 px and two digits at
            // 30 px.
            textSize = if (num<10) {
                (radius + 5)
            } else{
                radius
            }

            paint.isAntiAlias = true
            paint.color = -0xbbbc
            paint.style = Paint.Style.FILL
            val iconDrawable = drawable
            // Placed from the drawable's intrinsic width, not the view's width; paddingRight / 2
            // is integer division, so a padding of 5 shifts it by 2.
            canvas.drawCircle(
                iconDrawable.intrinsicWidth + radius - paddingRight / 2,
                radius + paddingTop / 2,
                radius,
                paint
            )
            paint.color = Color.WHITE
            paint.textSize = textSize
            // Counts of 99 or more are shown as 99, so the text never exceeds two digits.
            val text = "" + (if (99 > num) num else 99)
            // Two-digit text is shifted left by half the text size instead of a quarter; the
            // baseline sits a third of the text size below the circle's centre.
            if (num < 10) {
                canvas.drawText(
                    text, iconDrawable.intrinsicWidth + radius - textSize / 4 - paddingRight / 2,
                    textSize / 3 + paddingTop / 2 + radius, paint
                )
            } else {
                canvas.drawText(
                    text,
                    iconDrawable.intrinsicWidth + radius - textSize / 2 - paddingRight / 2,
                    textSize / 3 + paddingTop / 2 + radius,
                    paint
                )
            }
        }
    }
}
