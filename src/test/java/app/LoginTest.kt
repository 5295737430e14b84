/*
 * Robolectric tests of the login screen. Each test opens a fresh LoginActivity against the local
 * server. Getters reread screen.b on every access, so they follow a reopened screen. Helpers
 * select tabs, fill inputs and confirm the latest dialog. Verification codes are read back from
 * the server's /mailbox endpoint through standIn, so a code has to be requested before mailedCode
 * can find it.
 */
package app

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import app.state.*
import com.iptvsaas.client.ui.live.PlayerActivity
import com.iptvsaas.client.ui.login.LoginActivity
import com.iptvsaas.client.ui.main.MainActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    // Reassigned when a test reopens the screen.
    private lateinit var screen: LoginActivity
    private val b get() = screen.b
    private val message get() = b.messageText.text.toString()
    // Null once the latest dialog is dismissed, so predicates can test titles without null checks.
    private val dialog get() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    // Yields an empty string when no dialog is showing, which lets settle predicates compare
    // plainly.
    private val dialogTitle get() = dialog?.let { shadowOf(it).title.toString() } ?: ""

    @Before
    fun openScreen() {
        useServer()
        screen = open(LoginActivity::class.java)
    }

    // Clicks, then pumps the looper until done holds or settle times out.
    private fun tap(button: View, done: () -> Boolean) {
        button.performClick()
        settle(done = done)
    }

    private fun emailTab(email: String) {
        // Tab index 1 is the email tab; opensWithTabsAndCollectsItsState asserts its label.
        b.tabs.getTabAt(1)!!.select()
        b.emailInput.setText(email)
    }

    // Takes the first run of six digits from the mail the server holds for that address. The !!
    // throws if no code was mailed.
    private fun mailedCode(email: String) = Regex("\\d{6}").find(standIn("/mailbox", "email" to email).getString("mail"))!!.value

    private fun enterCode(code: String, done: () -> Boolean) {
        (shadowOf(dialog).view as EditText).setText(code)
        tap(dialog!!.getButton(BUTTON_POSITIVE), done)
    }

    // Creates an account directly on the server, bypassing the UI. It fetches a pass from /hv,
    // requests a code for the address, then verifies it with the mailed code. It returns the
    // username from the verify response.
    private fun emailAccount(email: String): String {
        standIn("/email/code", "email" to email, "hv" to standIn("/hv").getString("hv"))
        return standIn("/email/verify", "email" to email, "code" to mailedCode(email)).getString("username")
    }

    private fun account(user: String, password: String) {
        b.usernameInput.setText(user)
        b.passwordInput.setText(password)
    }

    @Test
    fun opensWithTabsAndCollectsItsState() {
        assertEquals("邮箱", b.tabs.getTabAt(1)!!.text)
        assertEquals("登录", b.primaryButton.text)
        // Writing uiState directly checks that the activity collects the state and shows the
        // progress bar.
        screen.vm.uiState.value = Loading
        settle { b.progress.visibility == View.VISIBLE }
    }

    @Test
    fun failureClearsTheSendingFlagAndShowsTheMessage() {
        b.tabs.getTabAt(1)!!.select()
        // Sets the in-flight flag and the sending label. The Failure below must reset both.
        screen.startTrialEmailSending()
        assertEquals("发送中…", b.primaryButton.text)
        screen.vm.uiState.value = Failure("坏了")
        settle { message == "坏了" }
        assertFalse(screen.trialEmailSubmissionInFlight)
        assertEquals("发送验证码", b.primaryButton.text)
    }

    @Test
    fun envEntryFillsTheInputsAndIsSaved() {
        // Spinner entry 2 is expected to fill the username with "live" and persist its index as
        // env_index.
        b.envSpinner.setSelection(2)
        settle { b.usernameInput.text.toString() == "live" }
        assertEquals(2, screen.store.prefs.getInt("env_index", 0))
    }

    @Test
    fun reopenedScreenComesBackOnItsEntryWithoutOverwritingTheInputs() {
        // Preferences are written before reopening. The screen must restore entry 1 while keeping
        // the saved username rather than the entry's values.
        screen.store.prefs.edit().putInt("env_index", 1).putString("username", "me").commit()
        screen = open(LoginActivity::class.java)
        settle { b.envSpinner.selectedItemPosition == 1 }
        assertEquals("me", b.usernameInput.text.toString())
    }

    @Test
    fun tabsTurnThePageAndSwitchTheModes() {
        b.tabs.getTabAt(1)!!.select()
        assertEquals(1, b.pager.currentItem)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(b.accountModes.visibility, b.emailModes.visibility))
        assertEquals("邮箱验证码登录", b.panelTitle.text)
        assertEquals("发送验证码", b.primaryButton.text)
        // Turning the pager back must move the tab selection too, so the sync works both ways.
        b.pager.currentItem = 0
        assertEquals(0, b.tabs.selectedTabPosition)
        assertEquals("登录", b.primaryButton.text)
    }

    @Test
    fun buttonWithTheServerDownShowsTheFailure() {
        // Nothing listens on port 1, so the request fails. The failure must show a message and
        // hide the progress bar.
        useServer("http://127.0.0.1:1")
        tap(b.primaryButton) { message.isNotBlank() }
        assertEquals(View.GONE, b.progress.visibility)
    }

    @Test
    fun loginOpensHomeAndWrongPasswordShowsTheServersMessage() {
        // A wrong password comes first on the same screen, so the later success also shows that a
        // failure does not block retrying.
        account("demo", "wrong")
        tap(b.primaryButton) { message == "用户名或密码错误" }
        account("demo", "demo123")
        tap(b.primaryButton) { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun trialShowsTheNewAccountAndOkOpensHome() {
        tap(b.trialButton) { dialogTitle == "注册成功" }
        // Expects a trial account name, a six-digit password, an account number and an expiry date
        // beginning with 20.
        assertTrue(shadowOf(dialog).message.contains(Regex("账号：trial\\d+\n密码：\\d{6}\n账户编号：\\d+\n到期：20")))
        tap(dialog!!.getButton(BUTTON_POSITIVE)) { screen.isFinishing }
        // Confirming must clear both the registration result and the UI state before home opens.
        assertNull(screen.vm.registrationResult)
        assertNull(screen.vm.uiState.value)
        assertEquals(MainActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun recoveryMailsTheAccountAndRefusesAnUnknownEmail() {
        // The unknown address is tried first, before any account exists for the second address.
        emailTab("nobody@mail.test")
        tap(b.recoverButton) { message == "该邮箱没有账号" }
        val user = emailAccount("r@mail.test")
        emailTab("r@mail.test")
        tap(b.recoverButton) { message == "邮件已发送至 r@mail.test" }
        assertTrue(standIn("/mailbox", "email" to "r@mail.test").getString("mail").contains(user))
    }

    @Test
    fun emailTrialCodeMakesAnAccountAndAWrongCodeIsRefused() {
        emailTab("t@mail.test")
        tap(b.emailTrialButton) { dialogTitle.contains("t@mail.test") }
        // "000000" is assumed not to match the mailed code. After the refusal the in-flight flag
        // must be clear so the button works again.
        enterCode("000000") { message == "验证码错误" }
        assertFalse(screen.trialEmailSubmissionInFlight)
        tap(b.emailTrialButton) { dialogTitle.contains("t@mail.test") }
        // The real code is read from the mailbox, and the new account's dialog should follow.
        enterCode(mailedCode("t@mail.test")) { dialogTitle == "注册成功" }
    }

    @Test
    fun verificationMailDialogOpensAtOnceAndItsCodeMakesAnAccount() {
        emailTab("v@mail.test")
        // The dialog must open before the mail is confirmed as sent; the message arrives
        // afterwards.
        tap(b.verifyEmailButton) { dialogTitle.contains("v@mail.test") }
        settle { message == "邮件已发送至 v@mail.test" }
        enterCode(mailedCode("v@mail.test")) { dialogTitle == "注册成功" }
    }

    @Test
    fun emailCodeLogsIn() {
        emailAccount("l@mail.test")
        emailTab("l@mail.test")
        tap(b.primaryButton) { dialogTitle.contains("l@mail.test") }
        // The toast is shown immediately on the tap, before the send finishes.
        assertEquals("正在发送验证码…", ShadowToast.getTextOfLatestToast())
        settle { message == "邮件已发送至 l@mail.test" }
        enterCode(mailedCode("l@mail.test")) { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun liveOnlyLoginOpensThePlayerOverHome() {
        // The live-only account must start home with the skip flag and then the player on channel
        // 1.
        account("live", "live123")
        tap(b.primaryButton) { screen.isFinishing }
        val (home, player) = started()
        assertTrue(home.getBooleanExtra("extra_skip_direct_live_on_start", false))
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals(1L, player.getLongExtra("channel_id", 0))
    }

    @Test
    fun unknownOrUsedPassesAreRefused() {
        // One pass is spent through /trial, so the loop checks both a never-issued pass and a used
        // one.
        val used = standIn("/hv").getString("hv")
        standIn("/trial", "hv" to used)
        for (pass in listOf("unknown", used)) {
            screen.vm.trial(pass)
            settle { (screen.vm.uiState.value as? Failure)?.message == "人机验证无效或已使用" }
            // Reset between rounds, because both rounds expect the same message; otherwise the
            // second settle would pass on the stale Failure.
            screen.vm.uiState.value = null
        }
    }
}
