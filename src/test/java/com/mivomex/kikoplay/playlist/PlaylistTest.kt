/*
 * Exercises the remote playlist screen against the stub server's media folder, which prepareMedia
 * extends with a tree long enough to scroll. openSeries connects and opens the 番剧A folder, and
 * playedBefore stores a play time on the server over HTTP, as an earlier session would.
 * playAndLeave plays an item, backs out of the player and returns the history row the player
 * saved. The tests check per-folder scroll position, search and filter, a completed cache task
 * making an item play from its file, and marking and caching a selection.
 */
package com.mivomex.kikoplay.playlist

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistTest : AppTestBase() {
    private val ep1 = mediaId("番剧A/第1集.mp4")
    private val ep2 = mediaId("番剧A/第2集.mp4")
    private val server get() = "127.0.0.1:${stub.port}"


    /** Adds a folder of 25 subfolders, one of them with an episode, so that the list scrolls. */
    override fun prepareMedia(root: File) {
        // The base folder is kept, since openSeries and the episode ids rely on 番剧A.
        super.prepareMedia(root)
        // Zero padding makes name order equal number order, 子01 to 子25, and the server lists
        // folders by name.
        for (i in 1..25) File(root, "合集/子%02d".format(i)).mkdirs()
        // Only 子20 gets a video; the list shows it by its file name without extension, 片.
        File(root, "合集/子20/片.mp4").writeBytes(ByteArray(16))
    }


    /**
     * onAllNodes does not fail on zero or several matches as onNodeWithText does, so shown and
     * gone can be polled.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun gone(text: String) = !shown(text)

    private fun openSeries() {
        connectToStub()
        click("打开播放列表")
        waitForText("番剧A")
        click("番剧A")
        waitForText("第2集")
    }

    /** A play time kept by the server, as an earlier play left it. */
    private fun playedBefore(mediaId: String, seconds: Double) = OkHttpClient().newCall(
        Request.Builder().url("http://$server/api/updateTime")
            .post("""{"mediaId":"$mediaId","playTime":$seconds,"playTimeState":1}""".toRequestBody()).build()
    ).execute().close()

    /** Plays [title] from the list, leaves the player, and returns what the player recorded. */
    private fun playAndLeave(title: String, mediaId: String): WatchHistoryEntity {
        click(title)
        // The list's 根目录 text going away shows the player has taken over the screen.
        waitUntil { gone("根目录") }
        // The back press has to run on the UI thread.
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        // The row is written asynchronously after leaving, so it is polled for.
        waitUntil { db { it.watchHistoryDao().get(mediaId) } != null }
        return db { it.watchHistoryDao().get(mediaId) }!!
    }

    @Test
    fun foldersAndBreadcrumbsKeepEachFolderScrollPosition() {
        connectToStub()
        click("打开播放列表")
        waitForText("合集")
        click("合集")
        waitForText("子01")
        // Scrolling down to 子20 pushes 子01 off screen, which the check after the breadcrumb relies
        // on.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("子20"))
        click("子20")
        waitForText("片")
        click("合集") // the breadcrumb
        waitForText("子20")
        // 合集 reopens where it was left, not at its top.
        assertTrue(gone("子01"))
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("番剧A")
    }

    @Test
    fun searchAndFilterNarrowTheFolderAndPlayTheChosenItemFromItsResumePosition() {
        // 12.5 s kept on the server becomes the 12_500 ms resume position checked below.
        playedBefore(ep2, 12.5)
        openSeries()
        click("搜索")
        // "1集" matches 第1集 only, so 第2集 drops out.
        compose.onNode(hasSetTextAction()).performTextInput("1集")
        waitUntil { gone("第2集") }
        // Cancelling the search restores the full folder.
        compose.onNodeWithContentDescription("取消").performClick()
        waitForText("第2集")

        compose.onNodeWithContentDescription("筛选").performClick()
        // 第1集 has no play time on the stub and 第2集 has state 1, so the unfinished filter keeps
        // only 第2集.
        click("未看完")
        waitUntil { gone("第1集") }
        // Shown first, second in the folder.
        val entry = playAndLeave("第2集", ep2)
        assertEquals(12_500L, entry.positionMs)
        assertEquals("番剧A", entry.animeTitle)
        // Source type 0 for a stream from the server, against 2 for the cached copy in the next
        // test.
        assertEquals(0, entry.sourceType)
        assertEquals(server, entry.playbackServer)
    }

    @Test
    fun aCachedCopyFromThisServerPlaysFromItsFile() {
        // A byte copy of 第1集 outside the media folder, so its path differs from the server's file.
        val copy = File(tmp.root, "copy.mp4").apply { writeBytes(File(media, "番剧A/第1集.mp4").readBytes()) }
        // A completed task recorded for this server and 第1集.
        db {
            it.cacheTaskDao().insert(
                CacheTaskEntity(ep1, server, "第1集", "番剧A", ep1, copy.path, CacheTaskEntity.STATE_COMPLETED)
            )
        }
        playedBefore(ep1, 30.0) // the player saves no play that stays at 0
        openSeries()
        // The cached mark shows once the list has matched the task to its item.
        waitUntil { compose.onAllNodesWithContentDescription("已缓存").fetchSemanticsNodes().isNotEmpty() }
        val entry = playAndLeave("第1集", ep1)
        // Source type 2 and the copy's path show it played from the file, while the 30 s resume
        // still comes from the server's time.
        assertEquals(2, entry.sourceType)
        assertEquals(copy.path, entry.localPath)
        assertEquals(30_000L, entry.positionMs)
    }

    @Test
    fun selectionIsMarkedWatchedOnTheServerAndCached() {
        openSeries()
        // A long press starts selection with one item; select-all then takes both episodes.
        compose.onNodeWithText("第1集").performTouchInput { longClick() }
        waitForText("已选择 1 项")
        compose.onNodeWithContentDescription("全选").performClick()
        waitForText("已选择 2 项")
        compose.onNodeWithContentDescription("标记已看").performClick()
        // Marking watched sends state 2 for each selected id to the stub, and both rows then read
        // 已看完.
        waitUntil { stub.playTimes[ep1]?.playTimeState == 2 && stub.playTimes[ep2]?.playTimeState == 2 }
        waitUntil { compose.onAllNodes(hasText("已看完")).fetchSemanticsNodes().size == 2 }

        // A new long press selects 第2集 alone to be cached.
        compose.onNodeWithText("第2集").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("缓存").performClick()
        waitUntil { runBlocking { activity.cacheRepository.getByMediaId(ep2) } != null }
        val task = runBlocking { activity.cacheRepository.getByMediaId(ep2) }!!
        // The task records this server, the item's titles and its pool, which equals the media id.
        assertEquals(listOf(server, "第2集", "番剧A", ep2), listOf(task.serverAddress, task.title, task.animeTitle, task.danmuPool))
        // 第1集 was not in this selection, so no task exists for it.
        assertNull(runBlocking { activity.cacheRepository.getByMediaId(ep1) })
    }
}
