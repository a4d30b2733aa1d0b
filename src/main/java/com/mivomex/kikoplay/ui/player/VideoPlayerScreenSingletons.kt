/*
 * Composable lambdas are kept as vals of one object, so each is built once and every read returns
 * the same instance. A slot parameter that receives one therefore compares equal from one
 * recomposition to the next. Each lambda's receiver type decides where it fits: plain slots,
 * BoxScope content, LazyItemScope list items or RowScope content. The object holds no mutable
 * state, and its values can be read in any order.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Only constant text and icons live here, so nothing in the object depends on caller state.
 */
object VideoPlayerScreenSingletons {
    /**
     * This and the other player icons up to sendDanmakuIcon set a white tint, while the dialog and
     * selection icons further down leave tint at the theme default.
     */
    val screenshotIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.CameraAlt, contentDescription = "截图", tint = Color.White)
    }

    /**
     * Same icon as screenshotIcon but a separate instance, so the two are not equal as
     * references.
     */
    val fullscreenScreenshotIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.CameraAlt, contentDescription = "截图", tint = Color.White)
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
    }

    /**
     * This plain-slot version has no receiver, so it fits any slot typed () -> Unit.
     */
    val danmakuSettingsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Settings, contentDescription = "弹幕设置", tint = Color.White)
    }

    val sendDanmakuIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送弹幕", tint = Color.White)
    }

    /**
     * The BoxScope receiver means this fits only BoxScope content slots, so it can't replace
     * danmakuSettingsIcon despite the same icon.
     */
    val danmakuSettingsRoundIcon: @Composable BoxScope.() -> Unit = {
        Icon(Icons.Filled.Settings, contentDescription = "弹幕设置", tint = Color.White)
    }

    /**
     * This shares its icon with sendDanmakuIcon and differs only in its BoxScope receiver.
     */
    val sendDanmakuRoundIcon: @Composable BoxScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送弹幕", tint = Color.White)
    }

    /**
     * The maxLines = 1 setting keeps this one-character label on a single line if its round
     * container is narrow.
     */
    val portraitRoundText: @Composable BoxScope.() -> Unit = {
        Text(
            "竖",
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * This is the same 8dp spacer as sourceListTopSpacer, kept as a separate instance so the two
     * lists do not share a reference.
     */
    val episodeListTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    val sourceListTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * At 10dp, this bottom padding is 2dp taller than the top spacers.
     */
    val panelListBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(10.dp))
    }

    val editSourceTitle: @Composable () -> Unit = {
        Text("编辑弹幕源")
    }

    /**
     * The explicit 18dp size overrides the icon's default size.
     */
    val editSourceIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Edit,
            contentDescription = "编辑弹幕源",
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * The label and placeholder texts pair up by name prefix (delay, timelineTime, timelineShift),
     * not by their order in the object.
     */
    val timelineTimePlaceholder: @Composable () -> Unit = {
        Text("例如 362.317")
    }

    val delayLabel: @Composable () -> Unit = {
        Text("延迟（秒）")
    }

    val timelineTimeLabel: @Composable () -> Unit = {
        Text("时间点（秒）")
    }

    val delayPlaceholder: @Composable () -> Unit = {
        Text("可输入小数或负数，例如 0.3")
    }

    val timelineShiftPlaceholder: @Composable () -> Unit = {
        Text("例如 -0.3")
    }

    val timelineShiftLabel: @Composable () -> Unit = {
        Text("偏移（秒）")
    }

    val removeTimelineEntryIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "删除时间轴条目")
    }

    /**
     * The RowScope receiver matches row-shaped content slots, such as a button's content, so this
     * and cancelText cannot go into plain () -> Unit slots.
     */
    val saveText: @Composable RowScope.() -> Unit = {
        Text("保存")
    }

    val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * The selection-mode actions start here, and their icons keep the default tint.
     */
    val exitSelectionIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "取消")
    }

    val cacheSelectedIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Download, contentDescription = "缓存")
    }

    /**
     * The content description text is the icon's accessibility label.
     */
    val selectAllIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.SelectAll,
            contentDescription = "全选"
        )
    }
}
