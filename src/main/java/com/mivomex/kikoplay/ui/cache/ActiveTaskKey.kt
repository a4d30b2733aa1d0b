/*
 * Maps a list index to the key that the given key function returns for that task.
 */
package com.mivomex.kikoplay.ui.cache

import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity

internal class ActiveTaskKey(
    private val key: (CacheTaskEntity) -> Any,
    private val items: List<CacheTaskEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
