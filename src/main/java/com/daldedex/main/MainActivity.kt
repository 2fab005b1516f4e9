/*
 * Runs the app's main screen, where mood notes appear at five fixed spots inside flRandom and the
 * user can throw a new mood or fish one up. Moods arrive through the EventBus listener and
 * MoodRepository.loadMoods, and both go into addMoodView. That method picks a slot from nextIndex
 * or from usedIndexes, the slots freed when moods are opened. The throw button, the fish button
 * and the mood views share one click throttle, and each action runs through AppCore's interstitial
 * before a MessageDialog opens. Saving, throwing and fishing each animate ivMsg, hide flRandom and
 * the fun panel, and restore them when the animation ends.
 */
package com.daldedex.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daldedex.love.R
import com.daldedex.view.MainMsgView
import app.mood.entity.ResponseWrapper
import app.mood.entity.CoordinatePoint
import app.mood.entity.MoodData
import app.mood.AppCore
import app.mood.AppLog
import app.mood.AppSettings
import app.mood.EventBus
import app.mood.LocaleHelper
import app.mood.MoodRepository
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Locale

/**
 * Every view field used here, such as flRandom, ivMsg and viewBg, comes from the synthetic layout
 * import, so it can only be used after setContentView in onCreate.
 */
class MainActivity : AppCompatActivity() {
    /**
     * The throw button, the fish button and every mood view use this one timestamp through
     * checkClickInterval, so a tap on any of them blocks taps on all the others for 500 ms.
     */
    private var lastClickTime = 0L
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms later and only shows
     * the hint toast.
     */
    private var lastBackPressTime = 0L
    private val clickIntervalMs = 500L

    /**
     * The next slot handed out in sequence when no freed slot is waiting; addMoodView wraps it
     * back to 0 once it reaches coordinates.size.
     */
    private  var nextIndex= 0
    /**
     * Filled by initCoordinates, which onCreate calls before the EventBus listener and
     * subscribeMoods can reach addMoodView.
     */
    private lateinit var coordinates:ArrayList<CoordinatePoint>

    /**
     * Slot indexes of mood views the user has opened; onMoodViewClick adds each index only once,
     * and addMoodView removes it when the slot is reused.
     */
    private val usedIndexes = ArrayList<Int>()

    /**
     * Set only by the positive button of the exit dialog, and read in onDestroy to decide whether
     * to end the process.
     */
    private var exitRequested = false

    companion object{
        /**
         * Shared by all instances; it stays 0 until some MainActivity has run initCoordinates, and
         * then it is 5.
         */
        private var moodCount = 0
        fun getMoodCount()= moodCount
    }

    private fun resetFunPanel(){
        // Shows the fun panel again and makes viewBg stop taking clicks; showMsgAppear calls this
        // after every fetch outcome.
        setFunPanelVisibility(true)
        viewBg.isClickable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An interstitial is shown at once, and the next one is loaded right after it.
        AppCore.instance.showInterstitial()
        AppCore.instance.loadInterstitial()
        AppLog.info("logsss", "onCreate")
        setContentView(R.layout.activity_main)
        AppLog.debug("mainActivity",AppSettings.getScreenHeight())
        initCoordinates()
        bindThrowClick()
        bindFishingClick()
        ivPopular.setOnClickListener {
            startActivity(Intent(this, MessageActivity::class.java))
        }
        ivDescription.setOnClickListener {
            startActivity(Intent(this,SettingActivity::class.java))
        }

        ivHead.setOnClickListener {
            startActivity(Intent(this,PersonalActivity::class.java))
        }

        // The listener is set before start, so that moods sent as the bus starts already reach
        // addMoodView.
        EventBus.instance.setNewListener {
            addMoodView(it)
        }
        EventBus.instance.start()

        subscribeMoods()

    }

