/*
 * Holds four composable lambdas, each rendering one fixed button label inside a RowScope. They are
 * kept as fields of a single object, so the dialog reuses the same instances as button content
 * instead of creating new lambdas.
 */
package com.mivomex.kikoplay.ui.player.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels for the screenshot/clip dialog.
internal object `ComposableSingletons$ScreenshotClipDialogKt` {
    internal val captureText: @Composable RowScope.() -> Unit = {
        Text("截取")
    }

    internal val screenshotModeText: @Composable RowScope.() -> Unit = {
        Text("截图")
    }

    internal val clipModeText: @Composable RowScope.() -> Unit = {
        Text("截取片段")
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
}
