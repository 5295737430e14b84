/*
 * Lists the server's songs as buttons. Tapping one adds its id to the queue, and the queue button
 * shows how many songs are chosen. The queue flow is collected into LoginUiCallback together with
 * a HomeOpenFunction for this screen.
 */
package com.iptvsaas.client.ui.ktv

import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import app.core.AppGraph
import app.login.*
import app.repo.*
import com.iptvsaas.client.ui.BaseActivity
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KtvActivity : BaseActivity() {
    /**
     * A set, so tapping the same song twice counts it only once, and StateFlow emits nothing for
     * the unchanged set.
     */
    val queue = MutableStateFlow<Set<Long>>(emptySet())
    private lateinit var queueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queueButton = Button(this)
        // Rendered before the layout is set, so the button starts with a count of 0.
        renderQueueButton()
        val songs = column(this)
        setContentView(column(this, queueButton, songs))
        lifecycleScope.launch {
            try {
                // Each song needs title, singer and id; the id is read when the button is tapped.
                for (song in AppGraph.from(this@KtvActivity).repository.post("/ktv/songs").getJSONArray("songs").objects()) {
                    songs.addView(Button(this@KtvActivity).apply {
                        text = song.getString("title") + " - " + song.getString("singer")
                        setOnClickListener { queue.value += song.getLong("id") }
                    })
                }
            } catch (e: IOException) {
                // The error text replaces the count on the queue button until renderQueueButton
                // runs again.
                queueButton.text = e.message
            }
        }
        lifecycleScope.launch { queue.collect(LoginUiCallback(LoginUiCallback.KIND_MAIN_ACTIVITY, HomeOpenFunction(this@KtvActivity))) }
    }

    fun renderQueueButton() {
        queueButton.text = "已点 ${queue.value.size} 首"
    }
}
