/*
 * Flow collector that ignores each emitted connection info value, null included, and uses it only
 * as a trigger to refresh episodes from cache state.
 */
package com.mivomex.kikoplay.ui.player

import com.mivomex.kikoplay.data.remote.ConnectionInfo
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionInfoCollector(private val viewModel: VideoPlayerViewModel) : FlowCollector<ConnectionInfo?> {
    override suspend fun emit(info: ConnectionInfo?) {
        viewModel.refreshEpisodesFromCacheState()
    }
}
