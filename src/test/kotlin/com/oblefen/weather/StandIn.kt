package com.oblefen.weather

import android.os.Looper
import com.oblefen.weather.server.StandInServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test helpers: the stand-in API server the app is pointed at, and waiting for the app's background replies. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer.start(0).also {
            System.setProperty("weather.api", it.baseUrl())
            System.setProperty("weather.account", it.baseUrl())
        }
    }

    /** Lets real time and the looper clock pass together until [done] holds (or [ms] pass); returns [done]'s answer. */
    fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        return done()
    }
}
