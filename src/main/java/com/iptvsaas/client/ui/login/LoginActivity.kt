/*
 * Hosts the login screen. It builds the views, fills them from saved preferences, and wires the
 * environment spinner, the two tabs with their pager, and the buttons to LoginController. It then
 * starts LoginLifecycleCollector in its lifecycle scope. The public helpers run view-model
 * actions, update labels and the visible button row, ask for a verification code, or leave for the
 * main or live screen. startLiveOnlyPlaybackFromLogin resolves the start channel; when none exists
 * and successOrLegacy is true, it opens the main screen instead.
 */
package com.iptvsaas.client.ui.login

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import androidx.lifecycle.*
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager.widget.PagerAdapter
import app.core.AppGraph
import app.data.*
import app.live.StartChannelResolver
import app.login.*
import app.repo.LoginRepository
import app.ui.LoginController
import com.google.android.material.tabs.TabLayout
import com.iptvsaas.client.R
import com.iptvsaas.client.ui.main.MainActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.*
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class LoginActivity : ComponentActivity() {
    /**
     * Set in onCreate, and the controller and helpers read views through it, so none of them may
     * run before onCreate.
     */
    lateinit var b: LoginRepository
    lateinit var store: PreferenceStore
    /**
     * Resolved on first access from the store, factory and creation-extras providers given here.
     */
    val vm: LoginViewModel by ViewModelLazy(
        LoginViewModel::class,
        ActivityViewModelProvider(this, 0) as () -> ViewModelStore,
        LoginFunction0(this, 2) as () -> ViewModelProvider.Factory,
        ActivityViewModelProvider(this, 1) as () -> CreationExtras,
    )
    /**
     * Created on the first click, after onCreate has set b.
     */
    private val controller by lazy(LoginFunction0(this, 1) as () -> LoginController)
    @JvmField var registrationSuccessDialogShowing = false
    @JvmField var emailActionState: EmailAction? = null
    @JvmField var pendingTrialEmailRequest: String? = null
    /**
     * Set by startTrialEmailSending. While true, the trial-email button is ignored and the primary
     * label reads as sending.
     */
    var trialEmailSubmissionInFlight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = AppGraph.from(this).store
        b = LoginRepository(this)
        setContentView(b.root)
        // Each resource entry is split on '|' into server, username and password; an entry with
        // fewer than three parts throws.
        val entries = ArrayList(resources.getStringArray(R.array.env_entries).map { val p = it.split("|"); EnvEntry(p[0], p[1], p[2]) })
        b.envSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, entries)
        // The saved entry comes back without overwriting the saved inputs.
        val suppress = Ref.BooleanRef().apply { element = true }
        // The saved index is applied before the listener is attached, with suppress already true,
        // so the listener can tell this first selection apart.
        b.envSpinner.setSelection(store.prefs.getInt("env_index", 0))
        b.envSpinner.onItemSelectedListener = EnvSpinnerListener(this, suppress, entries)
        // Filled after the spinner is set up, so the saved values are what the fields show.
        b.serverInput.setText(store.server())
        b.usernameInput.setText(store.username())
        b.passwordInput.setText(store.password())
        b.emailInput.setText(store.email())
        // The pages are already children of the pager, so instantiateItem returns the existing
        // child and destroyItem keeps it. The count must equal the two pages added in
        // LoginRepository.
        b.pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, page: Any) = view === page
            override fun instantiateItem(container: ViewGroup, position: Int): Any = container.getChildAt(position)
            override fun destroyItem(container: ViewGroup, position: Int, page: Any) {}
        }
        // Listeners are added before the tabs because TabLayout selects the first tab when it is
        // added, and that selection must reach them.
        b.tabs.addOnTabSelectedListener(LoginTabListener(this, 0))
        b.tabs.addOnTabSelectedListener(LoginTabListener(b.pager, 1))
        b.tabs.addTab(b.tabs.newTab().setText("账号"))
        b.tabs.addTab(b.tabs.newTab().setText("邮箱"))
        // Swiping the pager moves the tab selection with it.
        b.pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(b.tabs))
        for (button in listOf(b.primaryButton, b.trialButton, b.recoverButton, b.emailTrialButton, b.verifyEmailButton)) {
            // All five buttons go through one controller, which tells them apart by view.
            button.setOnClickListener { controller.onClick(it) }
        }
        lifecycleScope.launch(block = LoginLifecycleCollector(this))
    }

    /**
     * Reads the email at call time, trimmed like the controller does.
     */
    fun doEmailRecover(hv: String) = vm.recover(b.emailInput.text.toString().trim(), hv)

    fun doTrial(hv: String) = vm.trial(hv)

    fun startTrialEmailSending() {
        trialEmailSubmissionInFlight = true
        updatePrimaryActionLabel()
    }

    fun showVerifyEmailDialog(email: String?, onCode: Function1<String, *>) {
        val input = EditText(this)
        input.hint = "6 位验证码"
        AlertDialog.Builder(this).setTitle("输入发送到 $email 的验证码").setView(input)
            .setPositiveButton("确定") { _, _ -> onCode.invoke(input.text.toString().trim()) }
            .setNegativeButton("取消", null).show()
    }

    fun goMain() {
        // finish removes the login screen, so back does not return to it.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun updateModeButtons(i: Int) {
        // Tab 0 shows the account row and tab 1 the email row; any other index hides both.
        b.accountModes.isVisible = i == 0
        b.emailModes.isVisible = i == 1
    }

    fun updateLoginPanelTitle(i: Int) {
        // Any index other than 0 gives the email title.
        b.panelTitle.text = if (i == 0) "账号密码登录" else "邮箱验证码登录"
    }

    fun updatePrimaryActionLabel() {
        // Tab 0 always gives the login label; on the email tab, the in-flight flag chooses the
        // sending label over the send-code label.
        b.primaryButton.text = when {
            b.tabs.selectedTabPosition == 0 -> "登录"
            trialEmailSubmissionInFlight -> "发送中…"
            else -> "发送验证码"
        }
    }

    /** `suspend fun startLiveOnlyPlaybackFromLogin(successOrLegacy)` in continuation form. */
    fun startLiveOnlyPlaybackFromLogin(successOrLegacy: Boolean, completion: Continuation<Any?>): Any? {
        // A continuation being resumed for this method has the sign bit set in label; the bit is
        // cleared and the continuation reused, otherwise a fresh one wraps completion.
        val cont = if (completion is LoginPlaybackContinuation && completion.label and Int.MIN_VALUE != 0) {
            completion.apply { label -= Int.MIN_VALUE }
        } else {
            LoginPlaybackContinuation(this, completion)
        }
        val channelId: Any?
        if (cont.label == 0) {
            cont.activityRef = this
            cont.successOrLegacy = successOrLegacy
            cont.label = 1
            channelId = suspend { StartChannelResolver.resolveStartChannelId(this, AppGraph.from(this).channelRepository) }
                .startCoroutineUninterceptedOrReturn(cont)
            // If resolution suspends, COROUTINE_SUSPENDED goes back to the caller, and this method
            // is entered again later with the channel id in cont.result.
            if (channelId === COROUTINE_SUSPENDED) return channelId
        } else {
            channelId = cont.result
        }
        cont.channelId = channelId as Long
        // With successOrLegacy true and id 0, the main screen opens. Otherwise live opens at that
        // id, so id 0 with false still opens live.
        if (cont.channelId <= 0L && cont.successOrLegacy) goMain() else openLive(this, MainActivity::class.java, cont.channelId)
        return Unit
    }
}
