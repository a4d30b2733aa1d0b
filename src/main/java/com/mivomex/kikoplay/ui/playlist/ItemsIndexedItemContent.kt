/*
 * Renders one lazy-list row as a PlaylistItemCard and handles its taps. In selection mode a tap
 * toggles that row's selection. Otherwise a folder tap saves the scroll position and opens the
 * folder, and a media tap saves it and starts playback. A long press outside selection mode turns
 * selection mode on and toggles the pressed row. Every flag is read from uiState.value, either at
 * composition or at the moment of the tap.
 */
package com.mivomex.kikoplay.ui.playlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.mivomex.kikoplay.data.remote.model.PlaylistNode
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemsIndexedItemContent(
    val items: List<PlaylistNode>,
    val uiState: State<PlaylistUiState>,
    val viewModel: PlaylistBrowserViewModel,
    val listState: LazyListState,
    val coroutineScope: CoroutineScope,
    val onPlayMedia: (VideoPlayerRoute) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, idx: Int) {
        val node = items[idx]
        val currentSourceIndices = uiState.value.currentItemSourceIndices
        // Falls back to the display index when there is no source index for it; for example, idx 5
        // with three source indices uses 5.
        val sourceIndex = if (idx in currentSourceIndices.indices) currentSourceIndices[idx] else idx
        PlaylistItemCard(
            node = node,
            isLocallyCached = node.mediaId != null && uiState.value.cachedMediaIds.contains(node.mediaId),
            isSelected = uiState.value.selectedIndices.contains(idx),
            isSelectionMode = uiState.value.isSelectionMode,
            onClick = {
                if (uiState.value.isSelectionMode) viewModel.toggleSelection(idx)
                else if (node.isFolder) {
                    // Saved before navigation, while listState still describes the list currently
                    // on screen.
                    saveCurrentScrollPosition(viewModel, listState)
                    viewModel.navigateToFolder(sourceIndex, node)
                } 
                else {
                    saveCurrentScrollPosition(viewModel, listState)
                    // The route is resolved inside a coroutine on coroutineScope and then handed
                    // to onPlayMedia.
                    coroutineScope.launch {
                        // Passes the folder path as the index of each pathStack entry, a resume
                        // position normalized from playTime, and playTimeState, or 0 when it is
                        // null.
                        onPlayMedia(viewModel.resolvePlaybackRouteForNode(node, uiState.value.pathStack.map { it.index }, node.playTime.normalizeResumePositionMs(node.playTimeState), node.playTimeState ?: 0))
                    }
                }
            }, 
            onLongClick = {
                if (!uiState.value.isSelectionMode) {
                    viewModel.toggleSelectionMode()
                    viewModel.toggleSelection(idx)
                }
            }
        )
    }
}
