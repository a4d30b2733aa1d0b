/*
 * Renders the active cache task at a given list index as an ActiveTaskItem, routing its pause,
 * resume and cancel actions to the matching view model calls for that same task.
 */
package com.mivomex.kikoplay.ui.cache

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity

internal class ActiveTaskItemContent(
    private val items: List<CacheTaskEntity>,
    private val viewModel: CacheViewModel,
) {
    @Composable
    operator fun invoke(self: LazyItemScope, index: Int) {
        val task = items[index]
        ActiveTaskItem(
            task = task,
            onPause = { viewModel.pauseTask(task) },
            onResume = { viewModel.resumeTask(task) },
            onCancel = { viewModel.cancelTask(task) }
        )
    }
}
