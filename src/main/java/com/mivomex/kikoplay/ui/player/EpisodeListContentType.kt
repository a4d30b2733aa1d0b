package com.mivomex.kikoplay.ui.player

// Reads the item at the index; no content type is assigned.
class EpisodeListContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Indexing still throws when the index is outside items.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
