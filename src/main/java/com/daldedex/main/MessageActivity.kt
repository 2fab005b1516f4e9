/*
 * Shows a paged list of mood texts fetched from MessageService. Pages arrive as JSON and are
 * parsed into ResponseWrapper. loadedCount is the offset for the next request, and the adapter's
 * load-more hook calls requestMoods again. Tapping an item opens MoodTextDialog, which can save
 * the text to the collection or copy it to the clipboard.
 */
package com.daldedex.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mood.LocaleHelper
import app.mood.MoodRepository
import app.mood.entity.MoodText
import app.mood.entity.ResponseWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daldedex.love.R
import com.daldedex.view.AdLinearLayout
import java.util.Locale

class MessageActivity : AppCompatActivity() {
    /**
     * Offset sent with each request; it grows by each non-empty page's size, so pages of 20 and 20
     * make it 40.
     */
    private var loadedCount = 0
    lateinit var adapter: MoodTextAdapter

    private val moodList = ArrayList<MoodText>()

    /**
     * Applies the language chosen in CustomApplication on Android N and above, where the
     * application-level locale change is not made.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(
                LocaleHelper.wrapContext(
                    newBase!!,
                    Locale(CustomApplication.language)
                )
            )
        } else {
            super.attachBaseContext(newBase)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        findViewById<AdLinearLayout>(R.id.adBanner).run {
            showBanner(getString(R.string.id10))
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        requestMoods()

        val decoration = ListDividerDecoration(this, ListDividerDecoration.VERTICAL, false)
        decoration.setColor(resources.getColor(R.color.gray))
        findViewById<RecyclerView>(R.id.rclMood).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.rclMood).layoutManager = LinearLayoutManager(this)
        adapter = MoodTextAdapter(moodList)
        findViewById<RecyclerView>(R.id.rclMood).adapter = adapter
        // Each load-more request reuses requestMoods, which sends the current loadedCount as the
        // offset.
        adapter.setOnLoadMoreListener(
            { requestMoods() },
            findViewById<RecyclerView>(R.id.rclMood)
        )

        adapter.setOnItemClickListener { mAdapter, _, position ->
            val moodText = mAdapter.data[position] as MoodText
            val moodTextDialog = MoodTextDialog(this)
            moodTextDialog.show()
            // Collecting stamps the text with the current time before handing it to the
            // repository, then closes the dialog.
            moodTextDialog.setCancelAction {
                moodTextDialog.dismiss()
                moodText.time = System.currentTimeMillis()
                MoodRepository.collectMood(moodText)
                val str = getString(R.string.collection_success)
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
            }

            // Copies the dialog's current text, not the list item's field, under the label "app".
            moodTextDialog.setToolAction {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("app", moodTextDialog.getMoodText())
                clipboard.setPrimaryClip(clip)
                val str = getString(R.string.copy_success)
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
            }
            // The text is set after show(), once the dialog's views exist.
            moodTextDialog.setMoodText(moodText.moodText)

        }
    }

    private fun requestMoods() {
        MessageService.requestMoodList(loadedCount, { data, isSuccess ->
            if (isSuccess) {
                try {
                    // The anonymous TypeToken keeps the generic List<MoodText> type, so Gson
                    // builds MoodText items instead of plain maps.
                    val response: ResponseWrapper<List<MoodText>> = Gson().fromJson(
                        data,object :
                            TypeToken<ResponseWrapper<List<MoodText>>>() {}.type
                    )
                    val moods = response.data
                    if (moods != null) {
                        if (moods.isNotEmpty()) {
                            loadedCount += moods.size
                            //当前是初始化加载
                            if (adapter.data.size <= 0) {
                                findViewById<LinearLayout>(R.id.llLoad).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rclMood).visibility = View.VISIBLE
                                adapter.setNewData(moods)
                            } else {
                                // A page shorter than 20 ends loading more, while a full page of
                                // 20 ends only this load.
                                if (moods.size < 20) {
                                    adapter.addData(moods)
                                    adapter.loadMoreEnd()
                                } else {
                                    adapter.addData(moods)
                                    adapter.loadMoreComplete()
                                }
                            }
                        } else {
                            // An empty page shows the no-data text in the loading area and stops
                            // the spinner; items already listed are kept, and loading more ends.
                            findViewById<TextView>(R.id.tvLoadText).text =
                                getString(R.string.page_not_data)
                            findViewById<ProgressBar>(R.id.pbLoad).visibility = View.GONE
                            adapter.loadMoreEnd()
                        }
                    } else {
                        // A response without a data field is shown as a load failure.
                        findViewById<TextView>(R.id.tvLoadText).text = getString(R.string.load_failed)
                        findViewById<ProgressBar>(R.id.pbLoad).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // Malformed JSON or a type mismatch falls back to the same failure text.
                    findViewById<TextView>(R.id.tvLoadText).text = getString(R.string.load_failed)
                    findViewById<ProgressBar>(R.id.pbLoad).visibility = View.GONE
                }
            } })
    }
}
