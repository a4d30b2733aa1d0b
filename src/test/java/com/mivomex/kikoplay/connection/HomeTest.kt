package com.mivomex.kikoplay.connection

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import com.mivomex.kikoplay.stubs.KikoStubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTestBase() {
    /** The server the watched episode came from; the app is connected to the other stub. */
    private lateinit var origin: KikoStubServer

    // Runs before the app starts: the history must be in the database when Home first reads it.
    override fun prepareMedia(root: File) {
        super.prepareMedia(root)
        origin = KikoStubServer(root).start()
        db {
            it.watchHistoryDao().upsert(
                WatchHistoryEntity(
                    mediaId = "m1", title = "第1集", animeTitle = "番剧A", positionMs = 60_000, durationMs = 600_000,
                    playTimeState = 1, playbackServer = "127.0.0.1:${origin.port}"
                )
            )
        }
    }

    @After
    fun stopOrigin() = origin.stop()

    private val connection get() = activity.connectionRepository.connection.value

    @Test
    fun continueWatchingSwitchesToTheEntryServerBeforePlaying() {
        waitForText("未连接服务器")
        connectToStub()
        waitForText("已连接 127.0.0.1:${stub.port}")
        waitForText("第1集")

        compose.onNodeWithText("第1集").performClick()
        waitForText("切换连接")
        compose.onNodeWithText("取消").performClick()
        waitUntil { compose.onAllNodes(hasText("切换连接")).fetchSemanticsNodes().isEmpty() }
        assertEquals(stub.port, connection?.port)

        compose.onNodeWithText("第1集").performClick()
        compose.onNodeWithText("切换").performClick()
        // The player opens (Home leaves) only after the switch made the origin current.
        waitUntil { compose.onAllNodes(hasText("继续观看")).fetchSemanticsNodes().isEmpty() }
        assertEquals(origin.port, connection?.port)
        assertEquals("/api/info", origin.requests.first())
    }
}
