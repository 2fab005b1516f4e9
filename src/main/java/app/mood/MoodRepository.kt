package app.mood

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.Looper
import app.mood.entity.MoodData
import app.mood.entity.MoodText
import app.mood.entity.ResponseWrapper
import com.daldedex.main.CustomApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The moods kept on the phone, in SQLite. Table board: the moods fetched from the server, in the
 * stock (STOCK), on the board (SHOWN) or opened (OPENED); a mood seen once is never taken again.
 * Table saved: the personal list, kept or collected, with pinning. Table thrown: the user's own.
 * Every callback is posted to the main thread, never run inside the call.
 */
object MoodRepository {
    private const val STOCK = 0
    private const val SHOWN = 1
    private const val OPENED = 2

    private val handler = Handler(Looper.getMainLooper())
    private var helper: Helper? = null

    private class Helper(val app: Context) : SQLiteOpenHelper(app, "moods.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE board (mood_id INTEGER PRIMARY KEY, text TEXT, time INTEGER, state INTEGER)")
            db.execSQL("CREATE TABLE saved (mood_id INTEGER PRIMARY KEY, text TEXT, time INTEGER, top INTEGER)")
            db.execSQL("CREATE TABLE thrown (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, time INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // version 1 is the only one
        }
    }

    private val db: SQLiteDatabase
        get() {
            val app = CustomApplication.instance
            if (helper?.app !== app) helper = Helper(app)
            return helper!!.writableDatabase
        }

    private fun post(callback: () -> Unit) {
        handler.post { callback() }
    }

    /** Rows of mood_id, text, time, top. */
    private fun query(sql: String, vararg args: String): ArrayList<MoodData> {
        val list = ArrayList<MoodData>()
        db.rawQuery(sql, args).use { c ->
            while (c.moveToNext()) {
                list.add(MoodData().apply {
                    moodId = c.getLong(0)
                    moodText = c.getString(1)
                    time = c.getLong(2)
                    top = c.getInt(3)
                })
            }
        }
        return list
    }

    private fun count(state: Int) =
        DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM board WHERE state = ?", arrayOf("$state")).toInt()

    private fun values(mood: MoodData) = ContentValues().apply {
        put("mood_id", mood.moodId)
        put("text", mood.moodText)
        put("time", mood.time)
    }

    private fun moveState(moodId: Long, from: Int, to: Int) =
        db.update("board", ContentValues().apply { put("state", to) }, "mood_id = ? AND state = ?", arrayOf("$moodId", "$from"))

    /** Puts the server's batch (a ResponseWrapper of a list) into the stock. */
    fun saveMoods(json: String) {
        val moods = Gson().fromJson<ResponseWrapper<List<MoodData>>>(json,
            object : TypeToken<ResponseWrapper<List<MoodData>>>() {}.type).data ?: return
        for (mood in moods) {
            db.insertWithOnConflict("board", null, values(mood).apply { put("state", STOCK) }, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    fun getStoredCount(callback: (Int) -> Unit) {
        val n = count(STOCK)
        post { callback(n) }
    }

    fun getShownCount(callback: (Int) -> Unit) {
        val n = count(SHOWN)
        post { callback(n) }
    }

    /** The oldest mood of the stock; no callback when the stock is empty. */
    fun takeMood(callback: (MoodText) -> Unit) {
        val mood = query("SELECT mood_id, text, time, 0 FROM board WHERE state = ? ORDER BY rowid LIMIT 1", "$STOCK")
            .firstOrNull() ?: return
        post { callback(mood) }
    }

    /** Moves a mood of the stock onto the board; the callback only when it was still in the stock. */
    fun addReceivedMood(mood: MoodText, callback: () -> Unit) {
        if (moveState(mood.moodId!!, STOCK, SHOWN) > 0) post(callback)
    }

    /** The board's moods, one callback each. */
    fun loadMoods(callback: (MoodData) -> Unit) {
        val moods = query("SELECT mood_id, text, time, 0 FROM board WHERE state = ? ORDER BY rowid", "$SHOWN")
        post { moods.forEach(callback) }
    }

    fun markOpened(moodId: Long) {
        moveState(moodId, SHOWN, OPENED)
    }

    /** Keeps a mood in the personal list (again, if it is there already). */
    fun collectMood(mood: MoodData) {
        db.insertWithOnConflict("saved", null, values(mood).apply { put("top", mood.top) }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun addThrownMood(mood: MoodData) {
        db.insert("thrown", null, ContentValues().apply {
            put("text", mood.moodText)
            put("time", mood.time)
        })
    }

    /** The personal list, pinned first, then newest first. */
    fun fetchMoods(callback: (ArrayList<MoodData>) -> Unit) {
        val moods = query("SELECT mood_id, text, time, top FROM saved ORDER BY top DESC, time DESC")
        post { callback(moods) }
    }

    fun deleteMood(moodId: Long, callback: () -> Unit) {
        db.delete("saved", "mood_id = ?", arrayOf("$moodId"))
        post(callback)
    }

    /** Stores the mood's pinning. */
    fun updateMood(mood: MoodData, callback: () -> Unit) {
        db.update("saved", ContentValues().apply { put("top", mood.top) }, "mood_id = ?", arrayOf("${mood.moodId}"))
        post(callback)
    }
}
