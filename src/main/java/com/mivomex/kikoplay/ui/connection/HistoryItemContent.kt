/*
 * Renders one connection-history row for a list index, reading the connecting flag from shared UI
 * state and binding connect and delete callbacks to that row's entry.
 */
package com.mivomex.kikoplay.ui.connection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity

class HistoryItemContent(
    private val items: List<ConnectionEntity>,
    private val viewModel: ConnectionViewModel,
    private val uiState: State<ConnectionUiState>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading the state value inside a composable subscribes to it, so a change to the
        // connecting flag recomposes the row.
        val isConnecting = uiState.value.isConnecting
        HistoryItem(
            item,
            isConnecting,
            { viewModel.connectFromHistory(item) },
            { viewModel.deleteHistory(item) }
        )
    }
}
