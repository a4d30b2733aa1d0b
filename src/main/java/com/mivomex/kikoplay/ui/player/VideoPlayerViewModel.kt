/*
 * Reads the navigation route from saved state, then builds one PlayerUiState flow from several
 * parallel sources: player settings, cache tasks, the server connection, the resolved media
 * address and, for remote items, the server playlist. Episode rows come from two private lists,
 * the playlist siblings and the finished cache tasks, which refreshEpisodesFromCacheState merges
 * whenever either changes. The data classes above are the values this state and picture-in-picture
 * carry. Switching episodes builds a new VideoPlayerRoute through resolvePlaybackRouteForEpisode.
 */
package com.mivomex.kikoplay.ui.player

import android.content.Context
import android.graphics.Rect
import android.util.Rational
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.data.model.PlayerPreferences
import com.mivomex.kikoplay.data.remote.ConnectionManager
import com.mivomex.kikoplay.data.remote.KikoPlayApi
import com.mivomex.kikoplay.data.remote.model.PlaylistNode
import com.mivomex.kikoplay.data.repository.CacheRepository
import com.mivomex.kikoplay.data.repository.HiddenDanmakuSourceStore
import com.mivomex.kikoplay.data.repository.PlaylistRepository
import com.mivomex.kikoplay.data.repository.SettingsRepository
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuSourceSummary
import com.mivomex.kikoplay.ui.player.danmaku.FullDanmakuComment
import com.mivomex.kikoplay.ui.playlist.normalizeResumePositionMs
import com.mivomex.kikoplay.util.MediaUrlBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** What MainActivity needs for picture-in-picture: allowed only while a video plays. */
data class PlayerPictureInPictureState(
    val canEnter: Boolean = false,
    val aspectRatio: Rational = Rational(16, 9),
    val sourceRectHint: Rect? = null
)

/** One episode of the list; localPath is set when a finished cached copy exists. */
data class EpisodeUiItem(
    val mediaId: String,
    val title: String,
    val animeTitle: String? = null,
    val danmuPool: String? = null,
    val isCached: Boolean = false,
    val localPath: String? = null,
    val serverAddress: String? = null,
    val startPositionMs: Long = 0L,
    val playTimeState: Int = 0
)

/** mediaUri is what the player opens (a URL or a file path); null until it is resolved. */
data class PlayerUiState(
    val mediaId: String = "",
    val title: String = "",
    val mediaUri: String? = null,
    val subtitleFile: File? = null,
    val isFullscreen: Boolean = false,
    val episodes: List<EpisodeUiItem> = emptyList(),
    val danmakuSettings: PlayerPreferences = PlayerPreferences(),
    val isDanmakuVisible: Boolean = true,
    val debugInfoEnabled: Boolean = false,
    val isSyncPlayProgressEnabled: Boolean = true,
    val danmakuComments: List<FullDanmakuComment> = emptyList(),
    val danmakuSources: List<DanmakuSourceSummary> = emptyList(),
    val hiddenDanmakuSourceIds: Set<String> = emptySet()
)

