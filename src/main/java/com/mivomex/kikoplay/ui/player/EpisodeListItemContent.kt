/*
 * Renders one row of a lazy episode list by index. It derives the current, selected and
 * selection-mode flags from shared state and gives the row tap and long-press handlers built on
 * the same two MutableState objects. That way every row and both click actions read and write one
 * selection.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class EpisodeListItemContent(
    private val items: List<EpisodeUiItem>,
    private val currentMediaId: String?,
    private val currentPositionMs: Long,
    private val onPlayEpisode: (EpisodeUiItem) -> Unit,
    private val selectedEpisodeIds: MutableState<Set<String>>,
    private val isEpisodeSelectionMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val episode = items[index]
        val isCurrent = episode.mediaId == currentMediaId
        val isSelected = selectedEpisodeIds.value.contains(episode.mediaId)
        val isSelectionMode = isEpisodeSelectionMode.value
        // Only the row whose mediaId equals currentMediaId gets the playback position; every other
        // row gets null, including all rows when currentMediaId is null.
        val currentProgressMs = if (isCurrent) currentPositionMs else null

        // The tap handler is remembered by episode and play callback, the long-press handler by
        // episode alone; the state objects are not remember keys, so replacing them does not
        // rebuild either handler.
        EpisodeListItem(
            episode = episode,
            isCurrent = isCurrent,
            isSelected = isSelected,
            isSelectionMode = isSelectionMode,
            currentProgressMs = currentProgressMs,
            onClick = remember(episode, onPlayEpisode) {
                EpisodeClickAction(
                    episode = episode,
                    isEpisodeSelectionMode = isEpisodeSelectionMode,
                    selectedEpisodeIds = selectedEpisodeIds,
                    onPlayEpisode = onPlayEpisode
                )
            },
            onLongClick = remember(episode) {
                EpisodeLongClickAction(
                    episode = episode,
                    isEpisodeSelectionMode = isEpisodeSelectionMode,
                    selectedEpisodeIds = selectedEpisodeIds
                )
            }
        )
    }
}
