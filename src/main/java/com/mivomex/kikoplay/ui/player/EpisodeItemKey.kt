/*
 * Builds each lazy-list key by passing the index and its item to key.
 */
package com.mivomex.kikoplay.ui.player

class EpisodeItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<EpisodeUiItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
