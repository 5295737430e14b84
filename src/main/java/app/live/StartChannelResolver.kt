/*
 * Picks the channel that live playback starts on, using the server's channel list and an id
 * remembered in its own preferences file, live_channel_memory.
 */
package app.live

import android.content.Context
import app.channel.ChannelRepository
import java.io.IOException

object StartChannelResolver {
    /** The remembered channel while the server still lists it, else the first channel, else 0. */
    suspend fun resolveStartChannelId(context: Context, channelRepository: ChannelRepository): Long {
        val ids = try {
            channelRepository.channels().map { it.getLong("id") }
        } catch (e: IOException) {
            // A network failure leaves no ids, so the result is 0 even when a channel is
            // remembered.
            emptyList()
        }
        val remembered = context.getSharedPreferences("live_channel_memory", Context.MODE_PRIVATE).getLong("last_channel_id", 0L)
        // For ids [5, 9], a remembered 9 gives 9 and a remembered 7 gives 5; an empty list gives
        // 0.
        return if (remembered in ids) remembered else ids.firstOrNull() ?: 0L
    }
}
