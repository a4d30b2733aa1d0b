/*
 * Turns a two-argument key function into a per-index key by passing idx together with items[idx].
 */
package com.mivomex.kikoplay.ui.playlist

import com.mivomex.kikoplay.data.remote.model.PlaylistNode

internal class ItemsIndexedKey(val key: (Int, Any) -> Any, val items: List<PlaylistNode>) : (Int) -> Any {
    override fun invoke(idx: Int) = key(idx, items[idx])
}
