/*
 * A base screen that, while started, collects the remote UI's image version into LoginUiCallback
 * with the base-activity kind. applyRemoteBackground sets the window background from the
 * downloaded file. onRemoteImagesChanged does nothing here and is for subclasses to override.
 */
package com.iptvsaas.client.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.*
import app.core.AppGraph
import app.login.LoginUiCallback
import kotlinx.coroutines.launch

/** A screen that wears the server's background image, redrawn whenever the images change. */
open class BaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Collection stops below STARTED and resumes on return, and the StateFlow hands over
            // its current value each time.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppGraph.from(this@BaseActivity).remoteUi.imagesVersion
                    .collect(LoginUiCallback(LoginUiCallback.KIND_BASE_ACTIVITY, this@BaseActivity))
            }
        }
    }

    fun applyRemoteBackground() {
        // createFromPath gives null for a missing or unreadable file, and then the background is
        // left as it was.
        window.setBackgroundDrawable(Drawable.createFromPath(AppGraph.from(this).remoteUi.background.path) ?: return)
    }

    open fun onRemoteImagesChanged() {}
}
