package app.mood.entity

/**
 * One mood: the server's id (null for the user's own, not yet sent), its text, its time and,
 * in the personal list, whether it is pinned (top 1) or not (top 0).
 */
class MoodData {
    var moodId: Long? = null
    var moodText: String = ""
    var time: Long = 0
    var top: Int = 0

    var isTop: Boolean
        get() = top > 0
        set(value) {
            top = if (value) 1 else 0
        }
}

typealias MoodText = MoodData
