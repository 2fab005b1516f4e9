/*
 * Holds MainMsgView bubbles, counts the ones not yet clicked and makes one of them pulse. A click
 * lowers the count before calling back, and a removeView that leaves the count at 0 starts the
 * event bus. startHeartBeat scales one chosen child in an endless loop; stopAnimation and
 * cancelHeartBeat cancel it.
 */
package com.daldedex.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.mood.AppLog
import app.mood.EventBus
import app.mood.ViewAnimators
import app.mood.entity.MoodData
import kotlin.random.Random

class ContainerLayout : FrameLayout {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    //正在呼吸的View
    var heartBeatView : MainMsgView? = null
    var index = -1

    var heartAnimator: ObjectAnimator? = null

    /**
     * Views added minus views clicked; removeView itself does not lower it.
     */
    var count = 0

    fun addMsgView(view: MainMsgView, onClickListener: (v: View, moodData: MoodData) -> Unit){
        count += 1
        addView(view)
        view.setOnClickListener {
            // Lowered before the callback, so a removeView made from inside the callback already
            // sees the new count.
            count -= 1
            if (it is MainMsgView)
                onClickListener(it, it.mood)
        }
    }

    fun stopAnimation(){
        if (heartAnimator != null){
            heartAnimator?.cancel()
        }
    }

    fun cancelHeartBeat(v : View? = null){
        if (v!= null){
            if (v is MainMsgView){
                // The chosen view is dropped only when its index matches, so the next
                // startHeartBeat picks a new random child; the animator is cancelled in either
                // case.
                if (heartBeatView != null&& heartBeatView!!.index == v.index)
                    heartBeatView = null
                AppLog.debug("ContainerLayout", "view.index = " + v.index + " ----- index = " + index)
                if (heartAnimator != null){
                    heartAnimator?.cancel()
                }
            }
        }
    }

    override fun removeView(view: View?) {
        super.removeView(view)
        if (count == 0)
            EventBus.instance.start()
    }

    fun startHeartBeat(){
        if (childCount > 0) {
            if (heartBeatView == null) {
                index = Random.nextInt(0, childCount)
                // Every child must be a MainMsgView; the cast fails for any other child.
                heartBeatView = getChildAt(index) as MainMsgView
            }
            if (heartBeatView != null) {
                heartAnimator = ViewAnimators.scale(heartBeatView!!, floatArrayOf(1.0F, 1.1F, 1.0F), 500)
                heartAnimator?.repeatCount = ValueAnimator.INFINITE
                heartAnimator?.start()
                heartAnimator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Cancelling an animator also ends it, so this runs after cancelHeartBeat
                        // or stopAnimation too.
                        heartBeatView?.animation = null
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
            }
        }


    }


}
