/*
 * Hosts the app's Compose UI: on creation it starts reconnecting the last connection, collects the
 * theme, small-window and background playback settings, and builds a navigation scaffold whose
 * bottom bar appears only on top-level destinations. After each composition, the current
 * player-route flag and small-window setting are copied into plain activity fields. Those fields,
 * together with the PlayerPictureInPictureState that the player screen reports, decide whether
 * picture-in-picture may be entered. On Android 12 and later, entry happens through auto-enter
 * params; from Android 8 up to but not including 12, the activity enters it itself when the user
 * leaves. PiP mode changes flow back into the UI through a Compose state field.
 */
package com.mivomex.kikoplay

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.mivomex.kikoplay.data.repository.CacheRepository
import com.mivomex.kikoplay.data.repository.ConnectionRepository
import com.mivomex.kikoplay.data.repository.SettingsRepository
import com.mivomex.kikoplay.data.repository.StatsRepository
import com.mivomex.kikoplay.ui.navigation.CacheManagementRoute
import com.mivomex.kikoplay.ui.navigation.KikoBottomBar
import com.mivomex.kikoplay.ui.navigation.KikoNavHost
import com.mivomex.kikoplay.ui.navigation.TopLevelDestination
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import com.mivomex.kikoplay.ui.player.PlayerPictureInPictureState
import com.mivomex.kikoplay.ui.theme.KikoPlayTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var connectionRepository: ConnectionRepository
    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var cacheRepository: CacheRepository
    @Inject lateinit var statsRepository: StatsRepository

    /**
     * Mirrors of composition values, written only from the SideEffect and read by the PiP methods,
     * which run outside composition.
     */
    private var smallWindowPlaybackEnabled = false
    private var isPlayerRouteActive = false
    /**
     * Defaults to a fresh state whenever the player route is not showing, so an aspect ratio or
     * canEnter flag from a previous player cannot linger.
     */
    private var playerPictureInPictureState = PlayerPictureInPictureState()
    /**
     * Backed by mutableStateOf so that reading it inside setContent recomposes the nav host
     * whenever PiP mode changes.
     */
    private var isInPictureInPictureModeState by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in lifecycleScope alongside UI setup, so the first frames can appear before
        // reconnection finishes; it is cancelled if the activity is destroyed.
        lifecycleScope.launch { connectionRepository.reconnectLastConnection() }

        enableEdgeToEdge()
        setContent {
            // Until the first emission, the theme is "system"; any value other than "dark" or
            // "light" also falls back to the device setting.
            val themeMode by settingsRepository.themeMode.collectAsStateWithLifecycle("system")
            val smallWindow by settingsRepository.smallWindowPlayback.collectAsStateWithLifecycle(false)
            val bgPlay by settingsRepository.backgroundPlayback.collectAsStateWithLifecycle(false)

            val isDark = when (themeMode) {
                "dark" -> true
                "light" -> false
                else -> isSystemInDarkTheme()
            }

            KikoPlayTheme(darkTheme = isDark) {
                val navController = rememberNavController()
                val navBackStackEntry by navController.currentBackStackEntryAsState()
                val currentDest = navBackStackEntry?.destination
                val activeTasks by cacheRepository.activeTasks.collectAsStateWithLifecycle(emptyList())
                val completedTasks by cacheRepository.completedTasks.collectAsStateWithLifecycle(emptyList())
                // Only a destination typed as VideoPlayerRoute counts; a null destination during
                // startup yields false.
                val isPlayerRoute = currentDest?.hasRoute<VideoPlayerRoute>() == true
                val isInPip = isInPictureInPictureModeState
                // SideEffect runs after every successful composition, so the fields always reflect
                // the last committed UI. Leaving the player resets the state, which also refreshes
                // the params; on the player route the params are refreshed directly, picking up
                // the new small-window setting.
                SideEffect {
                    smallWindowPlaybackEnabled = smallWindow
                    isPlayerRouteActive = isPlayerRoute
                    if (!isPlayerRoute) {
                        updatePlayerPictureInPictureState(PlayerPictureInPictureState())
                    } else {
                        updatePictureInPictureParams()
                    }
                }

                // The bar shows only when the current destination's route class matches one of the
                // top-level destinations, so nested screens such as the player hide it.
                val topLevelVisible = TopLevelDestination.entries.any {
                    currentDest?.hasRoute(it.route::class) == true
                }

                // Keyed on theme and player route, so the system bars are restyled only when
                // either changes; onDispose has nothing to undo because the next run overwrites
                // the styles.
                DisposableEffect(isDark, isPlayerRoute) {
                    enableEdgeToEdge(
                        statusBarStyle = if (isPlayerRoute) {
                            SystemBarStyle.dark(Color.Black.toArgb())
                        } else if (isDark) {
                            SystemBarStyle.dark(Color.Black.toArgb())
                        } else {
                            SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb())
                        },
                        navigationBarStyle = if (isPlayerRoute) {
                            SystemBarStyle.dark(Color.Black.toArgb())
                        } else if (isDark) {
                            SystemBarStyle.dark(Color.Black.toArgb())
                        } else {
                            SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb())
                        }
                    )
                    // Passing false on the player route lets the video draw behind the system
                    // bars, matching the zero padding given to the nav host below.
                    WindowCompat.setDecorFitsSystemWindows(window, !isPlayerRoute)
                    onDispose {}
                }

                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    contentWindowInsets = WindowInsets(0, 0, 0, 0),
                    bottomBar = {
                        if (topLevelVisible) {
                            KikoBottomBar(
                                currentDestination = currentDest,
                                onNavigate = { route ->
                                    val navRoute: Any = if (route is CacheManagementRoute) {
                                        // Open the completed tab when nothing is running but finished tasks exist
                                        val initialTab = if (activeTasks.isEmpty() && completedTasks.isNotEmpty()) 1 else 0
                                        // For example, with no active tasks and three completed
                                        // ones, initialTab becomes 1; if any task is active, it
                                        // stays 0.
                                        route.copy(initialTab = initialTab)
                                    } else {
                                        route
                                    }
                                    navController.navigate(navRoute) {
                                        // Popping back to the start destination while saving state
                                        // keeps tab switches from stacking screens, and
                                        // launchSingleTop avoids duplicating the current tab.
                                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                        launchSingleTop = true
                                        // The cache screen is not restored from saved state, so it
                                        // opens on the newly computed initialTab instead of the
                                        // previously saved one.
                                        restoreState = navRoute !is CacheManagementRoute
                                    }
                                },
                                cacheBadgeCount = activeTasks.size
                            )
                        }
                    }
                ) { innerPadding ->
                    KikoNavHost(
                        navController = navController,
                        modifier = Modifier.padding(
                            if (isPlayerRoute) PaddingValues(0.dp) else innerPadding
                        ),
                        isInPictureInPictureMode = isInPip,
                        backgroundPlaybackEnabled = bgPlay,
                        onPlayerPictureInPictureStateChange = ::updatePlayerPictureInPictureState
                    )
                }
            }
        }

        // Measured once setContent returns, and reported in the background so startup is not
        // blocked.
        val startupDurationMs = KikoPlayApplication.elapsedSinceProcessStartMs()
        lifecycleScope.launch { statsRepository.reportDailyStartup(startupDurationMs) }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // The range excludes Android 12, because from that version the auto-enter flag in the
        // params handles entry when the user leaves.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O until Build.VERSION_CODES.S) {
            enterPictureInPictureIfReady()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Writing the Compose state triggers recomposition, which passes the new mode to
        // KikoNavHost.
        isInPictureInPictureModeState = isInPictureInPictureMode
    }

    /**
     * This is the callback the nav host hands to the player; the stored state is pushed to the
     * system immediately so aspect ratio and auto-enter stay current.
     */
    fun updatePlayerPictureInPictureState(state: PlayerPictureInPictureState) {
        playerPictureInPictureState = state
        updatePictureInPictureParams()
    }

    /**
     * Picture-in-picture is allowed only when all four hold: device support, the setting is on,
     * the player is showing, and the player reports it is ready.
     */
    private fun canEnterPictureInPicture(): Boolean {
        return supportsPictureInPicture() &&
            smallWindowPlaybackEnabled &&
            isPlayerRouteActive &&
            playerPictureInPictureState.canEnter
    }

    private fun updatePictureInPictureParams() {
        if (!supportsPictureInPicture()) return
        // The result is null only below Android 8, which the support check has already excluded.
        val params = buildPictureInPictureParams(enterPictureInPicture = canEnterPictureInPicture())
            ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // runCatching swallows any exception the platform throws, so a rejected params object
            // cannot crash the activity.
            runCatching { setPictureInPictureParams(params) }
        }
    }

    private fun enterPictureInPictureIfReady() {
        if (!canEnterPictureInPicture()) return
        // Auto-enter stays false here because entry is explicit, and this path only runs below
        // Android 12, where the flag is ignored.
        val params = buildPictureInPictureParams(enterPictureInPicture = false) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            runCatching { enterPictureInPictureMode(params) }
        }
    }

    /**
     * The aspect ratio always comes from the player state; the source rect hint is applied only
     * when the player provided one.
     */
    private fun buildPictureInPictureParams(enterPictureInPicture: Boolean): PictureInPictureParams? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(playerPictureInPictureState.aspectRatio)
        playerPictureInPictureState.sourceRectHint?.let { rect ->
            builder.setSourceRectHint(rect)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(enterPictureInPicture)
        }
        return builder.build()
    }

    private fun supportsPictureInPicture(): Boolean {
        // Requires both API level 26 or higher and the device feature, since some devices on
        // supported versions lack picture-in-picture.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }
}
