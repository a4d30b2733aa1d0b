/*
 * Drives the app's watch-history screen, its settings page and the daily startup report through
 * the UI, then checks the results on screen and in the app's repositories, the stub server and a
 * stats receiver. Entries are seeded with record, which saves through the repository the player
 * uses, so the list starts from rows shaped like real plays. openHistory then navigates to the
 * list, and progressTexts reads its progress labels in list order. The first test also leaves the
 * player and relies on the entry it writes on exit to see the list reorder.
 */
package com.mivomex.kikoplay.history

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.WindowCompat
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository
import com.mivomex.kikoplay.stubs.StatsStubServer
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryTest : AppTestBase() {
    private val ep1 = mediaId("番剧A/第1集.mp4")
    private val ep2 = mediaId("番剧A/第2集.mp4")
    /**
     * A getter, so stub.port is read on each use; the host:port string is what record stores as an
     * entry's server and what the switching test expects the connection to reach.
     */
    private val server get() = "127.0.0.1:${stub.port}"

    /** A play saved as the player saves it (WatchHistoryRepository.record), on a second handle of the app's database. */
    private fun record(id: String, title: String, positionMs: Long, server: String?, thumbnail: ByteArray? = null): ByteArray? =
        db {
            // The fixed 120_000 is why every progress label below ends in "/ 02:00"; the value
            // returned is the thumbnail the repository kept after this save, which the first test
            // compares.
            WatchHistoryRepository(it.watchHistoryDao())
                .record(id, title, "番剧A", positionMs, 120_000, 1, 0, false, null, null, thumbnail, id, server)
        }.also { Thread.sleep(5) } // the next entry is newer

    private fun openHistory() {
        // History is reached from the 更多 tab; waiting for its title makes later lookups run on the
        // opened screen.
        compose.onNodeWithText("更多").performClick()
        waitForText("播放历史")
    }

    /**
     * The unmerged tree lets each label be found on its own inside its row; the assertions rely on
     * the nodes coming back in on-screen order, newest entry first.
     */
    private fun progressTexts() = compose.onAllNodesWithText("看到", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun playingFromHistoryResumesAtTheSavedPosition() {
        val thumbnail = byteArrayOf(1, 2, 3)
        record(ep1, "第1集", 10_000, server, thumbnail)
        // A later save without a frame keeps the stored thumbnail.
        assertArrayEquals(thumbnail, record(ep1, "第1集", 65_000, server))
        record(ep2, "第2集", 30_000, server)
        connectToStub()
        openHistory()
        waitForText("看到", substring = true)
        // ep2 was saved last, so it leads; ep1 shows once, with its later save: 30_000 ms reads
        // 00:30 and 65_000 ms reads 01:05, both out of 02:00.
        assertEquals(listOf("看到 00:30 / 02:00", "看到 01:05 / 02:00"), progressTexts())

        compose.onNodeWithText("第1集").performClick()
        // The player's position text starting at 01:05 shows it resumed from the saved position
        // rather than from zero.
        waitForText("01:05/", substring = true)
        activity.onBackPressedDispatcher.onBackPressed()
        // The player saved this play on leaving: the episode is now the newest entry.
        waitUntil { progressTexts().firstOrNull()?.startsWith("看到 01:05") == true }
    }

    @Test
    fun deleteOneThenClearAll() {
        record(ep1, "第1集", 65_000, server)
        record(ep2, "第2集", 30_000, server)
        openHistory()
        waitForText("第2集")
        // Index 0 is the top row, 第2集, the newest save.
        compose.onAllNodesWithContentDescription("删除")[0].performClick()
        waitUntil { compose.onAllNodesWithText("第2集").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("第1集").assertExists()
        // Clearing is tried with one entry still left, so it must empty a non-empty list down to
        // the empty-state text.
        compose.onNodeWithContentDescription("清空").performClick()
        waitForText("暂无播放历史")
    }

    @Test
    fun anEntryOfAnotherServerSwitchesBeforePlaying() {
        record(ep1, "第1集", 65_000, "127.0.0.1:1") // nothing listens there
        record(ep2, "第2集", 30_000, server)
        openHistory()
        // No connectToStub here, so even the entry of the stub's own server asks to switch before
        // playing; cancelling keeps the list open.
        compose.onNodeWithText("第2集").performClick()
        waitForText("切换连接")
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("第1集").performClick()
        compose.onNodeWithText("切换").performClick()
        waitForText("无法连接到该记录的服务器")
        // A failed switch leaves no connection at all.
        assertNull(activity.connectionRepository.connection.value)

        compose.onNodeWithText("第2集").performClick()
        compose.onNodeWithText("切换").performClick()
        waitForText("00:30/", substring = true)
        // The successful switch connects to the entry's own server and plays from its 30_000 ms
        // position, shown as 00:30.
        assertEquals(stub.port, activity.connectionRepository.connection.value?.port)
    }

    @Test
    fun settingsAreKeptAndRead() {
        fun lightStatusBar() = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars
        // Waits for dark status-bar icons (isAppearanceLightStatusBars true) before 深色 is picked,
        // so the flip below is a real change.
        waitUntil { lightStatusBar() }
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("深色").performClick()
        waitUntil { !lightStatusBar() }
        // One click each must turn these switches on; two are read back after recreation and 调试信息
        // later brings up the player's debug line.
        for (label in listOf("小窗播放", "后台播放", "调试信息")) {
            compose.onNodeWithText(label).performScrollTo().performClick()
        }
        // The first slider is the danmaku opacity.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        val settings = activity.settingsRepository
        // The preference is stored asynchronously, so the stored value is polled rather than read
        // once.
        waitUntil { runBlocking { settings.playerPreferences.first().danmakuAlpha } == 0.5f }

        // Recreating the activity drops its in-memory state, so the checks after this can only
        // pass through stored settings.
        compose.activityRule.scenario.recreate()
        waitUntil { !lightStatusBar() }
        compose.onNodeWithText("后台播放").performScrollTo().assertIsOn()
        // MainActivity reads these two for picture-in-picture and the player's background play.
        runBlocking { assertTrue(settings.smallWindowPlayback.first() && settings.backgroundPlayback.first()) }

        record(ep1, "第1集", 65_000, server)
        connectToStub()
        compose.onNodeWithText("首页").performClick()
        openHistory()
        compose.onNodeWithText("第1集").performClick()
        waitForText("状态", substring = true) // the player's debug line
        compose.onNodeWithContentDescription("弹幕设置").performClick()
        // The 0.5 set through the slider shows as 50% in the player's danmaku panel.
        waitForText("不透明度 50%")
    }

    @Test
    fun startupIsReportedOnceADay() {
        val stats = StatsStubServer().start()
        val settings = activity.settingsRepository
        val statsRepository = activity.statsRepository
        // Off the main thread: the activity's own report holds the same lock and resumes on main.
        fun report() {
            val done = AtomicBoolean()
            // done is set only after reportDailyStartup has returned, so report blocks until the
            // whole attempt is over.
            thread { runBlocking { statsRepository.reportDailyStartup(1) }; done.set(true) }
            waitUntil { done.get() }
        }
        try {
            // The first start had no address, so nothing was sent nor marked; nothing listens on port 1.
            runBlocking { settings.setStatsServerUrl("http://127.0.0.1:1/startup") }
            // Nothing listens on port 1, so this send fails; the single report seen later shows
            // the failure did not mark the day.
            report()
            runBlocking { settings.setStatsServerUrl(stats.url) }
            // Recreating makes the activity's own startup report run against the new address.
            compose.activityRule.scenario.recreate()
            waitUntil { stats.reports.size == 1 }
            // LocalDate.toString gives the ISO yyyy-MM-dd form the report is searched for.
            assertTrue(stats.reports[0].contains(LocalDate.now().toString()))
            // A second start and a direct call on the same day must send nothing more.
            compose.activityRule.scenario.recreate()
            report()
            assertEquals(1, stats.reports.size)

            // An old last_reported_day makes today count as unreported again; commit writes
            // synchronously, so the value is stored before report reads it.
            activity.getSharedPreferences("stats", Context.MODE_PRIVATE).edit()
                .putString("last_reported_day", "2000-01-01").commit()
            report()
            assertEquals(2, stats.reports.size)
        } finally {
            // Stopped in finally so a failed assertion does not leave the receiver running.
            stats.stop()
        }
    }
}
