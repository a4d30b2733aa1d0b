/*
 * Runs syncPlayTimeBlock under NonCancellable, so both the local history write and the server
 * upload finish even if the calling coroutine is cancelled.
 */
package com.mivomex.kikoplay.ui.player

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun VideoPlayerViewModel.syncPlayTimeNonCancellable(
    thumbnailData: ByteArray?,
    safePositionMs: Long,
    durationMs: Long,
    playTimeState: Int,
    isTerminalSync: Boolean,
    playTimeSeconds: Double,
) =
    withContext(NonCancellable) {
        syncPlayTimeBlock(thumbnailData, safePositionMs, durationMs, playTimeState, isTerminalSync, playTimeSeconds)
    }
