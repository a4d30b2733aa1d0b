/*
 * Hands playback to another episode: it picks a fullscreen flag, stores it in
 * handoffFullscreenOnDispose, then passes the episode's resolved route to onPlayMedia with
 * isFullscreen replaced by that flag.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute

internal suspend fun handoffAndPlayEpisode(
    shouldUseFullscreenPlayer: Boolean,
    activity: Activity?,
    onPlayMedia: (VideoPlayerRoute) -> Unit,
    viewModel: VideoPlayerViewModel,
    episode: EpisodeUiItem,
    handoffFullscreenOnDispose: MutableState<Boolean>
) {
    // Fullscreen mode always keeps landscape; otherwise the activity's requested orientation
    // decides, and a null activity passes null.
    val keepLandscape = if (shouldUseFullscreenPlayer) {
        true
    } else {
        isLandscapeRequested(activity?.requestedOrientation)
    }
    handoffFullscreenOnDispose.value = keepLandscape
    onPlayMedia(
        viewModel.resolvePlaybackRouteForEpisode(episode).copy(isFullscreen = keepLandscape)
    )
}
