/*
 * Handles disposal of a Compose video player. When the effect leaves composition, it clears
 * picture-in-picture state. If the position moved past zero, it hands that position to
 * syncTerminalPlayState. It then releases the ExoPlayer and drops the orientation request, unless
 * a fullscreen handoff is pending. Every value is read from the shared state holders at dispose
 * time rather than when the object was built.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.TextureView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean

internal class PlayerDisposeEffect(
    private val onPictureInPictureStateChange: (PlayerPictureInPictureState) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val activity: Activity?,
    private val currentPosition: MutableLongState,
    private val duration: MutableLongState,
    private val finalHistorySaved: AtomicBoolean,
    private val viewModel: VideoPlayerViewModel,
    private val latestUiState: State<PlayerUiState>,
    private val latestTextureView: State<TextureView?>,
    private val latestContext: State<Context>,
    private val latestVideoSize: State<VideoSize?>,
    private val handoffFullscreenOnDispose: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // A freshly constructed state object, built with no arguments, replaces whatever
        // picture-in-picture state the player had reported.
        onPictureInPictureStateChange(PlayerPictureInPictureState())
        val disposePosition = currentPosition.longValue
        // A zero position skips the sync entirely. For example, 0 does nothing, while 1500 passes
        // 1500 along with the current duration.
        if (disposePosition > 0L) {
            syncTerminalPlayState(
                finalHistorySaved = finalHistorySaved,
                viewModel = viewModel,
                latestUiState = latestUiState,
                latestTextureView = latestTextureView,
                latestContext = latestContext,
                latestVideoSize = latestVideoSize,
                finalPosition = disposePosition,
                finalDuration = duration.longValue
            )
        }
        // syncTerminalPlayState is never given the player, so releasing it afterwards cannot
        // change the values already passed.
        exoPlayer.release()
        // Release the orientation request when leaving, unless a handoff to the next
        // episode asked to stay in fullscreen.
        if (!handoffFullscreenOnDispose.value) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
