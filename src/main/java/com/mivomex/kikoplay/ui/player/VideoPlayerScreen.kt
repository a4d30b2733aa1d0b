/*
 * Plays the route's media in one ExoPlayer kept for the screen's life, and builds the video area,
 * controls, side panel and dialogs around it. A player listener and a dispose effect receive the
 * remembered states along with the view model. The effects here poll position and duration, save
 * history every ten seconds while playing, report picture-in-picture parameters and follow
 * fullscreen. The media item is set again whenever the view model's URI changes. The layout is
 * fullscreen in landscape outside a wide split window and in picture-in-picture; otherwise it is a
 * column with the panel below the video.
 */
package com.mivomex.kikoplay.ui.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.util.Rational
import android.view.TextureView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.toRect
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.ExoPlayer
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import com.mivomex.kikoplay.ui.player.audio.AudioTrackUiItem
import com.mivomex.kikoplay.ui.player.components.ScreenshotClipDialog
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuOverlay
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuSettingsDialog
import com.mivomex.kikoplay.ui.player.danmaku.SendDanmakuDialog
import com.mivomex.kikoplay.ui.player.subtitle.SubtitleTrackUiItem
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared icon and spacer content lambdas used by the controls and the panel.
 */
private val icons = VideoPlayerScreenSingletons

/** Progress is kept in history this often while playing; leaving or ending saves it at once as well. */
private const val HISTORY_INTERVAL_MS = 10_000L

/**
 * Plays the route's episode. Portrait shows the video above the episode and danmaku source lists;
 * landscape (or picture-in-picture) shows the video alone with its controls over it.
 */
