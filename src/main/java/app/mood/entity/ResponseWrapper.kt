package app.mood.entity

/**
 * The mood server's answer: `{"data": ...}`; data is null when there is nothing to hand out.
 */
class ResponseWrapper<T> {
    var data: T? = null
}
