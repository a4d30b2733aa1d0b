package com.mivomex.kikoplay.danmaku

import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaFormat
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.data.model.PlayerPreferences
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuSourceSummary
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuTimelineEntry
import com.mivomex.kikoplay.ui.player.danmaku.FullDanmakuComment
import com.mivomex.kikoplay.ui.player.danmaku.layoutDanmaku
import com.mivomex.kikoplay.ui.player.danmaku.onScreenAt
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * The player on 番剧A/第1集 opened at 1.5 s. Its danmaku: 第一条 scrolling at 1.0 s and 第三条 at the bottom at
 * 4.0 s from 源一 (id 1), 第二条 at the top at 2.5 s from 源二.
 */
abstract class EpisodeAtOneAndAHalfSeconds : AppTestBase() {
    val pool get() = mediaId("番剧A/第1集.mp4")

    fun openEpisodeAtOneAndAHalfSeconds() {
        connectToStub()
        // The resume position that the playlist hands to the player.
        (URL("http://127.0.0.1:${stub.port}/api/updateTime").openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.write("""{"mediaId":"$pool","playTime":1.5,"playTimeState":1}""".toByteArray())
            assertEquals(200, responseCode)
        }
        for (text in listOf("打开播放列表", "番剧A", "第1集")) {
            waitForText(text)
            compose.onNodeWithText(text).performClick()
        }
        waitForText("第一条")
        // The sources arrive after the comments (loadDanmaku asks for them second).
        waitForText("弹幕源 (2)")
    }

    fun gone(text: String) = waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
}

/** Job 10 and the screenshot / clip dialog of job 11. */
class DanmakuTest : EpisodeAtOneAndAHalfSeconds() {
    private val mediaUrl get() = "http://127.0.0.1:${stub.port}/media/$pool"

    @Test
    fun commentsAreDrawnAtTheirTimesAndHidden() {
        openEpisodeAtOneAndAHalfSeconds()
        compose.onNodeWithText("第二条").assertDoesNotExist()
        compose.onNodeWithText("弹幕源", substring = true).performClick()
        compose.onNodeWithText("源一").performClick()
        gone("第一条")
        compose.onNodeWithText("源一").performClick()
        waitForText("第一条")
        compose.onNodeWithContentDescription("弹幕设置").performClick()
        compose.onNodeWithText("显示弹幕").performClick()
        gone("第一条")
    }

    @Test
    fun editsAndSentCommentsReachTheServerAndMoveTheDrawing() {
        openEpisodeAtOneAndAHalfSeconds()
        compose.onNodeWithText("弹幕源", substring = true).performClick()
        compose.onAllNodesWithContentDescription("编辑弹幕源").onFirst().performClick()
        compose.onNode(hasSetTextAction() and hasText("延迟（秒）")).performTextReplacement("1")
        // The blank entry is offered at the current position.
        compose.onNode(hasSetTextAction() and hasText("1.5")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("偏移（秒）")).performTextInput("-0.3")
        compose.onNodeWithText("保存").performClick()
        waitUntil { stub.delays[pool to 1] == 1000L && stub.timelines[pool to 1] == "1500,-300" }
        // 第一条 now shows at 2.0 s.
        gone("第一条")
        waitForText("延迟 1.0 秒 · 时间轴 1 处", substring = true)

        // The dialog's modifiers then name their values.
        isDebugInspectorInfoEnabled = true
        compose.onNodeWithContentDescription("发送弹幕").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("你好弹幕")
        // The white send icon stands on a background that shows it in the light theme.
        val button = compose.onAllNodesWithContentDescription("发送弹幕").onLast().fetchSemanticsNode()
        val background = button.layoutInfo.getModifierInfo().map { it.modifier }.filterIsInstance<InspectableValue>()
            .single { it.nameFallback == "background" }.inspectableElements.single { it.name == "color" }.value as Color
        isDebugInspectorInfoEnabled = false // a global, kept by the tests that run after this one
        assertTrue(background.alpha == 1f && background.luminance() < 0.5f)
        compose.onAllNodesWithContentDescription("发送弹幕").onLast().performClick()
        waitForText("你好弹幕")
        assertEquals(1500L to "你好弹幕", stub.sentDanmaku.single().let { it.time to it.text })
    }

