/*
 * Turns a lazy-list index into an item key by applying the key function to the folder entry there.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

class FolderItemKey(
    private val key: (Pair<String, List<LocalVideo>>) -> Any,
    private val items: List<Pair<String, List<LocalVideo>>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
