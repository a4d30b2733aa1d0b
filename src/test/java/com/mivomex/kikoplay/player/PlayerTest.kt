package com.mivomex.kikoplay.player

import android.graphics.Bitmap
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import com.mivomex.kikoplay.service.CacheDownloadWorker
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaMetadataRetriever

class PlayerTest : AppTestBase() {
    private val ep1 = mediaId("番剧A/第1集.mp4")
    private val ep2 = mediaId("番剧A/第2集.mp4")
    private val server get() = "127.0.0.1:${stub.port}"



    /** Episodes are resumed from the watch history, as a user does. */
    private fun openHistory(vararg entries: WatchHistoryEntity) {
        db { db -> entries.forEach { db.watchHistoryDao().upsert(it) } }
        compose.onNodeWithText("更多").performClick()
        waitForText(entries[0].title)
    }

    private fun play(title: String) {
        compose.onNodeWithText(title).performClick()
        waitUntil { findPlayer()?.currentMediaItem != null }
    }

    private fun playingUri() = findPlayer()?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun playingPath() = findPlayer()?.currentMediaItem?.localConfiguration?.uri?.path

    private fun leave() = compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

    /** The screen's player, through its video view (ExoPlayer lists its listeners nowhere public). */
    private fun findPlayer(): ExoPlayer? {
        fun find(view: View): TextureView? = view as? TextureView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        val listener = find(activity.window.decorView)?.surfaceTextureListener ?: return null
        return listener.field("this$0") as ExoPlayer
    }

    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** Under Robolectric nothing decodes, so the screen's own player callbacks are driven here. */
    private fun playerEvent(event: (Player.Listener) -> Unit) {
        val holders = findPlayer()!!.field("listeners").field("listeners") as Iterable<*>
        val listener = holders.map { it!!.field("listener") }.single { it.javaClass.name.startsWith("com.mivomex") }
        compose.runOnUiThread { event(listener as Player.Listener) }
    }

    private fun remoteEntry(id: String, title: String, positionMs: Long) =
        WatchHistoryEntity(id, title, "番剧A", positionMs, 120_000, 1, 0, danmuPool = id, playbackServer = server)

    @Test
    fun remoteEpisodeResumesWithItsSubtitleAndLeavingSyncsProgress() {
        // A subtitle as some servers keep it: byte order mark, CRLF, a dot before the milliseconds.
        File(media, "番剧A/第1集.srt").writeText("\uFEFF1\r\n00:00:01.500 --> 00:00:02.000\r\n你好\r\n")
        connectToStub()
        openHistory(remoteEntry(ep1, "第1集", 65_000))
        play("第1集")
        waitUntil { stub.requests.contains("/media/$ep1") }
        val item = findPlayer()!!.currentMediaItem!!.localConfiguration!!
        assertEquals("http://$server/media/$ep1", playingUri())
        val subtitle = item.subtitleConfigurations.single()
        assertEquals(MimeTypes.APPLICATION_SUBRIP, subtitle.mimeType)
        assertEquals("1\n00:00:01,500 --> 00:00:02,000\n你好\n", File(subtitle.uri.path!!).readText())

        leave()
        waitUntil { stub.playTimes[ep1] != null }
        assertEquals(65.0, stub.playTimes.getValue(ep1).playTime, 0.0)
        assertEquals(1, stub.playTimes.getValue(ep1).playTimeState)
        waitUntil { db { it.watchHistoryDao().get(ep1) }?.mediaUrl != null }
        val entry = db { it.watchHistoryDao().get(ep1) }!!
        assertEquals(65_000L, entry.positionMs)
        assertEquals("http://$server/media/$ep1", entry.mediaUrl)
    }

    @Test
    fun theEndOfAnEpisodeHandsOffToTheNextOneAndTheLastStops() {
        connectToStub()
        openHistory(remoteEntry(ep1, "第1集", 30_000))
        play("第1集")
        waitForText("第2集")
        playerEvent { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        waitUntil { stub.requests.contains("/media/$ep2") }
        waitUntil { stub.playTimes[ep1] != null }
        assertEquals(30.0, stub.playTimes.getValue(ep1).playTime, 0.0)

        // The second episode is the last: its end is saved and nothing follows.
        waitUntil { playingUri()?.endsWith(ep2) == true }
        playerEvent { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        waitUntil { stub.playTimes[ep2] != null }
        compose.waitForIdle()
        assertTrue(playingUri()!!.endsWith(ep2))
    }

    @Test
    fun localFileAndCachedCopyPlayFromTheirPathsAndADecoderFailureShows() {
        // '#' and '%' are plain characters of a file name, not a fragment or an escape.
        val local = File(tmp.root, "本地 #1 100%.mp4").apply { writeBytes(ByteArray(512)) }
        val cached = File(tmp.root, "缓存 #2.mp4").apply { writeBytes(ByteArray(512)) }
        // Saved beside the cached copy by the download; no server is connected to ask.
        File(cached.path + CacheDownloadWorker.DANMAKU_SUFFIX).writeText("""{"comment":[[1.0,0,16777215,1,"离线弹幕"]]}""")
        ShadowMediaMetadataRetriever.addFrame(activity, Uri.fromFile(cached), 1_500_000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        openHistory(
            // Finished: it starts over, not at its end.
            WatchHistoryEntity("local1", "本地视频", positionMs = 60_000, durationMs = 60_000, playTimeState = 2, sourceType = 1, localPath = local.path),
            WatchHistoryEntity(ep2, "第2集", positionMs = 1_500, sourceType = 2, localPath = cached.path, danmuPool = ep2, playbackServer = server)
        )
        play("本地视频")
        assertEquals(local.path, playingPath())
        waitForText("00:00/", substring = true)
        // The player's own error (nothing parses these bytes) comes first, so it cannot replace the decoder's.
        waitUntil { findPlayer()!!.playerError != null }
        playerEvent { it.onPlayerError(PlaybackException("", null, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED)) }
        waitForText("视频解码失败，当前设备可能不支持该视频编码")
        leave()
        waitForText("第2集")
        play("第2集")
        assertEquals(cached.path, playingPath())
        waitForText("离线弹幕")
        leave()
        // The file's frame at the position became the thumbnail.
        waitUntil { db { it.watchHistoryDao().get(ep2) }?.thumbnail != null }
        assertTrue(stub.requests.none { it.startsWith("/media/") })
    }
}
