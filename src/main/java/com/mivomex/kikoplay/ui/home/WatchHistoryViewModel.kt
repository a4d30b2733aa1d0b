/*
 * Backs the watch history screen with the repository's history list, shared while the screen
 * collects, and the coordinator's switch flows. play, confirm and dismiss are forwarded to
 * HistoryPlaybackCoordinator. Deleting an entry and clearing all run against
 * WatchHistoryRepository in viewModelScope.
 */
package com.mivomex.kikoplay.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import com.mivomex.kikoplay.data.repository.HistoryPlaybackCoordinator
import com.mivomex.kikoplay.data.repository.HistoryPlaybackTarget
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class WatchHistoryViewModel @Inject constructor(
    private val watchHistoryRepository: WatchHistoryRepository,
    private val historyPlaybackCoordinator: HistoryPlaybackCoordinator
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the upstream running for five seconds after the last collector
     * leaves, so a short gap does not restart it. The empty initial list shows as no history until
     * the first real value arrives.
     */
    val history: StateFlow<List<WatchHistoryEntity>> = watchHistoryRepository.history
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val pendingSwitch: StateFlow<HistoryPlaybackTarget?> = historyPlaybackCoordinator.pendingSwitch
    val switchFailed: StateFlow<Boolean> = historyPlaybackCoordinator.switchFailed
    val openPlayer: Flow<HistoryPlaybackTarget> = historyPlaybackCoordinator.openPlayer

    fun play(entry: WatchHistoryEntity) = historyPlaybackCoordinator.play(entry)

    fun confirmSwitchConnection() {
        viewModelScope.launch { historyPlaybackCoordinator.confirmSwitch() }
    }

    fun dismissSwitchConnection() = historyPlaybackCoordinator.dismissSwitch()

    fun delete(entry: WatchHistoryEntity) {
        // Deletes by mediaId, the same value the screen uses as the list key.
        viewModelScope.launch { watchHistoryRepository.delete(entry.mediaId) }
    }

    /**
     * Runs in viewModelScope; the screen hides its clear button once the history flow reports an
     * empty list.
     */
    fun clearAll() {
        viewModelScope.launch { watchHistoryRepository.clear() }
    }
}
