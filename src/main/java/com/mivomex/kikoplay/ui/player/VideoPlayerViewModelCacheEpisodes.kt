/*
 * Enqueues one cache task per episode, in list order and one call after another, with each
 * episode's media id, titles and danmu pool and one server address shared by all.
 */
package com.mivomex.kikoplay.ui.player

internal suspend fun VideoPlayerViewModel.cacheEpisodes(
    episodes: List<EpisodeUiItem>,
    serverAddress: String
) {
    episodes.forEach { episode ->
        cacheRepository.enqueue(
            mediaId = episode.mediaId,
            episodeTitle = episode.title,
            animeTitle = episode.animeTitle,
            danmaku = episode.danmuPool,
            serverAddress = serverAddress
        )
    }
}
