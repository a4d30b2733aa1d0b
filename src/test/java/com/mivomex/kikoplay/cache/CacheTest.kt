package com.mivomex.kikoplay.cache

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.mivomex.kikoplay.AppTestBase
import com.mivomex.kikoplay.KikoPlayApplication
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.service.CacheDownloadWorker
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CacheTest : AppTestBase() {
    // The worker's steps wait here until the test runs them, so a task can be paused before it starts.
    private val steps = LinkedBlockingQueue<Runnable>()
    private val repo get() = activity.cacheRepository
    private val server get() = "127.0.0.1:${stub.port}"
    private val ep1 = idOf("番剧A/第1集.mp4")

    @Before
    fun initWorkManager() {
        val app = ApplicationProvider.getApplicationContext<KikoPlayApplication>()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(steps::add)
                .setTaskExecutor(SynchronousExecutor()).build()
        )
    }

    private fun idOf(path: String) =
        MessageDigest.getInstance("MD5").digest(path.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)

    private fun task(mediaId: String = ep1) = runBlocking { repo.getByMediaId(mediaId) }

    private fun runWorkUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "work did not finish" }
            shadowOf(Looper.getMainLooper()).idle()
            steps.poll(20, TimeUnit.MILLISECONDS)?.run()
        }
    }

    private fun enqueue(mediaId: String = ep1) = runBlocking { repo.enqueue(mediaId, "第1集", "番剧A", mediaId, server) }

    private val source get() = File(media, "番剧A/第1集.mp4").readBytes()

    @Test
    fun enqueueDownloadsFileAndDanmakuFromTheTaskServer() {
        enqueue()
        runWorkUntil { task()?.state == CacheTaskEntity.STATE_COMPLETED }
        val done = task()!!
        assertArrayEquals(source, File(done.localPath!!).readBytes())
        assertTrue(File(done.localPath + CacheDownloadWorker.DANMAKU_SUFFIX).readText().contains("第一条"))
        assertEquals(4096L, done.totalBytes)
        assertEquals(done, runBlocking { repo.getPlayableCache(ep1, server) })
        assertNull(runBlocking { repo.getPlayableCache(ep1, "127.0.0.1:1") })
        // A second enqueue of the same episode from the same server downloads nothing again.
        enqueue()
        runWorkUntil { steps.isEmpty() }
        assertEquals(1, stub.requests.count { it.startsWith("/media/") })
    }

    @Test
    fun pausedTaskResumesFromItsPartialFile() {
        enqueue()
        runBlocking { repo.pauseTask(task()!!) }
        runWorkUntil { steps.isEmpty() }
        assertEquals(CacheTaskEntity.STATE_PAUSED, task()!!.state)
        assertTrue(stub.requests.none { it.startsWith("/media/") })
        // What a download stopped half way leaves on disk.
        val file = CacheDownloadWorker.cacheFile(activity, task()!!)
        file.parentFile!!.mkdirs()
        file.writeBytes(source.copyOf(1000))
        runBlocking { repo.resumeTask(task()!!) }
        runWorkUntil { task()?.state == CacheTaskEntity.STATE_COMPLETED }
        assertArrayEquals(source, file.readBytes())
    }
}
