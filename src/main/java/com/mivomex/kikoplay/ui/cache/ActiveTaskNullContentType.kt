package com.mivomex.kikoplay.ui.cache

/**
 * Returns null for every item, so every row shares one content type.
 */
internal object ActiveTaskNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
