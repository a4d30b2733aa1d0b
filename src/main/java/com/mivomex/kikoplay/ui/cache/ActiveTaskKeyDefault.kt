package com.mivomex.kikoplay.ui.cache

/**
 * Returns null for every item, so no explicit key is supplied.
 */
internal object ActiveTaskKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
