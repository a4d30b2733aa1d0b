package com.mivomex.kikoplay.data.remote

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the current connection. Every KikoPlayApi call goes to it through BaseUrlInterceptor, and
 * media URLs are built from it.
 */
class ConnectionManager {
    private val _connection = MutableStateFlow<ConnectionInfo?>(null)
    val connection: StateFlow<ConnectionInfo?> = _connection.asStateFlow()

    fun setConnection(info: ConnectionInfo?) {
        _connection.value = info
    }
}
