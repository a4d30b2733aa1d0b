/*
 * Content-type function for indexed lazy items: it reads items[idx], so an out-of-range index
 * throws, then returns null for every index.
 */
package com.mivomex.kikoplay.ui.playlist

import com.mivomex.kikoplay.data.remote.model.PlaylistNode

internal class ItemsIndexedContentType(val items: List<PlaylistNode>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        items[idx]
        return null
    }
}
