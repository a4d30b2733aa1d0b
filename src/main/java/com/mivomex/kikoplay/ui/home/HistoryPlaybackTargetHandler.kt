/*
 * Wraps a plain playback callback as a suspend function that passes each target straight to it
 * without suspending.
 */
package com.mivomex.kikoplay.ui.home

import com.mivomex.kikoplay.data.repository.HistoryPlaybackTarget

internal fun historyPlaybackTargetHandler(
    onPlay: (HistoryPlaybackTarget) -> Unit
): suspend (HistoryPlaybackTarget) -> Unit = { target ->
    onPlay(target)
}
