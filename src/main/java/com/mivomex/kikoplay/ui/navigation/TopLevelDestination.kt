/*
 * Lists the bottom bar's tabs, each with the route it navigates to, its label and its icon.
 */
package com.mivomex.kikoplay.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/** The bottom bar's tabs, in their order. */
enum class TopLevelDestination(val route: Any, val label: String, val icon: ImageVector) {
    HOME(HomeRoute, "首页", Icons.Filled.Home),
    LOCAL_VIDEOS(LocalVideosRoute, "本地", Icons.Filled.VideoLibrary),
    /**
     * Opens the cache screen with the default initialTab of 0.
     */
    CACHE(CacheManagementRoute(), "缓存", Icons.Filled.Download),
    SETTINGS(SettingsRoute, "设置", Icons.Filled.Settings)
}
