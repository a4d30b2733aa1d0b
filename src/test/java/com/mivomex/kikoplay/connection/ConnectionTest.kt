/*
 * Drives the connection screen through each way in: manual entry with input checks, a subnet scan,
 * a scanned QR result, and the history list with disconnect and delete. Each test checks two
 * things: the repository's current connection and the paths the stub has recorded. A rejected
 * input must leave both unchanged. Waits go through waitUntil, because connecting and rendering
 * finish later on the main looper.
 */
package com.mivomex.kikoplay.connection

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.stubs.KikoStubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConnectionTest : AppTestBase() {
    /**
     * Read anew on each access; null while nothing is connected.
     */
    private val connection get() = activity.connectionRepository.connection.value

    private fun openConnectionScreen() {
        compose.onNodeWithContentDescription("本地服务发现").performClick()
        waitForText("连接 PC")
    }

    /**
     * True when no node shows the text; used as a wait condition after disconnects and deletes.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** History entries sit below the manual entry and the scan results, off the small test screen. */
    private fun scrollTo(text: String) = waitUntil {
        // performScrollToNode throws while the entry is not yet in the list, so each failure just
        // makes waitUntil try again.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    /** A successful connection makes the stub current and leaves the screen for the playlist. */
    private fun assertConnectedToStub() {
        // Requires both that the stub's port is current and that the screen has closed; a matching
        // port alone does not prove the navigation.
        waitUntil { connection?.port == stub.port && gone("连接 PC") }
        assertEquals("127.0.0.1", connection?.host)
    }

    @Test
    fun manualEntryRefusesBadInputThenConnects() {
        openConnectionScreen()
        // An empty IP field is refused first, before the port is checked.
        compose.onNodeWithText("连接").performClick()
        waitForText("请输入 IP 地址")
        compose.onNodeWithText("IP 地址").performTextReplacement("127.0.0.1")
        // Each value fails a different way: 0 is below the range, 65536 is above it, and abc is
        // not a number.
        for (bad in listOf("0", "65536", "abc")) {
            compose.onNodeWithText("端口").performTextReplacement(bad)
            compose.onNodeWithText("连接").performClick()
            waitForText("端口应为 1-65535 之间的数字")
        }
        // The rejected attempts sent nothing to the stub and set no connection.
        assertTrue(stub.requests.isEmpty())
        assertNull(connection)

        compose.onNodeWithText("端口").performTextReplacement(stub.port.toString())
        compose.onNodeWithText("连接").performClick()
        assertConnectedToStub()
        // The first request a connect makes is /api/info.
        assertEquals(listOf("/api/info"), stub.requests.take(1))
    }

    @Test
    fun scanFindsTheServerOnTheDeviceSubnet() {
        openConnectionScreen()
        // With no device address on the active network, the scan probes nothing.
        waitForText("未发现服务器") // no device address yet: nothing is probed
        compose.onNodeWithText("端口").performTextReplacement(stub.port.toString())
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setLinkProperties(
            cm.activeNetwork,
            LinkProperties().apply { addLinkAddress(LinkAddress("127.0.0.42/24")) }
        )
        compose.onNodeWithText("重新扫描").performClick()
        waitForText("127.0.0.1:${stub.port}")
        // A found server is only listed; it connects only when tapped.
        assertNull(connection)
        compose.onNodeWithText("127.0.0.1:${stub.port}").performClick()
        assertConnectedToStub()
    }

    @Test
    fun scannedQrTextConnects() {
        openConnectionScreen()
        // Clicks the QR button and checks that it started a zxing SCAN intent for a result. It
        // then hands back the given text as SCAN_RESULT with RESULT_OK.
        fun scan(text: String) {
            compose.onNodeWithText("扫描二维码").performClick()
            compose.waitForIdle()
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.google.zxing.client.android.SCAN", started.intent.action)
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
        }
        // Text that is not an address shows the error and sends no request.
        scan("不是地址")
        waitForText("无法识别的二维码：不是地址")
        assertTrue(stub.requests.isEmpty())
        // A full URL with scheme and trailing slash is accepted.
        scan("http://127.0.0.1:${stub.port}/")
        assertConnectedToStub()
    }

    @Test
    fun historyDisconnectDeleteAndReconnect() {
        // A second stub on its own folder, stopped in finally even when an assertion fails.
        val other = KikoStubServer(tmp.newFolder("other")).start()
        try {
            connectToStub()
            // Connecting to the other stub makes it current; both ports are now in the history.
            runBlocking { activity.connectionRepository.connect("127.0.0.1", other.port).getOrThrow() }
            openConnectionScreen()
            waitForText("当前连接")
            compose.onNodeWithContentDescription("断开连接").performClick()
            waitUntil { connection == null && gone("当前连接") }

            scrollTo("127.0.0.1:${other.port}")
            // The delete button is found through its ancestor holding the other stub's address,
            // because each history row has its own delete button.
            compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("127.0.0.1:${other.port}"))).performClick()
            waitUntil { gone("127.0.0.1:${other.port}") }
            // Only the first stub's entry is left in the stored history.
            assertEquals(listOf(stub.port), runBlocking { activity.connectionRepository.history.first() }.map { it.port })

            scrollTo("127.0.0.1:${stub.port}")
            compose.onNodeWithText("127.0.0.1:${stub.port}").performClick()
            assertConnectedToStub()
        } finally {
            other.stop()
        }
    }
}
