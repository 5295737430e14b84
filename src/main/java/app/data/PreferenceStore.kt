/*
 * Keeps the login details in a private preferences file named login: the email, username, password
 * and server address. The server falls back to a default taken from resources. Account replies
 * from the server are written here and reduced to a LoginState, which says whether the account is
 * live-only.
 */
package app.data

import android.content.*
import com.iptvsaas.client.R
import org.json.JSONObject

class EnvEntry(@JvmField val server: String, @JvmField val username: String, @JvmField val password: String) {
    /**
     * A blank server marks the custom entry, which shows a fixed label instead of the user and
     * server.
     */
    override fun toString() = if (server.isBlank()) "自定义" else "$username @ $server"
}

class LoginState(val liveOnly: Boolean)

class PreferenceStore(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE)
    private val defaultServer = context.getString(R.string.default_server)

    fun email(): String? = prefs.getString("email", null)

    fun username(): String? = prefs.getString("username", null)

    fun password(): String? = prefs.getString("password", null)

    /**
     * Gives the resource default until a server has been saved.
     */
    fun server(): String = prefs.getString("server", null) ?: defaultServer

    /**
     * Stored trimmed of surrounding spaces, because ApiClient builds every request URL from this
     * value.
     */
    fun saveServer(server: String) = prefs.edit().putString("server", server.trim()).apply()

    fun saveEmail(email: String) = prefs.edit().putString("email", email).apply()

    /**
     * getString throws when username or password is missing; optBoolean gives false when liveOnly
     * is absent.
     */
    fun saveAccount(account: JSONObject): LoginState {
        prefs.edit().putString("username", account.getString("username"))
            .putString("password", account.getString("password")).apply()
        return LoginState(account.optBoolean("liveOnly"))
    }
}