@Composable
fun VideoPlayerScreen(
    onBack: () -> Unit,
    onNavigate: (VideoPlayerRoute) -> Unit,
    isInPictureInPictureMode: Boolean,
    backgroundPlaybackEnabled: Boolean,
    onPlayerPictureInPictureStateChange: (PlayerPictureInPictureState) -> Unit,
    viewModel: VideoPlayerViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Walks the ContextWrapper layers to the Activity. The result is null when there is none, and
    // every use below allows for that.
    val activity = remember(context) { context.findActivity() }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A split window at least 600 dp wide keeps the column layout even in landscape. Landscape on
    // a whole phone screen is fullscreen, landscape in a 700 dp split is not, and
    // picture-in-picture always is.
    val isWideSplitWindow = activity?.isInMultiWindowMode == true && configuration.screenWidthDp >= 600
    val fullscreenLayout = (isLandscape && !isWideSplitWindow) || isInPictureInPictureMode
    // Built once and kept across recompositions; the listener and dispose effect below are
    // registered against this one instance.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    // Navigation must run on the main thread whatever dispatcher the composition's effects use.
    val navigationScope = rememberCoroutineScope { Dispatchers.Main.immediate }

    val playerPlaybackState = remember { mutableIntStateOf(Player.STATE_IDLE) }
    val isBuffering = remember { mutableStateOf(false) }
    val autoAdvanceHandled = remember { mutableStateOf(false) }
    // Starts at the route's start position, so the seek bar and danmaku show that position before
    // the first poll.
    val currentPosition = remember { mutableLongStateOf(viewModel.startPositionMs) }
    val duration = remember { mutableLongStateOf(0L) }
    // A plain AtomicBoolean passed to the listener and the dispose effect; in this function it is
    // only cleared, by the playback state effect below.
    val finalHistorySaved = remember { AtomicBoolean(false) }
    val textureView = remember { mutableStateOf<TextureView?>(null) }
    val videoSize = remember { mutableStateOf<VideoSize?>(null) }
    val subtitleTracks = remember { mutableStateOf(emptyList<SubtitleTrackUiItem>()) }
    val audioTracks = remember { mutableStateOf(emptyList<AudioTrackUiItem>()) }
    val userSelectedAudio = remember { mutableStateOf(false) }
    val selectedAudioTrackId = remember { mutableStateOf<String?>(null) }
    val currentSubtitleCues = remember { mutableStateOf(emptyList<Cue>()) }
    val playbackErrorMessage = remember { mutableStateOf<String?>(null) }
    val playerPlayWhenReady = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    // Passed to the listener, the dispose effect and the episode hand-off.
    val handoffFullscreenOnDispose = remember { mutableStateOf(false) }
    val videoBounds = remember { mutableStateOf<Rect?>(null) }

    // These mirrors let the listener and observers, registered once, read current values instead
    // of the ones captured at registration.
    val latestUiState = rememberUpdatedState(uiState)
    val latestContext = rememberUpdatedState(context)
    val latestIsLandscape = rememberUpdatedState(isLandscape)
    val latestOnPlayMedia = rememberUpdatedState(onNavigate)
    val latestBackgroundPlayback = rememberUpdatedState(backgroundPlaybackEnabled)

    // Keyed on the remembered player, so it runs once. Its result is PlayerDisposeEffect's, whose
    // teardown runs with the same shared states when the screen leaves.
    DisposableEffect(exoPlayer) {
        exoPlayer.addListener(
            VideoPlayerListener(
                navigationScope, playerPlaybackState, isBuffering, autoAdvanceHandled, duration, currentPosition,
                finalHistorySaved, viewModel, latestUiState, textureView, latestContext, videoSize, isWideSplitWindow,
                activity, latestIsLandscape, handoffFullscreenOnDispose, latestOnPlayMedia, videoSize, subtitleTracks,
                audioTracks, userSelectedAudio, selectedAudioTrackId, currentSubtitleCues, playbackErrorMessage,
                playerPlayWhenReady, isPlaying
            )
        )
        PlayerDisposeEffect(
            onPlayerPictureInPictureStateChange, exoPlayer, activity, currentPosition, duration, finalHistorySaved,
            viewModel, latestUiState, textureView, latestContext, videoSize, handoffFullscreenOnDispose
        )
    }

    // The start position is where playback begins; the server's subtitle comes with the item. A path
    // becomes a file URI, so a '#' or '%' in a file name stays part of the name.
    LaunchedEffect(uiState.mediaUri) {
        // Without a URI nothing is loaded, and the effect runs again when one arrives. The key is
        // the URI only, so a changed subtitle file with the same URI does not reload the item.
        val uri = uiState.mediaUri ?: return@LaunchedEffect
        // A file with the srt extension is added as SubRip and any other as SSA (ep1.ass gives
        // TEXT_SSA). The default flag lets the subtitle be selected without a user choice.
        val subtitles = listOfNotNull(uiState.subtitleFile).map { file ->
            MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(file))
                .setMimeType(if (file.extension == "srt") MimeTypes.APPLICATION_SUBRIP else MimeTypes.TEXT_SSA)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()
        }
        // The http prefix also covers https; anything else is treated as a local path.
        val mediaUri = if (uri.startsWith("http")) Uri.parse(uri) else Uri.fromFile(File(uri))
        // The start position goes in with the item, so playback begins there instead of at 0.
        exoPlayer.setMediaItem(MediaItem.Builder().setUri(mediaUri).setSubtitleConfigurations(subtitles).build(), viewModel.startPositionMs)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }
    LaunchedEffect(uiState.danmakuSettings.subtitlesEnabled) {
        // Rebuilt from the current parameters, so existing overrides are kept and only the
        // disabled flag of the text type changes.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !uiState.danmakuSettings.subtitlesEnabled).build()
    }
    // Every frame while playing (the danmaku move with it), otherwise twice a second.
    LaunchedEffect(isPlaying.value) {
        while (true) {
            // The position is read only when a media item is set; the duration is clamped because
            // ExoPlayer reports an unknown duration as negative.
            if (exoPlayer.currentMediaItem != null) currentPosition.longValue = exoPlayer.currentPosition
            duration.longValue = exoPlayer.duration.coerceAtLeast(0L)
            // The effect restarts on every play or pause, switching between polling every frame
            // and every half second.
            if (isPlaying.value) withFrameMillis {} else delay(500)
        }
    }
    LaunchedEffect(isPlaying.value) {
        // Saves only while playing. The first save comes 10 s after playback starts, and a pause
        // cancels the wait because the effect restarts.
        while (isPlaying.value) {
            delay(HISTORY_INTERVAL_MS)
            val position = exoPlayer.currentPosition
            val total = exoPlayer.duration.coerceAtLeast(0L)
            // The last argument is the position in seconds: 83 500 ms gives 83.5.
            viewModel.syncPlayTimeNonCancellable(null, position, total, playTimeStateAt(position, total), false, position / 1000.0)
        }
    }
    // Playing again after the end makes the next end (or leaving) save and advance anew.
    LaunchedEffect(playerPlaybackState.intValue) {
        // The ended state itself never clears these flags, so one end is handled only once.
        if (playerPlaybackState.intValue != Player.STATE_ENDED && autoAdvanceHandled.value) {
            autoAdvanceHandled.value = false
            finalHistorySaved.set(false)
        }
    }
    LaunchedEffect(isPlaying.value, videoSize.value, videoBounds.value) {
        // A missing or zero size falls back to 16:9, while a 1920x1080 video gives Rational(1920,
        // 1080). Picture-in-picture entry is offered only while playing.
        val size = videoSize.value?.takeIf { it.width > 0 && it.height > 0 }
        onPlayerPictureInPictureStateChange(
            PlayerPictureInPictureState(
                canEnter = isPlaying.value,
                aspectRatio = size?.let { Rational(it.width, it.height) } ?: Rational(16, 9),
                sourceRectHint = videoBounds.value
            )
        )
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // On stop the player pauses unless background playback is enabled. The setting is read
        // through its latest state, so changing it needs no new observer.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && !latestBackgroundPlayback.value) exoPlayer.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removed on dispose, so the lifecycle keeps no observer from a screen that has left.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // On the video's own view: the flag lapses with the view when the screen leaves.
    DisposableEffect(textureView.value, isPlaying.value) {
        // The keep-screen-on flag follows the play state on the video view itself; the effect
        // returns the disposable from KeepScreenOnEffectDisposable.
        textureView.value?.keepScreenOn = isPlaying.value
        KeepScreenOnEffectDisposable()
    }
    DisposableEffect(fullscreenLayout) {
        // The bars are hidden in the fullscreen layout and shown otherwise. Dispose shows them
        // again, so leaving the screen or switching layout does not leave them hidden.
        val controller = activity?.window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        if (fullscreenLayout) controller?.hide(WindowInsetsCompat.Type.systemBars()) else controller?.show(WindowInsetsCompat.Type.systemBars())
        onDispose { controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }
    // Records the flag in the view model and locks the orientation: sensor landscape for
    // fullscreen, portrait when leaving it, so rotation stays fixed after exit.
    val setFullscreen: (Boolean) -> Unit = { fullscreen ->
        viewModel.setFullscreen(fullscreen)
        activity?.requestedOrientation =
            if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    // The route's fullscreen request applies once, on first composition.
    LaunchedEffect(Unit) { if (viewModel.route.isFullscreen) setFullscreen(true) }
    // In fullscreen, back leaves fullscreen first; otherwise back goes to the normal handling.
    BackHandler(enabled = uiState.isFullscreen) { setFullscreen(false) }

    val onPlayEpisode: (EpisodeUiItem) -> Unit = { episode ->
        navigationScope.launch {
            // Runs in the main-thread navigation scope, with the current layout and the hand-off
            // flag state.
            handoffAndPlayEpisode(fullscreenLayout, activity, onNavigate, viewModel, episode, handoffFullscreenOnDispose)
        }
    }
    var controlsVisible by remember { mutableStateOf(true) }
    var dialog by remember { mutableStateOf<PlayerDialog?>(null) }
    var showPanel by remember { mutableStateOf(false) }
    LaunchedEffect(controlsVisible, isPlaying.value) {
        // Controls hide after 4 s, but only while they are visible and playback is running.
        // Pausing or toggling restarts the effect, so paused playback keeps the controls shown.
        if (controlsVisible && isPlaying.value) {
            delay(4_000)
            controlsVisible = false
        }
    }

    val playerArea: @Composable (Modifier) -> Unit = { modifier ->
        Box(modifier.background(Color.Black).onGloballyPositioned { videoBounds.value = it.boundsInWindow().toAndroidRectF().toRect() }) {
            // Width times the pixel aspect ratio, divided by height: 1440x1080 with a ratio of 4/3
            // gives 1920/1080, about 1.78. Without a usable size the view fills the box.
            val aspect = videoSize.value?.takeIf { it.width > 0 && it.height > 0 }?.let { it.width * it.pixelWidthHeightRatio / it.height }
            AndroidView(
                factory = { TextureView(it).also { view -> exoPlayer.setVideoTextureView(view); textureView.value = view } },
                modifier = Modifier.align(Alignment.Center).then(if (aspect != null) Modifier.aspectRatio(aspect) else Modifier.fillMaxSize())
            )
            // Cues without text are dropped and the rest are stacked one per line; nothing shows
            // when none remain.
            val cues = currentSubtitleCues.value.mapNotNull { it.text }.joinToString("\n")
            if (cues.isNotEmpty()) {
                Text(
                    cues, Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp, start = 16.dp, end = 16.dp)
                        .background(Color.Black.copy(alpha = 0.5f)),
                    color = Color.White, textAlign = TextAlign.Center
                )
            }
            // The danmaku move with the polled position, which updates every frame while playing.
            DanmakuOverlay(uiState = uiState, positionMs = currentPosition.longValue, modifier = Modifier.fillMaxSize())
            if (!isInPictureInPictureMode) {
                // No gesture layer in picture-in-picture; a tap toggles the controls.
                PlayerGestureLayer(exoPlayer, activity, Modifier.fillMaxSize(), onTap = { controlsVisible = !controlsVisible })
            }
            // The spinner and any error text share the center of the video.
            if (isBuffering.value) CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
            playbackErrorMessage.value?.let {
                Text(it, Modifier.align(Alignment.Center).padding(24.dp), color = Color.White, textAlign = TextAlign.Center)
            }
            if (uiState.debugInfoEnabled) {
                // Debug line: the video size (0x0 before one is known), the raw playback state
                // number and the media URI.
                Text(
                    "${videoSize.value?.width ?: 0}x${videoSize.value?.height ?: 0} · 状态 ${playerPlaybackState.intValue}\n${uiState.mediaUri.orEmpty()}",
                    Modifier.align(Alignment.TopStart).padding(top = 56.dp, start = 8.dp),
                    color = Color.Yellow, style = MaterialTheme.typography.labelSmall
                )
            }
            // The controls stay hidden in picture-in-picture whatever the toggle says.
            if (controlsVisible && !isInPictureInPictureMode) {
                // Back leaves fullscreen first and only then the screen; choosing an audio track
                // marks the choice as the user's own.
                PlayerControls(
                    exoPlayer, uiState.title, fullscreenLayout, isPlaying.value, currentPosition.longValue, duration.longValue,
                    subtitleTracks.value, audioTracks.value, selectedAudioTrackId,
                    onBack = { if (uiState.isFullscreen) setFullscreen(false) else onBack() },
                    onDialog = { dialog = it },
                    onFullscreen = setFullscreen,
                    onShowPanel = { showPanel = !showPanel },
                    onSelectAudio = { userSelectedAudio.value = true }
                )
            }
        }
    }
    val panel: @Composable (Modifier) -> Unit = { modifier ->
        PlayerPanel(viewModel, uiState, currentPosition.longValue, onPlayEpisode, modifier)
    }
    // In fullscreen, the panel overlays the right 320 dp when toggled, never in
    // picture-in-picture. Otherwise the video takes a 16:9 strip below the status bar and the
    // panel fills the rest.
    if (fullscreenLayout) {
        Box(Modifier.fillMaxSize()) {
            playerArea(Modifier.fillMaxSize())
            if (showPanel && !isInPictureInPictureMode) panel(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(320.dp))
        }
    } else {
        Column(Modifier.fillMaxSize().background(Color.Black).statusBarsPadding()) {
            playerArea(Modifier.fillMaxWidth().aspectRatio(16f / 9f))
            panel(Modifier.fillMaxWidth().weight(1f))
        }
    }

    // At most one dialog is open at a time; each dismissal sets it back to null.
    when (dialog) {
        PlayerDialog.DanmakuSettings -> DanmakuSettingsDialog(viewModel) { dialog = null }
        PlayerDialog.SendDanmaku -> SendDanmakuDialog(viewModel, currentPosition.longValue) { dialog = null }
        PlayerDialog.Screenshot -> ScreenshotClipDialog(exoPlayer, viewModel.route) { dialog = null }
        null -> Unit
    }
}

private enum class PlayerDialog { DanmakuSettings, SendDanmaku, Screenshot }

/** Top bar (back, title, screenshot) and bottom bar (play, seek bar, tracks, danmaku, orientation). */
@Composable
private fun BoxScope.PlayerControls(
    player: ExoPlayer,
    title: String,
    fullscreen: Boolean,
    isPlaying: Boolean,
    positionMs: Long,
    duration: Long,
    subtitleTracks: List<SubtitleTrackUiItem>,
    audioTracks: List<AudioTrackUiItem>,
    selectedAudioTrackId: MutableState<String?>,
    onBack: () -> Unit,
    onDialog: (PlayerDialog) -> Unit,
    onFullscreen: (Boolean) -> Unit,
    onShowPanel: () -> Unit,
    onSelectAudio: () -> Unit
) {
    // Shared translucent background of the top and bottom bars.
    val shade = Color.Black.copy(alpha = 0.45f)
    Row(Modifier.align(Alignment.TopCenter).fillMaxWidth().background(shade), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = icons.backIcon)
        Text(title, Modifier.weight(1f), color = Color.White, maxLines = 1)
        // The screenshot button uses a different icon in fullscreen.
        IconButton(
            onClick = { onDialog(PlayerDialog.Screenshot) },
            content = if (fullscreen) icons.fullscreenScreenshotIcon else icons.screenshotIcon
        )
    }
    // The round side buttons exist only in fullscreen, where the bottom bar shows the episodes
    // button in their place.
    if (fullscreen) {
        Column(Modifier.align(Alignment.CenterEnd).padding(end = 12.dp)) {
            RoundButton({ onDialog(PlayerDialog.DanmakuSettings) }, icons.danmakuSettingsRoundIcon)
            RoundButton({ onDialog(PlayerDialog.SendDanmaku) }, icons.sendDanmakuRoundIcon)
            RoundButton({ onFullscreen(false) }, icons.portraitRoundText)
        }
    }
    Row(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(shade), verticalAlignment = Alignment.CenterVertically) {
        // Toggles according to the isPlaying value passed in, not by reading the player again.
        IconButton(onClick = { if (isPlaying) player.pause() else player.play() }) {
            Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (isPlaying) "暂停" else "播放", tint = Color.White)
        }
        // While dragging the bar shows the drag; the player seeks on release.
        var seeking by remember { mutableStateOf<Float?>(null) }
        // The range runs from 0 to the duration, with at least 1 so that an unknown duration of 0
        // still gives a valid 0..1 range; the player seeks only once, on release.
        Slider(
            value = seeking ?: positionMs.toFloat(),
            onValueChange = { seeking = it },
            onValueChangeFinished = {
                seeking?.let { player.seekTo(it.toLong()) }
                seeking = null
            },
            valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
            modifier = Modifier.weight(1f)
        )
        // Shows the drag position while the slider is being dragged.
        Text("${formatTime(seeking?.toLong() ?: positionMs)}/${formatTime(duration)}", color = Color.White, style = MaterialTheme.typography.labelSmall)
        if (subtitleTracks.isNotEmpty()) {
            // The off choice comes last and is checked when no track is selected. With two tracks
            // its index is 2, getOrNull returns null and text is disabled. Choosing a real track
            // enables text and overrides the selection to that track.
            TrackMenu("字幕", subtitleTracks.map { it.title to it.isSelected } + ("关闭" to subtitleTracks.none { it.isSelected })) { index ->
                val track = subtitleTracks.getOrNull(index)
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, track == null)
                    .apply { track?.let { setOverrideForType(TrackSelectionOverride(it.trackGroup, it.trackIndex)) } }
                    .build()
            }
        }
        // Shown only when there is a choice to make, that is, more than one audio track.
        if (audioTracks.size > 1) {
            TrackMenu("音轨", audioTracks.map { it.title to (it.id == selectedAudioTrackId.value) }) { index ->
                val track = audioTracks[index]
                // A track without a group is ignored before anything is marked as chosen by the
                // user.
                val group = track.trackGroup ?: return@TrackMenu
                onSelectAudio()
                selectedAudioTrackId.value = track.id
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setOverrideForType(TrackSelectionOverride(group, track.trackIndex)).build()
            }
        }
        if (fullscreen) {
            // Opens or closes the side panel.
            TextButton(onClick = onShowPanel) { Text("选集", color = Color.White) }
        } else {
            IconButton(onClick = { onDialog(PlayerDialog.DanmakuSettings) }, content = icons.danmakuSettingsIcon)
            IconButton(onClick = { onDialog(PlayerDialog.SendDanmaku) }, content = icons.sendDanmakuIcon)
            IconButton(onClick = { onFullscreen(true) }) { Icon(Icons.Filled.Fullscreen, "全屏", tint = Color.White) }
        }
    }
}

