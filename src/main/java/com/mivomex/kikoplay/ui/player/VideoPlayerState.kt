package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.TextureView
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import androidx.media3.common.VideoSize
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The episode after mediaId in the list; none when mediaId is last or not listed. */
internal fun nextEpisodeAfter(episodes: List<EpisodeUiItem>, mediaId: String): EpisodeUiItem? =
    episodes.indexOfFirst { it.mediaId == mediaId }.takeIf { it >= 0 }?.let { episodes.getOrNull(it + 1) }

internal fun isLandscapeRequested(orientation: Int?) = orientation in setOf(
    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
)

/** A wide split window shows the portrait layout already, so the next episode is not forced sideways. */
internal fun shouldKeepLandscapeOnHandoff(
    isWideSplitWindow: Boolean,
    activity: Activity?,
    latestUiState: State<PlayerUiState>,
    latestIsLandscape: State<Boolean>
) = !isWideSplitWindow &&
    (latestUiState.value.isFullscreen || isLandscapeRequested(activity?.requestedOrientation) || latestIsLandscape.value)

/** Within the last seconds an episode counts as finished (the credits are seldom watched to the end). */
internal fun playTimeStateAt(positionMs: Long, durationMs: Long) =
    if (durationMs > 0 && positionMs >= durationMs - FINISHED_MARGIN_MS) 2 else 1

private const val FINISHED_MARGIN_MS = 3_000L

/**
 * The last save of this play (leaving or ending), sent to the server too; it runs once until playback
 * leaves the end again. The frame on screen becomes the thumbnail, or failing that the frame of the
 * source at the position.
 */
internal fun syncTerminalPlayState(
    finalHistorySaved: AtomicBoolean,
    viewModel: VideoPlayerViewModel,
    latestUiState: State<PlayerUiState>,
    latestTextureView: State<TextureView?>,
    latestContext: State<Context>,
    latestVideoSize: State<VideoSize?>,
    finalPosition: Long,
    finalDuration: Long
) {
    if (!finalHistorySaved.compareAndSet(false, true)) return
    val size = latestVideoSize.value?.takeIf { it.width > 0 && it.height > 0 }
    val thumbHeight = size?.let { THUMB_WIDTH * it.height / it.width } ?: (THUMB_WIDTH * 9 / 16)
    val shown = latestTextureView.value?.takeIf { it.isAvailable }?.getBitmap(THUMB_WIDTH, thumbHeight)
    val mediaUri = latestUiState.value.mediaUri
    val context = latestContext.value.applicationContext
    val position = if (finalDuration > 0) finalPosition.coerceIn(0, finalDuration) else finalPosition.coerceAtLeast(0)
    // Started at once on the main thread and non-cancellable before its first suspension, so leaving the
    // screen (which clears the view model) cannot drop it.
    viewModel.viewModelScope.launch {
        withContext(NonCancellable) {
            val thumbnail = withContext(Dispatchers.IO) {
                (shown ?: mediaUri?.let { frameOf(context, it, position, thumbHeight) })?.toJpeg()
            }
            viewModel.syncPlayTimeNonCancellable(
                thumbnail, position, finalDuration, playTimeStateAt(position, finalDuration), true, position / 1000.0
            )
        }
    }
}

private const val THUMB_WIDTH = 320

private fun frameOf(context: Context, uri: String, positionMs: Long, height: Int): Bitmap? = runCatching {
    val retriever = MediaMetadataRetriever()
    try {
        if (uri.startsWith("http")) retriever.setDataSource(uri, emptyMap()) else retriever.setDataSource(context, Uri.fromFile(File(uri)))
        retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            ?.let { Bitmap.createScaledBitmap(it, THUMB_WIDTH, height, true) }
    } finally {
        retriever.release()
    }
}.getOrNull()

private fun Bitmap.toJpeg(): ByteArray = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
