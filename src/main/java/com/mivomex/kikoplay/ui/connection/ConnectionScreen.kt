/*
 * Draws the server connection screen from the single ConnectionUiState that ConnectionViewModel
 * publishes. It shows a card for the current connection, a host and port form with connect and QR
 * scan buttons, the LAN servers found by scanning, and the connection history. Every tap is
 * forwarded to the view model, and the new state comes back through uiState and redraws the list.
 * A LAN scan starts when the screen enters composition. Each success event on connected is handed
 * to onConnectedEffect together with onConnectionSelected.
 */
package com.mivomex.kikoplay.ui.connection

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mivomex.kikoplay.ui.connection.`ComposableSingletons$ConnectionScreenKt` as Singletons

/** The platform's QR scanner intent; its result carries the code's text as SCAN_RESULT. */
private const val SCAN_ACTION = "com.google.zxing.client.android.SCAN"

/**
 * Cast without Kotlin's function-arity check: the shared lambdas are ComposableLambdaImpl (arity 2 to
 * Kotlin's check) and must fill slots of other arities; only a plain JVM checkcast remains.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.uncheckedCast(): T = this as T

// Every composable lambda here captures something: the static ones are in
// ComposableSingletons$ConnectionScreenKt, and a new one would take that class name again.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConnectionScreen(
    onBack: () -> Unit,
    onConnectionSelected: () -> Unit,
    viewModel: ConnectionViewModel = hiltViewModel()
) {
    // uiState is kept as a State holder rather than read through a delegate, because the holder
    // itself is passed to HistoryItemContent below; state is the snapshot this composition draws.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    val context = LocalContext.current

    // The LAN is scanned while the screen is shown.
    DisposableEffect(viewModel) {
        viewModel.startScan()
        // The object returned from this block is the DisposableEffect's result, and its dispose
        // runs when the screen leaves composition or the viewModel key changes; with a new key,
        // startScan above runs again.
        StopScanOnDispose(viewModel)
    }
    LaunchedEffect(viewModel) {
        // connected comes from a channel, so each success event reaches one collector once; keying
        // on viewModel keeps this collection alive for as long as the screen is shown.
        viewModel.connected.collect { onConnectedEffect(onConnectionSelected) }
    }
    // A result with no data or no SCAN_RESULT extra, as when the scanner is cancelled, is dropped
    // without touching the state; a text result goes to connectScanned, which fills the form and
    // connects.
    val qrScanner = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra("SCAN_RESULT")?.let(viewModel::connectScanned)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = Singletons.titleText.uncheckedCast(),
                navigationIcon = { IconButton(onClick = onBack, content = Singletons.backIcon.uncheckedCast()) }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(horizontal = 16.dp)) {
            // The current-connection card is emitted only while the repository reports a
            // connection; with current null, the list starts at the form.
            state.current?.let { current ->
                item {
                    Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("当前连接", style = MaterialTheme.typography.labelMedium)
                                Text("${current.host}:${current.port}", style = MaterialTheme.typography.titleMedium)
                            }
                            // DisconnectAction wraps the view model as the click handler, and the
                            // icon is a shared lambda from Singletons cast to the slot's type by
                            // uncheckedCast.
                            IconButton(onClick = DisconnectAction(viewModel), content = Singletons.disconnectIcon.uncheckedCast())
                        }
                    }
                }
            }
            item {
                Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both fields are controlled: each keystroke goes through the view model's
                    // form and comes back as value. The port stays plain text here and is only
                    // checked by connectManual or startScan.
                    OutlinedTextField(
                        value = state.manualHost,
                        onValueChange = UpdateManualHostAction(viewModel),
                        modifier = Modifier.fillMaxWidth(),
                        label = Singletons.hostLabel.uncheckedCast(),
                        placeholder = Singletons.hostPlaceholder.uncheckedCast(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
                    )
                    OutlinedTextField(
                        value = state.manualPort,
                        onValueChange = UpdateManualPortAction(viewModel),
                        modifier = Modifier.fillMaxWidth(),
                        label = Singletons.portLabel.uncheckedCast(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    // error is set by failed checks or failed connects and is cleared when the
                    // next connect attempt starts.
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Disabled while an attempt is in flight; the view model's connect also
                    // returns early in that case, so a second tap has no effect either way.
                    Button(onClick = ConnectManualAction(viewModel), enabled = !state.isConnecting, modifier = Modifier.fillMaxWidth()) {
                        Text(if (state.isConnecting) "连接中…" else "连接")
                    }
                    OutlinedButton(
                        onClick = {
                            try {
                                // Launching an intent that no installed app handles throws
                                // ActivityNotFoundException, which is shown as a short toast
                                // rather than ending the app.
                                qrScanner.launch(Intent(SCAN_ACTION))
                            } catch (_: ActivityNotFoundException) {
                                Toast.makeText(context, "未找到二维码扫描应用", Toast.LENGTH_SHORT).show()
                            }
                        },
                        enabled = !state.isConnecting,
                        modifier = Modifier.fillMaxWidth(),
                        content = Singletons.scanQrCodeContent.uncheckedCast()
                    )
                }
            }
            // sectionSpacer is the same shared lambda that also separates the history block below.
            item(content = Singletons.sectionSpacer.uncheckedCast())
            item {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("局域网服务器", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                        // The spinner and the disabled rescan button both follow isScanning, which
                        // startScan sets and which is cleared when the scan flow completes or
                        // stopScan runs.
                        if (state.isScanning) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        TextButton(onClick = StartScanAction(viewModel), enabled = !state.isScanning, content = Singletons.rescanText.uncheckedCast())
                    }
                    // The empty message waits until the scan has ended, so an empty list during a
                    // scan shows only the spinner.
                    if (!state.isScanning && state.discovered.isEmpty()) {
                        Text("未发现服务器", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // Servers appear in discovery order, because startScan appends each one to the end;
            // taps are ignored while a connect is in flight.
            items(state.discovered) { server ->
                Card(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp)
                        .clickable(enabled = !state.isConnecting) { viewModel.connectDiscovered(server) }
                ) {
                    Text("${server.host}:${server.port}", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                }
            }
            // The whole history block, spacer and header included, is emitted only when history is
            // non-empty. history is read once, so the count, the key and the content type all
            // index the same list.
            if (state.history.isNotEmpty()) {
                val history = state.history
                // Built from the history list, the view model and the uiState holder, then called
                // for each index in the items block below.
                val historyContent = HistoryItemContent(history, viewModel, uiState)
                item(content = Singletons.sectionSpacer.uncheckedCast())
                item(content = Singletons.historyHeader.uncheckedCast())
                // Items are addressed by index. The key and content type lambdas are both built
                // from NullItemKey and the same list, and the key lambda is cast to the (Int) ->
                // Any shape that items expects.
                items(
                    count = history.size,
                    key = ItemKeyAt(NullItemKey, history).uncheckedCast<(Int) -> Any>(),
                    contentType = ItemContentTypeAt(NullItemKey, history)
                ) { index -> historyContent.invoke(this, index) }
            }
        }
    }
}
