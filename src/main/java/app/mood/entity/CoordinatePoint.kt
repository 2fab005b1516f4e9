package app.mood.entity

/**
 * A slot on the main screen's board, in pixels from the board's left and top.
 */
class CoordinatePoint(val left: Int, val top: Int)
