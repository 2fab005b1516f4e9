package com.daldedex.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daldedex.love.R
import com.daldedex.view.ContainerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {

    @Test
    fun startShowsBoardAndControls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val root = activity.findViewById<View>(android.R.id.content)
        println(describe(root, ""))
        assertTrue(activity.findViewById<View>(R.id.flRandom) is ContainerLayout)
        for (id in listOf(R.id.ivThrow, R.id.ivFishing, R.id.ivPopular, R.id.ivDescription, R.id.ivHead)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
    }

    /** What the screen shows: each view shown, its id and its text. */
    private fun describe(view: View, indent: String): String {
        if (view.visibility != View.VISIBLE) return ""
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        var out = "$indent${view.javaClass.simpleName}$id$text\n"
        if (view is ViewGroup) for (i in 0 until view.childCount) out += describe(view.getChildAt(i), "$indent  ")
        return out
    }
}
