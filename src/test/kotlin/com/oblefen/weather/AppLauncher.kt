package com.oblefen.weather

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oblefen.weather.server.StandInServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start (not a test: no *Test suffix, surefire skips it). Starts the stand-in API server, points the app at it,
 * starts the manifest's launcher activity (or the activity named by the first argument) under Robolectric, runs the
 * main looper, follows each activity the app starts, then prints the view tree of the screen showing and writes a PNG.
 *   mvn -q test-compile exec:exec@launch [-Dactivity=com.oblefen.weather.MainActivity2]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() }
        var intent = if (name != null) Intent().setClassName(app, name)
        else app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = start(intent)
        var quiet = 0
        var steps = 0
        while (quiet < 40 && steps++ < 600) { // follow started activities until nothing new starts for 4 s (at most 60 s)
            run(100)
            val next = shadowOf(app).nextStartedActivity
            if (next != null) { activity = start(next); quiet = 0 } else quiet++
        }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        val out = File("target/screenshots/${activity.javaClass.simpleName}.png")
        out.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("showing: ${activity.javaClass.name}" + (if (dialog != null) " with ${dialog.javaClass.name}" else ""))
        dump(root, 0)
        println("screenshot: ${out.absolutePath}")
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        println("starting ${cls.name}")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lets real time and the looper clock pass together, so background replies and delayed posts both arrive. */
    private fun run(ms: Long) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + " " + v.width + "x" + v.height + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.takeIf { it.isNotBlank() }?.let { System.setProperty("activity", it) }
            val server = StandInServer.start(0)
            System.setProperty("weather.api", server.baseUrl())
            System.setProperty("weather.account", server.baseUrl())
            val result = JUnitCore().run(AppLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            server.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
