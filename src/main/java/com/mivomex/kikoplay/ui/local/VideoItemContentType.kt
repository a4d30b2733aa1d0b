/*
 * Maps a lazy-list index to a content type by calling the given function on the video at that
 * index.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

class VideoItemContentType(
    private val contentType: (LocalVideo) -> Any?,
    private val items: List<LocalVideo>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
