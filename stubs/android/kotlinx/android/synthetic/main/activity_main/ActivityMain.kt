/*
 * Stand-in for the Kotlin Android Extensions' synthetic view accessors of activity_main (their
 * compiler plugin does not run in this Maven build): one findViewById accessor per view that
 * MainActivity uses.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.daldedex.love.R
import com.daldedex.view.ContainerLayout
import com.daldedex.view.PressedScaleImageView

val Activity.flRandom: ContainerLayout get() = findViewById(R.id.flRandom)!!
val Activity.viewBg: View get() = findViewById(R.id.viewBg)!!
val Activity.ivMsg: ImageView get() = findViewById(R.id.ivMsg)!!
val Activity.llFun: LinearLayout get() = findViewById(R.id.llFun)!!
val Activity.ivThrow: PressedScaleImageView get() = findViewById(R.id.ivThrow)!!
val Activity.ivFishing: PressedScaleImageView get() = findViewById(R.id.ivFishing)!!
val Activity.ivPopular: PressedScaleImageView get() = findViewById(R.id.ivPopular)!!
val Activity.ivDescription: PressedScaleImageView get() = findViewById(R.id.ivDescription)!!
val Activity.ivHead: PressedScaleImageView get() = findViewById(R.id.ivHead)!!
