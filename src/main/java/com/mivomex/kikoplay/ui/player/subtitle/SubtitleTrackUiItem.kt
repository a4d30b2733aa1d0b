package com.mivomex.kikoplay.ui.player.subtitle

import androidx.media3.common.TrackGroup

/** A text track the player offers, embedded or the server's subtitle file. */
data class SubtitleTrackUiItem(
    val id: String,
    val title: String,
    val trackGroup: TrackGroup,
    val trackIndex: Int,
    val isSelected: Boolean
)
