/*
 * Binds each saved mood to an item_mood row: its text, its time as year to minute, and a pin
 * control whose label reads unpin or pin by the mood's pinning.
 */
package com.daldedex.main

import android.text.format.DateFormat
import android.view.View
import app.mood.entity.MoodData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daldedex.love.R

/**
 * The personal list's rows: the text, the time and, when pinnable, the pin control (a child click).
 */
class MoodAdapter(data: List<MoodData>, private val pinnable: Boolean = true) :
    BaseQuickAdapter<MoodData, BaseViewHolder>(R.layout.item_mood, data) {

    override fun convert(helper: BaseViewHolder, item: MoodData) {
        helper.setText(R.id.tvMoodText, item.moodText)
            .setText(R.id.tvTime, DateFormat.format("yyyy-MM-dd HH:mm", item.time))
            .setText(R.id.tvTop, helper.itemView.context.getString(if (item.isTop) R.string.unpin else R.string.pin))
            .addOnClickListener(R.id.tvTop)
        val pin = helper.getView<View>(R.id.tvTop)
        // Both are set on every bind because rows are reused: selected follows isTop, and pinnable
        // false hides the control without leaving its space.
        pin.isSelected = item.isTop
        pin.visibility = if (pinnable) View.VISIBLE else View.GONE
    }
}
