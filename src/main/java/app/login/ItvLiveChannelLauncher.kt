/*
 * Resolves a start channel for live playback after ITV login and passes it to openLive. openLive
 * stores the id, launches the home screen and then the player, and closes the login screen. The
 * launcher is a suspending lambda over a CoroutineScope, so it runs inside whichever coroutine
 * invokes it.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.channel.ChannelSelection
import app.core.AppGraph
import app.live.StartChannelResolver
import com.iptvsaas.client.ui.live.PlayerActivity
import com.iptvsaas.client.ui.login.ItvLoginActivity
import kotlinx.coroutines.CoroutineScope

class ItvLiveChannelLauncher(private val activity: ItvLoginActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val channelId = StartChannelResolver.resolveStartChannelId(
            activity,
            AppGraph.from(activity).channelRepository,
        ).toLong()
        openLive(activity, activity.homeActivityClass(), channelId)
    }
}

/** Remembers a positive channel id, opens home beneath the live player and ends [activity]. */
fun openLive(activity: Activity, homeClass: Class<*>, channelId: Long) {
    // Zero or negative ids are not stored, so the previously remembered channel stays; commit
    // writes synchronously before any activity starts.
    if (channelId > 0L) {
        activity.getSharedPreferences("live_channel_memory", Context.MODE_PRIVATE)
            .edit()
            .putLong("last_channel_id", channelId)
            .commit()
    }
    val intent = Intent(activity, homeClass)
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    intent.putExtra("extra_skip_direct_live_on_start", true)
    activity.startActivity(intent)
    PlayerActivity.start(activity, ChannelSelection(channelId), "直播", null, null, false, fromLogin = true)
    activity.finish()
    // Called right after finish so closing the login screen plays no transition.
    activity.overridePendingTransition(0, 0)
}
