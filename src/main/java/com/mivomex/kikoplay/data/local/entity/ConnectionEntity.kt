package com.mivomex.kikoplay.data.local.entity

import androidx.room.Entity

/** A server connected to before; one row per host and port, newest lastConnectedAt first. */
@Entity(tableName = "connections", primaryKeys = ["host", "port"])
data class ConnectionEntity(
    val host: String,
    val port: Int,
    val kikoVersion: Int? = null,
    val lastConnectedAt: Long = System.currentTimeMillis()
)