@HiltViewModel
class VideoPlayerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @param:ApplicationContext private val appContext: Context,
    internal val api: KikoPlayApi,
    internal val mediaUrlBuilder: MediaUrlBuilder,
    internal val watchHistoryRepository: WatchHistoryRepository,
    internal val cacheRepository: CacheRepository,
    private val playlistRepository: PlaylistRepository,
    internal val connectionManager: ConnectionManager,
    internal val settingsRepository: SettingsRepository,
    internal val hiddenDanmakuSourceStore: HiddenDanmakuSourceStore,
    internal val json: Json
) : ViewModel() {
    // Decoded once from the navigation arguments and never reassigned, so every later step reads
    // the same mediaId, sourceType and server.
    val route: VideoPlayerRoute = savedStateHandle.toRoute<VideoPlayerRoute>()

    /** Where playback begins: a finished episode starts over, as the playlist opens it. */
    val startPositionMs = if (route.initialPlayTimeState == 2) 0L else route.startPositionMs

    // Starts with only id, title and fullscreen; mediaUri stays null until resolveMedia finishes,
    // and the collectors fill the other fields as their values arrive.
    internal val _uiState = MutableStateFlow(
        PlayerUiState(mediaId = route.mediaId, title = route.title, isFullscreen = route.isFullscreen)
    )
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    // A plain field, not state: a change reaches the UI only after refreshEpisodesFromCacheState
    // runs. While empty, no episode shows as cached.
    internal var completedCacheTasks: List<CacheTaskEntity> = emptyList()

    // The current item's siblings in the server's playlist, before the cache state is laid over them.
    private var playlistEpisodes: List<EpisodeUiItem> = emptyList()

    // Each source runs in its own viewModelScope coroutine, so all stop when the view model is
    // cleared, and one slow source does not hold back the others.
    init {
        viewModelScope.launch { settingsRepository.playerPreferences.collect(PreferencesCollector(this@VideoPlayerViewModel)) }
        viewModelScope.launch { settingsRepository.debugInfoEnabled.collect(DebugInfoEnabledCollector(this@VideoPlayerViewModel)) }
        viewModelScope.launch {
            settingsRepository.syncPlayProgress.collect { enabled -> _uiState.update { it.copy(isSyncPlayProgressEnabled = enabled) } }
        }
        viewModelScope.launch { cacheRepository.completedTasks.collect(CompletedCacheTasksCollector(this@VideoPlayerViewModel)) }
        viewModelScope.launch { connectionManager.connection.collect(ConnectionInfoCollector(this@VideoPlayerViewModel)) }
        // Launched apart from the rest because a remote item may suspend here until a connection
        // exists.
        viewModelScope.launch { resolveMedia() }
        // Only a remote item (sourceType 0) has a server playlist; the episode list for a cached
        // copy comes from the cache tasks alone.
        if (route.sourceType == 0) viewModelScope.launch { loadPlaylistEpisodes() }
        // Danmaku is loaded only when the route names a pool.
        if (route.danmuPool != null) loadDanmaku()
    }

    // Gives "host:port" or null when disconnected; this string is compared with the serverAddress
    // of cache tasks and episodes.
    private fun currentServer() = connectionManager.connection.value?.let { "${it.host}:${it.port}" }

    /** A remote item waits for the connection (it may still be coming back at start-up) and takes its subtitle. */
    private suspend fun resolveMedia() {
        // For a local item the route's own path wins, then the cache record for mediaId; if both
        // are missing, mediaUri stays null.
        val uri = when (route.sourceType) {
            0 -> {
                // Only waits for the first non-null connection; the value itself is not used.
                connectionManager.connection.filterNotNull().first()
                mediaUrlBuilder.buildMediaUrl(route.mediaId)
            }
            else -> route.localPath ?: cacheRepository.getByMediaId(route.mediaId)?.localPath
        }
        val subtitle = if (route.sourceType == 0) {
            // Tries "ass" first, then "srt"; an exception is swallowed and the next format is
            // tried, so if both fail the subtitle is null.
            SUBTITLE_FORMATS.firstNotNullOfOrNull { format -> runCatching { fetchSubtitleFile(format) }.getOrNull() }
        } else {
            null
        }
        // URI and subtitle are set in one update, so the player never sees the URI without its
        // subtitle when one was found.
        _uiState.update { it.copy(mediaUri = uri, subtitleFile = subtitle) }
    }

    private suspend fun loadPlaylistEpisodes() {
        // A failed fetch, or a mediaId found in no folder, returns early and leaves the playlist
        // episodes empty.
        val siblings = runCatching { playlistRepository.getPlaylist().siblingsOf(route.mediaId, null) }.getOrNull() ?: return
        // Folders and nodes without a mediaId are dropped. A node with no animeTitle takes its
        // folder's title; a match at the top level has no folder, so it gets null.
        playlistEpisodes = siblings.second.filter { !it.isFolder && it.mediaId != null }.map { node ->
            EpisodeUiItem(
                mediaId = node.mediaId!!,
                title = node.title,
                animeTitle = node.animeTitle ?: siblings.first,
                danmuPool = node.danmuPool,
                startPositionMs = node.playTime.normalizeResumePositionMs(node.playTimeState),
                playTimeState = node.playTimeState ?: 0
            )
        }
        // Runs at once so that cache state already known is laid over the new list.
        refreshEpisodesFromCacheState()
    }

    /** The folder title and the children of the folder that holds mediaId. */
    private fun List<PlaylistNode>.siblingsOf(mediaId: String, folderTitle: String?): Pair<String?, List<PlaylistNode>>? {
        // Checks this level before any child, so the first folder that holds mediaId wins when it
        // appears more than once.
        if (any { it.mediaId == mediaId }) return folderTitle to this
        // Each child list is searched with its parent's title as the folder title.
        return firstNotNullOfOrNull { node -> node.children?.siblingsOf(mediaId, node.title) }
    }

    /**
     * Lays the finished cache tasks over the episodes. A cached copy (sourceType 2) lists the finished
     * copies of the same anime from the same server, since it may be played offline.
     */
    internal fun refreshEpisodesFromCacheState() {
        val episodes = if (route.sourceType == 2) {
            // The current copy must match mediaId and, when the route names a server, that server
            // too; if none matches, the filter below keeps nothing and the list is empty.
            val current = completedCacheTasks.firstOrNull {
                it.mediaId == route.mediaId && (route.serverAddress == null || it.serverAddress == route.serverAddress)
            }
            // Ordered by title as plain text.
            completedCacheTasks
                .filter { current != null && it.serverAddress == current.serverAddress && it.animeTitle == current.animeTitle }
                .sortedBy { it.title }
                .map { EpisodeUiItem(it.mediaId, it.title, it.animeTitle, it.danmuPool, true, it.localPath, it.serverAddress) }
        } else {
            // May be null while disconnected; every episode then gets a null server.
            val server = currentServer()
            playlistEpisodes.map { episode ->
                val task = completedCacheTasks.firstOrNull {
                    // The file must still exist on disk, so a copy whose file was deleted shows as
                    // not cached.
                    it.mediaId == episode.mediaId && it.serverAddress == server && it.localPath?.let(::File)?.exists() == true
                }
                episode.copy(isCached = task != null, localPath = task?.localPath, serverAddress = server)
            }
        }
        // Replaces the whole list, so a row never keeps cache flags from an earlier pass.
        _uiState.update { it.copy(episodes = episodes) }
    }

    /** A playable cached copy is preferred; otherwise the episode streams from the current server. */
    internal suspend fun resolvePlaybackRouteForEpisode(episode: EpisodeUiItem): VideoPlayerRoute {
        // A row built from the cache keeps its own server; playlist rows already carry the current
        // one.
        val server = episode.serverAddress ?: currentServer()
        // The result decides the source: a playable copy gives sourceType 2 with its path,
        // otherwise 0 streams from the server.
        val cached = cacheRepository.getPlayableCache(episode.mediaId, server)
        // The playTimeState passed on lets the next view model restart an episode that was
        // finished (state 2) from 0.
        return VideoPlayerRoute(
            mediaId = episode.mediaId,
            title = episode.title,
            sourceType = if (cached != null) 2 else 0,
            danmuPool = episode.danmuPool,
            animeTitle = episode.animeTitle,
            localPath = cached?.localPath,
            serverAddress = cached?.serverAddress ?: server,
            startPositionMs = episode.startPositionMs,
            initialPlayTimeState = episode.playTimeState
        )
    }

    // One file per mediaId and format under the cache directory; writing the same pair again
    // overwrites it.
    internal fun writeRemoteSubtitleCache(format: String, content: String): File =
        File(appContext.cacheDir, "subtitles/${route.mediaId}.$format").apply {
            // Creates the subtitles folder on first use; a folder that already exists is left as
            // it is.
            parentFile?.mkdirs()
            writeText(content)
        }

    internal fun setFullscreen(fullscreen: Boolean) = _uiState.update { it.copy(isFullscreen = fullscreen) }

    /** False when no server is connected to download from. */
    internal fun cacheSelectedEpisodes(episodes: List<EpisodeUiItem>): Boolean {
        // The server is taken now, so the download keeps this server even if the connection
        // changes later.
        val server = currentServer() ?: return false
        // Returns before caching finishes: true means started, not done.
        viewModelScope.launch { cacheEpisodes(episodes, server) }
        return true
    }

    private companion object {
        /**
         * List order sets which format is tried first.
         */
        val SUBTITLE_FORMATS = listOf("ass", "srt")
    }
}
