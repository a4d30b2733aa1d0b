package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

/** version is a plain number such as 200100 (2.1.0). */
@Serializable
data class ServerInfo(
    val version: Int? = null,
    val name: String? = null
)
