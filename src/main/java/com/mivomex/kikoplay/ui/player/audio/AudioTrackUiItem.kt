package com.mivomex.kikoplay.ui.player.audio

import androidx.media3.common.TrackGroup

/**
 * UI-facing audio track item.
 */
data class AudioTrackUiItem(
    val id: String,
    val title: String,
    val trackGroup: TrackGroup? = null,
    val trackIndex: Int = -1,
    val language: String? = null
)
