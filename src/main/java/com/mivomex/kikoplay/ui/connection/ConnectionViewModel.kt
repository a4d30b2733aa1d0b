/*
 * Keeps the connection screen's form in a MutableStateFlow and merges it with the repository's
 * current connection and history into uiState. Manual entry, QR codes, discovered servers and
 * history entries all connect through one private connect. That method runs at most one attempt at
 * a time and sends a one-shot event on success. A LAN scan runs in a single job that startScan
 * replaces and stopScan cancels, and each server found is appended to the form.
 */
package com.mivomex.kikoplay.ui.connection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import com.mivomex.kikoplay.data.remote.ConnectionInfo
import com.mivomex.kikoplay.data.repository.ConnectionRepository
import com.mivomex.kikoplay.data.repository.parseServerAddress
import com.mivomex.kikoplay.data.repository.toPortOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ConnectionViewModel @Inject constructor(
    private val connectionRepository: ConnectionRepository
) : ViewModel() {

    // The screen's own part of the state; the current connection and history come from the repository.
    private val form = MutableStateFlow(ConnectionUiState())

    /**
     * Shared eagerly from creation, so a value exists before the screen collects. The form's own
     * current and history fields are overwritten on every emission and never read.
     */
    val uiState: StateFlow<ConnectionUiState> =
        combine(form, connectionRepository.connection, connectionRepository.history) { state, current, history ->
            state.copy(current = current, history = history)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, ConnectionUiState())

    // A channel, not a state: each success leaves the screen once.
    private val connectedEvents = Channel<Unit>(Channel.BUFFERED)
    val connected: Flow<Unit> = connectedEvents.receiveAsFlow()

    /**
     * The running scan, if any, kept so that a new scan or stopScan can cancel it.
     */
    private var scanJob: Job? = null

    fun updateManualHost(host: String) = form.update { it.copy(manualHost = host) }

    fun updateManualPort(port: String) = form.update { it.copy(manualPort = port) }

    /** A bad entry is refused here with a message, before anything is sent. */
    fun connectManual() {
        val state = form.value
        val host = state.manualHost.trim()
        val port = state.manualPort.toPortOrNull()
        // The host is checked first, so when both fields are bad only the host message is shown; a
        // null port from toPortOrNull gets the range message.
        when {
            host.isEmpty() -> form.update { it.copy(error = "请输入 IP 地址") }
            port == null -> form.update { it.copy(error = "端口应为 1-65535 之间的数字") }
            else -> connect(host, port)
        }
    }

    /** The text of a scanned QR code: "host:port" or a URL holding them. */
    fun connectScanned(text: String) {
        // Text that cannot be parsed sets the error and returns without touching the fields. A
        // parsed address is copied into the form before connecting, so a failed connect leaves it
        // there for editing.
        val (host, port) = parseServerAddress(text)
            ?: return form.update { it.copy(error = "无法识别的二维码：$text") }
        form.update { it.copy(manualHost = host, manualPort = port.toString()) }
        connect(host, port)
    }

    fun connectDiscovered(server: ConnectionInfo) = connect(server.host, server.port)

    fun connectFromHistory(entity: ConnectionEntity) = connect(entity.host, entity.port)

    fun deleteHistory(entity: ConnectionEntity) {
        viewModelScope.launch { connectionRepository.deleteHistory(entity) }
    }

    fun disconnect() = connectionRepository.disconnect()

    /** Scans on the port typed in the manual entry, so a server on another port can be found too. */
    fun startScan() {
        // The previous job is cancelled before the list is cleared, so it stops appending to the
        // list cleared below.
        scanJob?.cancel()
        // A port field that does not parse falls back to DEFAULT_PORT instead of blocking the
        // scan.
        val port = form.value.manualPort.toPortOrNull() ?: ConnectionRepository.DEFAULT_PORT
        form.update { it.copy(isScanning = true, discovered = emptyList()) }
        scanJob = viewModelScope.launch {
            connectionRepository.scan(port).collect { found ->
                form.update { it.copy(discovered = it.discovered + found) }
            }
            // Reached only when the scan flow completes; a cancelled job skips this line, which is
            // why stopScan clears isScanning itself.
            form.update { it.copy(isScanning = false) }
        }
    }

    fun stopScan() {
        scanJob?.cancel()
        form.update { it.copy(isScanning = false) }
    }

    private fun connect(host: String, port: Int) {
        // While one attempt is in flight, every other connect request is dropped, not queued.
        if (form.value.isConnecting) return
        form.update { it.copy(isConnecting = true, error = null) }
        viewModelScope.launch {
            val result = connectionRepository.connect(host, port)
            // A failure message names the address that was tried. On success the error stays null
            // and one Unit is sent, which ConnectionScreen's collector passes on with
            // onConnectionSelected.
            form.update { it.copy(isConnecting = false, error = if (result.isSuccess) null else "无法连接到 $host:$port") }
            if (result.isSuccess) connectedEvents.send(Unit)
        }
    }
}
