/*
 * Maps a lazy-list index to a content type by applying the given function to the folder entry at
 * that index.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

class FolderItemContentType(
    private val contentType: (Pair<String, List<LocalVideo>>) -> Any?,
    private val items: List<Pair<String, List<LocalVideo>>>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
