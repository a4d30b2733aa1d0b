/*
 * Holds the playlist screen's fixed UI pieces as composable lambdas: the title, toolbar icons,
 * search-field text and icons, and a list spacer. Each is built once and stored in a val, so every
 * caller gets the same lambda instance instead of a new one on each recomposition. The
 * suppressions cover the RowScope and LazyItemScope receivers, which the bodies never use, and the
 * property-name check on these vals.
 */
@file:Suppress("UnusedReceiverParameter", "ObjectPropertyName")

package com.mivomex.kikoplay.ui.playlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A Kotlin object has one instance, created on first access, so each lambda below is allocated
 * only once per process.
 */
object ComposableSingletons {
    /**
     * The RowScope receiver lets this be passed to a slot whose content runs in a row; maxLines =
     * 1 keeps the title from wrapping.
     */
    internal val titleText: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "播放列表", maxLines = 1)
        }
    /**
     * contentDescription is the label accessibility services read for the icon.
     */
    internal val backIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
            )
        }
    internal val refreshIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "刷新",
            )
        }
    internal val filterIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.FilterList,
                contentDescription = "筛选",
            )
        }
    /**
     * The LazyItemScope receiver matches the content type of a lazy list item, so this can be
     * added as an item that leaves an 8 dp gap.
     */
    internal val listTopSpacer: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(modifier = Modifier.height(8.dp))
        }
    internal val searchButtonText: @Composable () -> Unit =
        @Composable {
            Text(text = "搜索")
        }
    internal val searchPlaceholder: @Composable () -> Unit =
        @Composable {
            Text(
                text = "按标题搜索",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal val searchIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
            )
        }
    internal val cancelSearchIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "取消",
            )
        }
    /**
     * This draws the same Close icon as cancelSearchIcon, but it is a separate val, so either can
     * change without affecting the other.
     */
    internal val cancelSelectionIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "取消",
            )
        }
    internal val downloadIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Download,
                contentDescription = "缓存",
            )
        }
    internal val markWatchedIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = "标记已看",
            )
        }
    internal val selectAllIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.SelectAll,
                contentDescription = "全选",
            )
        }
}
