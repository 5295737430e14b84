/*
 * Logs a device in with a token. It saves an optional server, reads the token through
 * ItvLoginCallback, and falls back to the normal login screen when there is no token.
 * registerTrial exchanges the token for an account, stores it and keeps its liveOnly flag.
 * completeProgressAndOpenHome then either starts the live-channel launcher or opens the main
 * screen.
 */
package com.iptvsaas.client.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.*
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.core.AppGraph
import app.login.*
import com.iptvsaas.client.ui.main.MainActivity
import java.io.IOException
import kotlinx.coroutines.launch

/** Token login for set-top boxes: started with extras `server` and `token`. */
class ItvLoginActivity : ComponentActivity() {
    private lateinit var progress: ProgressBar
    /**
     * Set by registerTrial; it decides which route completeProgressAndOpenHome takes.
     */
    private var liveOnly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progress = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        setContentView(progress)
        val extra = ItvLoginCallback(this, 0)
        (extra.invoke("server") as String?)?.let { AppGraph.from(this).store.saveServer(it) }
        val token = extra.invoke("token")
        // With no token, the login screen replaces this one.
        if (token == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        ItvLoginCallback(this, 1).invoke(token)
    }

    fun registerTrial(token: String) {
        lifecycleScope.launch {
            val graph = AppGraph.from(this@ItvLoginActivity)
            try {
                liveOnly = graph.store.saveAccount(graph.repository.post("/itv/trial", "token" to token)).liveOnly
            } catch (e: IOException) {
                // On failure the error shows as a toast and the screen stays on the progress bar.
                Toast.makeText(this@ItvLoginActivity, e.message, Toast.LENGTH_LONG).show()
                return@launch
            }
            // Reached only after the account has been saved and liveOnly set.
            HomeOpenFunction(this@ItvLoginActivity).invoke()
        }
    }

    fun completeProgressAndOpenHome() {
        // The bar is filled before leaving.
        progress.progress = 100
        if (liveOnly) {
            // The launcher runs in this screen's scope, and this branch does not finish the screen
            // itself.
            lifecycleScope.launch(block = ItvLiveChannelLauncher(this))
        } else {
            startActivity(Intent(this, homeActivityClass()))
            finish()
        }
    }

    fun homeActivityClass(): Class<*> = MainActivity::class.java
}
