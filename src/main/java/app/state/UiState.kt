/*
 * Models an operation's progress as Loading, Success with its data, or Failure with a message.
 * loadState wraps any suspend block into that sequence.
 */
package app.state

import java.io.IOException
import kotlinx.coroutines.flow.*

sealed class UiState

object Loading : UiState()

class Success(val data: Any?) : UiState()

class Failure(val message: String) : UiState()

fun loadState(block: suspend () -> Any?): Flow<UiState> = flow {
    emit(Loading)
    /**
     * Only an IOException becomes Failure, and a null message becomes an empty string.
     */
    emit(try { Success(block()) } catch (e: IOException) { Failure(e.message ?: "") })
}
