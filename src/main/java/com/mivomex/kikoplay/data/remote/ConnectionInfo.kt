package com.mivomex.kikoplay.data.remote

/**
 * The server the app is connected to. kikoVersion is the version number the server reported when
 * the connection was made (null when it did not tell one).
 */
data class ConnectionInfo(
    val host: String,
    val port: Int,
    val kikoVersion: Int? = null
)
