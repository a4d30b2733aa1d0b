package com.mivomex.kikoplay.ui.player

class EpisodeItemContentType(
    private val items: List<EpisodeUiItem>
) : Function1<Int, Any?> {
    // No content type is used; the item is still read at the given index.
    override fun invoke(index: Int): Any? {
        // The read still throws for an index outside items.
        items[index]
        return null
    }
}
