/*
 * Chooses a callback from the clicked button, fetches a one-time hv value, then passes hv to that
 * callback. If the fetch fails, a Failure is written to the view model's state and the callback
 * never runs.
 */
package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.core.AppGraph
import app.login.*
import app.state.Failure
import com.iptvsaas.client.ui.login.LoginActivity
import java.io.IOException
import kotlinx.coroutines.launch

/** Runs the login screen's buttons, each with a one-time pass from the server's `/hv`. */
class LoginController(private val activity: LoginActivity) {
    fun onClick(button: View) {
        val b = activity.b
        // Read at click time, trimmed, so the callback gets the email as typed at that moment.
        val email = b.emailInput.text.toString().trim()
        val callback: Function1<String, *> = when (button) {
            b.trialButton -> LoginCallback1(activity, 1)
            b.recoverButton -> LoginCallback1(activity, 0)
            // A second tap while a trial email is still being sent does nothing.
            b.emailTrialButton -> if (activity.trialEmailSubmissionInFlight) return else TrialEmailCallback(activity, email, 0)
            b.verifyEmailButton -> TrialEmailCallback(activity, email, 1)
            else -> if (b.tabs.selectedTabPosition == 0) LoginCallback1(activity, 2) else TrialEmailCallback(activity, email, 3)
        }
        // Runs in the activity's lifecycle scope, so it stops if the screen is destroyed.
        activity.lifecycleScope.launch {
            val hv = try {
                AppGraph.from(activity).repository.post("/hv").getString("hv")
            } catch (e: IOException) {
                // Set directly rather than through loadState, so no Loading state comes before it.
                activity.vm.uiState.value = Failure(e.message ?: "")
                return@launch
            }
            callback.invoke(hv)
        }
    }
}
