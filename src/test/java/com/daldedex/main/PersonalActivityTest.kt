/*
 * Checks the personal list, seeded straight into MoodRepository's saved table before each activity
 * starts. It covers the list's order, pinning that holds in a fresh activity, the row dialog that
 * copies or deletes, how the two list fragments fetch around detach and attach, and the two time
 * comparators. Each start idles the main looper because the repository posts its callbacks.
 */
package com.daldedex.main

import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mood.MoodRepository
import app.mood.entity.MoodData
import com.daldedex.love.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PersonalActivityTest : AppTest() {

    /**
     * collectMood replaces a row with the same id; top 1 pins it.
     */
    private fun keep(id: Long, text: String, time: Long, top: Int = 0) = MoodRepository.collectMood(MoodData().also {
        it.moodId = id
        it.moodText = text
        it.time = time
        it.top = top
    })

    private fun start(): Pair<PersonalActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        idle()
        return activity to activity.findViewById(R.id.rclMood)
    }

    private fun rows(list: RecyclerView) = (list.adapter as MoodAdapter).data.map { it.moodText }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listsPinnedFirstThenNewestAndPinningHolds() {
        keep(1, "old", 1000)
        keep(2, "new", 3000)
        keep(3, "pinned", 2000, top = 1)
        val (_, list) = start()
        // The pinned mood comes first even though its time 2000 is older than new's 3000; the
        // unpinned rows then go 3000 before 1000.
        assertEquals(listOf("pinned", "new", "old"), rows(list))
        assertEquals(list.context.getString(R.string.unpin), row(list, 0).findViewById<TextView>(R.id.tvTop).text)

        // Pinning old at row 2 only relabels the row in place in this list. A fresh activity sorts
        // both pinned rows by time, pinned 2000 before old 1000, then new.
        row(list, 2).findViewById<TextView>(R.id.tvTop).performClick()
        idle()
        assertEquals(list.context.getString(R.string.unpin), row(list, 2).findViewById<TextView>(R.id.tvTop).text)
        assertEquals(listOf("pinned", "old", "new"), rows(start().second))

        // Row 0 of this unsorted list is still pinned. Unpinning it leaves old as the only pinned
        // row, followed by new 3000 and pinned 2000.
        row(list, 0).findViewById<TextView>(R.id.tvTop).performClick()
        idle()
        assertEquals(listOf("old", "new", "pinned"), rows(start().second))
    }

    @Test
    fun rowOpensDialogToDeleteOrCopy() {
        keep(1, "first", 1000)
        keep(2, "second", 2000)
        val (activity, list) = start()
        // Row 0 is second, the newer mood; in this dialog btnCancel copies and btnTool deletes.
        row(list, 0).performClick()
        var dialog = ShadowDialog.getLatestDialog()!!
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("second", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())

        row(list, 0).performClick()
        dialog = ShadowDialog.getLatestDialog()!!
        assertEquals(activity.getString(R.string.btn_mood_delete), dialog.findViewById<Button>(R.id.btnTool).text)
        dialog.findViewById<Button>(R.id.btnTool).performClick()
        idle()
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("first"), rows(list))
        assertEquals(listOf("first"), rows(start().second))
    }

    @Test
    fun listIsFetchedOnceForEachViewOfItsFragment() {
        keep(1, "only", 1000)
        val fragments = start().first.supportFragmentManager
        val list = MoodListFragment()
        fragments.beginTransaction().add(android.R.id.content, list).commitNow()
        idle()
        // The view is made again and gone again within one idle, so that fetch answers when there
        // is no view. The later view must still show the mood once, not twice.
        fragments.beginTransaction().detach(list).commitNow()
        fragments.beginTransaction().attach(list).commitNow()
        // the fetch answers after the view is gone again
        fragments.beginTransaction().detach(list).commitNow()
        idle()
        fragments.beginTransaction().attach(list).commitNow()
        idle()
        assertEquals(listOf("only"), rows(list.requireView().findViewById(R.id.rclMood)))

        val mood = MoodFragment()
        fragments.beginTransaction().add(android.R.id.content, mood).commitNow()
        @Suppress("DEPRECATION")
        mood.userVisibleHint = true
        // idleFor moves the looper's clock by 300 ms, so work posted with a delay up to that runs,
        // which plain idle would leave waiting.
        idleFor(300)
        assertEquals(listOf("only"), rows(mood.requireView().findViewById(R.id.rclMood)))
    }

    @Test
    fun sortsPutNewerFirstAndTiesEqual() {
        val older = MoodData().also { it.time = 1000 }
        val newer = MoodData().also { it.time = 2000 }
        // Both comparators sort newest first: newer against older is negative, and equal times
        // give 0.
        for (order in listOf(MoodFragment.MoodTimeComparator, MoodListFragment.TimeComparator)) {
            assertEquals(0, order.compare(older, older))
            assertTrue(order.compare(newer, older) < 0 && order.compare(older, newer) > 0)
        }
    }
}
