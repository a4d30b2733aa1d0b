/*
 * A Media3 Player.Listener that mirrors player events into Compose state holders and drives the
 * end-of-episode flow. The playback state, video size, tracks, cues, errors, play-when-ready and
 * is-playing callbacks each write into their own MutableState. On the first STATE_ENDED, it syncs
 * terminal play state with a final position. If another episode follows, it launches a coroutine
 * on navigationScope that decides whether to keep landscape, records that in
 * handoffFullscreenOnDispose, and hands the next episode's route to the latest onPlayMedia. The
 * autoAdvanceHandled flag keeps repeated ended events from rerunning this flow.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.content.Context
import android.view.TextureView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import com.mivomex.kikoplay.ui.player.audio.AudioTrackSelector
import com.mivomex.kikoplay.ui.player.audio.AudioTrackUiItem
import com.mivomex.kikoplay.ui.player.subtitle.SubtitleTrackSelector
import com.mivomex.kikoplay.ui.player.subtitle.SubtitleTrackUiItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VideoPlayerListener(
    private val navigationScope: CoroutineScope,
    private val playerPlaybackState: MutableIntState,
    private val isBuffering: MutableState<Boolean>,
    private val autoAdvanceHandled: MutableState<Boolean>,
    private val latestDuration: State<Long>,
    private val latestCurrentPosition: State<Long>,
    private val finalHistorySaved: AtomicBoolean,
    private val viewModel: VideoPlayerViewModel,
    private val latestUiState: State<PlayerUiState>,
    private val latestTextureView: State<TextureView?>,
    private val latestContext: State<Context>,
    private val latestVideoSize: State<VideoSize?>,
    private val isWideSplitWindow: Boolean,
    private val activity: Activity?,
    private val latestIsLandscape: State<Boolean>,
    private val handoffFullscreenOnDispose: MutableState<Boolean>,
    private val latestOnPlayMedia: State<(VideoPlayerRoute) -> Unit>,
    private val videoSize: MutableState<VideoSize?>,
    private val subtitleTracks: MutableState<List<SubtitleTrackUiItem>>,
    private val audioTracks: MutableState<List<AudioTrackUiItem>>,
    private val userSelectedAudio: MutableState<Boolean>,
    private val selectedAudioTrackId: MutableState<String?>,
    private val currentSubtitleCues: MutableState<List<Cue>>,
    private val playbackErrorMessage: MutableState<String?>,
    private val playerPlayWhenReady: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        playerPlaybackState.intValue = playbackState
        // Buffering is true only in STATE_BUFFERING, so every other state clears it.
        isBuffering.value = playbackState == Player.STATE_BUFFERING
        // Non-ended states stop here. An ended state also stops here while autoAdvanceHandled is
        // already true.
        if (playbackState != Player.STATE_ENDED || autoAdvanceHandled.value) {
            return
        }
        // The flag is set before any other work, so a repeated ended callback during the handoff
        // cannot repeat the sync or the navigation.
        autoAdvanceHandled.value = true
        // Falls back to the last position when duration is unknown. Duration 0 with position 84000
        // gives 84000, while duration 1440000 gives 1440000 whatever the position. Note that
        // finalDuration below still passes the raw duration, which may be 0.
        val finalDuration = latestDuration.value
            .takeIf { it > 0L }
            ?: latestCurrentPosition.value
        syncTerminalPlayState(
            finalHistorySaved = finalHistorySaved,
            viewModel = viewModel,
            latestUiState = latestUiState,
            latestTextureView = latestTextureView,
            latestContext = latestContext,
            latestVideoSize = latestVideoSize,
            finalPosition = finalDuration,
            finalDuration = latestDuration.value
        )
        val uiState = latestUiState.value
        // With no next episode there is no handoff, and the sync above has already run.
        val nextEpisode = nextEpisodeAfter(uiState.episodes, uiState.mediaId) ?: return
        // The handoff runs as a coroutine in navigationScope, so this callback returns without
        // waiting for it.
        navigationScope.launch {
            val keepLandscapeOnHandoff = shouldKeepLandscapeOnHandoff(
                isWideSplitWindow = isWideSplitWindow,
                activity = activity,
                latestUiState = latestUiState,
                latestIsLandscape = latestIsLandscape
            )
            // The flag is written before onPlayMedia is called, the same order
            // handoffAndPlayEpisode uses.
            handoffFullscreenOnDispose.value = keepLandscapeOnHandoff
            // The callback is read through State when the coroutine runs, so the most recent
            // onPlayMedia is the one invoked.
            latestOnPlayMedia.value(
                viewModel.resolvePlaybackRouteForEpisode(nextEpisode).copy(
                    isFullscreen = keepLandscapeOnHandoff
                )
            )
        }
    }

    override fun onVideoSizeChanged(newVideoSize: VideoSize) {
        videoSize.value = newVideoSize
    }

    override fun onTracksChanged(tracks: Tracks) {
        // The subtitle and audio lists are rebuilt from the player's tracks on every track change.
        subtitleTracks.value = SubtitleTrackSelector.fromPlayerTracks(tracks)
        val nextAudioTracks = AudioTrackSelector.fromPlayerTracks(tracks)
        audioTracks.value = nextAudioTracks
        // Follow the player's audio selection until the user picks a track.
        if (!userSelectedAudio.value) {
            // Once userSelectedAudio is true, the stored id is left unchanged, even if the new
            // list no longer contains it.
            selectedAudioTrackId.value = AudioTrackSelector.selectedTrackId(tracks, nextAudioTracks)
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        currentSubtitleCues.value = cueGroup.cues
    }

    override fun onPlayerError(error: PlaybackException) {
        // Decoding failures and decoder-init failures share one fixed message. Every other error
        // gets a message that includes errorCodeName.
        playbackErrorMessage.value =
            if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
            ) {
                "视频解码失败，当前设备可能不支持该视频编码"
            } else {
                "播放失败：${error.errorCodeName}"
            }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // The reason argument is ignored; only the flag is mirrored.
        playerPlayWhenReady.value = playWhenReady
    }

    override fun onIsPlayingChanged(isPlayingNow: Boolean) {
        isPlaying.value = isPlayingNow
    }
}
