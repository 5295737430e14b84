/*
 * The main screen shows the server notice, the server logo, a KTV button and the VOD category
 * fragment. Every creation refreshes the remote UI, and the notice is shown by collecting the
 * remote state into LoginUiCallback. onRemoteImagesChanged reloads the logo from the downloaded
 * file.
 */
package com.iptvsaas.client.ui.main

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.*
import androidx.lifecycle.lifecycleScope
import app.core.AppGraph
import app.login.LoginUiCallback
import app.remote.RemoteUiState
import app.repo.column
import com.iptvsaas.client.R
import com.iptvsaas.client.ui.BaseActivity
import com.iptvsaas.client.ui.ktv.KtvActivity
import com.iptvsaas.client.ui.vod.VodCategoryPlaylistFragment
import java.io.IOException
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    private lateinit var logo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val notice = TextView(this)
        logo = ImageView(this)
        val ktv = Button(this).apply { text = "KTV 点歌" }
        ktv.setOnClickListener { startActivity(Intent(this, KtvActivity::class.java)) }
        // The fixed container id lets the fragment manager find the container again after the
        // screen is recreated.
        val playlist = FrameLayout(this).apply { id = R.id.vod_container }
        setContentView(column(this, notice, logo, ktv, playlist))
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.vod_container, VodCategoryPlaylistFragment()).commit()
        }
        val remoteUi = AppGraph.from(this).remoteUi
        val showNotice = { state: RemoteUiState -> notice.text = state.notice }
        lifecycleScope.launch { remoteUi.state.collect(LoginUiCallback(LoginUiCallback.KIND_REMOTE_UI_STATE, showNotice)) }
        lifecycleScope.launch {
            try {
                remoteUi.refresh()
            } catch (e: IOException) {
                // A failed refresh puts the error text in the notice, and the state flow keeps its
                // last value.
                notice.text = e.message
            }
        }
    }

    override fun onRemoteImagesChanged() {
        // A missing or unreadable file gives null, which clears the logo.
        logo.setImageDrawable(Drawable.createFromPath(AppGraph.from(this).remoteUi.logo.path))
    }
}
