package app.mood

import android.util.Log

/**
 * The app's log: every message goes to logcat under its tag.
 */
object AppLog {
    fun log(tag: String, msg: Any?) {
        Log.v(tag, msg.toString())
    }

    fun info(tag: String, msg: Any?) {
        Log.i(tag, msg.toString())
    }

    fun debug(tag: String, msg: Any?) {
        Log.d(tag, msg.toString())
    }

    fun e(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }
}
