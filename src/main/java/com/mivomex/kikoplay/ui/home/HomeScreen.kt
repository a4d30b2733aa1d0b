/*
 * Draws the home screen from four HomeViewModel flows: the current connection, the latest watch
 * history entry, a pending server switch and a switch-failure flag. Tapping the continue-watching
 * card hands that entry to the view model. Targets arriving on openPlayer are passed to
 * onOpenReturnTarget. While pendingSwitch holds a target, a dialog asks whether to switch servers,
 * and its buttons call back into the view model.
 */
package com.mivomex.kikoplay.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mivomex.kikoplay.data.repository.HistoryPlaybackTarget

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onManageLanConnections: () -> Unit,
    onOpenPlaylist: () -> Unit,
    onOpenReturnTarget: (HistoryPlaybackTarget) -> Unit,
    onOpenHistory: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // Each flow is collected with the lifecycle, so collection pauses while the screen is stopped.
    val connection by viewModel.connection.collectAsStateWithLifecycle()
    val returnTarget by viewModel.returnTarget.collectAsStateWithLifecycle()
    val pendingSwitch by viewModel.pendingSwitch.collectAsStateWithLifecycle()
    val switchFailed by viewModel.switchFailed.collectAsStateWithLifecycle()

    LaunchedEffect(viewModel) {
        // The handler is built once per effect from the onOpenReturnTarget of the first
        // composition; because the effect is keyed only on viewModel, a different lambda passed
        // later is not used.
        val handler = historyPlaybackTargetHandler(onOpenReturnTarget)
        viewModel.openPlayer.collect { handler(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("首页") },
                actions = { IconButton(onClick = onManageLanConnections, content = lanConnectionsIcon) }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Copied to a local so the null check can smart-cast; a delegated property
                    // cannot be smart-cast.
                    val current = connection
                    // With a connection, this spot opens the playlist; without one, it leads to
                    // the connection screen, as the top bar action does.
                    if (current != null) {
                        Text("已连接 ${current.host}:${current.port}", style = MaterialTheme.typography.titleMedium)
                        Button(onClick = onOpenPlaylist) { Text("打开播放列表") }
                    } else {
                        Text("未连接服务器", style = MaterialTheme.typography.titleMedium)
                        Button(onClick = onManageLanConnections) { Text("连接服务器") }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("继续观看", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = onOpenHistory, content = moreHistoryText)
            }
            if (switchFailed) Text("无法连接到该记录的服务器", color = MaterialTheme.colorScheme.error)
            val entry = returnTarget
            if (entry == null) {
                Text("暂无播放记录", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // The tap passes this captured entry, not a later value of the flow, to the view
                // model.
                Card(Modifier.fillMaxWidth().clickable { viewModel.openReturnTarget(entry) }) {
                    Column(Modifier.padding(16.dp)) {
                        entry.animeTitle?.let { Text(it, style = MaterialTheme.typography.labelMedium) }
                        Text(entry.title, style = MaterialTheme.typography.titleMedium)
                        // The bar is skipped when the duration is zero or negative, which keeps
                        // the denominator positive. The ratio is clamped to 0..1, so 30000 over
                        // 120000 shows 0.25 and 90000 over 60000 shows full.
                        if (entry.durationMs > 0) {
                            LinearProgressIndicator(
                                progress = { (entry.positionMs.toFloat() / entry.durationMs).coerceIn(0f, 1f) },
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn after the Scaffold so it appears over the screen, and only while
    // pendingSwitch is non-null; its text shows the target's serverAddress.
    pendingSwitch?.let { target ->
        AlertDialog(
            onDismissRequest = dismissSwitchConnectionAction(viewModel),
            title = switchDialogTitle,
            text = { Text("该记录来自 ${target.serverAddress}，切换到该服务器后播放？") },
            confirmButton = { TextButton(onClick = confirmSwitchConnectionAction(viewModel), content = switchConfirmText) },
            dismissButton = { TextButton(onClick = dismissSwitchConnectionAction(viewModel), content = switchDismissText) }
        )
    }
}
