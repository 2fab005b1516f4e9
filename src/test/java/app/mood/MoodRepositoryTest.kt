/*
 * Robolectric tests of MoodRepository's board states and personal list; callbacks are posted to
 * the main looper, so each check idles it first.
 */
package app.mood

import android.os.Looper
import app.mood.entity.MoodData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoodRepositoryTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Two moods with ids 1 and 2; one test saves it twice to show that ids already known are
     * ignored.
     */
    private val batch = """{"data":[{"moodId":1,"moodText":"one","time":1,"top":0},{"moodId":2,"moodText":"two","time":2,"top":0}]}"""

    private fun counts(): Pair<Int, Int> {
        var stored = -1
        var shown = -1
        MoodRepository.getStoredCount { stored = it }
        MoodRepository.getShownCount { shown = it }
        idle()
        return stored to shown
    }

    @Test
    fun moodsGoFromStockToBoardToOpenedAndNeverComeBack() {
        MoodRepository.saveMoods(batch)
        assertEquals(2 to 0, counts())

        var taken: MoodData? = null
        MoodRepository.takeMood { taken = it }
        // Still null before idling, because takeMood posts its callback instead of running it.
        assertEquals(null, taken)
        idle()
        assertEquals("one", taken!!.moodText)

        var moved = 0
        MoodRepository.addReceivedMood(taken!!) { moved++ }
        // The second move finds mood 1 no longer in STOCK, so moveState updates no row and this
        // callback never runs.
        MoodRepository.addReceivedMood(taken!!) { moved++ }
        idle()
        assertEquals(1, moved)
        assertEquals(1 to 1, counts())
        val onBoard = ArrayList<String>()
        MoodRepository.loadMoods { onBoard.add(it.moodText) }
        idle()
        assertEquals(listOf("one"), onBoard)

        // After mood 1 is opened, the same batch adds nothing: both ids already sit in board,
        // leaving stock 1 (mood 2) and board 0.
        MoodRepository.markOpened(1)
        MoodRepository.saveMoods(batch)
        assertEquals(1 to 0, counts())
    }

    @Test
    fun emptyStockGivesNoMood() {
        var called = false
        MoodRepository.takeMood { called = true }
        idle()
        assertFalse(called)
    }

    @Test
    fun collectingAgainReplacesTheSavedMood() {
        val mood = MoodData().apply { moodId = 9; moodText = "kept"; time = 5 }
        MoodRepository.collectMood(mood)
        // The same id collected twice: CONFLICT_REPLACE leaves one row with the later time 6, and
        // top stays 0.
        mood.time = 6
        MoodRepository.collectMood(mood)
        var saved = listOf<MoodData>()
        MoodRepository.fetchMoods { saved = it }
        idle()
        assertEquals(listOf(6L), saved.map { it.time })
        assertTrue(saved.none { it.isTop })
    }
}
