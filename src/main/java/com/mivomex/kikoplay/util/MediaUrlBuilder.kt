package com.mivomex.kikoplay.util

import com.mivomex.kikoplay.data.remote.ConnectionManager
import javax.inject.Inject

/** Media files are plain GETs on the connected server, outside KikoPlayApi. */
class MediaUrlBuilder @Inject constructor(private val connectionManager: ConnectionManager) {
    /** Empty while no server is connected. */
    fun buildMediaUrl(mediaId: String): String =
        connectionManager.connection.value?.let { "http://${it.host}:${it.port}/media/$mediaId" }.orEmpty()
}
