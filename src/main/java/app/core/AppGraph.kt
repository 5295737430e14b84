/*
 * Keeps one shared set of preference store, API client, channel repository and remote UI per
 * application context. The set is built on first request and reused afterwards, so every screen
 * talks to the same client and store.
 */
package app.core

import android.content.Context
import app.channel.ChannelRepository
import app.data.PreferenceStore
import app.remote.RemoteUi
import app.repo.ApiClient

/** The app's shared objects, one set per application. */
class AppGraph private constructor(private val app: Context) {
    @JvmField val store = PreferenceStore(app)
    @JvmField val repository = ApiClient(store)
    val channelRepository = ChannelRepository(repository)
    val remoteUi = RemoteUi(app.filesDir, repository)

    companion object {
        private var graph: AppGraph? = null

        @JvmStatic
        fun from(context: Context): AppGraph =
            graph?.takeIf { it.app === context.applicationContext } ?: AppGraph(context.applicationContext).also { graph = it }
    }
}
