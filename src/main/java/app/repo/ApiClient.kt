package app.repo

import app.data.PreferenceStore
import java.io.File
import java.io.IOException
import java.net.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Posts form fields to the saved server and returns its JSON reply, off the main thread. */
class ApiClient(private val store: PreferenceStore) {
    /** Throws an IOException with the server's `error` text when it refuses. */
    suspend fun post(path: String, vararg fields: Pair<String, String?>): JSONObject = withContext(Dispatchers.IO) {
        val connection = open(path)
        connection.doOutput = true
        val form = fields.filter { it.second != null }.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        connection.outputStream.use { it.write(form.toByteArray()) }
        val ok = connection.responseCode < 400
        val reply = JSONObject((if (ok) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() })
        if (!ok) throw IOException(reply.optString("error"))
        reply
    }

    /** Saves the file at the server's [path] to [file]. */
    suspend fun download(path: String, file: File) = withContext(Dispatchers.IO) {
        open(path).inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    private fun open(path: String) = (URL(store.server().trimEnd('/') + path).openConnection() as HttpURLConnection).apply {
        connectTimeout = 5000
        readTimeout = 10000
    }
}

fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }
