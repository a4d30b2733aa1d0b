/*
 * Turns a per-item key function into an index-based lookup over the given list.
 */
package com.mivomex.kikoplay.ui.connection

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
