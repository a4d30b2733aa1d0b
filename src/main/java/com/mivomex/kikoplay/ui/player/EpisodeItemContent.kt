/*
 * Builds one episode row for a lazy-list index and marks whether it is the playing media and
 * whether it is selected. A tap toggles the episode in the selection while selection mode is on,
 * and plays it otherwise. A long press outside selection mode starts the mode.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class EpisodeItemContent(
    private val items: List<EpisodeUiItem>,
    private val currentMediaId: String,
    private val selectedEpisodeIds: Set<String>,
    private val isEpisodeSelectionMode: Boolean,
    private val currentPositionMs: Long,
    private val onSelectedEpisodeIdsChange: (Set<String>) -> Unit,
    private val onEpisodeSelectionModeChange: (Boolean) -> Unit,
    private val onPlayEpisode: (EpisodeUiItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        val current = episode.mediaId == currentMediaId
        val selected = episode.mediaId in selectedEpisodeIds
        // Only the playing episode receives a progress value; every other row gets null.
        val listPositionMs = if (current) currentPositionMs else null
        // The keys cover every value the lambda reads, so a changed selection set or callback
        // replaces the cached click handler.
        val onClick = remember(
            isEpisodeSelectionMode,
            selectedEpisodeIds,
            episode,
            onSelectedEpisodeIdsChange,
            onEpisodeSelectionModeChange,
            onPlayEpisode
        ) {
            {
                if (isEpisodeSelectionMode) {
                    val nextSelected = selectedEpisodeIds.toMutableSet()
                    // add returns false when the id is already present, so tapping a selected
                    // episode removes it; for example, tapping b with {a, b} selected gives {a}.
                    if (!nextSelected.add(episode.mediaId)) {
                        nextSelected.remove(episode.mediaId)
                    }
                    onSelectedEpisodeIdsChange(nextSelected)
                    // Deselecting the last episode also leaves selection mode.
                    if (nextSelected.isEmpty()) {
                        onEpisodeSelectionModeChange(false)
                    }
                } else {
                    onPlayEpisode(episode)
                }
            }
        }
        val onLongClick = remember(
            isEpisodeSelectionMode,
            onEpisodeSelectionModeChange,
            onSelectedEpisodeIdsChange,
            episode
        ) {
            {
                // In selection mode a long press does nothing; otherwise this episode becomes the
                // sole selection.
                if (!isEpisodeSelectionMode) {
                    onEpisodeSelectionModeChange(true)
                    onSelectedEpisodeIdsChange(setOf(episode.mediaId))
                }
            }
        }
        EpisodeListItem(
            episode = episode,
            isCurrent = current,
            isSelected = selected,
            isSelectionMode = isEpisodeSelectionMode,
            currentProgressMs = listPositionMs,
            onClick = onClick,
            onLongClick = onLongClick
        )
    }
}
