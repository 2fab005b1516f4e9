package com.daldedex.main

import com.daldedex.love.R
import com.daldedex.view.ContainerLayout
import com.daldedex.view.MainMsgView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The board's refill runs on EventBus's repeating check, which starts with the process: this class
 * runs in a JVM of its own (surefire's reuseForks false), as a new process of the app.
 */
class BoardTest : AppTest() {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun texts(activity: MainActivity): Set<String> {
        val board = activity.findViewById<ContainerLayout>(R.id.flRandom)
        return (0 until board.childCount).map { (board.getChildAt(it) as MainMsgView).mood.moodText }.toSet()
    }

    @Test
    fun boardFillsBubbleByBubbleUpToFiveAndComesBackAfterRestart() {
        repeat(7) { server.throwMood("mood $it") }
        val activity = start()
        val board = activity.findViewById<ContainerLayout>(R.id.flRandom)
        for (n in 1..5) {
            // the heartbeat's frames would make each step slow
            waitFor {
                board.stopAnimation()
                idleFor(30_000)
                board.childCount >= n
            }
            assertEquals(n, board.childCount)
        }
        idleFor(10 * 60 * 1000)
        assertEquals(5, board.childCount)
        assertEquals(texts(activity), texts(start().also { idle() }))
    }
}