@Composable
private fun RoundButton(onClick: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    // A 40 dp dark circle with its content centered.
    Box(
        Modifier.padding(vertical = 6.dp).size(40.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
        content = content
    )
}

/** A text button opening a list of (title, selected) choices. */
@Composable
private fun TrackMenu(label: String, choices: List<Pair<String, Boolean>>, onChoose: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) { Text(label, color = Color.White) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The menu closes before the choice is passed on; the index passed is the choice's
            // position in the list.
            choices.forEachIndexed { index, (title, selected) ->
                DropdownMenuItem(
                    text = { Text(if (selected) "✓ $title" else title) },
                    onClick = {
                        open = false
                        onChoose(index)
                    }
                )
            }
        }
    }
}

/** The episode list (with its selection for caching) and the danmaku sources. */
@Composable
private fun PlayerPanel(
    viewModel: VideoPlayerViewModel,
    uiState: PlayerUiState,
    positionMs: Long,
    onPlayEpisode: (EpisodeUiItem) -> Unit,
    modifier: Modifier
) {
    val context = LocalContext.current
    // Tab 0 lists episodes and tab 1 danmaku sources; the selection state lives here and
    // exitSelection clears it.
    var tab by remember { mutableIntStateOf(0) }
    val selectedEpisodeIds = remember { mutableStateOf(emptySet<String>()) }
    val isEpisodeSelectionMode = remember { mutableStateOf(false) }
    val exitSelection = {
        isEpisodeSelectionMode.value = false
        selectedEpisodeIds.value = emptySet()
    }
    Surface(modifier) {
        Column {
            PrimaryTabRow(selectedTabIndex = tab) {
                Tab(tab == 0, onClick = { tab = 0 }, text = { Text("选集 (${uiState.episodes.size})") })
                Tab(tab == 1, onClick = { tab = 1 }, text = { Text("弹幕源 (${uiState.danmakuSources.size})") })
            }
            // The selection bar shows only on the episode tab while selection mode is on.
            if (tab == 0 && isEpisodeSelectionMode.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = exitSelection, content = icons.exitSelectionIcon)
                    Text("已选 ${selectedEpisodeIds.value.size} 集", Modifier.weight(1f))
                    // Select all takes the mediaId of every episode.
                    IconButton(onClick = { selectedEpisodeIds.value = uiState.episodes.map { it.mediaId }.toSet() }, content = icons.selectAllIcon)
                    // Queues the chosen episodes for caching; a false result shows a toast saying
                    // no server is connected. Selection ends either way.
                    IconButton(onClick = {
                        val chosen = uiState.episodes.filter { it.mediaId in selectedEpisodeIds.value }
                        val queued = viewModel.cacheSelectedEpisodes(chosen)
                        Toast.makeText(context, if (queued) "已加入缓存" else "未连接服务器", Toast.LENGTH_SHORT).show()
                        exitSelection()
                    }, content = icons.cacheSelectedIcon)
                }
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // The top spacer depends on the tab, and a bottom spacer follows the items.
                item(content = if (tab == 0) icons.episodeListTopSpacer else icons.sourceListTopSpacer)
                if (tab == 0) {
                    val episodes = uiState.episodes
                    val content = EpisodeListItemContent(
                        episodes, uiState.mediaId, positionMs, onPlayEpisode, selectedEpisodeIds, isEpisodeSelectionMode
                    )
                    // Keyed by mediaId. Lazy list keys must be unique, so two episodes with the
                    // same mediaId cannot be in the list together.
                    items(
                        count = episodes.size,
                        key = EpisodeListKey({ _, episode -> episode.mediaId }, episodes),
                        contentType = EpisodeListContentType(episodes)
                    ) { index -> content(this, index) }
                } else {
                    val sources = uiState.danmakuSources
                    val content = DanmakuSourceItemContent(
                        sources, uiState.hiddenDanmakuSourceIds, positionMs,
                        onToggleSourceVisible = { viewModel.toggleDanmakuSource(it.id) },
                        onUpdateDelay = { source, delayMs -> viewModel.updateDanmakuDelay(source.id, delayMs) },
                        onUpdateTimeline = { source, entries -> viewModel.updateDanmakuTimeline(source.id, entries) }
                    )
                    // Keyed by source id under the same uniqueness rule; each callback passes the
                    // source id to the view model.
                    items(count = sources.size, key = { sources[it].id }) { index -> content(this, index) }
                }
                item(content = icons.panelListBottomSpacer)
            }
        }
    }
}

/** One row of the episode list; both list item contents call it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EpisodeListItem(
    episode: EpisodeUiItem,
    isCurrent: Boolean,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    currentProgressMs: Long?,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // At 65 000 ms on a cached episode the status reads "正在播放 01:05 · 已缓存"; with no progress and
    // no cache the list stays empty.
    val status = listOfNotNull(currentProgressMs?.let { "正在播放 ${formatTime(it)}" }, "已缓存".takeIf { episode.isCached })
    // The supporting line is left out when the status is empty. The checkbox only shows state;
    // clicks go through the row.
    ListItem(
        headlineContent = {
            Text(episode.title, color = if (isCurrent) MaterialTheme.colorScheme.primary else Color.Unspecified, maxLines = 2)
        },
        supportingContent = if (status.isEmpty()) null else { { Text(status.joinToString(" · ")) } },
        leadingContent = if (isSelectionMode) { { Checkbox(checked = isSelected, onCheckedChange = null) } } else null,
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)
    )
}

private fun formatTime(ms: Long): String {
    val s = ms / 1000
    // Hours appear only from one hour up: 65 s gives "01:05", and 3725 s gives "1:02:05".
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
}

/**
 * Unwraps baseContext until it reaches an Activity or a context that is not a wrapper.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
