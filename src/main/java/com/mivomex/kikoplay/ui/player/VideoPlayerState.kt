package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.TextureView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import com.mivomex.kikoplay.ui.player.audio.AudioTrackUiItem
import com.mivomex.kikoplay.ui.player.subtitle.SubtitleTrackUiItem
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The player screen's Compose state, written by the player callbacks and read back by them.
internal fun setPlayerPlaybackState(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setIsBuffering(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isAutoAdvanceHandled(state: MutableState<Boolean>) = state.value
internal fun setAutoAdvanceHandled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readLatestDuration(state: State<Long>) = state.value
internal fun readLatestPosition(state: State<Long>) = state.value
internal fun readLatestUiState(state: State<PlayerUiState>) = state.value
internal fun readLatestOnPlayMedia(state: State<(VideoPlayerRoute) -> Unit>) = state.value
internal fun setHandoffFullscreenOnDispose(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isHandoffFullscreenOnDispose(state: MutableState<Boolean>) = state.value
internal fun setVideoSize(state: MutableState<VideoSize?>, value: VideoSize) { state.value = value }
internal fun setSubtitleTracks(subtitleTracks: MutableState<List<SubtitleTrackUiItem>>, next: List<SubtitleTrackUiItem>) { subtitleTracks.value = next }
internal fun setAudioTracks(state: MutableState<List<AudioTrackUiItem>>, value: List<AudioTrackUiItem>) { state.value = value }
internal fun isUserSelectedAudio(state: MutableState<Boolean>) = state.value
internal fun setSelectedAudioTrackId(selectedAudioTrackId: MutableState<String?>, next: String?) { selectedAudioTrackId.value = next }
internal fun setCurrentSubtitleCues(state: MutableState<List<Cue>>, value: List<Cue>) { state.value = value }
internal fun setPlaybackErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setPlayerPlayWhenReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setIsPlaying(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readCurrentPosition(state: MutableLongState) = state.longValue
internal fun readDuration(state: MutableLongState) = state.longValue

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
