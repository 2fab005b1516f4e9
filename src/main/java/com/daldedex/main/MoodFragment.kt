/*
 * Lists the user's moods in a RecyclerView and lets each row be deleted, copied or pinned. The
 * first time the fragment becomes visible it starts two fetches from MoodRepository. Each result
 * is sorted with MoodTimeComparator into moods, and setupList then rebuilds the layout manager and
 * adapter, adding the divider only once. A row click opens MoodTextDialog, whose tool action
 * deletes the mood and whose cancel action copies its text. A child click toggles the pin flag and
 * saves it.
 */
package com.daldedex.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.mood.AppCore
import app.mood.MoodRepository
import app.mood.entity.MoodData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daldedex.love.R

class MoodFragment : Fragment() {

    /**
     * The adapter is built over this list, and every finished fetch replaces it with its sorted
     * results.
     */
    private val moods = ArrayList<MoodData>()
    /**
     * Assigned only in setupList, so reading it before the first fetch returns throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: MoodAdapter
    /**
     * Set on the first visible hint and never cleared, so loading is started once per fragment
     * instance.
     */
    private var hasLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mood, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !hasLoaded) {
            hasLoaded = true
            // 首次可见时加载列表，需要时再延迟加载一次
            val foreground = AppCore.instance.isForeground()
            AppCore.instance.loadInterstitial()
            // A foreground app gets the posted load 200 ms later, otherwise 0 ms; the view must
            // already exist for the post.
            val delay = if (foreground) 200L else 0L
            this.view!!.findViewById<RecyclerView>(R.id.rclMood).postDelayed({
                loadMoods()
            }, delay)
            // This immediate load and the posted one both end in loadMoods, and whichever returns
            // last sets the rows.
            loadMoods()
        }
    }

    private fun loadMoods() {
        // Each fetch returns the whole list, so it replaces the rows. A view gone by then is left
        // alone.
        MoodRepository.fetchMoods { res ->
            if (view == null) return@fetchMoods
            res.sortWith(MoodTimeComparator)
            moods.clear()
            moods.addAll(res)
            setupList()
        }
    }

    fun setupList() {
        // Needs an attached fragment; this and the view lookups below throw when context or view
        // is null.
        val ctx = context!!
        // 给列表项添加分隔线
        val itemDecoration = ListDividerDecoration(
            ctx,
            ListDividerDecoration.VERTICAL, false
        )
        itemDecoration.setColor(resources.getColor(R.color.gray))
        // setupList runs after each fetch, and the list keeps one divider.
        if (this.view!!.findViewById<RecyclerView>(R.id.rclMood).itemDecorationCount == 0) {
            this.view!!.findViewById<RecyclerView>(R.id.rclMood).addItemDecoration(
                itemDecoration
            )
        }

        // Each call installs a fresh layout manager and a new adapter over moods, so the rows show
        // the latest sort.
        this.view!!.findViewById<RecyclerView>(R.id.rclMood).layoutManager =
            LinearLayoutManager(context!!)
        adapter = MoodAdapter(
            this.moods,
            true
        )
        this.view!!.findViewById<RecyclerView>(R.id.rclMood).adapter = adapter
        // 关闭条目变更动画
        (this.view!!.findViewById<RecyclerView>(R.id.rclMood).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        adapter.setOnItemClickListener { quickAdapter, view, position ->
            val moodData = quickAdapter.data[position] as MoodData
            val dialog = MoodTextDialog(context!!)
            dialog.show()
            dialog.setToolAction {
                dialog.dismiss()
                MoodRepository.deleteMood(moodData.moodId!!) {
                    // The delete callback may come after the fragment is detached, so the toast is
                    // shown only while a context exists.
                    context?.let {
                        Toast.makeText(
                            it, getString(R.string.delete_success),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // The row is looked up again with indexOf rather than by the clicked position,
                    // since rows may have shifted or been replaced by a later fetch before the
                    // delete returns; a missing item is left alone.
                    val index = quickAdapter.data.indexOf(moodData)
                    if (index >= 0) quickAdapter.remove(index)
                }
            }
            dialog.setCancelAction {
                dialog.dismiss()
                // 复制文字到剪贴板
                val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                // Copies the dialog's mood text under the label app.
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "app",
                        dialog.getMoodText()
                    )
                )
                context?.let {
                    Toast.makeText(
                        it, getString(R.string.copy_success),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            dialog.setMoodText(moodData.moodText)
            dialog.setToolText(context!!.getString(R.string.btn_mood_delete))
            dialog.setCancelText(context!!.getString(R.string.button_copy_text))
        }

        adapter.setOnItemChildClickListener(MoodChildClickListener)
    }

    // 置顶项排在前面
    object MoodTimeComparator : Comparator<MoodData> {
        override fun compare(o1: MoodData, o2: MoodData): Int {
            // Returns 1, placing o2 first, when o2 has the larger top value, or equal top and the
            // later time. Equal top and equal time give 0.
            return if (o2.top != o1.top) o2.top.compareTo(o1.top) else o2.time.compareTo(o1.time)
        }
    }

    /**
     * A single shared listener; it reads the item from the adapter it is handed, so it serves each
     * adapter that setupList creates.
     */
    private object MoodChildClickListener :
        BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<Any, BaseViewHolder>,
            view: View, position: Int
        ) {
            val moodData = adapter.data[position] as MoodData
            // The flag is flipped in memory before the repository update, and the row is redrawn
            // only once updateMood calls back.
            moodData.isTop = !moodData.isTop
            MoodRepository.updateMood(moodData) {
                adapter.refreshNotifyItemChanged(position)
            }
        }

    }
}
