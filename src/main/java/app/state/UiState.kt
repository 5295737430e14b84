package app.state

import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** What a screen shows of one load: under way, its result, or the server's message. */
sealed class UiState

object Loading : UiState()

class Success(val data: Any?) : UiState()

class Failure(val message: String) : UiState()

/** Loading, then Success with what [block] returns, or Failure with the error's message. */
fun loadState(block: suspend () -> Any?): Flow<UiState> = flow {
    emit(Loading)
    emit(
        try {
            Success(block())
        } catch (e: IOException) {
            Failure(e.message ?: "")
        },
    )
}
