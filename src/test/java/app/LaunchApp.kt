package app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (not a test; the normal test run skips it): does the Android launcher's part. It opens
 * the launcher activity, or -Dactivity=class with -Dextras=key=value,..., lets the main looper
 * settle, follows the activities that start, then prints the last screen's texts and saves it as
 * target/screen.png. -Dtaps=text,... taps those buttons in turn first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun launch() {
        val type = Class.forName(System.getProperty("activity", "com.iptvsaas.client.ui.login.LoginActivity")) as Class<Activity>
        val intent = Intent(app, type)
        System.getProperty("extras", "").split(",").filter { it.isNotBlank() }.forEach { intent.putExtra(it.substringBefore("="), it.substringAfter("=")) }
        var screen = open(type, intent)
        val taps = System.getProperty("taps", "").split(",").filter { it.isNotBlank() }.toMutableList()
        repeat(40) {
            runCatching { settle(1) { false } }
            for (next in started()) screen = open(Class.forName(next.component!!.className) as Class<Activity>, next)
            if (taps.isNotEmpty()) tap(screen.window.decorView, taps.removeAt(0))
        }
        println("== " + screen.javaClass.simpleName + "\n" + texts(screen.window.decorView).filter { it.isNotBlank() }.joinToString("\n"))
        val root = screen.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun tap(view: android.view.View, text: String): Boolean = when {
        view is android.widget.Button && view.text.toString() == text -> view.performClick()
        view is android.view.ViewGroup -> (0 until view.childCount).any { tap(view.getChildAt(it), text) }
        else -> false
    }
}
