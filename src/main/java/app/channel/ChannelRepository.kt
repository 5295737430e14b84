/*
 * Fetches the channel list and one channel's programme guide from the server through ApiClient.
 * The list comes back directly, while the guide comes back as a Loading-then-outcome state flow.
 */
package app.channel

import app.repo.*
import app.state.loadState
import org.json.JSONObject

class ChannelSelection(val channelId: Long)

class ChannelRepository(private val api: ApiClient) {
    suspend fun channels(): List<JSONObject> = api.post("/channels").getJSONArray("channels").objects()

    fun epg(channelId: Long) = loadState { api.post("/epg", "channel" to "$channelId").getJSONArray("programmes").objects() }
}
