/*
 * Robolectric tests that open the app's screens against the server that useStandIn saves before
 * each test. They drive each screen with the Support helpers: open builds the activity, settle
 * runs the main looper until a condition holds, and started drains the intents launched since the
 * last call. The tests cover token login routing, picking the start channel, the player, the home
 * screen's images, notice and slow reload, the video detail screen and the KTV queue.
 */
package app

import android.graphics.drawable.BitmapDrawable
import android.widget.*
import app.core.AppGraph
import app.live.StartChannelResolver
import app.login.LoginUiCallback
import app.state.Failure
import com.iptvsaas.client.ui.ktv.KtvActivity
import com.iptvsaas.client.ui.live.PlayerActivity
import com.iptvsaas.client.ui.login.*
import com.iptvsaas.client.ui.main.MainActivity
import com.iptvsaas.client.ui.vod.*
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun useStandIn() = useServer()

    /**
     * Matches a substring against every visible TextView under the window, so the text may be part
     * of a longer label.
     */
    private fun shows(screen: android.app.Activity, text: String) = texts(screen.window.decorView).any { text in it }

    @Test
    fun itvTokenMakesALiveOnlyAccountAndOpensThePlayerOverHome() {
        // A blank server extra is passed. The test still expects the token login to finish and
        // launch both activities.
        val screen = open(ItvLoginActivity::class.java, "token" to "box-1", "server" to " ")
        settle { screen.isFinishing }
        // started lists intents oldest first, so home comes before the player.
        val (home, player) = started()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("extra_skip_direct_live_on_start", false))
        assertEquals(1L, player.getLongExtra("channel_id", 0))
        // The chosen channel is also remembered under the same preference key that the
        // start-channel test writes.
        assertEquals(1L, app.getSharedPreferences("live_channel_memory", 0).getLong("last_channel_id", 0))
    }

    @Test
    fun noTokenOpensTheLoginScreen() {
        // With no token, the screen finishes during setup itself, so no settle is needed.
        assertTrue(open(ItvLoginActivity::class.java, "server" to "http://127.0.0.1:1").isFinishing)
        // single fails if anything besides the login screen was started.
        assertEquals(LoginActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun startChannelIsTheRememberedOneWhileListedElseTheFirst() {
        val channels = AppGraph.from(app).channelRepository
        // Each pair is (remembered id, expected start). 2 is listed, so it is kept. 99 is not, so
        // the first channel, 1, is used instead.
        for ((remembered, start) in listOf(2L to 2L, 99L to 1L)) {
            // commit writes synchronously, so the resolver reads the new value.
            app.getSharedPreferences("live_channel_memory", 0).edit().putLong("last_channel_id", remembered).commit()
            assertEquals(start, runBlocking { StartChannelResolver.resolveStartChannelId(app, channels) })
        }
    }

    @Test
    fun playerShowsTheChannelsProgrammesOrTheServersMessage() {
        // Channel 1 should list its programmes. Channel 9 should show the server's message
        // instead.
        for ((channel, text) in listOf(1L to "新闻频道 第 1 档", 9L to "未知频道")) {
            val player = open(PlayerActivity::class.java, "channel_id" to channel)
            settle { shows(player, text) }
        }
    }

    @Test
    fun homeWearsTheRemoteImagesAndShowsTheNotice() {
        val home = open(MainActivity::class.java)
        settle { shows(home, "欢迎") }
        // The background arrives asynchronously from a remote image, so the test waits for it to
        // become a BitmapDrawable.
        settle { home.window.decorView.background is BitmapDrawable }
        assertNotNull(views<ImageView>(home).single().drawable)
    }

    @Test
    fun homeListsTheCategoryAndASlowReloadSaysSo() {
        // The controller is kept so the test can drive pause and resume later.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle { shows(home.get(), "山海之间") }
        // The socket is bound, but nothing ever accepts or answers, so the reload stalls until the
        // slow-network toast appears. use closes the socket afterwards.
        ServerSocket(0).use { stalled ->
            useServer("http://127.0.0.1:${stalled.localPort}")
            // Resuming is expected to reload from the newly saved, stalled server.
            home.pause().resume()
            settle { ShadowToast.getTextOfLatestToast() == "网络响应较慢，正在刷新" }
        }
    }

    @Test
    fun slowFlagWithNothingListedShowsNoToast() {
        // A fresh fragment has listed nothing, so a slow flag must not raise a toast.
        runBlocking { LoginUiCallback(LoginUiCallback.KIND_VOD_CATEGORY_PLAYLIST, VodCategoryPlaylistFragment()).emit(true) }
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun vodDetailShowsEpisodesAndAutoPlaysTheFirstOnce() {
        val detail = open(VodDetailActivity::class.java, "id" to 101L, "auto_play" to true)
        // getChildAt returns null until the list fills, hence the safe call.
        settle { detail.b.episodeList.getChildAt(0)?.isFocused == true }
        assertTrue(shows(detail, "城市夜归人"))
        // single asserts that auto-play started exactly one player.
        val player = started().single()
        // The URL ends with the video id, 101, followed by the first episode.
        assertTrue(player.getStringExtra("url")!!.endsWith("/101/1.mp4"))
    }

    @Test
    fun vodDetailFailureShowsTheServersMessageOrTheEmptyText() {
        val detail = open(VodDetailActivity::class.java, "id" to 999L)
        settle { detail.b.messageText.text == "剧集加载失败：没有这部影片" }
        // A blank failure message must fall back to the empty-list text.
        runBlocking { LoginUiCallback(LoginUiCallback.KIND_VOD_DETAIL_ACTIVITY, detail).emit(Failure(" ")) }
        assertEquals("暂无剧集", detail.b.messageText.text)
    }

    @Test
    fun ktvQueueCountsThePickedSongs() {
        val ktv = open(KtvActivity::class.java)
        // The test waits for three visible buttons, then clicks all but the first and expects a
        // count of 2.
        settle { views<Button>(ktv).size == 3 }
        views<Button>(ktv).drop(1).forEach { it.performClick() }
        settle { shows(ktv, "已点 2 首") }
    }
}
