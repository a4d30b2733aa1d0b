/*
 * Renders the completed cache task at a list index, sending play taps to the navigation callback
 * and delete taps to the view model's deleteCompleted for that task.
 */
package com.mivomex.kikoplay.ui.cache

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity

internal class CompletedTaskItemContent(
    private val items: List<CacheTaskEntity>,
    private val onNavigateToPlayer: (String, String, String?, String?, String) -> Unit,
    private val viewModel: CacheViewModel,
) {
    @Composable
    operator fun invoke(self: LazyItemScope, index: Int) {
        val task = items[index]
        CompletedTaskItem(
            task = task,
            onPlay = {
                onNavigateToPlayer(
                    task.mediaId, task.title, task.danmuPool,
                    task.localPath, task.serverAddress
                )
            },
            onDelete = { viewModel.deleteCompleted(task) }
        )
    }
}
