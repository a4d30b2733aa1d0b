package com.mivomex.kikoplay

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 1: the app's start, its bottom bar, and the last connection reconnected. */
class StartTest : AppTestBase() {
    // Runs before MainActivity starts: the last connection must be stored when onCreate reads it.
    override fun beforeAppStart() {
        db { it.connectionDao().upsert(ConnectionEntity("127.0.0.1", stub.port)) }
    }

    @Test
    fun startsOnHomeReconnectsAndEachTabOpensItsScreen() {
        // The stub is only known through the stored history: reaching it proves the reconnect.
        waitForText("已连接 127.0.0.1:${stub.port}")
        assertTrue(stub.requests.any { it.startsWith("/api/info") })

        mapOf("本地" to "本地视频", "缓存" to "缓存管理", "设置" to "跟随系统", "首页" to "继续观看").forEach { (tab, shown) ->
            compose.onNodeWithText(tab).performClick()
            waitForText(shown, substring = true)
        }
    }
}
