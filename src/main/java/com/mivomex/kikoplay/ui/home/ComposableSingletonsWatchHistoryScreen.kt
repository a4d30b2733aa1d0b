/*
 * Provides top-level composable lambdas for the watch-history screen: a list spacer, dialog and
 * title text, and back, clear and delete icons, each built once as a fixed value to pass into
 * slots.
 */
package com.mivomex.kikoplay.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lambdas extracted from WatchHistoryScreen.
 * This file holds ComposableSingletons instances.
 */
internal val historyListTopSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * Gives the same "switch" label as switchConfirmText on the home screen but is a separate value.
 */
internal val historySwitchConfirmText: @Composable RowScope.() -> Unit = {
    Text("切换")
}

internal val clearHistoryIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteSweep,
        contentDescription = "清空"
    )
}

/**
 * Dismiss label ("cancel") paired with historySwitchConfirmText.
 */
internal val historySwitchDismissText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val historySwitchDialogTitle: @Composable () -> Unit = {
    Text("切换连接")
}

/**
 * The AutoMirrored arrow flips horizontally in right-to-left layouts, unlike the Default icons
 * used here.
 */
internal val historyBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}

internal val historyTitle: @Composable () -> Unit = {
    Text("播放历史")
}

/**
 * Only icon here with a fixed 20 dp size and an explicit tint; it reads MaterialTheme.colorScheme
 * during composition, so the colour follows whichever theme wraps the caller.
 */
internal val deleteEntryIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "删除",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
