/*
 * Runs LoginViewModelCollector each time the login activity reaches STARTED and cancels it when
 * the activity drops below STARTED.
 */
package app.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.iptvsaas.client.ui.login.LoginActivity
import kotlinx.coroutines.CoroutineScope

class LoginLifecycleCollector(private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED, LoginViewModelCollector(activity))
    }
}
