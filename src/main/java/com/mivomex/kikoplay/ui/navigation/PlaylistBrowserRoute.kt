package com.mivomex.kikoplay.ui.navigation

import kotlinx.serialization.Serializable

/**
 * 构造时提供默认的初始化path Index（-1）。
 */
@Serializable
data class PlaylistBrowserRoute(val pathIndex : Int = -1)
