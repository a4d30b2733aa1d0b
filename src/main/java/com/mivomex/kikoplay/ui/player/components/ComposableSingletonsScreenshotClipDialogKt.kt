package com.mivomex.kikoplay.ui.player.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels for the screenshot/clip dialog.
internal object `ComposableSingletons$ScreenshotClipDialogKt` {
    /**
     * Each is RowScope content for a button slot, and the text is fixed in code, not read from
     * resources.
     */
    internal val `lambda$1384699221`: @Composable RowScope.() -> Unit = {
        Text("截取")
    }

    internal val `lambda$1295327362`: @Composable RowScope.() -> Unit = {
        Text("截图")
    }

    internal val `lambda$_1777289671`: @Composable RowScope.() -> Unit = {
        Text("截取片段")
    }

    internal val `lambda$_2129709380`: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
}
