package app.channel

import app.repo.ApiClient
import app.repo.objects
import app.state.loadState
import org.json.JSONObject

class ChannelSelection(val channelId: Long)

/** The server's live channels and their programme guides. */
class ChannelRepository(private val api: ApiClient) {
    suspend fun channels(): List<JSONObject> = api.post("/channels").getJSONArray("channels").objects()

    fun epg(channelId: Long) = loadState { api.post("/epg", "channel" to "$channelId").getJSONArray("programmes").objects() }
}
