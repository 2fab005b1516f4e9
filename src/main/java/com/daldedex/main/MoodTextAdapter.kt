/*
 * Binds each mood of the popular list to an item_mood_text row by its text alone; no time or pin
 * control is shown.
 */
package com.daldedex.main

import app.mood.entity.MoodText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daldedex.love.R

/**
 * The popular list's rows: the mood's text.
 */
class MoodTextAdapter(data: List<MoodText>) : BaseQuickAdapter<MoodText, BaseViewHolder>(R.layout.item_mood_text, data) {
    override fun convert(helper: BaseViewHolder, item: MoodText) {
        helper.setText(R.id.tvMoodText, item.moodText)
    }
}
