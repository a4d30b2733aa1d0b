package com.mivomex.kikoplay.service

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.mivomex.kikoplay.data.local.dao.CacheTaskDao
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.data.remote.model.LocalDanmakuResponse
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads one cache task (input: KEY_MEDIA_ID, KEY_SERVER) from the task's own server, not the
 * current connection: the media file, resumed with Range from what is already on disk, then its
 * danmaku beside it as "<file>.danmu.json".
 */
@HiltWorker
class CacheDownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val okHttpClient: OkHttpClient,
    private val cacheTaskDao: CacheTaskDao,
    private val json: Json
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val mediaId = inputData.getString(KEY_MEDIA_ID) ?: return Result.failure()
        val server = inputData.getString(KEY_SERVER) ?: return Result.failure()
        return fileLock(mediaId, server).withLock { download(mediaId, server) }
    }

    private suspend fun download(mediaId: String, server: String): Result {
        val task = cacheTaskDao.get(mediaId, server) ?: return Result.success()
        // A task paused or cancelled before this run began stays as the user left it.
        if (cacheTaskDao.setRunningState(mediaId, server, CacheTaskEntity.STATE_DOWNLOADING) == 0) {
            return Result.success()
        }
        val file = cacheFile(applicationContext, task)
        return try {
            if (!downloadMedia(task, file)) return Result.success()
            // The episode plays without danmaku, so a pool the server cannot give does not fail it.
            task.danmuPool?.let { pool -> runCatching { saveDanmaku(task, pool, file) } }
            cacheTaskDao.complete(mediaId, server, file.path)
            Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            cacheTaskDao.setRunningState(mediaId, server, CacheTaskEntity.STATE_FAILED)
            Result.failure()
        }
    }

    /** Returns false when the work was stopped (paused or cancelled) part way. */
    private suspend fun downloadMedia(task: CacheTaskEntity, file: File): Boolean {
        file.parentFile?.mkdirs()
        var downloaded = file.length()
        val request = Request.Builder()
            .url(serverUrl(task).addPathSegment("media").addPathSegment(task.mediaId).build())
            .apply { if (downloaded > 0) header("Range", "bytes=$downloaded-") }
            .build()
        okHttpClient.newCall(request).execute().use { response ->
            // Nothing left past what is on disk: an earlier run was stopped just before marking it done.
            if (response.code == 416 && downloaded > 0) return true
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A server that ignores Range sends the whole file again.
            if (response.code != 206) downloaded = 0
            val body = response.body ?: throw IOException("empty body")
            val total = body.contentLength().let { if (it < 0) 0 else downloaded + it }
            var reported = downloaded
            FileOutputStream(file, downloaded > 0).use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // Checked after the read, which may have waited long on the network.
                    if (isStopped) return false
                    out.write(buffer, 0, read)
                    downloaded += read
                    if (downloaded - reported >= PROGRESS_STEP) {
                        report(task, downloaded, total)
                        reported = downloaded
                    }
                }
            }
            report(task, downloaded, if (total > 0) total else downloaded)
        }
        return true
    }

    private suspend fun report(task: CacheTaskEntity, downloaded: Long, total: Long) {
        setProgress(workDataOf("downloadedBytes" to downloaded, "totalBytes" to total))
        cacheTaskDao.setProgress(task.mediaId, task.serverAddress, downloaded, total)
    }

    /** Saves the server's raw JSON, once it parses as danmaku, for the player to read offline. */
    private fun saveDanmaku(task: CacheTaskEntity, pool: String, file: File) {
        val url = serverUrl(task).addPathSegments("api/danmu").addQueryParameter("pool", pool).build()
        val text = okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body?.string().orEmpty()
        }
        json.decodeFromString(LocalDanmakuResponse.serializer(), text)
        File(file.path + DANMAKU_SUFFIX).writeText(text)
    }

    private fun serverUrl(task: CacheTaskEntity): HttpUrl.Builder =
        "http://${task.serverAddress}/".toHttpUrl().newBuilder()

    companion object {
        const val KEY_MEDIA_ID = "mediaId"
        const val KEY_SERVER = "serverAddress"
        const val DANMAKU_SUFFIX = ".danmu.json"
        private const val PROGRESS_STEP = 1L shl 20
        private val locks = ConcurrentHashMap<String, Mutex>()

        /**
         * Held while a run writes the task's files. A stopped run still finishes its current read,
         * so a resumed run or a removal waits here for it instead of racing it on the same file.
         */
        fun fileLock(mediaId: String, server: String): Mutex = locks.getOrPut("$server/$mediaId") { Mutex() }

        /** Where a task's file lives, one folder per server so equal media ids do not collide. */
        fun cacheFile(context: Context, task: CacheTaskEntity): File =
            File(context.filesDir, "cache/${task.serverAddress.replace(':', '_')}/${task.mediaId}")
    }
}
