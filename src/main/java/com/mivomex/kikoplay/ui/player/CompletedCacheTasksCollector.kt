/*
 * Flow collector that stores each emitted list of completed cache tasks on the view model, then
 * refreshes the episodes from cache state.
 */
package com.mivomex.kikoplay.ui.player

import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import kotlinx.coroutines.flow.FlowCollector

internal class CompletedCacheTasksCollector(private val viewModel: VideoPlayerViewModel) : FlowCollector<List<CacheTaskEntity>> {
    override suspend fun emit(value: List<CacheTaskEntity>) {
        viewModel.completedCacheTasks = value
        viewModel.refreshEpisodesFromCacheState()
    }
}
