package com.mivomex.kikoplay.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import com.mivomex.kikoplay.data.remote.ConnectionInfo
import com.mivomex.kikoplay.data.remote.ConnectionManager
import com.mivomex.kikoplay.data.repository.CacheRepository
import com.mivomex.kikoplay.data.repository.HistoryPlaybackCoordinator
import com.mivomex.kikoplay.data.repository.HistoryPlaybackTarget
import com.mivomex.kikoplay.data.repository.PlaylistRepository
import com.mivomex.kikoplay.data.repository.SettingsRepository
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Home needs no playlist, settings or cache; the kept factory still hands them over. */
@Suppress("UNUSED_PARAMETER")
@HiltViewModel
class HomeViewModel @Inject constructor(
    connectionManager: ConnectionManager,
    watchHistoryRepository: WatchHistoryRepository,
    playlistRepository: PlaylistRepository,
    private val historyPlaybackCoordinator: HistoryPlaybackCoordinator,
    settingsRepository: SettingsRepository,
    cacheRepository: CacheRepository
) : ViewModel() {

    val connection: StateFlow<ConnectionInfo?> = connectionManager.connection

    /** The "continue watching" entry: the latest play. */
    val returnTarget: StateFlow<WatchHistoryEntity?> = watchHistoryRepository.latest
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** A target of another server, waiting for the user to confirm the switch. */
    private val _pendingSwitch = MutableStateFlow<HistoryPlaybackTarget?>(null)
    val pendingSwitch: StateFlow<HistoryPlaybackTarget?> = _pendingSwitch.asStateFlow()

    private val _switchFailed = MutableStateFlow(false)
    val switchFailed: StateFlow<Boolean> = _switchFailed.asStateFlow()

    // A channel, not a state: each target opens the player once.
    private val playTargets = Channel<HistoryPlaybackTarget>(Channel.BUFFERED)
    val openPlayer: Flow<HistoryPlaybackTarget> = playTargets.receiveAsFlow()

    fun openReturnTarget(entry: WatchHistoryEntity) {
        val target = historyPlaybackCoordinator.targetFor(entry)
        _switchFailed.value = false
        if (historyPlaybackCoordinator.needsSwitch(target)) _pendingSwitch.value = target else playTargets.trySend(target)
    }

    /** The player opens only once the target's server is the current one. */
    fun confirmSwitchConnection() {
        val target = _pendingSwitch.value ?: return
        _pendingSwitch.value = null
        viewModelScope.launch {
            if (historyPlaybackCoordinator.switchTo(target)) playTargets.send(target) else _switchFailed.value = true
        }
    }

    fun dismissSwitchConnection() {
        _pendingSwitch.value = null
    }
}
