/*
 * Holds a list of playlist nodes together with a list of source indices.
 */
package com.mivomex.kikoplay.ui.playlist

import com.mivomex.kikoplay.data.remote.model.PlaylistNode

internal data class FilteredPlaylistItems(
    val items: List<PlaylistNode>,
    val sourceIndices: List<Int>
)
