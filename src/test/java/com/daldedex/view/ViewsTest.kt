/*
 * Checks the app's custom views and list pieces, each built directly on the application context or
 * a bare activity. It covers the countdown ring's text, the badge's drawn count, the button that
 * shrinks while pressed, the insets a message layout keeps, the divider's offsets and the board
 * container. The last test also uses the per-test mood server and MoodRepository, so it relies on
 * AppTest's looper helpers.
 */
package com.daldedex.view

import android.graphics.Canvas
import android.graphics.Insets
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mood.MoodRepository
import app.mood.entity.MoodData
import com.daldedex.main.AppTest
import com.daldedex.main.ListDividerDecoration
import com.daldedex.main.MessageLinearLayout
import com.daldedex.main.MoodTextAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class ViewsTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun ringTextIsSecondsAndANegativeValueKeepsIt() {
        val ring = CircleProgressView(context)
        ring.setIntText(5)
        assertEquals("5s", ring.text.toString())
        // A negative value is ignored, so the ring keeps 5s.
        ring.setIntText(-1)
        assertEquals("5s", ring.text.toString())
    }

    @Test
    fun badgeDrawsForCountsAboveZeroAndCapsAt99() {
        val badge = PromptImageView(context)
        // The bounded drawable gives the view something to draw. drawn records each string a
        // Canvas subclass receives through drawText, so the badge's text is seen without
        // rendering.
        badge.setImageDrawable(ColorDrawable(0).apply { setBounds(0, 0, 10, 10) })
        fun drawn(num: Int): List<String> {
            val texts = ArrayList<String>()
            badge.setNum(num)
            badge.draw(object : Canvas() {
                override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                    texts.add(text)
                }
            })
            return texts
        }
        // Zero draws no text, and 150 is capped at 99.
        assertEquals(listOf<String>(), drawn(0))
        assertEquals(listOf("7"), drawn(7))
        assertEquals(listOf("99"), drawn(150))
    }

    @Test
    fun pressScalesDownAndOnlyAReleaseInsideClicks() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val button = PressedScaleImageView(activity)
        activity.setContentView(button)
        var clicks = 0
        button.setOnClickListener { clicks++ }
        fun touch(action: Int, x: Float) {
            val now = SystemClock.uptimeMillis()
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50f, 0))
        }
        touch(MotionEvent.ACTION_DOWN, 50f)
        // idleFor advances the looper's clock 200 ms before the scale is read, so time-based
        // scaling has run.
        idleFor(200)
        assertEquals(0.9f, button.scaleX, 0.01f)
        touch(MotionEvent.ACTION_UP, 50f)
        idleFor(200)
        assertEquals(1, clicks)
        assertEquals(1f, button.scaleX, 0.01f)

        touch(MotionEvent.ACTION_DOWN, 50f)
        // Moving 50 px past the right edge and releasing there leaves the click count at 1.
        touch(MotionEvent.ACTION_MOVE, button.width + 50f)
        touch(MotionEvent.ACTION_UP, button.width + 50f)
        assertEquals(1, clicks)
    }

    @Test
    fun messageLayoutPassesOnlyTheBottomInset() {
        val layout = MessageLinearLayout(context)
        layout.fitsSystemWindows = true
        // With insets of left 1, top 2, right 3 and bottom 4, only the bottom, 4, becomes padding.
        layout.onApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build())
        assertEquals(listOf(0, 0, 0, 4), listOf(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom))
    }

    @Test
    fun dividerLeavesTheLastRowWithoutSpace() {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = MoodTextAdapter(List(3) { MoodData() })
        val divider = ListDividerDecoration(context, ListDividerDecoration.VERTICAL, false)
        // With three rows, the first two get the divider's size below them and the last gets 0.
        val offsets = (0 until 3).map { position -> Rect().also { divider.getItemOffsets(it, position, list) }.bottom }
        assertEquals(listOf(divider.getDividerSize(), divider.getDividerSize(), 0), offsets)
        assertTrue(divider.getDividerSize() > 0)
    }

    @Test
    fun containerHandsOnTheClickedMoodAndRefillsWhenEmptied() {
        repeat(2) { server.throwMood("waiting $it") }
        val container = ContainerLayout(context)
        val bubble = MainMsgView(context)
        bubble.mood = MoodData().apply { moodText = "hello" }
        var clicked: MoodData? = null
        container.addMsgView(bubble) { _, mood -> clicked = mood }
        bubble.performClick()
        assertSame(bubble.mood, clicked)

        // Removing the last bubble empties the board and starts a fetch into the stock. Both
        // thrown moods arrive there, while the container itself stays without children.
        container.removeView(bubble)
        var stored = 0
        // Each poll asks for the count again and idles, since getStoredCount posts its answer.
        waitFor {
            MoodRepository.getStoredCount { stored = it }
            idle()
            stored == 2
        }
        assertFalse(container.childCount > 0)
    }
}
