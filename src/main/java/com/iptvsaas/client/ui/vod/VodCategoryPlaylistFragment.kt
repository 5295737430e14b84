/*
 * Lists the VOD category's items as buttons under a line of section names, reloading on every
 * resume. A three-second timer sets slow to true while the request is still outstanding. slow is
 * collected into LoginUiCallback for this fragment. Tapping an item opens its detail screen with
 * auto play.
 */
package com.iptvsaas.client.ui.vod

import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.core.AppGraph
import app.login.LoginUiCallback
import app.repo.*
import java.io.IOException
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

class VodCategoryPlaylistFragment : Fragment() {
    /**
     * Replaced as a whole on each successful load and empty until then; sections works the same
     * way.
     */
    var allItemsInCategory = listOf<JSONObject>()
    var sections = listOf<String>()

    /** Turns true while a load has gone unanswered for a few seconds. */
    private val slow = MutableStateFlow(false)
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = column(requireContext())
        // Tied to the view lifecycle, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { slow.collect(LoginUiCallback(LoginUiCallback.KIND_VOD_CATEGORY_PLAYLIST, this@VodCategoryPlaylistFragment)) }
        return list
    }

    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch {
            // A child of the load coroutine that fires only when the request takes longer than
            // 3000 ms.
            val timer = launch {
                delay(3000)
                slow.value = true
            }
            val category = try {
                AppGraph.from(requireContext()).repository.post("/vod/category")
            } catch (e: IOException) {
                // On failure the previous list stays on screen.
                return@launch
            } finally {
                // finally runs on success and on failure alike, so slow always returns to false
                // and the timer can't fire late.
                timer.cancel()
                slow.value = false
            }
            val names = category.getJSONArray("sections")
            allItemsInCategory = category.getJSONArray("items").objects()
            sections = List(names.length()) { names.getString(it) }
            // Cleared first, so repeated resumes don't duplicate the buttons.
            list.removeAllViews()
            // For example, sections [A, B] show as "A · B".
            list.addView(TextView(requireContext()).apply { text = sections.joinToString(" · ") })
            for (item in allItemsInCategory) {
                list.addView(Button(requireContext()).apply {
                    text = item.getString("title")
                    setOnClickListener { VodDetailActivity.open(context, item.getLong("id"), autoPlay = true) }
                })
            }
        }
    }
}
