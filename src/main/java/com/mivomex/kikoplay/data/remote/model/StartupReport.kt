package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

/** The daily start-up report: the day (yyyy-MM-dd) and how long the first screen took. */
@Serializable
data class StartupReport(
    val date: String,
    val startupDurationMs: Long
)