    @Test
    fun screenshotAndClipAreSavedFromTheSource() {
        openEpisodeAtOneAndAHalfSeconds()
        ShadowMediaMetadataRetriever.addFrame(mediaUrl, emptyMap(), 1_500_000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mediaUrl), MediaFormat.createVideoFormat("video/avc", 8, 8), ByteArray(300) { 1 })
        for ((mode, extension) in listOf("截图" to ".png", "截取片段" to ".mp4")) {
            ShadowToast.reset()
            compose.onNodeWithContentDescription("截图").performClick()
            compose.onAllNodesWithText(mode).onLast().performClick()
            compose.onNodeWithText("截取").performClick()
            gone("截取")
            val saved = File(ShadowToast.getTextOfLatestToast().removePrefix("已保存到 "))
            assertTrue(saved.path, saved.name.endsWith(extension) && saved.length() > 0)
        }
    }
}

/** Job 11's gestures, on the same episode made measurable: a silent WAV the player reads a minute from. */
class PlayerGestureTest : EpisodeAtOneAndAHalfSeconds() {
    override fun prepareMedia(root: File) {
        super.prepareMedia(root)
        val size = 8_000 * 60
        File(root, "番剧A/第1集.mp4").writeBytes(
            ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(8_000).putInt(8_000).putShort(1).putShort(8)
                .put("data".toByteArray()).putInt(size).array()
        )
    }

    /** The media stays held until the player is paused: under Robolectric the audio plays as fast as it loads. */
    override fun beforeAppStart() {
        stub.mediaGate = CountDownLatch(1)
    }

    @Test
    fun dragsSeekOrCancelAndSetBrightnessAndVolumeAndAHoldPlaysFaster() {
        openEpisodeAtOneAndAHalfSeconds()
        waitUntil { stub.requests.contains("/media/$pool") }
        // Leaving the app pauses the player (no background playback), so it stays at 1.5 s.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        stub.mediaGate.countDown()
        waitForText("/01:00", substring = true)
        val top = compose.onNodeWithContentDescription("返回").fetchSemanticsNode().boundsInRoot.top
        val width = compose.onRoot().fetchSemanticsNode().size.width.toFloat()
        val low = Offset(width / 2, top + 120)
        val touch = compose.onRoot()
        // Half the width seeks half of min(90 s, duration); dragging up past the threshold cancels it.
        touch.performTouchInput { down(low); moveTo(low + Offset(width / 2, 0f)); moveTo(low + Offset(width / 2, -100f)) }
        waitForText("0:31 / 1:00\n松开取消")
        touch.performTouchInput { up() }
        compose.onNodeWithText("第一条").assertExists()
        touch.performTouchInput { down(low); moveTo(low + Offset(width / 2, 0f)); up() }
        gone("第一条")

        touch.performTouchInput { down(Offset(10f, top + 120)); moveTo(Offset(10f, top + 90)); up() }
        assertTrue(activity.window.attributes.screenBrightness > 0.5f)
        val audio = activity.getSystemService(AudioManager::class.java)!!
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        touch.performTouchInput { down(Offset(width - 10, top + 120)); moveTo(Offset(width - 10, top + 90)); up() }
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume)

        touch.performTouchInput { down(low) }
        compose.mainClock.advanceTimeBy(1_100)
        waitForText("2x 倍速")
        touch.performTouchInput { up() }
        gone("2x 倍速")
    }
}

/** The plain placement under DanmakuOverlay. */
class DanmakuLayoutTest {
    @Test
    fun layoutShiftsByDelayAndTimelineAndDropsWhatFindsNoRow() {
        val prefs = PlayerPreferences(danmakuScrollDurationSec = 8f, showTopDanmaku = false)
        val comments = listOf(
            FullDanmakuComment(0, 0, 0, "1", "a"),
            FullDanmakuComment(1_000, 0, 0, "1", "b"),
            FullDanmakuComment(3_000, 0, 0, "1", "c"),
            FullDanmakuComment(3_000, 1, 0, "1", "top"),
            FullDanmakuComment(3_000, 0, 0, "2", "hidden")
        )
        val source = DanmakuSourceSummary("1", "源一", 4, 500, listOf(DanmakuTimelineEntry(2_000, 1_000)))
        val placed = layoutDanmaku(comments, listOf(source), setOf("2"), prefs, scrollLanes = 1, fixedLanes = 1)
        // b comes within a quarter of the scroll time after a in the only row; c moves by 0.5 s + 1 s.
        assertEquals(listOf("a" to 500L, "c" to 4_500L), placed.map { it.comment.text to it.startMs })
        assertEquals(listOf("a" to 0.5f, "c" to 0f), placed.onScreenAt(4_500, prefs).map { it.first.comment.text to it.second })
        assertEquals(listOf("c"), placed.onScreenAt(8_500, prefs).map { it.first.comment.text })
    }
}
