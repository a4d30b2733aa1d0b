/*
 * Lists the whole watch history from WatchHistoryViewModel, giving each entry a thumbnail, titles,
 * a position text and a progress bar. Tapping an entry plays it through the view model. As on the
 * home screen, targets on openPlayer are passed to navigation, and a switch dialog is shown while
 * pendingSwitch is set. Deleting one entry and clearing all go to the view model, and the list
 * redraws when the history flow emits.
 */
package com.mivomex.kikoplay.ui.home

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import com.mivomex.kikoplay.data.repository.HistoryPlaybackTarget

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchHistoryScreen(
    onBack: () -> Unit,
    onOpenPlayer: (HistoryPlaybackTarget) -> Unit,
    viewModel: WatchHistoryViewModel = hiltViewModel()
) {
    val history by viewModel.history.collectAsStateWithLifecycle()
    val pendingSwitch by viewModel.pendingSwitch.collectAsStateWithLifecycle()
    val switchFailed by viewModel.switchFailed.collectAsStateWithLifecycle()

    LaunchedEffect(viewModel) {
        // Each target emitted by the coordinator is passed straight to onOpenPlayer, using the
        // lambda from the first composition, because the effect is keyed only on viewModel.
        viewModel.openPlayer.collect { onOpenPlayer(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = historyTitle,
                navigationIcon = { IconButton(onClick = onBack, content = historyBackIcon) },
                actions = {
                    if (history.isNotEmpty()) {
                        // The clear-all button appears only while there is history to clear.
                        IconButton(onClick = viewModel::clearAll, content = clearHistoryIcon)
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The error line sits above the list or the empty message for as long as the
            // coordinator's switchFailed stays true.
            if (switchFailed) {
                Text(
                    "无法连接到该记录的服务器",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(16.dp)
                )
            }
            if (history.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("暂无播放历史", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A spacer item gives the first card room at the top, since this
                    // contentPadding is horizontal only.
                    item(content = historyListTopSpacer)
                    // LazyColumn requires unique keys, so the list must hold each mediaId at most
                    // once; delete removes by that same mediaId.
                    items(history, key = { it.mediaId }) { entry ->
                        WatchHistoryItem(
                            entry = entry,
                            onClick = { viewModel.play(entry) },
                            onDelete = { viewModel.delete(entry) }
                        )
                    }
                }
            }
        }
    }

    // Dismissing and cancelling share one handler, so both close the dialog the same way.
    pendingSwitch?.let { target ->
        AlertDialog(
            onDismissRequest = viewModel::dismissSwitchConnection,
            title = historySwitchDialogTitle,
            text = { Text("该记录来自 ${target.serverAddress}，切换到该服务器后播放？") },
            confirmButton = { TextButton(onClick = viewModel::confirmSwitchConnection, content = historySwitchConfirmText) },
            dismissButton = { TextButton(onClick = viewModel::dismissSwitchConnection, content = historySwitchDismissText) }
        )
    }
}

/**
 * Draws one history card; the whole card plays the entry, and the trailing icon deletes it.
 */
@Composable
private fun WatchHistoryItem(entry: WatchHistoryEntity, onClick: () -> Unit, onDelete: () -> Unit) {
    // Decoding runs once per thumbnail array instance and is reused across recompositions. Bytes
    // that do not decode give null, which is drawn as the placeholder box.
    val thumbnail = remember(entry.thumbnail) {
        entry.thumbnail?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A 16:9 box shared by the image and the placeholder, so rows line up whether or not a
            // thumbnail exists.
            val thumbModifier = Modifier.size(width = 112.dp, height = 63.dp).clip(RoundedCornerShape(6.dp))
            if (thumbnail != null) {
                Image(thumbnail, contentDescription = null, modifier = thumbModifier, contentScale = ContentScale.Crop)
            } else {
                Box(thumbModifier.background(MaterialTheme.colorScheme.surfaceVariant))
            }
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                entry.animeTitle?.let {
                    Text(it, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text(entry.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // When playTimeState is 2, the finished label replaces the position text;
                // otherwise both times go through formatMs.
                Text(
                    if (entry.playTimeState == 2) "已看完"
                    else "看到 ${formatMs(entry.positionMs)} / ${formatMs(entry.durationMs)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Skipped for zero or negative durations; otherwise the ratio is clamped to 0..1,
                // so 45000 over 180000 shows a quarter.
                if (entry.durationMs > 0) {
                    LinearProgressIndicator(
                        progress = { (entry.positionMs.toFloat() / entry.durationMs).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                    )
                }
            }
            IconButton(onClick = onDelete, content = deleteEntryIcon)
        }
    }
}

/**
 * Truncates to whole seconds and adds an hours field from one hour up: 59999 ms gives 00:59, and
 * 3725000 ms gives 1:02:05.
 */
private fun formatMs(ms: Long): String {
    val s = ms / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
}
