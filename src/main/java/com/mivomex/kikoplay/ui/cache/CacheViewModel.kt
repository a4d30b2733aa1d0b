/*
 * Exposes CacheRepository's active and completed task flows as they are, and turns each row action
 * into a repository call launched in viewModelScope. The calls are fire-and-forget: nothing is
 * returned to the screen, and any still running are cancelled when the ViewModel is cleared.
 */
package com.mivomex.kikoplay.ui.cache

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.data.repository.CacheRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CacheViewModel @Inject constructor(
    private val cacheRepository: CacheRepository
) : ViewModel() {
    /**
     * Plain references to the repository's flows; each collector on the screen subscribes to them
     * directly.
     */
    val activeTasks = cacheRepository.activeTasks
    val completedTasks = cacheRepository.completedTasks

    fun pauseTask(task: CacheTaskEntity) {
        viewModelScope.launch { cacheRepository.pauseTask(task) }
    }

    fun resumeTask(task: CacheTaskEntity) {
        viewModelScope.launch { cacheRepository.resumeTask(task) }
    }

    fun cancelTask(task: CacheTaskEntity) {
        viewModelScope.launch { cacheRepository.cancelTask(task) }
    }

    fun deleteCompleted(task: CacheTaskEntity) {
        viewModelScope.launch { cacheRepository.deleteCompleted(task) }
    }
}
