/*
 * Flow collector that writes each emitted player preferences into the UI state: the whole object
 * becomes danmakuSettings, and its isDanmakuVisible flag overwrites whatever visibility the state
 * held before.
 */
package com.mivomex.kikoplay.ui.player

import com.mivomex.kikoplay.data.model.PlayerPreferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PreferencesCollector(private val viewModel: VideoPlayerViewModel) : FlowCollector<PlayerPreferences> {
    override suspend fun emit(preferences: PlayerPreferences) {
        viewModel._uiState.update {
            it.copy(
                danmakuSettings = preferences,
                isDanmakuVisible = preferences.isDanmakuVisible
            )
        }
    }
}
