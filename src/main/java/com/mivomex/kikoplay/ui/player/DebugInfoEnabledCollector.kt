/*
 * Flow collector that copies each emitted boolean into the view model's UI state as
 * debugInfoEnabled, leaving the other state fields unchanged.
 */
package com.mivomex.kikoplay.ui.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DebugInfoEnabledCollector(private val viewModel: VideoPlayerViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(enabled: Boolean) {
        viewModel._uiState.update { it.copy(debugInfoEnabled = enabled) }
    }
}