    private fun exitProcess(){
        // The process is ended only after the user confirmed exit; a plain destroy, such as one
        // from recreate, leaves it running.
        if (exitRequested)System.exit(0)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops the bus from adding views to this destroyed activity.
        EventBus.instance.setNewListener(null)
        exitProcess()
        AppLog.info("logsss", "onDestroy")
    }



    /**
     * 初始化好本子框的坐标点位置
     */
    private  fun initCoordinates() {
            // Five slot positions given in dp and turned into pixels; the slot index used
            // everywhere is the position in this list.
            coordinates= arrayListOf(
                CoordinatePoint(AppSettings.dp2px(10f), AppSettings.dp2px(35f)),
                CoordinatePoint(AppSettings.dp2px(50f), AppSettings.dp2px(225f)),
                CoordinatePoint(AppSettings.dp2px(150f), AppSettings.dp2px(135f)),
                CoordinatePoint(AppSettings.dp2px(250f), AppSettings.dp2px(35f)),
                CoordinatePoint(AppSettings.dp2px(290f), AppSettings.dp2px(225f)),
            )

        if (AppSettings.shouldAdjustLayout()){
            val params = flRandom.layoutParams as RelativeLayout.LayoutParams
            // Example: on a 1920 px tall screen the top margin becomes (1920 / 4.8) = 400 px.
            params.topMargin = (AppSettings.getScreenHeight()/4.8).toInt()
            flRandom.layoutParams = params
            flRandom.requestLayout()
        }


        // Publishes the slot count through getMoodCount.
        moodCount = coordinates.size

    }


    /**
     * 绑定捞取点击
     */
    private fun bindFishingClick(){
        ivFishing.setOnClickListener {
            if (checkClickInterval()) {//500毫秒内不得重复点击
                AppCore.instance.runAfterInterstitial {
                    // The rising animation, and with it the fetch, starts only once the
                    // interstitial step has run this block.
                    showMsgAppear()
                }
                // Mood views stop animating while the fetch runs; the heartbeat starts again from
                // the dialog or throw paths, or from onStart.
                flRandom.stopAnimation()

                AppCore.instance.loadInterstitial()

            }
        }
    }

    private fun subscribeMoods(){
        MoodRepository.loadMoods { msg ->
            if (!isDestroyed) addMoodView(msg)
        }
    }

    /**
     * 绑定投掷点击
     */
    private fun bindThrowClick(){
        ivThrow.setOnClickListener {
            if (checkClickInterval()) {//500毫秒内不得重复点击

                AppCore.instance.runAfterInterstitial {
                    // The input dialog opens only once the interstitial step has run this block.
                    showMessageDialog()
                }

                flRandom.stopAnimation()

                AppCore.instance.loadInterstitial()
            }
        }
    }

    /**
     * 检查点击时间间隔
     */
    private  fun checkClickInterval(): Boolean {
        val currentTime = System.currentTimeMillis()
        val allowed = currentTime - lastClickTime >= clickIntervalMs
        // The time is stored even when the tap is rejected, so the gap is measured from the last
        // tap, not the last accepted one. Example: taps at 0, 400 and 800 ms give true, false,
        // false, because each gap is only 400 ms.
        lastClickTime = currentTime

        return allowed
    }



    /**
     * 无消息状态
     */
    private fun showNoMsgState(){
        // Undoes what showMsgAppear set up, so the slots are visible again and viewBg no longer
        // takes clicks.
        Toast.makeText(this, getString(R.string.not_msg), Toast.LENGTH_LONG).show()
        viewBg.isClickable = false
        ivMsg.animation = null
        ivMsg.visibility = View.INVISIBLE
        flRandom.visibility = View.VISIBLE
    }

