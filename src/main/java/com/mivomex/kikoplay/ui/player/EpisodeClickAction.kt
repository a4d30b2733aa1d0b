/*
 * Handles a tap on an episode row: outside selection mode it plays the episode, otherwise it
 * toggles that episode's id in the shared selection set.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.runtime.MutableState

internal class EpisodeClickAction(
    private val episode: EpisodeUiItem,
    private val isEpisodeSelectionMode: MutableState<Boolean>,
    private val selectedEpisodeIds: MutableState<Set<String>>,
    private val onPlayEpisode: (EpisodeUiItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (isEpisodeSelectionMode.value) {
            val newSet = selectedEpisodeIds.value.toMutableSet()
            // add returns false for an id already present, which is then removed; removing the
            // last id also ends selection mode.
            if (!newSet.add(episode.mediaId)) {
                newSet.remove(episode.mediaId)
            }
            selectedEpisodeIds.value = newSet
            if (newSet.isEmpty()) {
                isEpisodeSelectionMode.value = false
            }
            return
        }
        onPlayEpisode(episode)
    }
}
