/*
 * Draws a progress ring over a TextView, animating a value up to 200 that is mapped onto a
 * clockwise circle starting at the top. animateCount runs an animator that updates curValue and
 * the arc's sweep, and setIntText sets the label as a count followed by "s".
 */
package com.daldedex.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.TextView
import com.daldedex.love.R
import app.mood.AppSettings

@SuppressLint("AppCompatCustomView")
class CircleProgressView : TextView {

    /**
     * 控件周边圆的宽度
     */
    private var strokeWidth: Float = AppSettings.dp2px(4f).toFloat()
    private var arcPaint = Paint()
    private var arcRect = RectF()
    private val ringColor = context.resources.getColor(R.color.sp)
    private var sweepAngle: Float = 0f
    /**
     * Progress on a 0..200 scale; it keeps its value when an animation ends or is cancelled, so
     * the next animateCount starts from it.
     */
    private var curValue = 0
    private lateinit var animator: ValueAnimator

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?) : super(context)

    /**
     * 设定进度
     */
    private fun setProgress(curValue: Float) {
        // Maps 0..200 onto 0..360 degrees: a value of 100 gives a sweep of 180.
        this.sweepAngle = curValue * 360/200
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeWidth = strokeWidth
        arcPaint.isAntiAlias = true
        arcPaint.strokeCap = Paint.Cap.ROUND
        arcPaint.color = ringColor
        // Both edges of the square come from width and paddingRight only, widened by strokeWidth.
        // Example: width 200, paddingRight 20 and stroke 12 give a rect from 8 to 192.
        val right = width.toFloat()- paddingRight + strokeWidth
        val barLeft = paddingRight.toFloat() - strokeWidth
        arcRect.set(barLeft, barLeft, right, right)
        canvas.drawArc(arcRect, -90f, sweepAngle, false, arcPaint)
    }

    /**
     * 设置text的显示文本
     */
    @SuppressLint("SetTextI18n")
    fun setIntText(i: Int){
        if (i>=0) {
            this.text = i.toString() + "s"
        }
    }

    /**
     * duration is in ms. The value climbs from curValue up to 200, so a second call
     * continues from where the last one stopped.
     */
    fun animateCount(duration: Int){
        if (duration < 0){
            return
        }
        // Runs on the UI thread, where any running animator is cancelled and replaced; once
        // curValue is 200, a new call has nothing left to animate.
        post {
            if (::animator.isInitialized) animator.cancel()
            animator = ValueAnimator.ofInt(curValue, 200)
            animator.duration = duration.toLong()
            animator.addUpdateListener { animation ->
                curValue = animation.animatedValue as Int
                setProgress(curValue.toFloat())
            }
            animator.start()
        }
    }


}
