/*
 * Handles one touch sequence on the player's gesture layer, from the first down until that pointer
 * lifts or leaves the event stream, and turns it into seek, brightness, volume or speed-boost
 * callbacks. At the down it snapshots the playback position, brightness and volume, and picks an
 * edge mode from where the touch landed. For lower-half touches it launches a coroutine that
 * shares two atomic flags with the event loop. The loop sums drag distance until a slop is
 * crossed, then commits to one adjustment and reports each move. The finally block cancels that
 * coroutine and sends the matching finish or end callbacks, even when the loop is cancelled.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.media.AudioManager
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.handleGestureLayerPointer(
    topGestureExclusionPx: Float,
    activity: Activity?,
    maxVolume: Int,
    audioManager: AudioManager,
    coroutineScope: CoroutineScope,
    horizontalSlopPx: Float,
    verticalSlopPx: Float,
    maxSeekDeltaMs: Long,
    cancelThresholdPx: Float,
    verticalAdjustmentScale: Float,
    latestDuration: State<Long>,
    layerWidthPx: MutableIntState,
    layerHeightPx: MutableIntState,
    latestCurrentPosition: State<Long>,
    latestHapticFeedback: State<HapticFeedback>,
    latestOnSpeedBoostStart: State<() -> Unit>,
    latestOnSeekPreviewFinish: State<(Long, Boolean) -> Unit>,
    latestOnSeekPreviewStart: State<(Long) -> Unit>,
    latestOnBrightnessChangeStart: State<(Float) -> Unit>,
    latestOnVolumeChangeStart: State<(Float) -> Unit>,
    latestOnSeekPreviewChange: State<(Long, Boolean) -> Unit>,
    latestOnBrightnessChange: State<(Float) -> Unit>,
    latestOnVolumeChange: State<(Float) -> Unit>,
    latestOnBrightnessChangeFinish: State<() -> Unit>,
    latestOnVolumeChangeFinish: State<() -> Unit>,
    latestPlaybackSpeed: State<Float>,
    latestOnSpeedBoostEnd: State<() -> Unit>,
) {
    // Duration is read once per gesture, so every seek preview of this touch is clamped against
    // the same value.
    val duration = latestDuration.value
    // Returns before waiting for a down when the layer is unmeasured, since the math below divides
    // by its width and height.
    if (layerWidthPx.intValue <= 0 || layerHeightPx.intValue <= 0) return

    val down = awaitFirstDown(requireUnconsumed = false)
    val seekStartPosition = latestCurrentPosition.value
    val startX = down.position.x
    val startY = down.position.y
    // On a 900px-wide layer, x < 300 means brightness, x > 600 means volume, and the middle gives
    // null, so a vertical drag there adjusts nothing.
    val horizontalEdgeMode = when {
        startX < layerWidthPx.intValue / 3f -> GestureOverlayMode.Brightness
        startX > layerWidthPx.intValue * 2f / 3f -> GestureOverlayMode.Volume
        else -> null
    }
    val startedBelowTopExclusion = startY >= topGestureExclusionPx
    // A negative window brightness means no override is set, so 0.5 is the starting level.
    val startBrightness = activity?.window?.attributes?.screenBrightness
        ?.takeIf { it >= 0f }
        ?: 0.5f
    // Volume is normalised to 0..1, and a maxVolume of 0 starts at 0 instead of dividing by zero.
    val startVolume = if (maxVolume > 0) {
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
    } else {
        0f
    }
    val lowerHalfTouch = startY >= layerHeightPx.intValue * 0.5f
    var draggingSeek = false
    var draggingBrightness = false
    var draggingVolume = false
    var seekCanceled = false
    var seekFinished = false
    var previewPosition = seekStartPosition
    // These flags are shared with the speed boost coroutine, which sets them while this loop reads
    // them.
    val longPressTriggered = AtomicBoolean()
    val speedBoostActive = AtomicBoolean()
    var accumulatedDragX = 0f
    var accumulatedDragY = 0f
    val boostJob = if (startedBelowTopExclusion && lowerHalfTouch) {
        coroutineScope.launch {
            speedBoostJob(
                speedBoostActive = speedBoostActive,
                speedBoostTriggered = longPressTriggered,
                latestHapticFeedback = latestHapticFeedback,
                latestOnSpeedBoostStart = latestOnSpeedBoostStart
            )
        }
    } else {
        null
    }
    try {
        while (true) {
            val event = awaitPointerEvent()
            // The gesture ends when the tracked pointer no longer appears in the event.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                if (draggingSeek) {
                    seekFinished = true
                    // Reporting here and setting seekFinished keeps the finally block from sending
                    // a second finish.
                    latestOnSeekPreviewFinish.value(previewPosition, seekCanceled)
                }
                break
            }

            val drag = change.position - change.previousPosition
            accumulatedDragX += drag.x
            accumulatedDragY += drag.y
            val totalX = abs(accumulatedDragX)
            val totalY = abs(accumulatedDragY)

            // Touches that start inside the top exclusion band never start an adjustment, and
            // their events are not consumed.
            if (!startedBelowTopExclusion) {
                if (totalX >= horizontalSlopPx || totalY >= verticalSlopPx) {
                    boostJob?.cancel()
                }
                continue
            }

            // The mode is chosen once, and not at all after a long press has fired. The dominant
            // axis wins: with both slops at 20, dx 30 and dy 10 starts a seek. A drag past a slop
            // that fits no mode only cancels the boost job.
            if (!draggingSeek && !draggingBrightness && !draggingVolume && !longPressTriggered.get()) {
                if (totalX >= horizontalSlopPx && totalX > totalY) {
                    draggingSeek = true
                    boostJob?.cancel()
                    latestOnSeekPreviewStart.value(seekStartPosition)
                    previewPosition = seekStartPosition
                } else if (horizontalEdgeMode != null && totalY >= verticalSlopPx && totalY > totalX) {
                    boostJob?.cancel()
                    if (horizontalEdgeMode == GestureOverlayMode.Brightness) {
                        draggingBrightness = true
                        latestOnBrightnessChangeStart.value(startBrightness)
                    } else {
                        draggingVolume = true
                        latestOnVolumeChangeStart.value(startVolume)
                    }
                } else if (totalX >= horizontalSlopPx || totalY >= verticalSlopPx) {
                    boostJob?.cancel()
                }
            }

            if (draggingSeek) {
                change.consume()
                // A drag across the full layer width moves by at most maxSeekDeltaMs (capped by the duration).
                previewPosition = (
                        seekStartPosition + maxSeekDeltaMs.coerceAtMost(duration) * (accumulatedDragX / layerWidthPx.intValue)
                            .coerceIn(-1f, 1f)
                        ).toLong().coerceIn(0L, duration)
                // Dragging upward by at least cancelThresholdPx marks the seek canceled, and
                // moving back down clears it.
                seekCanceled = -accumulatedDragY >= cancelThresholdPx
                // Example: width 1000, dragX 250, maxSeekDeltaMs 120000, duration 600000 gives
                // start + 30000; drags wider than the layer clamp to ±1.
                latestOnSeekPreviewChange.value(previewPosition, seekCanceled)
            } else if (draggingBrightness) {
                change.consume()
                // Upward drags raise the level: height 1000, a 250px upward drag and scale 1 give
                // +0.25, with brightness floored at 0.01.
                val deltaRatio = -accumulatedDragY / layerHeightPx.intValue * verticalAdjustmentScale
                latestOnBrightnessChange.value((startBrightness + deltaRatio).coerceIn(0.01f, 1f))
            } else if (draggingVolume) {
                change.consume()
                val deltaRatio = -accumulatedDragY / layerHeightPx.intValue * verticalAdjustmentScale
                latestOnVolumeChange.value((startVolume + deltaRatio).coerceIn(0f, 1f))
            } else if (longPressTriggered.get()) {
                change.consume()
            } else if (speedBoostActive.get()) {
                change.consume()
            }
        }
    } finally {
        boostJob?.cancel()
        if (draggingSeek && !seekFinished) {
            latestOnSeekPreviewFinish.value(previewPosition, seekCanceled)
        }
        if (draggingBrightness) {
            latestOnBrightnessChangeFinish.value()
        }
        if (draggingVolume) {
            latestOnVolumeChangeFinish.value()
        }
        // The end callback also fires whenever the current speed is exactly 2f, even if neither
        // flag is set.
        if (speedBoostActive.get() || longPressTriggered.get() || latestPlaybackSpeed.value == 2f) {
            latestOnSpeedBoostEnd.value()
        }
    }
}
