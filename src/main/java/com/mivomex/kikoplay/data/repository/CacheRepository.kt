package com.mivomex.kikoplay.data.repository

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.mivomex.kikoplay.data.local.dao.CacheTaskDao
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.service.CacheDownloadWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.withLock

/** Episodes cached for offline play; each task is downloaded by its own unique CacheDownloadWorker. */
@Singleton
class CacheRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dao: CacheTaskDao
) {
    val activeTasks: Flow<List<CacheTaskEntity>> = dao.observeActive()
    val completedTasks: Flow<List<CacheTaskEntity>> = dao.observeCompleted()

    // Looked up per call: WorkManager is set up on first use, after the application is created.
    private val workManager get() = WorkManager.getInstance(context)

    /** An episode already cached or queued from this server is left as it is. */
    suspend fun enqueue(
        mediaId: String,
        episodeTitle: String,
        animeTitle: String?,
        danmaku: String?,
        serverAddress: String
    ) {
        val task = CacheTaskEntity(mediaId, serverAddress, episodeTitle, animeTitle, danmaku)
        if (dao.insert(task) != -1L) start(task)
    }

    /** A finished copy first, from whichever server. */
    suspend fun getByMediaId(mediaId: String): CacheTaskEntity? =
        dao.getAll(mediaId).let { tasks -> tasks.firstOrNull { it.isCompleted } ?: tasks.firstOrNull() }

    /** A finished copy whose file is still there, from server when one is given. */
    suspend fun getPlayableCache(mediaId: String, server: String?): CacheTaskEntity? =
        dao.getAll(mediaId).firstOrNull {
            it.isCompleted && (server == null || it.serverAddress == server) &&
                it.localPath?.let { path -> File(path).exists() } == true
        }

    /** The partial file stays, so resuming continues from it. */
    suspend fun pauseTask(task: CacheTaskEntity) {
        dao.setRunningState(task.mediaId, task.serverAddress, CacheTaskEntity.STATE_PAUSED)
        workManager.cancelUniqueWork(workName(task))
    }

    /** Also retries a failed task. */
    suspend fun resumeTask(task: CacheTaskEntity) {
        dao.setState(task.mediaId, task.serverAddress, CacheTaskEntity.STATE_QUEUED)
        start(task)
    }

    /** Stops the download and removes the task with whatever it has written. */
    suspend fun cancelTask(task: CacheTaskEntity) {
        workManager.cancelUniqueWork(workName(task))
        // Taken once a stopped run has let go; a run that starts later finds no row.
        CacheDownloadWorker.fileLock(task.mediaId, task.serverAddress).withLock {
            val file = CacheDownloadWorker.cacheFile(context, task)
            file.delete()
            File(file.path + CacheDownloadWorker.DANMAKU_SUFFIX).delete()
            dao.delete(task)
        }
    }

    /** A finished task's files lie where its download put them, so this is the same removal. */
    suspend fun deleteCompleted(task: CacheTaskEntity) = cancelTask(task)

    private fun start(task: CacheTaskEntity) {
        val request = OneTimeWorkRequestBuilder<CacheDownloadWorker>()
            .setInputData(
                workDataOf(
                    CacheDownloadWorker.KEY_MEDIA_ID to task.mediaId,
                    CacheDownloadWorker.KEY_SERVER to task.serverAddress
                )
            )
            .build()
        workManager.enqueueUniqueWork(workName(task), ExistingWorkPolicy.REPLACE, request)
    }

    private fun workName(task: CacheTaskEntity) = "cache:${task.serverAddress}/${task.mediaId}"

    private val CacheTaskEntity.isCompleted get() = state == CacheTaskEntity.STATE_COMPLETED
}
