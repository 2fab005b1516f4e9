package com.daldedex.main

import android.os.Looper
import moodserver.MoodServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs each test with its own mood server (stubs/server) that the app is pointed at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: MoodServer

    @Before
    fun startServer() {
        server = MoodServer(0)
        MessageService.baseUrl = "http://localhost:${server.port()}"
    }

    @After
    fun stopServer() {
        drain()
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until the condition holds: answers come from other threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    /** Lets the requests still on their way finish, so the next test starts clean. */
    fun drain() = repeat(20) {
        Thread.sleep(10)
        idle()
    }
}
