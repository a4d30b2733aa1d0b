/*
 * Tests the download cache end to end. Tasks are enqueued through the activity's cacheRepository,
 * and WorkManager runs CacheDownloadWorker with the application's worker factory while the stub
 * serves the files. The tests then poll the Room row by mediaId until its state changes. Every
 * task names the stub's host:port as its server, so no connection is made. The default library
 * gains an 8 MiB file, so that a pause or cancel arrives before the download ends.
 */
package com.mivomex.kikoplay.cache

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.KikoPlayApplication
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity.Companion.STATE_COMPLETED
import com.mivomex.kikoplay.service.CacheDownloadWorker
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** No connection is made: every task reaches its own server. */
class CacheTest : AppTestBase() {
    /**
     * A getter, not a stored value: property initializers run before the compose rule starts
     * MainActivity, so reading activity here at construction would fail.
     */
    private val repo get() = activity.cacheRepository
    private val server get() = "127.0.0.1:${stub.port}"
    /**
     * Plain values are fine here: mediaId only hashes the path and needs no running app.
     */
    private val ep1 = mediaId("番剧A/第1集.mp4")
    private val big = mediaId("大文件.mp4")

    // Big enough that a pause or cancel lands before its download ends.
    override fun prepareMedia(root: File) {
        super.prepareMedia(root)
        // 8 shl 20 is 8,388,608 bytes. Each byte is index / 7, so any shift in offsets on resume
        // changes the content.
        File(root, "大文件.mp4").writeBytes(ByteArray(8 shl 20) { (it / 7).toByte() })
    }

    @Before
    fun initWorkManager() {
        // Runs after the rules, so the application and its worker factory already exist.
        val app = ApplicationProvider.getApplicationContext<KikoPlayApplication>()
        // The application's worker factory builds CacheDownloadWorker as the app does.
        // SynchronousExecutor runs WorkManager's internal work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build()
        )
    }


    /**
     * Null once no task row exists for the id, which the cancel and delete tests wait for.
     */
    private fun task(mediaId: String = ep1) = runBlocking { repo.getByMediaId(mediaId) }

    private fun enqueue(mediaId: String) = runBlocking { repo.enqueue(mediaId, "第1集", "番剧A", mediaId, server) }

    /**
     * Enqueues episode 1 and waits until its row is completed. The row is read again after the
     * wait, so the returned entity holds localPath and totalBytes.
     */
    private fun download(): CacheTaskEntity {
        enqueue(ep1)
        waitUntil { task()?.state == STATE_COMPLETED }
        return task()!!
    }

    /**
     * The third field is left empty; the entity only lets CacheDownloadWorker report where it
     * stores this media, before any task exists.
     */
    private fun fileOf(mediaId: String) = CacheDownloadWorker.cacheFile(activity, CacheTaskEntity(mediaId, server, ""))

    @Test
    fun enqueueDownloadsFileAndDanmakuFromTheTaskServer() {
        val done = download()
        assertArrayEquals(File(media, "番剧A/第1集.mp4").readBytes(), File(done.localPath!!).readBytes())
        assertTrue(File(done.localPath + CacheDownloadWorker.DANMAKU_SUFFIX).readText().contains("第一条"))
        // 4096 is the size prepareMedia writes for 第1集.mp4.
        assertEquals(4096L, done.totalBytes)
        assertEquals(done, runBlocking { repo.getPlayableCache(ep1, server) })
        assertNull(runBlocking { repo.getPlayableCache(ep1, "127.0.0.1:1") })
        // Enqueued again, the finished task is kept as it is.
        enqueue(ep1)
        // Re-enqueueing a completed task leaves the row equal to the earlier one.
        assertEquals(done, task())
    }

    @Test
    fun pauseStopsTheDownloadAndResumeContinuesFromTheFileOnDisk() {
        val source = File(media, "大文件.mp4").readBytes()
        // Left by an earlier run; bytes the server never sent show that the file was continued.
        val prefix = ByteArray(1000) { 42 }
        // The 1000 bytes of 42 are not in the source at these offsets, so the final file can show
        // that the worker appended to them rather than restarting.
        val file = fileOf(big).apply { parentFile!!.mkdirs(); writeBytes(prefix) }
        enqueue(big)
        val queued = task(big)!!
        runBlocking {
            repo.pauseTask(queued)
            // Taking and releasing the worker's lock for this file waits until the worker has
            // stopped writing, so the length checked next no longer changes.
            CacheDownloadWorker.fileLock(big, server).withLock {}
        }
        assertEquals(CacheTaskEntity.STATE_PAUSED, task(big)!!.state)
        // The file is at least the prefix and not yet complete, so the pause took effect
        // mid-download.
        assertTrue(file.length() in 1000 until source.size)
        runBlocking { repo.resumeTask(queued) }
        waitUntil { task(big)?.state == STATE_COMPLETED }
        // The result is the old prefix followed by the source from byte 1000. The resumed download
        // therefore started at the file's existing length.
        assertArrayEquals(prefix + source.copyOfRange(1000, source.size), file.readBytes())
    }

    @Test
    fun cancelRemovesTheTaskAndWhatItWrote() {
        enqueue(big)
        runBlocking { repo.cancelTask(task(big)!!) }
        assertNull(task(big))
        assertFalse(fileOf(big).exists())
    }

    @Test
    fun downloadErrorFailsTheTask() {
        // An id that no file in the media folder hashes to.
        enqueue("0123456789abcdef")
        waitUntil { task("0123456789abcdef")?.state == CacheTaskEntity.STATE_FAILED }
    }

    @Test
    fun cacheTabOpensOnCompletedWhenNothingRunsAndDeletesThere() {
        val done = download()
        compose.onNodeWithText("缓存").performClick()
        // With no task running, the completed tab is the one selected; it counts the single
        // finished task.
        compose.onNodeWithText("已完成 (1)").assertIsSelected()
        compose.onNodeWithContentDescription("删除").performClick()
        waitUntil { task() == null }
        assertFalse(File(done.localPath!!).exists())
    }

    @Test
    fun playingACompletedTaskOpensThePlayerOnTheLocalFile() {
        val done = download()
        // Turned on before the player opens, so its debug line is shown.
        runBlocking { activity.settingsRepository.setDebugInfoEnabled(true) }
        compose.onNodeWithText("缓存").performClick()
        compose.onNodeWithText("第1集").performClick()
        // The player's debug line shows the URI it plays.
        waitForText(done.localPath!!, substring = true)
    }
}
