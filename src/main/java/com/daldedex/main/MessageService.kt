package com.daldedex.main

import android.os.Handler
import android.os.Looper
import app.mood.AppLog
import com.daldedex.love.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP to the mood server. Each request runs on its own thread; its callback gets the body and
 * whether the server answered 200, on the main thread.
 */
object MessageService {
    /** The server's address; null takes the `server_url` resource. */
    var baseUrl: String? = null

    private val handler = Handler(Looper.getMainLooper())

    /** A batch of moods for the local stock. */
    fun requestNewMoods(callback: (String, Boolean) -> Unit) = request("/moods/new", null, callback)

    /** The page of 20 moods from the offset. */
    fun requestMoodList(offset: Int, callback: (String, Boolean) -> Unit) =
        request("/moods?offset=$offset", null, callback)

    /** One mood at random; data null when the server has none. */
    fun fetchMessage(callback: (String, Boolean) -> Unit) = request("/moods/random", null, callback)

    fun sendMessage(text: String, callback: (String, Boolean) -> Unit) = request("/moods", text, callback)

    /** GET, or POST of the body when there is one. */
    fun request(path: String, body: String?, callback: (String, Boolean) -> Unit) {
        val url = URL((baseUrl ?: CustomApplication.instance.getString(R.string.server_url)) + path)
        Thread {
            var result = ""
            var success = false
            try {
                val connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 10000
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                success = connection.responseCode == HttpURLConnection.HTTP_OK
                if (success) result = connection.inputStream.bufferedReader().use { it.readText() }
                connection.disconnect()
            } catch (e: IOException) {
                AppLog.e("MessageService", "$url: $e")
            }
            handler.post { callback(result, success) }
        }.start()
    }
}
