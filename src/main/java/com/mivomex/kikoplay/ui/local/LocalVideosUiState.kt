/*
 * Screen state for local videos; by default it is not loading, has no videos or folders, shows the
 * flat list, has no folder open and sorts by date.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

data class LocalVideosUiState(
    val isLoading: Boolean = false,
    val videos: List<LocalVideo> = emptyList(),
    val folders: Map<String, List<LocalVideo>> = emptyMap(),
    val isFolderView: Boolean = false,
    val currentFolder: String? = null,
    val sortOption: SortOption = SortOption.DATE
)
