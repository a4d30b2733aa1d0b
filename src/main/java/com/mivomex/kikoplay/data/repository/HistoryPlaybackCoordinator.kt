package com.mivomex.kikoplay.data.repository

import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/** What the player needs to resume a watch-history entry (the fields of VideoPlayerRoute). */
data class HistoryPlaybackTarget(
    val mediaId: String,
    val title: String,
    val sourceType: Int,
    val danmuPool: String?,
    val animeTitle: String?,
    val localPath: String?,
    val serverAddress: String?,
    val startPositionMs: Long,
    val initialPlayTimeState: Int
)

/**
 * How Home and the watch history open an entry: a remote entry plays only from the server it came
 * from, so one of another server waits for the user to confirm the switch. Not a singleton: each
 * view model gets its own, holding that screen's pending switch.
 */
class HistoryPlaybackCoordinator @Inject constructor(
    private val connectionRepository: ConnectionRepository
) {
    /** A target of another server, waiting for the user to confirm the switch. */
    private val _pendingSwitch = MutableStateFlow<HistoryPlaybackTarget?>(null)
    val pendingSwitch: StateFlow<HistoryPlaybackTarget?> = _pendingSwitch.asStateFlow()

    /** True after a switch that could not reach the entry's server. */
    private val _switchFailed = MutableStateFlow(false)
    val switchFailed: StateFlow<Boolean> = _switchFailed.asStateFlow()

    // A channel, not a state: each target opens the player once, even across recomposition.
    private val playTargets = Channel<HistoryPlaybackTarget>(Channel.BUFFERED)
    val openPlayer: Flow<HistoryPlaybackTarget> = playTargets.receiveAsFlow()

    fun play(entry: WatchHistoryEntity) {
        val target = targetFor(entry)
        _switchFailed.value = false
        if (needsSwitch(target)) _pendingSwitch.value = target else playTargets.trySend(target)
    }

    /** The player opens only once the target's server is the current one. */
    suspend fun confirmSwitch() {
        val target = _pendingSwitch.value ?: return
        _pendingSwitch.value = null
        if (switchTo(target)) playTargets.send(target) else _switchFailed.value = true
    }

    fun dismissSwitch() {
        _pendingSwitch.value = null
    }

    private fun targetFor(entry: WatchHistoryEntity) = HistoryPlaybackTarget(
        mediaId = entry.mediaId,
        title = entry.title,
        sourceType = entry.sourceType,
        danmuPool = entry.danmuPool,
        animeTitle = entry.animeTitle,
        localPath = entry.localPath,
        serverAddress = entry.playbackServer,
        startPositionMs = entry.positionMs,
        initialPlayTimeState = entry.playTimeState
    )

    /** Local files and cached copies play anywhere; a remote entry of another server needs a switch. */
    private fun needsSwitch(target: HistoryPlaybackTarget): Boolean {
        if (target.sourceType != 0 || target.serverAddress == null) return false
        val current = connectionRepository.connection.value
        return target.serverAddress != current?.let { "${it.host}:${it.port}" }
    }

    private suspend fun switchTo(target: HistoryPlaybackTarget): Boolean {
        val (host, port) = target.serverAddress?.let(::parseServerAddress) ?: return false
        return connectionRepository.connect(host, port).isSuccess
    }
}
