/*
 * Keeps a queue of mood texts topped up and shows them one at a time, using a single lazily made
 * instance whose init starts a timer on the main-looper handler. Each tick runs subscribe, which
 * refills the repository when three or fewer texts are stored and no fetch is running. It also
 * takes one text when the shown count is below MainActivity's limit. showMoodText records the text
 * before notifying the listener, and start adds two extra runs.
 */
package app.mood

import android.os.Handler
import android.os.Looper
import app.mood.entity.MoodText
import com.daldedex.main.MainActivity
import com.daldedex.main.MessageService

class EventBus {

    //是否正在拉取新数据
    private var fetching = false


    private var newListener: ((MoodText) -> Unit)? = null

    fun setNewListener(listener: ((MoodText) -> Unit)?) {
        newListener = listener
    }

    init {
        scheduleCheck()
    }

    private fun scheduleCheck() {
        //下次分钟数(1-2)
        val nextMinutes = System.currentTimeMillis() % 2 + 1
        handler.postDelayed({
            subscribe(false)
            // Rescheduling inside the posted block keeps one chain of ticks running for as long as
            // the process lives.
            scheduleCheck()
            AppLog.log("postDelayed", "执行了")
        }, nextMinutes * 60 * 1000)
    }

    private fun subscribe(isStart: Boolean) {
        MoodRepository.getStoredCount {
            if (it <= 3 && !fetching) {
                fetching = true
                MessageService.requestNewMoods {data, isSuccess ->
                    if (isSuccess) {
                    MoodRepository.saveMoods(data)
                    }
                    // Cleared on success and failure alike, so a later tick can retry a failed
                    // fetch.
                    fetching = false
                }
            }
        }


        MoodRepository.getShownCount {
            if (it < MainActivity.getMoodCount())
                MoodRepository.takeMood{
                    showMoodText(it)
                }
        }
    }

    private fun showMoodText(moodText: MoodText) {
        MoodRepository.addReceivedMood(moodText) {
            AppLog.log("postDelayed", "新瓶子")
            newListener?.invoke(moodText)
        }
    }

    fun start() {
        subscribe(true)
        handler.postDelayed({
            subscribe(true)
        }, 10000)
    }

    companion object {
        private val instanceLazy = lazy { EventBus() }
        val instance: EventBus
            get() = instanceLazy.value

        private val mainHandler = Handler(Looper.getMainLooper())
        val handler: Handler
            get() = mainHandler
    }


}
