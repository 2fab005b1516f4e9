/*
 * A circular image view carrying the mood it shows and an index that ContainerLayout compares to
 * identify the pulsing view.
 */
package com.daldedex.view

import android.content.Context
import android.util.AttributeSet
import app.mood.entity.MoodData
import de.hdodenhof.circleimageview.CircleImageView

class MainMsgView : CircleImageView{
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    var mood: MoodData = MoodData()
    var index : Int = -1
}
