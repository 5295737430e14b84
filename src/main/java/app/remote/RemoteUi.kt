/*
 * Fetches decoration chosen by the server: a notice text, plus background and logo images saved
 * into the given directory. Screens watch state and imagesVersion to pick these up.
 */
package app.remote

import app.repo.ApiClient
import java.io.File
import kotlinx.coroutines.flow.*

class RemoteUiState(val notice: String)

class RemoteUi(dir: File, private val api: ApiClient) {
    val state = MutableStateFlow<RemoteUiState?>(null)
    val imagesVersion = MutableStateFlow(0L)
    val background = File(dir, "remote_background.png")
    val logo = File(dir, "remote_logo.png")

    suspend fun refresh() {
        val ui = api.post("/ui")
        api.download(ui.getString("background"), background)
        api.download(ui.getString("logo"), logo)
        state.value = RemoteUiState(ui.getString("notice"))
        // Raised only after both downloads and the notice succeed, so a failure part way leaves
        // the version unchanged and collectors reload nothing.
        imagesVersion.value++
    }
}
