package com.mivomex.kikoplay.danmaku

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaFormat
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
import androidx.compose.ui.test.printToString
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.data.model.PlayerPreferences
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Jobs 10-11 on 番剧A/第1集 opened at 1.5 s. Its danmaku: 第一条 scrolling at 1.0 s and 第三条 at the bottom at
 * 4.0 s from 源一, 第二条 at the top at 2.5 s from 源二.
 */
class DanmakuTest : AppTestBase() {
    private val pool = MessageDigest.getInstance("MD5").digest("番剧A/第1集.mp4".toByteArray())
        .joinToString("") { "%02x".format(it) }.take(16)
    private val mediaUrl get() = "http://127.0.0.1:${stub.port}/media/$pool"

    private fun openEpisodeAtOneAndAHalfSeconds() {
        connectToStub()
        // The resume position the playlist hands to the player.
        (URL("http://127.0.0.1:${stub.port}/api/updateTime").openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.write("""{"mediaId":"$pool","playTime":1.5,"playTimeState":1}""".toByteArray())
            assertEquals(200, responseCode)
        }
        waitForText("打开播放列表")
        compose.onNodeWithText("打开播放列表").performClick()
        waitForText("番剧A")
        compose.onNodeWithText("番剧A").performClick()
        waitForText("第1集")
        compose.onNodeWithText("第1集").performClick()
        waitForText("第一条")
    }

    private fun gone(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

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
        println(compose.onRoot().printToString())
    }
}
