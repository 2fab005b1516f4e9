/*
 * Robolectric tests of MainActivity's board, throw, fish and exit flows, each against its own mood
 * server. The board is seeded through MessageService and MoodRepository as a running app would
 * leave it, and dialogs and toasts are read from Robolectric's shadows.
 */
package com.daldedex.main

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import app.mood.MoodRepository
import app.mood.entity.MoodData
import com.daldedex.love.R
import com.daldedex.view.ContainerLayout
import com.daldedex.view.MainMsgView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    /**
     * Builds the activity through resume and idles once, so callbacks posted during start have
     * run.
     */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun board(activity: MainActivity) = activity.findViewById<ContainerLayout>(R.id.flRandom)

    private fun texts(activity: MainActivity) =
        (0 until board(activity).childCount).map { (board(activity).getChildAt(it) as MainMsgView).mood.moodText }.toSet()

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /**
     * Resolves a string id, to compare with the latest toast.
     */
    private fun toast(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The app refuses clicks that follow one another within 500 ms. */
    private fun pause() = Thread.sleep(520)

    @Test
    fun startShowsBoardAndControls() {
        val activity = start()
        println("${activity.javaClass.simpleName} ${activity.lifecycle.currentState}")
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        println(describe(activity.findViewById<View>(android.R.id.content)!!, ""))
        assertTrue(activity.findViewById<View>(R.id.flRandom) is ContainerLayout)
        for (id in listOf(R.id.ivThrow, R.id.ivFishing, R.id.ivPopular, R.id.ivDescription, R.id.ivHead)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
    }

    /** Puts moods of the server on the board, as earlier runs of the app left them. */
    private fun seedBoard(vararg texts: String) {
        texts.forEach { server.throwMood(it) }
        // requestNewMoods answers on the main thread from another thread, so waitFor idles until
        // the body arrives.
        var json = ""
        MessageService.requestNewMoods { body, _ -> json = body }
        waitFor { json.isNotEmpty() }
        MoodRepository.saveMoods(json)
        // Idling each round is needed: the move happens in the posted callback, so without it
        // every takeMood would return the same oldest stock mood.
        repeat(texts.size) {
            MoodRepository.takeMood { MoodRepository.addReceivedMood(it) {} }
            idle()
        }
    }

    /**
     * The board's bubble with that text; throws NoSuchElementException when none matches.
     */
    private fun bubble(activity: MainActivity, text: String) =
        (0 until board(activity).childCount).map { board(activity).getChildAt(it) as MainMsgView }
            .first { it.mood.moodText == text }

    @Test
    fun openedBubbleIsKeptOrThrownBackAndItsSlotReused() {
        seedBoard("kept", "thrown back")
        val activity = start()
        assertEquals(setOf("kept", "thrown back"), texts(activity))
        val kept = bubble(activity, "kept")
        // The test gives the bubble's dialog 200 ms of looper time to appear.
        kept.performClick()
        idleFor(200)
        assertEquals("kept", latestDialog().findViewById<TextView>(R.id.etMsg).text.toString())
        latestDialog().findViewById<Button>(R.id.btnSave).performClick()
        // a device draws no hidden view, so the flight to the head icon would never end
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivMsg).visibility)
        idle()
        assertFalse(latestDialog().isShowing)
        // After 1100 ms of looper time the fun controls are back and only the unopened bubble
        // remains.
        idleFor(1100)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llFun).visibility)
        assertEquals(setOf("thrown back"), texts(activity))
        var saved = listOf<MoodData>()
        MoodRepository.fetchMoods { saved = it }
        idle()
        assertEquals(listOf("kept"), saved.map { it.moodText })

        // A new server mood is queued before the second bubble opens; pause clears the click guard
        // left by the first open.
        server.throwMood("new")
        pause()
        val thrown = bubble(activity, "thrown back")
        thrown.performClick()
        idleFor(200)
        latestDialog().findViewById<Button>(R.id.btnLose).performClick()
        idleFor(1100)
        assertEquals(0, board(activity).childCount)
        // drain lets server answers arrive, then ten seconds of looper time pass; after that the
        // board holds only the new mood.
        drain()
        idleFor(10_000)
        assertEquals(setOf("new"), texts(activity))
        // The new bubble takes one of the two slots freed by the opened bubbles.
        assertTrue(bubble(activity, "new").index in setOf(kept.index, thrown.index))
        // A fresh MainActivity shows the same single mood, so the board outlives the activity.
        assertEquals(setOf("new"), texts(start()))
    }

    @Test
    fun closedScreenGetsNoMoreBubbles() {
        // Once the activity is destroyed, a pending mood must not be placed on its board, yet a
        // new activity still shows it.
        server.throwMood("late")
        val closed = Robolectric.buildActivity(MainActivity::class.java).setup()
        drain()
        closed.pause().stop().destroy()
        idleFor(10_000)
        assertEquals(0, board(closed.get()).childCount)
        assertEquals(setOf("late"), texts(start()))
    }

    @Test
    fun throwNeedsTextThenSendsItToTheServer() {
        val activity = start()
        activity.findViewById<View>(R.id.ivThrow).performClick()
        idle()
        val dialog = latestDialog()
        // Saving with no text only toasts msg_edit and keeps the dialog open.
        dialog.findViewById<Button>(R.id.btnSave).performClick()
        assertEquals(toast(R.string.msg_edit), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.etMsg).setText("a quiet sea")
        dialog.findViewById<Button>(R.id.btnSave).performClick()
        // With text, the dialog closes, throw_msg is toasted within 1100 ms, and waitFor polls
        // until the server holds the text.
        assertFalse(dialog.isShowing)
        idleFor(1100)
        assertEquals(toast(R.string.throw_msg), ShadowToast.getTextOfLatestToast())
        waitFor { server.moods().any { it.moodText() == "a quiet sea" } }
    }

    @Test
    fun fishShowsOneServerMoodOrNotMsg() {
        server.throwMood("a bottle from afar")
        val activity = start()
        fish(activity)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("a bottle from afar", latestDialog().findViewById<TextView>(R.id.etMsg).text.toString())
        latestDialog().findViewById<Button>(R.id.btnLose).performClick()
        idleFor(1100)

        // With the server stopped, fishing fails and the user sees not_msg while the board stays
        // visible; the toast reset keeps the earlier toast from satisfying the wait.
        server.stop()
        ShadowToast.reset()
        pause()
        fish(activity)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(toast(R.string.not_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, board(activity).visibility)
    }

    @Test
    fun fishOnAnEmptyServerShowsNotMsg() {
        // An empty server also yields not_msg, the same answer as a failed request.
        val activity = start()
        fish(activity)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(toast(R.string.not_msg), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Clicks fish and gives the looper 1100 ms, as the other animated flows get.
     */
    private fun fish(activity: MainActivity) {
        activity.findViewById<View>(R.id.ivFishing).performClick()
        idle()
        idleFor(1100)
    }

    @Test
    fun backTwiceAsksToExitAndYesFinishes() {
        val activity = start()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back is consumed and only toasts msg_exit; the second opens an AlertDialog
        // whose positive button finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(toast(R.string.msg_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        idle()
        val dialog = latestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    /** What the screen shows: each view shown, its id and its text. */
    private fun describe(view: View, indent: String): String {
        // Hidden views and all their children are left out.
        if (view.visibility != View.VISIBLE) return ""
        // Views without an id (NO_ID is -1) get no name.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        var out = "$indent${view.javaClass.simpleName}$id$text\n"
        // Children indent by two spaces per level.
        if (view is ViewGroup) for (i in 0 until view.childCount) out += describe(view.getChildAt(i), "$indent  ")
        return out
    }
}
