package app.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.AccountInfo
import app.account.Registration
import app.data.LoginState
import app.data.PreferenceStore
import app.repo.ApiClient
import app.state.UiState
import app.state.loadState
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import org.json.JSONObject

enum class EmailAction { SEND_CODE }

/** The login screen's server calls; each posts Loading, then Success or Failure to [uiState]. */
class LoginViewModel(private val repository: ApiClient, private val store: PreferenceStore) : ViewModel() {
    @JvmField val uiState = MutableStateFlow<UiState?>(null)

    /** The account that the last trial or email verification made. */
    @JvmField var registrationResult: Registration? = null

    fun login(server: String, username: String, password: String, hv: String) = run {
        if (server.isNotBlank()) store.saveServer(server)
        store.saveAccount(repository.post("/login", "username" to username, "password" to password, "hv" to hv))
    }

    fun loginWithEmailCode(email: String, code: String, device: String, os: String) = run {
        store.saveAccount(repository.post("/email/login", "email" to email, "code" to code, "device" to device, "os" to os))
    }

    fun trial(hv: String) = run { register(repository.post("/trial", "hv" to hv)) }

    fun verifyEmailCode(code: String) = run { register(repository.post("/email/verify", "email" to store.email(), "code" to code)) }

    fun recover(email: String, hv: String) = run { mail(email, "/email/recover", "hv" to hv) }

    fun requestTrialEmailCode(email: String, hv: String) = run { mail(email, "/email/code", "hv" to hv, "purpose" to "trial") }

    fun requestEmailLoginCode(email: String, hv: String) = run { mail(email, "/email/code", "hv" to hv, "purpose" to "login") }

    /** The server's details of [registration], or null when it can't tell them. */
    suspend fun accountInfo(registration: Registration): AccountInfo? = try {
        val account = repository.post("/account", "username" to registration.username)
        AccountInfo(account.optString("libraryId"), account.optString("expiry"))
    } catch (e: IOException) {
        null
    }

    internal suspend fun mail(email: String, path: String, vararg fields: Pair<String, String>): Any? {
        store.saveEmail(email)
        repository.post(path, "email" to email, *fields)
        return null
    }

    private fun register(account: JSONObject): LoginState {
        registrationResult = Registration(account.getString("username"), account.getString("password"), account.optLong("libraryId"))
        store.saveAccount(account)
        return LoginState(false)
    }

    private fun run(block: suspend () -> Any?) = viewModelScope.launch { uiState.emitAll(loadState(block)) }
}

/** Sends the mail that verifies [email]: the view model's state becomes Success(null) or Failure. */
class SendVerifyEmailJob(
    private val vm: LoginViewModel,
    private val email: String,
    private val hv: String,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.uiState.emitAll(loadState { vm.mail(email, "/email/code", "hv" to hv, "purpose" to "verify") })
    }
}
