/*
 * Lays a touch surface over the video that turns drags and holds into seeking, brightness, volume
 * and 2x playback, and shows the value being changed as centered text. The composable keeps the
 * layer size, the player readings and the callbacks in State objects. One long-running pointer
 * loop passes them to handleGestureLayerPointer for each gesture. That loop restarts only when the
 * player or activity changes, so it reads everything through these states to get current values. A
 * separate tap detector turns plain taps into onTap.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.roundToInt

/** What a vertical drag adjusts: the left third brightness, the right third volume. */
internal enum class GestureOverlayMode { Brightness, Volume }

/** Reads the player each time the gesture handler asks, so it always sees the current value. */
private class PlayerValue<T>(private val read: () -> T) : State<T> {
    /**
     * Nothing is cached: each read asks the player again, so a value read in the middle of a
     * gesture is current.
     */
    override val value: T get() = read()
}

/**
 * Minutes are not wrapped into hours: 3 725 000 ms is 3725 s and shows as "62:05".
 */
private fun formatTime(ms: Long) = (ms / 1000).let { "%d:%02d".format(it / 60, it % 60) }

/**
 * The touch layer over the video: a horizontal drag seeks (dragging up past the threshold cancels), a vertical
 * drag at the left side sets the window brightness and at the right the music volume, holding in the lower
 * half plays at 2x until release, and a tap calls onTap. The value being changed shows in the middle.
 */
@Composable
fun PlayerGestureLayer(player: ExoPlayer, activity: Activity?, modifier: Modifier, onTap: () -> Unit) {
    val context = LocalContext.current
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // Read once and remembered; the volume fraction is scaled by this value below.
    val maxVolume = remember { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }
    val scope = rememberCoroutineScope()
    // Filled by onSizeChanged and handed to the pointer handler as the layer size in pixels.
    val width = remember { mutableIntStateOf(0) }
    val height = remember { mutableIntStateOf(0) }
    var overlayText by remember { mutableStateOf<String?>(null) }
    // ExoPlayer reports an unknown duration as a negative constant, so it is clamped to 0.
    val duration = remember(player) { PlayerValue { player.duration.coerceAtLeast(0L) } }
    val position = remember(player) { PlayerValue { player.currentPosition } }
    val speed = remember(player) { PlayerValue { player.playbackParameters.speed } }
    val haptic = rememberUpdatedState(LocalHapticFeedback.current)
    val latestOnTap = rememberUpdatedState(onTap)

    // At 65 000 ms of 1 440 000 ms the overlay reads "1:05 / 24:00", with the release-to-cancel
    // line added when the seek is canceled.
    val showSeek: (Long, Boolean) -> Unit = { ms, canceled ->
        overlayText = "${formatTime(ms)} / ${formatTime(duration.value)}" + if (canceled) "\n松开取消" else ""
    }
    // Each callback goes through rememberUpdatedState, so the pointer loop, which outlives
    // recompositions, always calls the newest lambda.
    val onSeekChange = rememberUpdatedState(showSeek)
    val onSeekStart = rememberUpdatedState<(Long) -> Unit> { showSeek(it, false) }
    val onSeekFinish = rememberUpdatedState<(Long, Boolean) -> Unit> { ms, canceled ->
        if (!canceled) player.seekTo(ms)
        overlayText = null
    }
    val onBrightness = rememberUpdatedState<(Float) -> Unit> { value ->
        activity?.window?.let { window -> window.attributes = window.attributes.apply { screenBrightness = value } }
        overlayText = "亮度 ${(value * 100).roundToInt()}%"
    }
    val onVolume = rememberUpdatedState<(Float) -> Unit> { value ->
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (value * maxVolume).roundToInt(), 0)
        overlayText = "音量 ${(value * 100).roundToInt()}%"
    }
    val onAdjustFinish = rememberUpdatedState<() -> Unit> { overlayText = null }
    val onBoostStart = rememberUpdatedState<() -> Unit> {
        // Speed goes to 2x on hold; onBoostEnd sets it to 1x on release.
        player.setPlaybackSpeed(2f)
        overlayText = "2x 倍速"
    }
    val onBoostEnd = rememberUpdatedState<() -> Unit> {
        player.setPlaybackSpeed(1f)
        overlayText = null
    }

    Box(
        modifier
            .onSizeChanged {
                width.intValue = it.width
                height.intValue = it.height
            }
            // Outside the drag handler, which consumes the moves of a drag so that it is no tap; a long press
            // is no tap either.
            .pointerInput(Unit) { detectTapGestures(onLongPress = {}, onTap = { latestOnTap.value() }) }
            .pointerInput(player, activity) {
                // One gesture per pass: each pass hands the next gesture to the handler, then
                // loops to wait for another.
                awaitPointerEventScope {
                    while (true) {
                        // The same brightness and volume lambdas are passed as both the start and
                        // the change callbacks, so the first move already applies a value and
                        // shows it. The dp distances become pixels with this scope's density.
                        handleGestureLayerPointer(
                            topGestureExclusionPx = 48.dp.toPx(),
                            activity = activity,
                            maxVolume = maxVolume,
                            audioManager = audioManager,
                            coroutineScope = scope,
                            horizontalSlopPx = viewConfiguration.touchSlop,
                            verticalSlopPx = viewConfiguration.touchSlop,
                            maxSeekDeltaMs = 90_000L,
                            cancelThresholdPx = 64.dp.toPx(),
                            verticalAdjustmentScale = 2f,
                            latestDuration = duration,
                            layerWidthPx = width,
                            layerHeightPx = height,
                            latestCurrentPosition = position,
                            latestHapticFeedback = haptic,
                            latestOnSpeedBoostStart = onBoostStart,
                            latestOnSeekPreviewFinish = onSeekFinish,
                            latestOnSeekPreviewStart = onSeekStart,
                            latestOnBrightnessChangeStart = onBrightness,
                            latestOnVolumeChangeStart = onVolume,
                            latestOnSeekPreviewChange = onSeekChange,
                            latestOnBrightnessChange = onBrightness,
                            latestOnVolumeChange = onVolume,
                            latestOnBrightnessChangeFinish = onAdjustFinish,
                            latestOnVolumeChangeFinish = onAdjustFinish,
                            latestPlaybackSpeed = speed,
                            latestOnSpeedBoostEnd = onBoostEnd
                        )
                    }
                }
            }
    ) {
        // The text shows while a gesture has set it and disappears when a finish or boost-end
        // callback sets it back to null.
        overlayText?.let {
            Text(
                it,
                Modifier.align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
                textAlign = TextAlign.Center
            )
        }
    }
}
