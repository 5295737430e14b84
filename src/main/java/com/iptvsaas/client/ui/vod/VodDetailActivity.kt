/*
 * Shows one VOD item by id. It loads the item's detail, episodes and similar items as a state flow
 * and hands each state to LoginUiCallback for this screen. The render and preview methods fill the
 * title, the description, the episode buttons and the similar-item buttons. They also prepare the
 * first episode as the preview and may auto-play it once. Episode buttons open PlayerActivity with
 * the episode's URL.
 */
package com.iptvsaas.client.ui.vod

import android.content.*
import android.os.Bundle
import android.widget.*
import androidx.lifecycle.lifecycleScope
import app.channel.ChannelSelection
import app.core.AppGraph
import app.login.LoginUiCallback
import app.repo.*
import app.state.loadState
import app.vod.VodDetailResult
import com.iptvsaas.client.ui.BaseActivity
import com.iptvsaas.client.ui.live.PlayerActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

class VodDetailBinding(context: Context) {
    val title = TextView(context)
    val description = TextView(context)
    val messageText = TextView(context)
    val preview = VideoView(context)
    val episodeList = LinearLayout(context)
    val similarList = LinearLayout(context)
    val root = column(context, title, description, messageText, episodeList, similarList, preview)
}

class VodDetailActivity : BaseActivity() {
    lateinit var b: VodDetailBinding
    /**
     * Neither field is assigned in this class; renderDetail builds its buttons from episodes, so
     * episodes must be set before it runs.
     */
    var detail: JSONObject? = null
    var episodes: List<JSONObject> = emptyList()
    private var previewUrl: String? = null
    private var autoPlayed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = VodDetailBinding(this)
        setContentView(b.root)
        // A missing id sends 0 to the server.
        val id = intent.getLongExtra("id", 0L)
        // Built once here; being a cold flow, the request runs only when it is collected below.
        val details = loadState {
            val detail = AppGraph.from(this).repository.post("/vod/detail", "id" to "$id")
            VodDetailResult(detail, detail.getJSONArray("episodes").objects(), detail.getJSONArray("similar").objects())
        }
        lifecycleScope.launch { details.collect(LoginUiCallback(LoginUiCallback.KIND_VOD_DETAIL_ACTIVITY, this@VodDetailActivity)) }
    }

    fun renderDetail(detail: JSONObject) {
        b.title.text = detail.getString("title")
        b.description.text = detail.getString("description")
        // Buttons are appended without clearing, so a second call adds them again.
        for (episode in episodes) b.episodeList.addView(button(episode.getString("title")) { play(detail, episode) })
    }

    fun renderSimilar(similar: List<JSONObject>) {
        for (item in similar) b.similarList.addView(button(item.getString("title")) { open(this, item.getLong("id")) })
    }

    fun updatePreviewSource(detail: JSONObject, episodes: List<JSONObject>) {
        // No episodes leaves previewUrl null, so startPreviewIfReady then does nothing.
        previewUrl = episodes.firstOrNull()?.getString("url")
    }

    fun startPreviewIfReady() {
        // Returns before touching the player when there is no URL.
        b.preview.setVideoPath(previewUrl ?: return)
        b.preview.start()
    }

    fun maybeAutoPlayOnOpen(detail: JSONObject, episodes: List<JSONObject>) {
        // Plays at most once per screen instance, and only when opened with auto_play, as the
        // category list does.
        if (!intent.getBooleanExtra("auto_play", false) || autoPlayed || episodes.isEmpty()) return
        autoPlayed = true
        play(detail, episodes[0])
    }

    private fun play(detail: JSONObject, episode: JSONObject) =
        PlayerActivity.start(this, ChannelSelection(0L), detail.getString("title"), episode.getString("url"), episode.getString("title"), true)

    private fun button(text: String, onClick: () -> Unit) = Button(this).also {
        it.text = text
        it.setOnClickListener { onClick() }
    }

    companion object {
        /**
         * autoPlay defaults to false, which is how similar items open.
         */
        fun open(context: Context, id: Long, autoPlay: Boolean = false) =
            context.startActivity(Intent(context, VodDetailActivity::class.java).putExtra("id", id).putExtra("auto_play", autoPlay))
    }
}
