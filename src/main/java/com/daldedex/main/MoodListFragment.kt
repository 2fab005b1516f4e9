/*
 * Shows the stored moods as a list ordered by top and then by time, and lets each row be deleted,
 * copied or pinned. onCreateView starts a fetch from MoodRepository, and its callback sorts the
 * result into moods and builds the adapter over it. A row click opens a MoodTextDialog whose
 * buttons delete the mood or copy its text. A child click flips isTop and saves the mood.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.mood.MoodRepository
import app.mood.entity.MoodData
import com.daldedex.love.R

class MoodListFragment : Fragment() {

    /**
     * Cleared and refilled in place by loadMoods, so the same list object stays with any adapter
     * built over it.
     */
    private val moods = ArrayList<MoodData>()
    /**
     * Set only in setupRecyclerView, so reading it before the first fetch answers throws.
     */
    lateinit var adapter: MoodAdapter

    // Higher top first; with equal top, later time first
    object TimeComparator : Comparator<MoodData> {
        override fun compare(first: MoodData, second: MoodData): Int {
            // For example, with tops 2 and 1, 1.compareTo(2) is negative, so the top-2 mood sorts
            // first; with equal tops, times 500 and 900 put the 900 mood first.
            return if (second.top != first.top) second.top.compareTo(first.top) else second.time.compareTo(first.time)
        }
    }

    private fun loadMoods() {
        // moods is the adapter's backing list. Each fetch returns the whole list, so it replaces the
        // rows. A view gone by then is left alone.
        MoodRepository.fetchMoods { list ->
            if (view == null) return@fetchMoods
            // Sorts the fetched list in place before copying it, so moods receives the rows
            // already ordered.
            list.sortWith(TimeComparator)
            moods.clear()
            moods.addAll(list)
            setupRecyclerView()
        }
    }

    private fun setupRecyclerView() {
        val itemDecoration = ListDividerDecoration(requireContext(), ListDividerDecoration.VERTICAL, false)
        itemDecoration.setColor(resources.getColor(R.color.gray))
        requireView().findViewById<RecyclerView>(R.id.rclMood).addItemDecoration(itemDecoration)

        requireView().findViewById<RecyclerView>(R.id.rclMood).layoutManager = LinearLayoutManager(requireContext())
        // A fresh adapter is built over moods on every fetch and replaces the one on the
        // RecyclerView.
        adapter = MoodAdapter(moods)
        requireView().findViewById<RecyclerView>(R.id.rclMood).adapter = adapter
        (requireView().findViewById<RecyclerView>(R.id.rclMood).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        adapter.setOnItemClickListener(ItemClickListener())
        adapter.setOnItemChildClickListener(ItemChildClickListener)
    }

    /**
     * Inner because it needs the fragment's context and strings, while the object listener below
     * needs neither.
     */
    inner class ItemClickListener : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
            val moodTextData = adapter.data[position] as MoodData
            val dialog = MoodTextDialog(requireContext())
            // show() runs the dialog's onCreate, which sets its layout, and the setters below look
            // up views in that layout, so they must come after this call.
            dialog.show()
            dialog.setToolAction {
                dialog.dismiss()
                // moodId!! throws if the mood has no id. The row is looked up again when the delete
                // completes, as other rows may have moved.
                MoodRepository.deleteMood(moodTextData.moodId!!) {
                    context?.let { context ->
                        Toast.makeText(context, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                    }
                    val index = adapter.data.indexOf(moodTextData)
                    if (index >= 0) adapter.remove(index)
                }
            }
            dialog.setCancelAction {
                dialog.dismiss()
                val context = requireContext()
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the text back from the dialog's view, which setMoodText filled from
                // moodText.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("app", dialog.getMoodText()))
                this@MoodListFragment.context?.let { currentContext ->
                    Toast.makeText(currentContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
                }
            }
            dialog.setToolText(getString(R.string.btn_mood_delete))
            dialog.setCancelText(getString(R.string.button_copy_text))
            dialog.setMoodText(moodTextData.moodText)
        }

    }

    object ItemChildClickListener : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
            val moodTextData = adapter.data[position] as MoodData
            // Flips the flag on the row's own object and then saves it; when the update answers,
            // the row at the clicked position is redrawn.
            moodTextData.isTop = !moodTextData.isTop
            MoodRepository.updateMood(moodTextData) {
                adapter.refreshNotifyItemChanged(position)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_mood, container, false)

        // The fetch starts here, and its callback needs the view, which getView() returns only
        // after this method has returned.
        loadMoods()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
