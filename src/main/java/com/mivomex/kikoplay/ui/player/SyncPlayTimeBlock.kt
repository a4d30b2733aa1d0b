/*
 * Saves the playback position to local watch history, then, on a terminal sync, reports the play
 * time to the connected server. The local record runs first and its returned thumbnail replaces
 * the passed one for the upload. Each step has its own try block that swallows exceptions, so a
 * failed local record never stops the upload. The upload runs only for source type 0 with progress
 * sync enabled.
 */
package com.mivomex.kikoplay.ui.player

import android.util.Base64
import com.mivomex.kikoplay.data.remote.model.UpdateTimeRequest

internal suspend fun VideoPlayerViewModel.syncPlayTimeBlock(
    thumbnailData: ByteArray?,
    safePositionMs: Long,
    durationMs: Long,
    playTimeState: Int,
    isTerminalSync: Boolean,
    playTimeSeconds: Double,
) {
    // Replaced by the result of record, so the upload sends that value; if the try block throws
    // first, the passed thumbnail is kept.
    var localThumbnailData = thumbnailData
    try {
        val conn = connectionManager.connection.value
        val server = conn?.let { "${it.host}:${it.port}" }
        val cached = cacheRepository.getByMediaId(route.mediaId)

        // The route's own path takes precedence over the cached entry's path.
        val localPath = route.localPath ?: cached?.localPath

        // Source 0 uses the live connection's host:port, source 2 prefers the address stored with
        // its cache entry, and any other type gets null.
        val playbackServer = when (route.sourceType) {
            0 -> server
            2 -> cached?.serverAddress ?: server
            else -> null
        }

        val isCached = when (route.sourceType) {
            2 -> true
            // A source 0 item counts as cached only when a playable cache exists for this same
            // server.
            0 -> cacheRepository.getPlayableCache(route.mediaId, playbackServer) != null
            else -> false
        }

        val mediaUrl = when (route.sourceType) {
            0 -> mediaUrlBuilder.buildMediaUrl(route.mediaId)
            2 -> playbackServer?.let { "http://$it/media/${route.mediaId}" }
            else -> null
        }

        localThumbnailData = watchHistoryRepository.record(
            mediaId = route.mediaId,
            title = route.title,
            animeTitle = route.animeTitle,
            positionMs = safePositionMs,
            durationMs = durationMs,
            state = playTimeState,
            sourceType = route.sourceType,
            isCached = isCached,
            mediaUrl = mediaUrl,
            localPath = localPath,
            thumbnailData = thumbnailData,
            danmuPool = route.danmuPool,
            playbackServer = playbackServer,
        )
    } catch (_: Exception) {}

    // All three conditions must hold, so non-terminal syncs only update local history.
    if (isTerminalSync && route.sourceType == 0 && uiState.value.isSyncPlayProgressEnabled) {
        try {
            val conn = connectionManager.connection.value
            val serverVersion = conn?.kikoVersion
            // The thumbnail is only sent to servers at version 200100 or later
            val shouldSendThumbnail = conn != null &&
                serverVersion != null &&
                serverVersion >= 200100

            // NO_WRAP keeps the Base64 text on one line; when the server version is unknown or too
            // old, or no thumbnail exists, preview is sent as null.
            val encodedThumbnail = if (shouldSendThumbnail && localThumbnailData != null) {
                Base64.encodeToString(
                    localThumbnailData,
                    Base64.NO_WRAP
                )
            } else {
                null
            }

            api.updatePlayTime(
                UpdateTimeRequest(
                    mediaId = route.mediaId,
                    playTime = playTimeSeconds,
                    playTimeState = playTimeState,
                    preview = encodedThumbnail,
                )
            )
        } catch (_: Exception) {}
    }
}