    private  fun showExitConfirm() {
        val builder = AlertDialog.Builder(this)
            .setTitle(getString(R.string.adl_hint))
            .setMessage(R.string.adl_msg)
            .setNegativeButton(R.string.adl_cancel, EmptyDialogClickListener)
            .setPositiveButton(R.string.adl_yes)
        { _, _ ->
            exitRequested=true
            finish()
        }
        val dialog = builder.create()
        // Back and outside touches cannot close the dialog, so only its two buttons can.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 缓冲浮标
     */
    private fun showMsgAppear(){
        // viewBg takes clicks while the note animates, and this keeps taps from reaching the
        // screen below it.
        viewBg.isClickable=true
        ivMsg.visibility = View.VISIBLE
        flRandom.visibility = View.INVISIBLE
        val appearAnimation = AnimationUtils.loadAnimation(this,R.anim.anim_get_msg)
        ivMsg.startAnimation(appearAnimation)

        appearAnimation.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The network fetch starts only when the rising animation has ended, so the note
                // is fully in place before a dialog can open.
                MessageService.fetchMessage { data, success ->
                    try {
                        if (success) {
                            // Any parse error falls into the catch block below and ends in the
                            // no-message state.
                            val response = Gson().fromJson<ResponseWrapper<MoodData>>(data, object :
                                TypeToken<ResponseWrapper<MoodData>>(){}.type)
                            val mood = response.data
                            if (mood != null) {
                                mood.time = System.currentTimeMillis()
                                // A null view tells showFishDialog that this mood has no slot view
                                // to remove.
                                showFishDialog(null,mood)
                                viewBg.isClickable = false
                                ivMsg.animation = null
                                ivMsg.visibility = View.INVISIBLE
                                flRandom.visibility = View.VISIBLE
                            } else {
                                showNoMsgState()
                            }
                        } else {
                            showNoMsgState()
                        }
                    } catch (e: Exception) {
                        showNoMsgState()
                    }
                    // Runs for every outcome, success, empty data, failure or exception, so the
                    // fun panel always comes back.
                    resetFunPanel()
                }

            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
    }



    /**
     * 显示输入框
     */
    private fun showMessageDialog(){
        val throwAlertDialog= MessageDialog(this)
        throwAlertDialog.show()
        // Discarding the input only closes the dialog and starts the mood views beating again.
        throwAlertDialog.setOnLoseClickListener {
            throwAlertDialog.dismiss()
            flRandom.startHeartBeat()
        }
        throwAlertDialog.setOnSaveClickListener {
            // Empty input keeps the dialog open and only shows a hint.
            if (throwAlertDialog.inputText.isEmpty()){
                Toast.makeText(this,getString(R.string.msg_edit), Toast.LENGTH_LONG).show()
                return@setOnSaveClickListener
            }
            throwAlertDialog.dismiss()
            // With a null view, throwMood removes no slot and shows the thrown toast when its
            // animation ends.
            throwMood(null,-1)
            viewBg.isClickable = true

            val body = MoodData()
            body.time = System.currentTimeMillis()
            body.moodText = throwAlertDialog.inputText
            // The mood is stored locally and is also sent to the server, and the send result is
            // ignored.
            MoodRepository.addThrownMood(body)

            MessageService.sendMessage(throwAlertDialog.inputText, NoOpMessageCallback)
        }
    }

    private fun setFunPanelVisibility(isVisible:Boolean){
        if (isVisible){
            llFun.visibility = View.VISIBLE
        }else{
            llFun.visibility = View.GONE
        }
    }

    /**
     * 在预设的坐标点上添加心情视图
     */
    private fun addMoodView(mood: MoodData){
        // Locks on the activity, so two callers, the bus and the repository, cannot pick the same
        // slot at the same time.
        synchronized(this){
            val childCount = flRandom.childCount
            // When all five slots are already filled, the incoming mood is dropped.
            if (childCount<coordinates.size) {
                // A slot freed by opening a mood is reused first, chosen at random. Otherwise
                // slots are handed out in sequence.
                // This wraps the sequence. After slot 4 is used, nextIndex becomes 5 and restarts
                // at 0.
                if (nextIndex >= coordinates.size) nextIndex = 0
                var slot = nextIndex
                if (usedIndexes.isNotEmpty()) {
                    // 随机选择一个已移除的索引
                    slot = usedIndexes.removeAt((Math.random() * usedIndexes.size).toInt())
                } else nextIndex++
                val view = MainMsgView(this)
                view.mood = mood
                view.setBackgroundResource(R.mipmap.icon_main_msg)
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                )
                AppLog.debug("coordinate", "indexi ----> $slot")
                val point = coordinates[slot]
                // The slot index is kept on the view so that onMoodViewClick can free this slot
                // when the mood is opened.
                view.index = slot
                params.leftMargin = point.left
                params.topMargin = point.top
                view.layoutParams = params
                flRandom.addMsgView(view) { v, mood ->
                    if (checkClickInterval()) {//500毫秒内不得重复点击
                        onMoodViewClick(v, mood)
                        // The mood is marked opened after the dialog is requested; a mood without
                        // an id makes the !! throw here.
                        MoodRepository.markOpened(mood.moodId!!)
                    }
                }
            }
        }
    }

