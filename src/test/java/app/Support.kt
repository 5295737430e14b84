package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.AppGraph
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server stand-in (stubs/server.py), started once for the whole test run. */
object StandIn {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine().substringAfter("listening on ")
    }
}

val app get() = RuntimeEnvironment.getApplication()

/** Points the app at the stand-in (or at [server]). */
fun useServer(server: String = StandIn.url) = AppGraph.from(app).store.saveServer(server)

/** Calls the stand-in directly, as a person reading it would. */
fun standIn(path: String, vararg fields: Pair<String, String?>): JSONObject = runBlocking { AppGraph.from(app).repository.post(path, *fields) }

fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

/** Runs the main looper, its clock kept with real time, until [done] holds. */
fun settle(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** The activities started since the last call, oldest first. */
fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

/** The texts that [view] and the views in it show. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}
