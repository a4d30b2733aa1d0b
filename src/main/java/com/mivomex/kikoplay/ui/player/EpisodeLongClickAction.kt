/*
 * Long-press enters selection mode with only this episode selected; when selection mode is already
 * on it does nothing, leaving toggling to taps.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.runtime.MutableState

internal class EpisodeLongClickAction(
    private val episode: EpisodeUiItem,
    private val isEpisodeSelectionMode: MutableState<Boolean>,
    private val selectedEpisodeIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        if (!isEpisodeSelectionMode.value) {
            isEpisodeSelectionMode.value = true
            selectedEpisodeIds.value = setOf(episode.mediaId)
        }
    }
}