    /**
     * 记下已打开视图的坐标索引,然后显示心情弹窗
     */
    private fun onMoodViewClick(view: View,mood:MoodData){
        if (view is MainMsgView){
            // A slot is only ever listed once, even if the same view is opened again.
            if (!usedIndexes.contains(view.index)){
                usedIndexes.add(view.index)//打开就添加一次
            }
        }
        // showInterstitial reports whether an ad was shown, and that choice selects the delayed or
        // the direct path below.
        val adShown = AppCore.instance.showInterstitial()
        AppCore.instance.loadInterstitial()
        // The heartbeat stops only on the opened view, while the others keep beating.
        flRandom.cancelHeartBeat(view)

        if (adShown) {
            // When an interstitial shows, the dialog opens 100 ms later instead of at once.
            view.postDelayed({ showFishDialog(view,mood) }, 100)
        }else{
            showFishDialog(view,mood)
        }
    }

    /**
     * view is the slot view when a mood was opened from the screen, and null when it was fished
     * from the server.
     */
    private fun showFishDialog(view: View?, moodData: MoodData) {
        val throwAlertDialog = MessageDialog(this)
        throwAlertDialog.show()
        throwAlertDialog.setOnLoseClickListener {
            throwAlertDialog.dismiss()
            // Throwing is only possible for a mood with an id; without one the dialog just closes,
            // and no animation plays.
            moodData.moodId?.let { id -> throwMood(view,id) }//投向丢失
            viewBg.isClickable = true
        }
        throwAlertDialog.setOnSaveClickListener {
            flRandom.visibility = View.INVISIBLE

            val y = ivMsg.y - ivHead.y
            // Offset from the head icon to ivMsg. Example: ivMsg at (300, 800) and ivHead at (40,
            // 60) give x = 260 and y = 740, so moving by (-260, -740) ends on the head icon.
            val x = ivMsg.x - ivHead.x

            AppLog.debug("TranslateAnimation y=",y)

            val animation = TranslateAnimation(
                0f,
                -x,
                0f,
                -y
            )
            animation.duration = 1000 // 设置移动动画的持续时间（毫秒）
            animation.interpolator = DecelerateInterpolator()

            setFunPanelVisibility(false)
            val saveAnimation = AnimationUtils.loadAnimation(this, R.anim.save_msg)
            val set = AnimationSet(false)
            set.addAnimation(saveAnimation)
            set.addAnimation(animation)
            // With fillAfter the note stays at the head position until onAnimationEnd hides it.
            set.fillAfter = true // 设置动画结束后保持在最后一帧
            set.fillBefore = false // 设置动画开始前不应用到第一帧
            // ivMsg is hidden here, and a hidden view is never drawn, so its animation would not run.
            ivMsg.visibility = View.VISIBLE
            ivMsg.startAnimation(set)


            set.setAnimationListener(object :Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Clearing the animation before hiding the view lets the fillAfter frame be
                    // dropped, so the next animation starts from ivMsg's own place.
                    ivMsg.animation = null
                    ivMsg.visibility = View.GONE
                    viewBg.isClickable = false
                    flRandom.visibility = View.VISIBLE
                    setFunPanelVisibility(true)
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
            moodData.time = System.currentTimeMillis()
            // The time is updated to the moment of saving before the mood is collected.
            saveMood(moodData)

            if (view!=null){
                // Removing the slot view leaves its index in usedIndexes, so addMoodView can fill
                // that slot next.
                flRandom.removeView(view)
            }
            viewBg.isClickable = false
            flRandom.startHeartBeat()

            throwAlertDialog.dismiss()

        }
        // The text is set after show, once the dialog is showing.
        throwAlertDialog.setMessage(moodData.moodText)
    }

    /**
     * 保存心情
     */
    private fun saveMood(mood:MoodData){
        // Saving goes straight to the repository's collection.
        MoodRepository.collectMood(mood)
    }

    /**
     * 投掷心情
     */
    private fun throwMood(view: View?,moodId: Long){
        if (view!=null){
            // The opened slot view leaves the screen before the throw animation starts.
            flRandom.removeView(view)
        }
        val animation = AnimationUtils.loadAnimation(this,R.anim.throw_send_msg)
        ivMsg.visibility = View.VISIBLE
        flRandom.visibility = View.INVISIBLE
        ivMsg.startAnimation(animation)
        setFunPanelVisibility(false)

        animation.setAnimationListener(object:Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Only a mood the user wrote (null view) gets the thrown confirmation toast.
                if (view==null) {
                    Toast.makeText(this@MainActivity, getString(R.string.throw_msg), Toast.LENGTH_LONG).show()
                }
                viewBg.isClickable = false
                ivMsg.animation = null
                ivMsg.visibility = View.INVISIBLE
                flRandom.visibility = View.VISIBLE
                setFunPanelVisibility(true)
                // Every throw ends by restoring the screen and restarting the heartbeat of the
                // mood views.
                flRandom.startHeartBeat()
            }


            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }


    override fun onStart() {
        super.onStart()
        AppLog.info("logsss", "onStart")

        flRandom.postDelayed({
            // Each start begins the heartbeat 1.5 s later, which also undoes the stopAnimation
            // from onStop.
            flRandom.startHeartBeat()
        },1500)

        if (CustomApplication.restartFlag){
            // The flag is cleared right after recreate is requested, so attachBaseContext can wrap
            // the locale again.
            recreate()
            CustomApplication.restartFlag = false
        }
    }


    override fun onResume() {
        super.onResume()
        AppLog.info("logsss", "onResume")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 监听返回键的点击事件
        val currentTime = System.currentTimeMillis()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at 0 ms and 1500 ms open the exit flow, while a second press at
            // 2500 ms only shows the toast again.
            if (currentTime - lastBackPressTime < 2000) {
                // 第二次点击在2秒内，退出应用
                AppCore.instance.runAfterInterstitial {
                    showExitConfirm()
                }

            } else {
                // 第一次点击，显示提示信息
                Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            }
            // Returning true means the back key never finishes the activity on its own; only the
            // dialog can do that.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        AppLog.info("logsss", "onPause")
    }

    override fun onStop() {
        AppLog.info("logsss", "onStop")
        super.onStop()
        // Mood views stop animating while the screen is not visible.
        flRandom.stopAnimation()

    }


    override fun attachBaseContext(newBase: Context?) {
        // On API 24 and up the context is wrapped with CustomApplication.language, unless a
        // restart is pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !CustomApplication.restartFlag) {
            val context = LocaleHelper.wrapContext(newBase!!, Locale(CustomApplication.language))
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Used for the exit dialog's cancel button, which only closes the dialog.
     */
    private object EmptyDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) = Unit
    }


    /**
     * Passed to sendMessage so the result of sending is ignored.
     */
    private object NoOpMessageCallback : (String, Boolean) -> Unit {
        override fun invoke(p1: String, p2: Boolean) = Unit
    }
}
