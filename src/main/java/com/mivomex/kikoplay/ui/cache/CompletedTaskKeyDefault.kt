package com.mivomex.kikoplay.ui.cache

/**
 * Returns null for every item, so no explicit key is supplied.
 */
internal object CompletedTaskKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
