package app

import com.iptvsaas.client.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @Test
    fun launcherOpensTheLoginScreen() {
        val screen = open(LoginActivity::class.java)
        assertEquals(2, screen.b.tabs.tabCount)
        assertEquals("登录", screen.b.primaryButton.text.toString())
    }
}
