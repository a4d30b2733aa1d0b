/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package com.mivomex.kikoplay.ui.connection

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
