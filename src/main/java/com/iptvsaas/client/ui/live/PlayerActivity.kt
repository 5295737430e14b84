/*
 * Plays either a direct URL passed in the intent or, when there is none, the URL of the channel
 * with the given id, looked up in the server's channel list. The title line joins the title and
 * episode-title extras. In channel mode it also loads the channel's programme guide as states into
 * LoginUiCallback. renderChannelPreviewEpg turns each of those states into guide text.
 */
package com.iptvsaas.client.ui.live

import android.content.*
import android.os.Bundle
import android.widget.*
import androidx.lifecycle.lifecycleScope
import app.channel.ChannelSelection
import app.core.AppGraph
import app.login.LoginUiCallback
import app.repo.column
import app.state.*
import com.iptvsaas.client.ui.BaseActivity
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONObject

class PlayerActivity : BaseActivity() {
    private lateinit var epgText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this)
        // Missing extras are skipped, so a title alone shows with no separator.
        title.text = listOfNotNull(intent.getStringExtra("title"), intent.getStringExtra("episode_title")).joinToString(" · ")
        val video = VideoView(this)
        epgText = TextView(this)
        setContentView(column(this, title, epgText, video))
        val url = intent.getStringExtra("url")
        // A direct URL skips both the channel lookup and the guide.
        if (url != null) return play(video, url)
        val channelId = intent.getLongExtra("channel_id", 0L)
        val channels = AppGraph.from(this).channelRepository
        lifecycleScope.launch {
            try {
                // When no channel has the id, nothing plays and no message is shown.
                channels.channels().firstOrNull { it.getLong("id") == channelId }?.let { play(video, it.getString("url")) }
            } catch (e: IOException) {
                // An error message replaces the title.
                title.text = e.message
            }
        }
        // The guide loads alongside the channel lookup; a missing channel_id extra gives 0.
        lifecycleScope.launch { channels.epg(channelId).collect(LoginUiCallback(6, this@PlayerActivity)) }
    }

    private fun play(video: VideoView, url: String) {
        video.setVideoPath(url)
        video.start()
    }

    @Suppress("UNCHECKED_CAST")
    fun renderChannelPreviewEpg(state: UiState) {
        epgText.text = when (state) {
            is Loading -> "节目单加载中…"
            is Success -> (state.data as List<JSONObject>).joinToString("\n") { it.getString("time") + "  " + it.getString("title") }
            is Failure -> state.message
        }
    }

    companion object {
        /**
         * Only the channel id, title, url and episode title go into the intent; a null url selects
         * channel playback.
         */
        fun start(context: Context, selection: ChannelSelection, title: String, url: String?, episodeTitle: String?, vod: Boolean, fromLogin: Boolean = false) {
            context.startActivity(
                Intent(context, PlayerActivity::class.java).putExtra("channel_id", selection.channelId).putExtra("title", title)
                    .putExtra("url", url).putExtra("episode_title", episodeTitle),
            )
        }
    }
}
