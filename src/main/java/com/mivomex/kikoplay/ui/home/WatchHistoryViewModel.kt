package com.mivomex.kikoplay.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import com.mivomex.kikoplay.data.repository.HistoryPlaybackCoordinator
import com.mivomex.kikoplay.data.repository.HistoryPlaybackTarget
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

@HiltViewModel
class WatchHistoryViewModel @Inject constructor(
    private val watchHistoryRepository: WatchHistoryRepository,
    private val historyPlaybackCoordinator: HistoryPlaybackCoordinator
) : ViewModel() {

    val history: StateFlow<List<WatchHistoryEntity>> = watchHistoryRepository.history
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** An entry of another server, waiting for the user to confirm the switch. */
    private val _pendingSwitch = MutableStateFlow<HistoryPlaybackTarget?>(null)
    val pendingSwitch: StateFlow<HistoryPlaybackTarget?> = _pendingSwitch.asStateFlow()

    /** True after a switch that could not reach the entry's server. */
    private val _switchFailed = MutableStateFlow(false)
    val switchFailed: StateFlow<Boolean> = _switchFailed.asStateFlow()

    // A channel, not a state: each target opens the player once, even across recomposition.
    private val playTargets = Channel<HistoryPlaybackTarget>(Channel.BUFFERED)
    val openPlayer: Flow<HistoryPlaybackTarget> = playTargets.receiveAsFlow()

    fun play(entry: WatchHistoryEntity) {
        val target = historyPlaybackCoordinator.targetFor(entry)
        _switchFailed.value = false
        if (historyPlaybackCoordinator.needsSwitch(target)) {
            _pendingSwitch.value = target
        } else {
            playTargets.trySend(target)
        }
    }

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

    fun delete(entry: WatchHistoryEntity) {
        viewModelScope.launch { watchHistoryRepository.delete(entry.mediaId) }
    }

    fun clearAll() {
        viewModelScope.launch { watchHistoryRepository.clear() }
    }
}
