/*
 * Shared test helpers. They lazily start the local server once per JVM and point the app's store
 * at it. They post to the server directly, open activities with extras, pump the main looper
 * against a wall-clock deadline and collect started intents and visible views. LaunchApp reuses
 * the same helpers to follow a launch by hand and save a screenshot.
 */
package app

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.core.os.bundleOf
import app.core.AppGraph
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The server stand-in's address; it is started once for the whole test run. */
val standInUrl: String by lazy {
    // Port "0" is passed to the script, and its stderr is discarded.
    val process = ProcessBuilder("python3", "stubs/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start()
    // Kills the server process when the JVM exits.
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    // The address is whatever follows "listening on " on the first stdout line. substringAfter
    // returns the whole line if the marker is absent.
    process.inputStream.bufferedReader().readLine().substringAfter("listening on ")
}

val app get() = RuntimeEnvironment.getApplication()

/**
 * The default argument reads standInUrl, so the first use starts the server.
 */
fun useServer(server: String = standInUrl) = AppGraph.from(app).store.saveServer(server)

/**
 * Posts through the app's own repository, blocking the caller until the JSON reply arrives.
 */
fun standIn(path: String, vararg fields: Pair<String, String?>): JSONObject = runBlocking { AppGraph.from(app).repository.post(path, *fields) }

/**
 * setup runs the activity through create, start and resume before returning it.
 */
fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T =
    Robolectric.buildActivity(type, Intent(app, type).putExtras(bundleOf(*extras))).setup().get()

/** Runs the main looper, its clock kept with real time, until [done] holds. */
fun settle(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        // Throws IllegalStateException once the wall-clock deadline passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        // Real sleep lets network replies arrive, and idleFor advances the looper clock by the
        // same 20 ms so posted delays also come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** The activities started since the last call, oldest first. */
fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

/**
 * A view that is not VISIBLE drops its entire subtree, so children of GONE or INVISIBLE parents
 * never count.
 */
fun tree(view: View): List<View> =
    if (view.visibility != View.VISIBLE) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { tree(group.getChildAt(it)) } } ?: emptyList())

/**
 * Filters the depth-first, parent-first walk by the reified type.
 */
inline fun <reified T : View> views(screen: Activity) = tree(screen.window.decorView).filterIsInstance<T>()

fun texts(view: View) = tree(view).filterIsInstance<TextView>().map { it.text.toString() }

/**
 * The start, which the normal test run skips: opens the launcher activity (or -Dactivity=class with
 * -Dextras=key=value,...), follows what it starts, prints the last screen's texts and saves its PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun launch() {
        // The unchecked cast is suppressed above. LoginActivity is the default.
        val type = Class.forName(System.getProperty("activity", "com.iptvsaas.client.ui.login.LoginActivity")) as Class<Activity>
        // Each entry splits at its first '='. An entry with no '=' becomes key and value alike, so
        // "k" gives "k" to "k". All values are strings.
        val extras = System.getProperty("extras", "").split(",").filter { it.isNotBlank() }.map { it.substringBefore("=") to it.substringAfter("=") }
        var screen = open(type, *extras.toTypedArray())
        repeat(5) {
            // The condition never holds, so each round waits about one second and the timeout is
            // swallowed. Then every started intent is built, and screen ends on the last one.
            runCatching { settle(1) { false } }
            for (next in started()) screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("== " + screen.javaClass.simpleName + "\n" + texts(screen.window.decorView).filter { it.isNotBlank() }.joinToString("\n"))
        val root = screen.window.decorView
        // NATIVE graphics mode makes draw render real pixels at the decor view's size.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the working directory.
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
