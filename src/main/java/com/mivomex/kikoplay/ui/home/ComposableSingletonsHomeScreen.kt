/*
 * Holds top-level composable lambdas for the home screen, a Wi-Fi icon and Chinese text labels,
 * each built once when the file loads so every caller passes the same instance.
 */
package com.mivomex.kikoplay.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Lambdas extracted from HomeScreen.
 * This file holds ComposableSingletons instances.
 */
internal val lanConnectionsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Wifi,
        contentDescription = "本地服务发现"
    )
}

/**
 * Confirm label ("switch"); the RowScope receiver fits slots that lay content out in a row, such
 * as Material3 button content.
 */
internal val switchConfirmText: @Composable RowScope.() -> Unit = {
    Text("切换")
}

internal val switchDismissText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val switchDialogTitle: @Composable () -> Unit = {
    Text("切换连接")
}

internal val moreHistoryText: @Composable RowScope.() -> Unit = {
    Text("更多")
}
