package app.remote

import app.repo.ApiClient
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RemoteUiState(val notice: String)

/** The server's notice and its two images (background and logo), downloaded to [dir]. */
class RemoteUi(dir: File, private val api: ApiClient) {
    private val mutableState = MutableStateFlow<RemoteUiState?>(null)
    val state: StateFlow<RemoteUiState?> = mutableState
    val imagesVersion = MutableStateFlow(0L)
    val background = File(dir, "remote_background.png")
    val logo = File(dir, "remote_logo.png")

    suspend fun refresh() {
        val ui = api.post("/ui")
        api.download(ui.getString("background"), background)
        api.download(ui.getString("logo"), logo)
        mutableState.value = RemoteUiState(ui.getString("notice"))
        imagesVersion.value++
    }
}
