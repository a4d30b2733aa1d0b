/*
 * Exposes to the home screen the current connection, the latest watch history entry and the switch
 * state of HistoryPlaybackCoordinator. It forwards play, confirm and dismiss to that coordinator.
 * Only the coordinator is kept as a field; the connection manager and history repository are read
 * once at construction, and the other parameters are not used at all.
 */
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Home needs no playlist, settings or cache; HomeViewModel_Factory still hands them over. */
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

    /**
     * Already a StateFlow, so it is handed on with no stateIn of its own.
     */
    val connection: StateFlow<ConnectionInfo?> = connectionManager.connection

    /** The "continue watching" entry: the latest play. */
    val returnTarget: StateFlow<WatchHistoryEntity?> = watchHistoryRepository.latest
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The coordinator's flows are passed on as they are, so their lifetime and replay behaviour
     * are the coordinator's, not this view model's.
     */
    val pendingSwitch: StateFlow<HistoryPlaybackTarget?> = historyPlaybackCoordinator.pendingSwitch
    val switchFailed: StateFlow<Boolean> = historyPlaybackCoordinator.switchFailed
    val openPlayer: Flow<HistoryPlaybackTarget> = historyPlaybackCoordinator.openPlayer

    /**
     * play and dismissSwitch are called directly on the caller's thread, with no coroutine.
     */
    fun openReturnTarget(entry: WatchHistoryEntity) = historyPlaybackCoordinator.play(entry)

    /**
     * confirmSwitch suspends, so it runs in viewModelScope and is cancelled if the view model is
     * cleared first.
     */
    fun confirmSwitchConnection() {
        viewModelScope.launch { historyPlaybackCoordinator.confirmSwitch() }
    }

    fun dismissSwitchConnection() = historyPlaybackCoordinator.dismissSwitch()
}
