/*
 * Builds the app's Compose navigation graph, mapping each type-safe route to its screen and
 * turning screen callbacks into NavHostController calls. Every screen that starts playback builds
 * a VideoPlayerRoute from its own data, so the player receives the same set of fields whichever
 * screen opened it. Back actions from nested screens all go through navigateUpSafely. That
 * function shares one remembered timestamp across destinations, so a burst of back presses becomes
 * a single up navigation. The picture-in-picture and background-playback inputs pass straight
 * through to the player screen and are not read anywhere else.
 */
package com.mivomex.kikoplay.ui.navigation

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.mivomex.kikoplay.ui.cache.CacheScreen
import com.mivomex.kikoplay.ui.connection.ConnectionScreen
import com.mivomex.kikoplay.ui.home.HomeScreen
import com.mivomex.kikoplay.ui.home.WatchHistoryScreen
import com.mivomex.kikoplay.ui.local.LocalVideosScreen
import com.mivomex.kikoplay.ui.player.PlayerPictureInPictureState
import com.mivomex.kikoplay.ui.player.VideoPlayerScreen
import com.mivomex.kikoplay.ui.playlist.PlaylistBrowserScreen
import com.mivomex.kikoplay.ui.settings.SettingsScreen

/**
 * Hosts every destination; the activity-level picture-in-picture state flows in through
 * parameters, and player changes flow back out through onPlayerPictureInPictureStateChange.
 */
@Composable
fun KikoNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    isInPictureInPictureMode: Boolean = false,
    backgroundPlaybackEnabled: Boolean = false,
    onPlayerPictureInPictureStateChange: (PlayerPictureInPictureState) -> Unit = {}
) {
    // Holds the elapsedRealtime of the last accepted up navigation and survives recomposition.
    // Every onBack below shares it. Starting at 0 lets the first press through in practice,
    // because elapsedRealtime counts from boot.
    val lastUpNavigationAt = remember { mutableLongStateOf(0L) }

    NavHost(
        navController = navController,
        startDestination = HomeRoute,
        modifier = modifier
    ) {
        // HomeRoute is also the start destination, so navigateUpSafely never leaves it.
        composable<HomeRoute> {
            HomeScreen(
                onManageLanConnections = { navController.navigate(LanConnectionRoute) },
                onOpenPlaylist = { navController.navigate(PlaylistBrowserRoute()) },
                onOpenReturnTarget = { target ->
                    navController.navigate(
                        VideoPlayerRoute(
                            mediaId = target.mediaId,
                            title = target.title,
                            sourceType = target.sourceType,
                            danmuPool = target.danmuPool,
                            animeTitle = target.animeTitle,
                            localPath = target.localPath,
                            serverAddress = target.serverAddress,
                            startPositionMs = target.startPositionMs,
                            initialPlayTimeState = target.initialPlayTimeState
                        )
                    )
                },
                onOpenHistory = { navController.navigate(WatchHistoryRoute) }
            )
        }

        // Local files are played with sourceType 1, from position 0, with no danmu pool, anime
        // title or server address.
        composable<LocalVideosRoute> {
            LocalVideosScreen(
                onVideoClick = { mediaId, title, localPath ->
                    navController.navigate(
                        VideoPlayerRoute(
                            mediaId = mediaId,
                            title = title,
                            sourceType = 1,
                            danmuPool = null,
                            animeTitle = null,
                            localPath = localPath,
                            serverAddress = null,
                            startPositionMs = 0L,
                            initialPlayTimeState = 0
                        )
                    )
                }
            )
        }

        composable<CacheManagementRoute> {
            // toRoute decodes the back stack entry's arguments, which supply the tab the cache
            // screen opens on.
            val route = it.toRoute<CacheManagementRoute>()
            CacheScreen(
                initialTabIndex = route.initialTab,
                onPlayCacheVideo = { mediaId, title, danmuPool, localPath, serverAddress ->
                    navController.navigate(
                        VideoPlayerRoute(
                            mediaId = mediaId,
                            title = title,
                            sourceType = 2,
                            danmuPool = danmuPool,
                            localPath = localPath,
                            serverAddress = serverAddress,
                            startPositionMs = 0L,
                            initialPlayTimeState = 0
                        )
                    )
                }
            )
        }

        composable<SettingsRoute> {
            SettingsScreen()
        }

        composable<LanConnectionRoute> {
            ConnectionScreen(
                onBack = { navigateUpSafely(navController, lastUpNavigationAt) },
                onConnectionSelected = {
                    navController.navigate(PlaylistBrowserRoute()) {
                        // Removing the connection screen along with the navigation means back from
                        // the playlist browser returns to whatever was beneath it.
                        popUpTo(LanConnectionRoute) { inclusive = true }
                    }
                }
            )
        }

        composable<PlaylistBrowserRoute> {
            PlaylistBrowserScreen(
                onBack = { navigateUpSafely(navController, lastUpNavigationAt) },
                onNavigate = { route -> navController.navigate(route) }
            )
        }

        // Home, history and cache entries all funnel into this destination with different
        // sourceType and start position values.
        composable<VideoPlayerRoute> {
            VideoPlayerScreen(
                onBack = { navigateUpSafely(navController, lastUpNavigationAt) },
                onNavigate = { route ->
                    navController.popBackStack()
                    navController.navigate(route)
                },
                isInPictureInPictureMode = isInPictureInPictureMode,
                backgroundPlaybackEnabled = backgroundPlaybackEnabled,
                onPlayerPictureInPictureStateChange = onPlayerPictureInPictureStateChange
            )
        }

        composable<WatchHistoryRoute> {
            WatchHistoryScreen(
                onBack = { navigateUpSafely(navController, lastUpNavigationAt) },
                onOpenPlayer = { historyItem ->
                    navController.navigate(
                        VideoPlayerRoute(
                            mediaId = historyItem.mediaId,
                            title = historyItem.title,
                            sourceType = historyItem.sourceType,
                            danmuPool = historyItem.danmuPool,
                            animeTitle = historyItem.animeTitle,
                            localPath = historyItem.localPath,
                            serverAddress = historyItem.serverAddress,
                            startPositionMs = historyItem.startPositionMs,
                            initialPlayTimeState = historyItem.initialPlayTimeState
                        )
                    )
                }
            )
        }
    }
}

// Navigates up at most once per 350 ms, never from a top-level destination or the start destination.
private fun navigateUpSafely(navController: NavHostController, lastUpNavigationAt: MutableLongState) {
    // elapsedRealtime is monotonic, so clock changes can't unblock or freeze the 350 ms window.
    val now = SystemClock.elapsedRealtime()
    // Example: if the last accepted press was at 10000 ms, a press at 10200 is dropped (200 <
    // 350), and one at 10400 goes through.
    if (now - lastUpNavigationAt.longValue < 350L) return
    val currentDestination = navController.currentDestination ?: return
    // Top-level destinations are roots of the UI, so up navigation is refused there even if the
    // back stack has entries beneath.
    if (TopLevelDestination.entries.any { destination -> currentDestination.hasRoute(destination.route::class) }) return
    if (currentDestination.id == navController.graph.findStartDestination().id) return
    // The timestamp is updated only when navigation really happens, so rejected presses don't
    // extend the window.
    lastUpNavigationAt.longValue = now
    navController.navigateUp()
}
