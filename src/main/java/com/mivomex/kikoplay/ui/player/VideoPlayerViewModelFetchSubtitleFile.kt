/*
 * Fetches the route's subtitle in the requested format and reads the whole response body as text.
 * It then normalizes that text for the format, writes it to the remote subtitle cache and returns
 * the written file.
 */
package com.mivomex.kikoplay.ui.player

import com.mivomex.kikoplay.ui.player.subtitle.RemoteSubtitleNormalizer
import java.io.File

internal suspend fun VideoPlayerViewModel.fetchSubtitleFile(format: String): File {
    val response = api.getSubtitle(format = format, mediaId = route.mediaId)
    val rawContent = response.string()
    val normalizedContent = RemoteSubtitleNormalizer.normalize(format, rawContent)
    return writeRemoteSubtitleCache(format, normalizedContent)
}
