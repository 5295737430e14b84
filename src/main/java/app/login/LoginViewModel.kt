/*
 * Runs the login screen's server calls and publishes each one in uiState as Loading, then Success
 * or Failure. Logins store the returned account. Trial and email verification also keep a
 * Registration for the success dialog. Mail requests save the email first, so a later verification
 * can send it. SendVerifyEmailJob runs the verification-code request as a coroutine body against
 * the same state flow.
 */
package app.login

import androidx.lifecycle.*
import app.account.*
import app.data.*
import app.repo.ApiClient
import app.state.*
import java.io.IOException
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.json.JSONObject

enum class EmailAction { SEND_CODE }

class LoginViewModel(private val repository: ApiClient, private val store: PreferenceStore) : ViewModel() {
    /**
     * Null until the first action; after that it holds the latest state of the most recent action.
     */
    @JvmField val uiState = MutableStateFlow<UiState?>(null)

    /**
     * Set by trial or email verification just before their account is saved; plain logins leave it
     * untouched.
     */
    @JvmField var registrationResult: Registration? = null

    fun login(server: String, username: String, password: String, hv: String) = run {
        // A blank server keeps the one already saved.
        if (server.isNotBlank()) store.saveServer(server)
        store.saveAccount(repository.post("/login", "username" to username, "password" to password, "hv" to hv))
    }

    fun loginWithEmailCode(email: String, code: String, device: String, os: String) = run {
        store.saveAccount(repository.post("/email/login", "email" to email, "code" to code, "device" to device, "os" to os))
    }

    fun trial(hv: String) = run { register(repository.post("/trial", "hv" to hv)) }

    /**
     * Sends the email saved by the last mail request, so a code request must come first. A null
     * email is dropped from the form by ApiClient.
     */
    fun verifyEmailCode(code: String) = run { register(repository.post("/email/verify", "email" to store.email(), "code" to code)) }

    fun recover(email: String, hv: String) = run { mail(email, "/email/recover", "hv" to hv) }

    fun requestTrialEmailCode(email: String, hv: String) = run { mail(email, "/email/code", "hv" to hv, "purpose" to "trial") }

    fun requestEmailLoginCode(email: String, hv: String) = run { mail(email, "/email/code", "hv" to hv, "purpose" to "login") }

    /**
     * A network failure or a server refusal returns null instead of emitting a state; a missing
     * libraryId or expiry becomes an empty string.
     */
    suspend fun accountInfo(registration: Registration): AccountInfo? = try {
        val account = repository.post("/account", "username" to registration.username)
        AccountInfo(account.optString("libraryId"), account.optString("expiry"))
    } catch (e: IOException) {
        null
    }

    /**
     * Internal so SendVerifyEmailJob can reuse it. It returns null, so the Success state carries
     * no data.
     */
    internal suspend fun mail(email: String, path: String, vararg fields: Pair<String, String>): Any? {
        store.saveEmail(email)
        repository.post(path, "email" to email, *fields)
        return null
    }

    private fun register(account: JSONObject): LoginState {
        // libraryId becomes 0 when the reply lacks it.
        registrationResult = Registration(account.getString("username"), account.getString("password"), account.optLong("libraryId"))
        store.saveAccount(account)
        return LoginState(false)
    }

    /**
     * Each call launches its own coroutine in viewModelScope. Calls therefore run side by side,
     * and they are cancelled when the view model is cleared.
     */
    private fun run(block: suspend () -> Any?) = viewModelScope.launch { uiState.emitAll(loadState(block)) }
}

class SendVerifyEmailJob(
    private val vm: LoginViewModel,
    private val email: String,
    private val hv: String,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Emits into uiState itself rather than through run, so it lives in whatever scope invokes
        // it.
        vm.uiState.emitAll(loadState { vm.mail(email, "/email/code", "hv" to hv, "purpose" to "verify") })
    }
}
