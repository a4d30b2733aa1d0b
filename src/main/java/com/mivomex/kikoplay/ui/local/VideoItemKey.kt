/*
 * Turns a lazy-list index into an item key by applying the key function to that video.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

class VideoItemKey(
    private val key: (LocalVideo) -> Any,
    private val items: List<LocalVideo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
