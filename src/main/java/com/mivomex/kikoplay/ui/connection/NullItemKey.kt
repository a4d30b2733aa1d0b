/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.mivomex.kikoplay.ui.connection

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
