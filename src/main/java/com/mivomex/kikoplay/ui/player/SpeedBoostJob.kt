/*
 * Sets both speed-boost flags, plays a long-press haptic, then calls the start callback, reading
 * the latest haptic and callback through State.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

// Holding for one second switches the player into speed boost.
internal suspend fun speedBoostJob(
    speedBoostTriggered: AtomicBoolean,
    speedBoostActive: AtomicBoolean,
    latestHapticFeedback: State<HapticFeedback>,
    latestOnSpeedBoostStart: State<() -> Unit>
) {
    // If the calling coroutine is cancelled during this delay, the job ends before any flag is
    // set.
    delay(1_000)
    speedBoostTriggered.set(true)
    speedBoostActive.set(true)
    latestHapticFeedback.value.performHapticFeedback(HapticFeedbackType.LongPress)
    latestOnSpeedBoostStart.value.invoke()
}
