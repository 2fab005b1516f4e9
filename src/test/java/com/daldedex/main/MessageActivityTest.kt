/*
 * Drives the activity that pages through the server's moods. Each test fills the per-test mood
 * server with throwMood, starts the activity, and idles the main looper until answers reach the
 * adapter, since MessageService posts them from its own threads. The tests cover paging by twenty
 * until the server runs dry, an empty server, a stopped server, and the row dialog whose collect
 * lands in MoodRepository's saved table.
 */
package com.daldedex.main

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mood.MoodRepository
import app.mood.entity.MoodData
import com.daldedex.love.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MessageActivityTest : AppTest() {

    private fun start() = Robolectric.buildActivity(MessageActivity::class.java).setup().get()

    private fun loadText(activity: MessageActivity) = activity.findViewById<TextView>(R.id.tvLoadText).text.toString()

    @Test
    fun pagesOfTwentyLoadMoreAtTheEndThenStop() {
        // Twenty-five moods make one full page of twenty and a second page of five.
        repeat(25) { server.throwMood("mood $it") }
        val activity = start()
        // waitFor rather than idle: the page arrives on another thread, so the looper is idled
        // repeatedly until the posted answer lands.
        waitFor { activity.adapter.data.size == 20 }
        val list = activity.findViewById<RecyclerView>(R.id.rclMood)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llLoad).visibility)
        assertEquals("mood 0", (activity.adapter.data[0] as MoodData).moodText)

        // Scrolling to the first page's last row is what brings the remaining five.
        list.scrollToPosition(19)
        waitFor { activity.adapter.data.size == 25 }
        assertEquals("mood 24", (activity.adapter.data[24] as MoodData).moodText)
        list.scrollToPosition(24)
        // drain gives any further request time to answer; the size stays 25 and the footer still
        // reads loading, so nothing more was added.
        drain()
        assertEquals(25, activity.adapter.data.size)
        assertEquals(activity.getString(R.string.loading), loadText(activity))
    }

    @Test
    fun emptyServerSaysNoData() {
        val activity = start()
        waitFor { loadText(activity) == activity.getString(R.string.page_not_data) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLoad).visibility)
    }

    @Test
    fun serverDownLeavesTheScreenAsItWas() {
        // The server is stopped before the activity starts, so the request fails and its callback
        // gets success false.
        server.stop()
        val activity = start()
        drain()
        assertEquals(activity.getString(R.string.loading), loadText(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rclMood).visibility)
    }

    @Test
    fun rowOpensDialogToCollectOrCopy() {
        server.throwMood("worth keeping")
        val activity = start()
        waitFor { activity.adapter.data.size == 1 }
        // One more idle lets the list lay out the new row, so its view holder exists.
        idle()
        activity.findViewById<RecyclerView>(R.id.rclMood).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals("worth keeping", dialog.findViewById<TextView>(R.id.tvMoodText).text.toString())

        // In this dialog btnTool copies and btnCancel collects, as the toasts show.
        dialog.findViewById<Button>(R.id.btnTool).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("worth keeping", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())

        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertEquals(activity.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast())
        var saved = listOf<MoodData>()
        MoodRepository.fetchMoods { saved = it }
        idle()
        assertEquals(listOf("worth keeping"), saved.map { it.moodText })
    }
}
