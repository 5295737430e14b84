/*
 * Routes values from several UI flows to the screen that owns them: each instance pairs a kind
 * code with a target, and emit casts the target to whatever that kind implies, so the two must
 * agree. For login, a Success holding a LoginState runs a resumable step. That step either leaves
 * for main or live-only playback, or fetches account info and then shows the registration-success
 * dialog.
 */
package app.login

import android.widget.Toast
import androidx.core.view.isVisible
import app.account.AccountInfo
import app.account.Registration
import app.data.LoginState
import app.remote.RemoteUiState
import app.state.Failure
import app.state.Loading
import app.state.Success
import app.state.UiState
import app.vod.VodDetailResult
import com.iptvsaas.client.R
import com.iptvsaas.client.ui.BaseActivity
import com.iptvsaas.client.ui.live.PlayerActivity
import com.iptvsaas.client.ui.login.LoginActivity
import com.iptvsaas.client.ui.vod.VodCategoryPlaylistFragment
import com.iptvsaas.client.ui.vod.VodDetailActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that forwards each emitted value to [target], handled according to [kind].
 */
class LoginUiCallback(
    val kind: Int,
    val target: Any,
) : FlowCollector<Any?> {

    constructor(activity: LoginActivity, scope: CoroutineScope) : this(KIND_LOGIN_ACTIVITY, activity)

    suspend fun onLoginState(state: UiState) {
        val activity = target as LoginActivity
        when (state) {
            is Loading -> {
                activity.b.progress.isVisible = true
            }
            is Success -> {
                activity.b.progress.isVisible = false
                val data = state.data
                if (data is LoginState) {
                    // Suspends here until the login step completes, including any account-info
                    // fetch it waits on.
                    suspendCoroutineUninterceptedOrReturn<Any?> { runLoginFlow(data, it) }
                } else if (data == null) {
                    val email = activity.store.email()?.trim()
                    activity.b.messageText.text = "邮件已发送至 $email"
                    if (activity.emailActionState == EmailAction.SEND_CODE) {
                        activity.emailActionState = null
                        activity.showVerifyEmailDialog(activity.pendingTrialEmailRequest, LoginCallback1(activity, 3))
                    }
                }
            }
            is Failure -> {
                activity.trialEmailSubmissionInFlight = false
                activity.b.progress.isVisible = false
                activity.b.messageText.text = state.message
                activity.updatePrimaryActionLabel()
            }
        }
    }

    /** `suspend fun runLoginFlow(state)` in continuation form. */
    fun runLoginFlow(state: LoginState?, completion: Continuation<Any?>): Any? {
        // A SuspendRepositoryCall whose label has the sign bit set is reused with that bit
        // cleared, so a resumed call continues from its saved state; any other completion gets a
        // fresh wrapper.
        val cont = if (completion is SuspendRepositoryCall && completion.label and Int.MIN_VALUE != 0) {
            completion.apply { label -= Int.MIN_VALUE }
        } else {
            SuspendRepositoryCall(this, completion)
        }
        val activity = target as LoginActivity
        val info: Any?
        if (cont.label == 0) {
            val registration = activity.vm.registrationResult
                ?: return if (state!!.liveOnly) activity.startLiveOnlyPlaybackFromLogin(true, completion) else activity.goMain()
            cont.collector = this
            cont.loginState = state
            cont.label = 1
            // The collector, state and label 1 are saved before the call, so if accountInfo
            // suspends, resuming cont re-enters this method and takes the else branch with the
            // fetched result.
            info = suspend { activity.vm.accountInfo(registration) }.startCoroutineUninterceptedOrReturn(cont)
            if (info === COROUTINE_SUSPENDED) return info
        } else {
            info = cont.result
        }
        // Registration is read again after the possible suspension; if it is now null, nothing is
        // shown.
        showRegistrationSuccess(activity.vm.registrationResult ?: return Unit, info as AccountInfo?)
        return Unit
    }

    /**
     * Null values are dropped for kinds 0 and 4; the other kinds cast value directly, and any kind
     * outside the companion codes falls through to the player EPG case.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            KIND_LOGIN_ACTIVITY -> (value as UiState?)?.let { onLoginState(it) }
            KIND_VOD_CATEGORY_PLAYLIST -> {
                if (value as Boolean) {
                    val frag = target as VodCategoryPlaylistFragment
                    // The slow-network toast appears only when the fragment already shows items or
                    // sections.
                    if (frag.allItemsInCategory.isEmpty() && frag.sections.isEmpty()) return
                    Toast.makeText(frag.requireContext(), "网络响应较慢，正在刷新", Toast.LENGTH_SHORT).show()
                }
            }
            KIND_VOD_DETAIL_ACTIVITY -> {
                val result = value as UiState
                val activity = target as VodDetailActivity
                when (result) {
                    is Loading -> activity.b.messageText.setText(activity.getString(R.string.vod_detail_loading))
                    is Success -> {
                        val payload = result.data as VodDetailResult
                        activity.detail = payload.detail
                        activity.episodes = payload.episodes
                        activity.renderDetail(payload.detail)
                        activity.renderSimilar(payload.similar)
                        activity.updatePreviewSource(payload.detail, payload.episodes)
                        activity.startPreviewIfReady()
                        activity.maybeAutoPlayOnOpen(payload.detail, payload.episodes)
                        // Posting runs this task on the UI thread after the detail, episodes and
                        // previews above have been applied.
                        activity.b.root.post(UiTask(activity, 15, result))
                        activity.b.messageText.setText("")
                    }
                    is Failure -> {
                        // A blank failure message falls back to the empty-episodes text; otherwise
                        // it is formatted into the episodes message.
                        val text = if (result.message.isBlank()) {
                            activity.getString(R.string.vod_episodes_empty)
                        } else {
                            activity.getString(R.string.vod_episodes_message, result.message)
                        }
                        activity.b.messageText.setText(text)
                    }
                }
            }
            KIND_BASE_ACTIVITY -> {
                (value as Number).toLong()
                (target as BaseActivity).let {
                    // Each numeric emission re-applies the remote background and then reports the
                    // image change.
                    it.applyRemoteBackground()
                    it.onRemoteImagesChanged()
                }
            }
            KIND_REMOTE_UI_STATE -> (value as RemoteUiState?)?.let { (target as (RemoteUiState) -> Unit).invoke(it) }
            KIND_MAIN_ACTIVITY -> {
                // The no-argument callback fires only for a non-empty set; an empty set is
                // ignored.
                if ((value as Set<*>).isNotEmpty()) (target as () -> Unit).invoke()
            }
            else -> (target as PlayerActivity).renderChannelPreviewEpg(value as UiState)
        }
    }

    private fun showRegistrationSuccess(registration: Registration, payload: AccountInfo?) {
        val activity = target as LoginActivity
        // Returns early while the activity is finishing or destroyed, so no dialog is attached to
        // a closing window.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.registrationSuccessDialogShowing = true
        val iptvUsername = registration.username ?: activity.store.username()
        val password = registration.password ?: activity.store.password()
        // The library id from account info wins; otherwise the registration id is used only when
        // positive, so 0 yields null.
        val libraryId = payload?.libraryId ?: registration.libraryId.takeIf { it > 0L }?.toString()
        val expireText = payload?.expiry
        // Depends only on the registration's own password, so a stored fallback password alone
        // gives false.
        val hasNpvrPackage = !registration.password.isNullOrBlank()
        LoginDialogs.showRegistrationSuccess(
            activity,
            iptvUsername,
            password,
            libraryId,
            expireText,
            hasNpvrPackage,
            LoginFunction0(activity, 0),
        )
    }

    companion object {
        const val KIND_LOGIN_ACTIVITY = 0
        const val KIND_VOD_CATEGORY_PLAYLIST = 1
        const val KIND_VOD_DETAIL_ACTIVITY = 2
        const val KIND_BASE_ACTIVITY = 3
        const val KIND_REMOTE_UI_STATE = 4
        const val KIND_MAIN_ACTIVITY = 5
    }
}
