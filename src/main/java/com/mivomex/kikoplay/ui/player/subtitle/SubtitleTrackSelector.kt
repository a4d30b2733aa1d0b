/*
 * Lists the player's supported text tracks as subtitle choices, walking the text track groups and
 * their tracks in player order and giving each an id built from its group and track positions.
 */
package com.mivomex.kikoplay.ui.player.subtitle

import androidx.media3.common.C
import androidx.media3.common.Tracks
import java.util.Locale

object SubtitleTrackSelector {
    /** The supported text tracks in player order; untitled ones are numbered from 1. */
    fun fromPlayerTracks(tracks: Tracks): List<SubtitleTrackUiItem> {
        val items = mutableListOf<SubtitleTrackUiItem>()
        tracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type != C.TRACK_TYPE_TEXT) return@forEachIndexed
            for (trackIndex in 0 until group.length) {
                if (!group.isTrackSupported(trackIndex)) continue
                val format = group.getTrackFormat(trackIndex)
                // Blank and "und" tags count as no language; otherwise the Simplified Chinese
                // display name is used, or the tag itself when that name is empty.
                val language = format.language?.takeIf { it.isNotBlank() && it != "und" }
                    ?.let { Locale.forLanguageTag(it).getDisplayName(Locale.SIMPLIFIED_CHINESE).ifEmpty { it } }
                // Untitled tracks are named by list position, counting every track added so far,
                // so an untitled third entry is "字幕 3".
                items.add(
                    SubtitleTrackUiItem(
                        id = "text:$groupIndex:$trackIndex",
                        title = format.label?.takeIf { it.isNotBlank() } ?: language ?: "字幕 ${items.size + 1}",
                        trackGroup = group.mediaTrackGroup,
                        trackIndex = trackIndex,
                        isSelected = group.isTrackSelected(trackIndex)
                    )
                )
            }
        }
        return items
    }
}
