/*
 * Draws the bottom navigation bar with one item per TopLevelDestination, in enum order, and
 * reports a tap as that tab's route object through onNavigate.
 */
package com.mivomex.kikoplay.ui.navigation

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute

/** The top-level tabs; the cache tab carries the number of running downloads. */
@Composable
fun KikoBottomBar(
    currentDestination: NavDestination?,
    onNavigate: (Any) -> Unit,
    cacheBadgeCount: Int
) {
    NavigationBar {
        // A tab is selected when the current destination has a route of the same class, so the
        // cache tab is highlighted whatever its initialTab is.
        TopLevelDestination.entries.forEach { destination ->
            NavigationBarItem(
                selected = currentDestination?.hasRoute(destination.route::class) == true,
                onClick = { onNavigate(destination.route) },
                icon = {
                    if (destination == TopLevelDestination.CACHE && cacheBadgeCount > 0) {
                        // The badge shows only on the cache tab and only for a positive count;
                        // zero or less draws the plain icon.
                        BadgedBox(badge = { Badge { Text("$cacheBadgeCount") } }) {
                            Icon(destination.icon, contentDescription = destination.label)
                        }
                    } else {
                        Icon(destination.icon, contentDescription = destination.label)
                    }
                },
                label = { Text(destination.label) }
            )
        }
    }
}
