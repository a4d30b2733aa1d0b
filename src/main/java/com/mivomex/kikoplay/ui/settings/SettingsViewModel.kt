package com.mivomex.kikoplay.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.model.PlayerPreferences
import com.mivomex.kikoplay.data.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository
) : ViewModel() {
    val themeMode = settingsRepository.themeMode.state("system")
    val smallWindowPlayback = settingsRepository.smallWindowPlayback.state(false)
    val backgroundPlayback = settingsRepository.backgroundPlayback.state(false)
    val debugInfoEnabled = settingsRepository.debugInfoEnabled.state(false)
    val syncPlayProgress = settingsRepository.syncPlayProgress.state(true)
    val playerPreferences = settingsRepository.playerPreferences.state(PlayerPreferences())

    // Player preferences are one stored value: each change reads the stored one under the lock, so
    // two quick edits of different fields cannot undo each other.
    private val preferencesLock = Mutex()

    fun setThemeMode(mode: String) = save { settingsRepository.setThemeMode(mode) }
    fun setSmallWindowPlayback(enabled: Boolean) = save { settingsRepository.setSmallWindowPlayback(enabled) }
    fun setBackgroundPlayback(enabled: Boolean) = save { settingsRepository.setBackgroundPlayback(enabled) }
    fun setDebugInfoEnabled(enabled: Boolean) = save { settingsRepository.setDebugInfoEnabled(enabled) }
    fun setSyncPlayProgress(enabled: Boolean) = save { settingsRepository.setSyncPlayProgress(enabled) }

    fun updatePlayerPreferences(change: (PlayerPreferences) -> PlayerPreferences) = save {
        preferencesLock.withLock {
            settingsRepository.setPlayerPreferences(change(settingsRepository.playerPreferences.first()))
        }
    }

    private fun <T> Flow<T>.state(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)

    private fun save(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }
}
