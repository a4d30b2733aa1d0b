/*
 * Turns the player's Media3 track list into audio items for the UI and finds which of those items
 * is currently playing. fromPlayerTracks walks only audio groups, skips unsupported tracks, and
 * gives each remaining track an id from trackId and a title from displayTitle. selectedTrackId
 * rebuilds the id of the first selected audio track the same way and returns it only if an item
 * has that id, so both methods must keep using trackId unchanged.
 */
package com.mivomex.kikoplay.ui.player.audio

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import java.util.Locale

object AudioTrackSelector {

    fun fromPlayerTracks(tracks: Tracks): List<AudioTrackUiItem> {
        val items = mutableListOf<AudioTrackUiItem>()
        // Counts supported audio tracks across all groups, starting at 1, and feeds only the
        // fallback title, so the second supported track is 2 even if it sits in another group.
        var ordinal = 0

        tracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
            for (trackIndex in 0 until group.length) {
                // Unsupported tracks get no item and do not advance the ordinal.
                if (!group.isTrackSupported(trackIndex)) continue
                val format = group.getTrackFormat(trackIndex)
                ordinal++
                items.add(
                    AudioTrackUiItem(
                        id = trackId(groupIndex, trackIndex, format),
                        title = displayTitle(format, ordinal),
                        trackGroup = group.mediaTrackGroup,
                        trackIndex = trackIndex,
                        language = format.language
                    )
                )
            }
        }
        return items
    }

    /**
     * Returns null when the list is empty, when no audio track is selected, or when the selected
     * track's id matches no item, for example an unsupported track or items built from an older
     * Tracks.
     */
    fun selectedTrackId(tracks: Tracks, uiItems: List<AudioTrackUiItem>): String? {
        if (uiItems.isEmpty()) return null
        tracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
            for (trackIndex in 0 until group.length) {
                if (!group.isTrackSelected(trackIndex)) continue
                val format = group.getTrackFormat(trackIndex)
                // Only the first selected audio track is looked up.
                return uiItems.firstOrNull { it.id == trackId(groupIndex, trackIndex, format) }?.id
            }
        }
        return null
    }

    // Position in the track list plus a hash of the format's identifying fields.
    private fun trackId(groupIndex: Int, trackIndex: Int, format: Format): String {
        // Null fields become empty, so null id, null label, "en", "audio/mp4a-latm" and 2 channels
        // give "||en|audio/mp4a-latm|2"; the hash can be negative.
        val raw = listOf(
            format.id.orEmpty(),
            format.label.orEmpty(),
            format.language.orEmpty(),
            format.sampleMimeType.orEmpty(),
            format.channelCount.toString()
        ).joinToString("|")
        return "audio:embedded:$groupIndex:$trackIndex:${raw.hashCode()}"
    }

    private fun displayTitle(format: Format, ordinal: Int): String {
        val label = format.label?.trim()?.takeIf { it.isNotEmpty() }
        val language = format.language
            ?.trim()
            ?.takeIf { it.isNotEmpty() && it != "und" }
            ?.let { displayLanguage(it) }
        // A label wins over the language name, which wins over the numbered fallback.
        val base = label ?: language ?: "音轨 $ordinal"
        // Adds a suffix only for a positive count, so 6 channels give " (5.1)".
        val channelLabel = format.channelCount
            .takeIf { it > 0 && it != Format.NO_VALUE }
            ?.let { " (${formatChannelCount(it)})" }
            .orEmpty()
        return "$base$channelLabel"
    }

    private fun displayLanguage(language: String): String {
        // Any exception, an empty name, or a name equal to the code falls back to the upper-cased
        // code, so "xyz" becomes "XYZ".
        return runCatching {
            Locale(language)
                .getDisplayName(Locale.SIMPLIFIED_CHINESE)
                .takeIf { it.isNotEmpty() && !it.equals(language, ignoreCase = true) }
        }.getOrNull() ?: language.uppercase(Locale.ROOT)
    }

    private fun formatChannelCount(count: Int): String {
        return when (count) {
            1 -> "1.0"
            2 -> "2.0"
            6 -> "5.1"
            8 -> "7.1"
            else -> count.toString()
        }
    }
}
