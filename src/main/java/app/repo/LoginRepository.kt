/*
 * Builds the login screen's views in code and stacks them into one vertical root. The pager holds
 * two pages, the server, username and password fields first and the email field second.
 * accountModes and emailModes hold the extra buttons for each mode. column, at the end, stacks any
 * views vertically and is reused by the other screens.
 */
package app.repo

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.*
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** The login screen's binding: its views, laid out in code. */
class LoginRepository(context: Context) {
    val envSpinner = Spinner(context)
    val tabs = TabLayout(context)
    val panelTitle = TextView(context)
    val serverInput = input(context, "服务器", 0)
    val usernameInput = input(context, "用户名", 0)
    /**
     * Combined with TYPE_CLASS_TEXT inside input, which makes the field mask its text.
     */
    val passwordInput = input(context, "密码", InputType.TYPE_TEXT_VARIATION_PASSWORD)
    val emailInput = input(context, "邮箱", 0)
    val pager = ViewPager(context)
    val trialButton = button(context, "免费试用")
    val recoverButton = button(context, "找回账号")
    val emailTrialButton = button(context, "邮箱试用")
    val verifyEmailButton = button(context, "验证邮箱")
    /**
     * LoginActivity shows only one of the two rows at a time, following the selected tab.
     */
    val accountModes = LinearLayout(context).apply { addView(trialButton) }
    val emailModes = LinearLayout(context).apply { listOf(recoverButton, emailTrialButton, verifyEmailButton).forEach { addView(it) } }
    val primaryButton = Button(context)
    val progress = ProgressBar(context).apply { visibility = View.GONE }
    val messageText = TextView(context)
    /**
     * The order of the arguments is the top-to-bottom order on screen.
     */
    val root = column(context, envSpinner, tabs, panelTitle, pager, accountModes, emailModes, primaryButton, progress, messageText)

    init {
        // Page order must match the tab order, account at index 0 and email at index 1, because
        // the pager adapter hands back children by position.
        pager.addView(column(context, serverInput, usernameInput, passwordInput))
        pager.addView(column(context, emailInput))
        // The width is MATCH_PARENT (-1) and the height is a fixed 150dp in pixels, for example
        // 300 px at density 2.0.
        pager.layoutParams = LinearLayout.LayoutParams(-1, (150 * context.resources.displayMetrics.density).toInt())
    }

    private fun input(context: Context, hint: String, variation: Int) = EditText(context).also {
        it.hint = hint
        // The variation is ORed into the text class; 0 leaves plain text.
        it.inputType = InputType.TYPE_CLASS_TEXT or variation
    }

    private fun button(context: Context, text: String) = Button(context).also { it.text = text }
}

fun column(context: Context, vararg views: View) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    views.forEach { addView(it) }
}
