/*
 * Shows the registration-success dialog with the new credentials. It also defines a task, posted
 * to a view, that moves focus to the first episode button on the VOD detail screen.
 */
package app.login

import android.app.*
import com.iptvsaas.client.ui.vod.VodDetailActivity

object LoginDialogs {
    fun showRegistrationSuccess(activity: Activity, username: String?, password: String?, libraryId: String?, expiry: String?, hasNpvrPackage: Boolean, onOk: Function0<*>) {
        var text = "账号：$username\n密码：$password\n账户编号：$libraryId\n到期：$expiry"
        // The nPVR line is added only when the account has that package.
        if (hasNpvrPackage) text += "\n已开通 nPVR 回看套餐"
        // The dialog can't be cancelled, so onOk runs only through the positive button.
        AlertDialog.Builder(activity).setTitle("注册成功").setMessage(text).setCancelable(false)
            .setPositiveButton("确定") { _, _ -> onOk.invoke() }.show()
    }
}

/** A task posted to a screen's view: kind 15 gives the VOD detail's first episode button focus. */
class UiTask(private val target: Any, private val kind: Int, value: Any?) : Runnable {
    override fun run() {
        // Kind 15 needs a VodDetailActivity target; getChildAt gives null when the list is empty,
        // so no focus is requested then. Every other kind does nothing.
        if (kind == 15) (target as VodDetailActivity).b.episodeList.getChildAt(0)?.requestFocus()
    }
}
