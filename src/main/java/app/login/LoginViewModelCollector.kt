/*
 * Feeds each login view-model UI state into a LoginUiCallback that updates the login activity.
 */
package app.login

import com.iptvsaas.client.ui.login.LoginActivity
import kotlinx.coroutines.CoroutineScope

class LoginViewModelCollector(private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.vm.uiState.collect(LoginUiCallback(activity, scope))
    }
}
