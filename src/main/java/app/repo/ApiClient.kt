/*
 * Builds each URL from the saved server, with trailing slashes removed, followed by the path, so
 * every path must start with a slash. Requests are POSTs whose JSON reply comes back parsed, and
 * downloads stream a server path into a local file. JSONArray.objects turns an array into a list
 * of its objects for the callers.
 */
package app.repo

import app.data.PreferenceStore
import java.io.*
import java.net.*
import kotlinx.coroutines.*
import org.json.*

/** Posts form fields to the saved server off the main thread; a refusal throws its `error` text. */
class ApiClient(private val store: PreferenceStore) {
    suspend fun post(path: String, vararg fields: Pair<String, String?>): JSONObject = withContext(Dispatchers.IO) {
        val connection = open(path)
        connection.doOutput = true
        // Null values are dropped and the rest are URL-encoded; for example ("email" to "a b",
        // "code" to null) becomes email=a+b.
        val form = fields.filter { it.second != null }.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        connection.outputStream.use { it.write(form.toByteArray()) }
        // A status of 400 or above makes it read the error stream instead, which must hold JSON as
        // well.
        val ok = connection.responseCode < 400
        val reply = JSONObject((if (ok) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() })
        if (!ok) throw IOException(reply.optString("error"))
        reply
    }

    suspend fun download(path: String, file: File) = withContext(Dispatchers.IO) {
        // An error status throws from inputStream before the file is opened for writing, so the
        // old file is kept.
        open(path).inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    // Both timeouts are in milliseconds: five seconds to connect and ten to read.
    private fun open(path: String) = (URL(store.server().trimEnd('/') + path).openConnection() as HttpURLConnection).apply {
        connectTimeout = 5000
        readTimeout = 10000
    }
}

fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }
