/*
 * Runs one pointer-gesture loop per touch over the player surface and classifies it from the first
 * pointer's movement relative to where it went down. A touch becomes a horizontal seek preview, a
 * vertical brightness or volume drag, or a press-and-hold speed boost. Touches that start inside
 * the top exclusion band are ignored. Callbacks are read through State holders at the moment they
 * fire, so the caller can swap them without restarting the loop. Each recognised gesture reports a
 * start, its changes and a finish, then ends handling for that touch.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.media.AudioManager
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

internal suspend fun PointerInputScope.awaitGestureLayer(
    gestureTopExclusionPx: Float,
    activity: Activity?,
    maxVolume: Int,
    audioManager: AudioManager,
    coroutineScope: CoroutineScope,
    seekTouchSlopPx: Float,
    brightnessTouchSlopPx: Float,
    maxSeekStepMs: Long,
    cancelSeekThresholdPx: Float,
    gestureSensitivity: Float,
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
    awaitEachGesture {
        // requireUnconsumed = false accepts a down even if a child already consumed it.
        val down = awaitFirstDown(requireUnconsumed = false)
        val startX = down.position.x
        val startY = down.position.y
        if (startY <= gestureTopExclusionPx) return@awaitEachGesture

        // -1 means the starting level has not been read yet; the vertical drag reads it on its
        // first movement.
        var initialVolume = -1
        var initialBrightness = -1f

        while (true) {
            val event = awaitPointerEvent()
            val pressed = event.changes.any { it.pressed }
            // Lifting every pointer before any gesture is recognised ends the touch with no
            // callbacks.
            if (!pressed) break

            // Only the pointer that went down first drives classification.
            val change = event.changes.firstOrNull { it.id == down.id }

            if (change != null) {
                val dx = change.position.x - startX
                val dy = change.position.y - startY
                val absX = abs(dx)
                val absY = abs(dy)

                // Once movement passes either slop it is marked consumed for other pointer
                // handlers.
                if (absX > seekTouchSlopPx || absY > brightnessTouchSlopPx) {
                    change.consume()
                }

                // Horizontal wins only when it beats the vertical distance and exceeds the seek
                // slop.
                if (absX > absY && absX > seekTouchSlopPx) {
                    var seekMs = 0L
                    var isCanceling = false

                    latestOnSeekPreviewStart.value(latestCurrentPosition.value)

                    try {
                        drag(down.id) { dragChange ->
                            val diff = dragChange.position.x - startX
                            // Upward distance is measured from the position at which seeking was
                            // recognised, not from the original down point.
                            val upwardDistance = change.position.y - dragChange.position.y

                            // Offset scales with the fraction of width dragged: width 1000 px and
                            // maxSeekStepMs 90000 turn a 250 px rightward drag into 22500 ms, and
                            // a leftward drag gives a negative value.
                            var localSeek = (diff / size.width * maxSeekStepMs).toLong()
                            // Dragging upward past the threshold cancels the seek.
                            if (upwardDistance > cancelSeekThresholdPx) {
                                localSeek = 0L
                                isCanceling = true
                            } else {
                                isCanceling = false
                            }
                            seekMs = localSeek
                            dragChange.consume()
                            latestOnSeekPreviewChange.value(localSeek, isCanceling)
                        }
                    } finally {
                        // finally reports the last offset even if the drag is cancelled, so the
                        // preview is always closed.
                        latestOnSeekPreviewFinish.value(seekMs, isCanceling)
                    }
                    break
                }

                // Vertical drags count only when they start outside the middle band; for width
                // 1000 a start between 400 and 600 px is excluded.
                if (absY > absX && absY > brightnessTouchSlopPx && (startX < layerWidthPx.intValue * 0.4f || startX > layerWidthPx.intValue * 0.6f)) {
                    // Left half adjusts brightness, right half adjusts volume.
                    val isBrightness = startX < layerWidthPx.intValue * 0.5f

                    drag(down.id) { dragChange ->
                        val diffY = dragChange.position.y - startY

                        dragChange.consume()

                        // Upward movement is positive: height 2000 and sensitivity 1 turn a 500 px
                        // upward drag into 0.25.
                        val deltaRatio = (-diffY / size.height.toFloat()) * gestureSensitivity

                        if (isBrightness) {
                            if (initialBrightness < 0f) {
                                // A negative window brightness means no override is set, so 0.5 is
                                // used as the start.
                                initialBrightness = activity?.window?.attributes?.screenBrightness
                                    ?.takeIf { it >= 0f } ?: 0.5f
                                latestOnBrightnessChangeStart.value(initialBrightness)
                            }
                            // Each step is computed from the starting level and the total
                            // displacement, so repeated events do not compound.
                            val brightness = (initialBrightness + deltaRatio).coerceIn(0.01f, 1f)
                            activity?.window?.let { window ->
                                val params = window.attributes
                                params.screenBrightness = brightness
                                window.attributes = params
                            }
                            // The reported value is truncated to two decimals, so 0.4567 becomes
                            // 0.45.
                            latestOnBrightnessChange.value(
                                (brightness * 100f).toInt() / 100f
                            )
                        } else {
                            if (initialVolume < 0) {
                                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                latestOnVolumeChangeStart.value(initialVolume.toFloat())
                            }
                            // Example: start 5, max 15 and ratio 0.25 add 3 (3.75 truncated) for a
                            // target of 8.
                            val targetVolume = (initialVolume + (deltaRatio * maxVolume).toInt()).coerceIn(0, maxVolume)
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0)
                            // Reading the volume back gives the callback the level the system
                            // actually applied.
                            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                            latestOnVolumeChange.value(currentVolume.toFloat())
                        }
                    }

                    // Finish callbacks fire only for the kind that started, because the other
                    // starting value is still negative.
                    if (initialBrightness >= 0f) {
                        latestOnBrightnessChangeFinish.value()
                    }
                    if (initialVolume >= 0) {
                        latestOnVolumeChangeFinish.value()
                    }
                    break
                }

                // Holding without moving starts a temporary speed boost until release.
                if (absX <= seekTouchSlopPx && sqrt(dx * dx + dy * dy) < brightnessTouchSlopPx && startY <= layerHeightPx.intValue.toFloat()) {
                    // The boost starts only after 200 ms of holding; releasing sooner cancels the
                    // job before it runs.
                    val holdJob = coroutineScope.launch {
                        delay(200L)
                        latestHapticFeedback.value.performHapticFeedback(HapticFeedbackType.LongPress)
                        latestOnSpeedBoostStart.value()
                    }
                    try {
                        waitForUpOrCancellation()
                    } finally {
                        holdJob.cancel()
                        // The end callback is sent only if playback speed reads exactly 2f, so an
                        // early release sends it only when the speed was already 2f.
                        if (latestPlaybackSpeed.value == 2f) {
                            latestOnSpeedBoostEnd.value()
                        }
                    }
                    break
                }

                // The touch ends only when the larger movement equals the smaller slop within
                // 0.0001; otherwise the loop waits for the next event.
                val maxMovement = max(absX, absY)
                val minSlop = min(seekTouchSlopPx, brightnessTouchSlopPx)
                if (abs(maxMovement - minSlop) <= 0.0001f) return@awaitEachGesture
            }
        }
    }
}
