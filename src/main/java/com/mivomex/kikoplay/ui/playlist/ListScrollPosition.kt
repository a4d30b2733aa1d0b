/*
 * Holds a list scroll position as an item index and an offset, both defaulting to 0.
 */
package com.mivomex.kikoplay.ui.playlist

data class ListScrollPosition(val index: Int = 0, val offset: Int = 0)
