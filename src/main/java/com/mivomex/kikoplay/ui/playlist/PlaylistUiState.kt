package com.mivomex.kikoplay.ui.playlist

import com.mivomex.kikoplay.data.remote.model.PlaylistNode

/**
 * The open folder (pathStack: each entry's index is its position in its parent) shown through the
 * search and the play state filter. selectedIndices are positions in currentItems; the folder's
 * own positions are in currentItemSourceIndices.
 */
data class PlaylistUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val pathStack: List<BreadcrumbItem> = emptyList(),
    val currentItems: List<PlaylistNode> = emptyList(),
    val currentItemSourceIndices: List<Int> = emptyList(),
    val isSearchActive: Boolean = false,
    val searchQuery: String = "",
    val playStateFilter: PlayStateFilter = PlayStateFilter.ALL,
    val isSelectionMode: Boolean = false,
    val selectedIndices: Set<Int> = emptySet(),
    val cachedMediaIds: Set<String> = emptySet(),
    val message: String? = null
)

/** The filter a media item falls under (0 unplayed, 1 partly played, 2 finished). */
internal val PlaylistNode.playState: PlayStateFilter
    get() = when (playTimeState) {
        2 -> PlayStateFilter.WATCHED
        1 -> PlayStateFilter.WATCHING
        else -> PlayStateFilter.UNWATCHED
    }

/** The server's play time (seconds) as a resume position in ms; a finished item starts over. */
fun Double?.normalizeResumePositionMs(playTimeState: Int?): Long =
    if (this == null || playTimeState == 2 || !(this > 0)) 0L else (this * 1000).toLong()
