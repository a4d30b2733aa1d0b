/*
 * Holds the local video list state. refresh reads the repository, and the sort option decides both
 * the order of the flat list and the grouping by folder. Folder view and the open folder only
 * change what the screen shows.
 */
package com.mivomex.kikoplay.ui.local

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.repository.LocalVideo
import com.mivomex.kikoplay.data.repository.LocalVideoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LocalVideosViewModel @Inject constructor(
    private val localVideoRepository: LocalVideoRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(LocalVideosUiState())
    val uiState: StateFlow<LocalVideosUiState> = _uiState.asStateFlow()

    /** Reads the store again; the screen calls it once the read permission is granted. */
    fun refresh() {
        // Loading is set before the read starts, so the screen can show the spinner while the list
        // is still empty.
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val videos = localVideoRepository.getVideos()
            // The update works on the state as it is when the read returns, so a sort chosen
            // during the read still applies.
            _uiState.update { arranged(it.copy(isLoading = false), videos) }
        }
    }

    fun setSortOption(option: SortOption) {
        // Re-sorts the videos already held; the store is not read again.
        _uiState.update { arranged(it.copy(sortOption = option), it.videos) }
    }

    fun toggleFolderView() {
        // Switching views always returns to the top level and closes any open folder.
        _uiState.update { it.copy(isFolderView = !it.isFolderView, currentFolder = null) }
    }

    fun openFolder(path: String) {
        _uiState.update { it.copy(currentFolder = path) }
    }

    fun closeFolder() {
        _uiState.update { it.copy(currentFolder = null) }
    }

    // Folders are grouped from the sorted list, so a folder's videos keep the chosen order.
    private fun arranged(state: LocalVideosUiState, videos: List<LocalVideo>): LocalVideosUiState {
        val sorted = videos.sortedWith(state.sortOption.comparator)
        return state.copy(videos = sorted, folders = sorted.groupBy { it.folder })
    }
}
