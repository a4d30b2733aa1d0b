/*
 * Holds everything the connection screen draws. The port is the text as typed, starting at the
 * repository's DEFAULT_PORT, while current and history are filled from the repository by the view
 * model.
 */
package com.mivomex.kikoplay.ui.connection

import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import com.mivomex.kikoplay.data.remote.ConnectionInfo
import com.mivomex.kikoplay.data.repository.ConnectionRepository

data class ConnectionUiState(
    val manualHost: String = "",
    val manualPort: String = ConnectionRepository.DEFAULT_PORT.toString(),
    val isConnecting: Boolean = false,
    val isScanning: Boolean = false,
    val discovered: List<ConnectionInfo> = emptyList(),
    val error: String? = null,
    val current: ConnectionInfo? = null,
    val history: List<ConnectionEntity> = emptyList()
)
