package app.repo

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.iptvsaas.client.R

/** The login screen's binding: the views of layout activity_login that the code uses. */
class LoginRepository(val root: View) {
    val envSpinner: Spinner = root.findViewById(R.id.env_spinner)
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val pager: ViewPager = root.findViewById(R.id.pager)
    val serverInput: EditText = root.findViewById(R.id.server_input)
    val usernameInput: EditText = root.findViewById(R.id.username_input)
    val passwordInput: EditText = root.findViewById(R.id.password_input)
    val emailInput: EditText = root.findViewById(R.id.email_input)
    val panelTitle: TextView = root.findViewById(R.id.panel_title)
    val accountModes: View = root.findViewById(R.id.account_modes)
    val emailModes: View = root.findViewById(R.id.email_modes)
    val trialButton: Button = root.findViewById(R.id.trial_button)
    val recoverButton: Button = root.findViewById(R.id.recover_button)
    val emailTrialButton: Button = root.findViewById(R.id.email_trial_button)
    val verifyEmailButton: Button = root.findViewById(R.id.verify_email_button)
    val primaryButton: Button = root.findViewById(R.id.primary_button)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val messageText: TextView = root.findViewById(R.id.message_text)
}
