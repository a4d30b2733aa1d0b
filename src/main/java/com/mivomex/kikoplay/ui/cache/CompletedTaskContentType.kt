/*
 * Resolves a list index to the completed task there and returns whatever content type the supplied
 * function gives it.
 */
package com.mivomex.kikoplay.ui.cache

import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity

internal class CompletedTaskContentType(
    private val contentType: (CacheTaskEntity) -> Any?,
    private val items: List<CacheTaskEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
