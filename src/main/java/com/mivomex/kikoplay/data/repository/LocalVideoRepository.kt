package com.mivomex.kikoplay.data.repository

import android.content.Context
import android.provider.MediaStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One of the phone's videos. duration in ms, dateAdded in seconds, folder is the file's directory. */
data class LocalVideo(
    val id: Long,
    val displayName: String,
    val path: String,
    val size: Long,
    val duration: Long,
    val dateAdded: Long,
    val folder: String
)

/** Reads the phone's videos from MediaStore; the caller must hold the read permission. */
@Singleton
class LocalVideoRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    suspend fun getVideos(): List<LocalVideo> = withContext(Dispatchers.IO) {
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED
        )
        val videos = mutableListOf<LocalVideo>()
        context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                // Without a file path the player has nothing to open.
                val path = c.getString(2) ?: continue
                videos += LocalVideo(
                    id = c.getLong(0),
                    displayName = c.getString(1) ?: path.substringAfterLast('/'),
                    path = path,
                    size = c.getLong(3),
                    duration = c.getLong(4),
                    dateAdded = c.getLong(5),
                    folder = path.substringBeforeLast('/', "")
                )
            }
        }
        videos
    }
}
