/*
 * Keeps the fetched playlist tree in memory and derives one PlaylistUiState from it. Every
 * navigation, search or filter change goes through show, which applies the change and recomputes
 * the current folder's items inside the same update, so the items match pathStack, the query and
 * the filter. A background collection keeps the set of media cached from the current server in the
 * state. Marking watched fetches the tree again, and list positions are stored per folder path for
 * the screen to restore.
 */
package com.mivomex.kikoplay.ui.playlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.remote.KikoPlayApi
import com.mivomex.kikoplay.data.remote.model.PlaylistNode
import com.mivomex.kikoplay.data.repository.CacheRepository
import com.mivomex.kikoplay.data.repository.ConnectionRepository
import com.mivomex.kikoplay.data.repository.PlaylistRepository
import com.mivomex.kikoplay.data.repository.SettingsRepository
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Browses the server's playlist tree one folder at a time. settingsRepository and api are in the
 * factory's signature; every call here goes through the repositories.
 */
@HiltViewModel
class PlaylistBrowserViewModel @Inject constructor(
    private val playlistRepository: PlaylistRepository,
    private val connectionRepository: ConnectionRepository,
    private val cacheRepository: CacheRepository,
    @Suppress("UNUSED_PARAMETER") settingsRepository: SettingsRepository,
    @Suppress("UNUSED_PARAMETER") api: KikoPlayApi
) : ViewModel() {
    private val _uiState = MutableStateFlow(PlaylistUiState())
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    /**
     * Replaced only by refresh and markSelectedWatched; the shown items are recomputed from it.
     */
    private var tree: List<PlaylistNode> = emptyList()

    /** Keyed by the folder's path, so each folder reopens where it was left. */
    private val scrollPositions = mutableMapOf<List<Int>, ListScrollPosition>()

    init {
        viewModelScope.launch {
            // Re-runs whenever the completed tasks or the connection emit, and tasks are matched
            // on a "host:port" string, so switching servers changes which items show as cached.
            combine(cacheRepository.completedTasks, connectionRepository.connection) { tasks, connection ->
                val server = connection?.let { "${it.host}:${it.port}" }
                tasks.filter { it.serverAddress == server }.mapTo(HashSet()) { it.mediaId }
            }.collect { ids -> _uiState.update { it.copy(cachedMediaIds = ids) } }
        }
    }

    private fun currentServer() = connectionRepository.connection.value?.let { "${it.host}:${it.port}" }

    /**
     * The child indices from the root down, so [2, 0] is the first child of the root's third node.
     */
    private val PlaylistUiState.path get() = pathStack.map { it.index }

    private fun folderAt(path: List<Int>): PlaylistNode? {
        var folder: PlaylistNode? = null
        // Each index picks among the previous folder's children, starting at the tree's top level,
        // and an index out of range returns null. An empty path gives null, which callers treat as
        // the root.
        for (i in path) folder = (folder?.children ?: tree).getOrNull(i) ?: return null
        return folder
    }

    /** Recomputes the shown items of the state's folder; a path that no longer leads to a folder falls back to the root. */
    private fun PlaylistUiState.shown(): PlaylistUiState {
        val folder = folderAt(path)
        // A non-empty path that no longer reaches a folder with children, for example after a
        // refresh removed it, resets to the root.
        val state = if (pathStack.isNotEmpty() && folder?.children == null) copy(pathStack = emptyList()) else this
        val children = folder?.children ?: tree
        val query = searchQuery.trim()
        // Source indices travel with the items, so keys and navigation use positions in the
        // unfiltered children. A blank query matches every title, and folders pass any play-state
        // filter.
        val filtered = children.indices
            .filter { i ->
                val node = children[i]
                node.title.contains(query, ignoreCase = true) &&
                    (node.isFolder || playStateFilter == PlayStateFilter.ALL || node.playState == playStateFilter)
            }
            .let { FilteredPlaylistItems(it.map(children::get), it) }
        return state.copy(currentItems = filtered.items, currentItemSourceIndices = filtered.sourceIndices)
    }

    /**
     * The change and the recompute run in one update, so observers never see new path settings
     * with the old folder's items.
     */
    private fun show(change: (PlaylistUiState) -> PlaylistUiState) = _uiState.update { change(it).shown() }

    /** Fetches the tree again (on entering the screen too, so play states changed by the player show). */
    fun refresh() {
        viewModelScope.launch {
            // Old items stay while loading, so the list remains visible during the fetch.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                tree = playlistRepository.getPlaylist(refresh = true)
                show { it.copy(isLoading = false) }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope ends the job instead of showing a load
                // error.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = "加载失败：${e.message}") }
            }
        }
    }

    /**
     * sourceIndex must be the node's index in the unfiltered children, since folderAt walks the
     * full tree.
     */
    fun navigateToFolder(sourceIndex: Int, node: PlaylistNode) = show {
        it.copy(pathStack = it.pathStack + BreadcrumbItem(node.title, sourceIndex), isSearchActive = false,
            searchQuery = "", isSelectionMode = false, selectedIndices = emptySet())
    }

    /** Keeps the first [depth] folders of the path: 0 is the root, pathStack.size - 1 is up. */
    fun navigateToDepth(depth: Int) = show {
        it.copy(pathStack = it.pathStack.take(depth), isSearchActive = false, searchQuery = "",
            isSelectionMode = false, selectedIndices = emptySet())
    }

    fun saveScrollPosition(position: ListScrollPosition) {
        // Filed under the current path, so the screen must call this before changing folders.
        scrollPositions[_uiState.value.path] = position
    }

    fun savedScrollPosition(): ListScrollPosition = scrollPositions[_uiState.value.path] ?: ListScrollPosition()

    fun setSearchActive(active: Boolean) = show { it.copy(isSearchActive = active, searchQuery = "", selectedIndices = emptySet()) }

    fun setSearchQuery(query: String) = show { it.copy(searchQuery = query, selectedIndices = emptySet()) }

    fun setPlayStateFilter(filter: PlayStateFilter) = show { it.copy(playStateFilter = filter, selectedIndices = emptySet()) }

    fun toggleSelectionMode() = _uiState.update { it.copy(isSelectionMode = !it.isSelectionMode, selectedIndices = emptySet()) }

    /**
     * Indices are positions in currentItems, which is why search, filter and folder changes clear
     * them.
     */
    fun toggleSelection(idx: Int) = _uiState.update {
        it.copy(selectedIndices = if (idx in it.selectedIndices) it.selectedIndices - idx else it.selectedIndices + idx)
    }

    /** Selects every shown media item, or clears the selection when they all are selected already. */
    fun selectAll() = _uiState.update { state ->
        val all = state.currentItems.indices.filterTo(HashSet()) { !state.currentItems[it].isFolder }
        // containsAll on an empty set is true, so with no media shown the selection is cleared;
        // otherwise every media row is selected unless all already are.
        state.copy(selectedIndices = if (state.selectedIndices.containsAll(all)) emptySet() else all)
    }

    /**
     * Sorted so actions follow list order; positions past the end and nodes without a media id
     * drop out.
     */
    private fun selectedMedia() = _uiState.value.let { state ->
        state.selectedIndices.sorted().mapNotNull { state.currentItems.getOrNull(it) }.filter { it.mediaId != null }
    }

    fun markSelectedWatched() {
        // Captured before launching, so later selection changes do not affect this run.
        val nodes = selectedMedia()
        viewModelScope.launch {
            val message = try {
                // Updates run one after another with state 2 and the node's play time, or 0.0
                // without one. A failure stops the rest, keeps the earlier ones and skips the tree
                // refetch.
                nodes.forEach { playlistRepository.updatePlayState(it.mediaId!!, it.playTime ?: 0.0, 2) }
                tree = playlistRepository.getPlaylist()
                "已标记 ${nodes.size} 项为已看"
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                "标记失败：${e.message}"
            }
            // Runs after success or failure, so selection mode always ends with a message.
            show { it.copy(isSelectionMode = false, selectedIndices = emptySet(), message = message) }
        }
    }

    fun cacheSelected() {
        val nodes = selectedMedia()
        // Without a connection nothing is queued and the selection stays; only a message is shown.
        val server = currentServer() ?: return _uiState.update { it.copy(message = "未连接服务器") }
        val folderTitle = _uiState.value.pathStack.lastOrNull()?.name
        viewModelScope.launch {
            // The open folder's title stands in for a node without its own anime title.
            nodes.forEach { cacheRepository.enqueue(it.mediaId!!, it.title, it.animeTitle ?: folderTitle, it.danmuPool, server) }
            _uiState.update { it.copy(isSelectionMode = false, selectedIndices = emptySet(), message = "已加入缓存 ${nodes.size} 项") }
        }
    }

    fun messageShown() = _uiState.update { it.copy(message = null) }

    /** A playable cached copy from the current server is played from its file (sourceType 2). */
    suspend fun resolvePlaybackRouteForNode(
        node: PlaylistNode,
        pathIndices: List<Int>,
        startPositionMs: Long,
        playTimeState: Int
    ): VideoPlayerRoute {
        val mediaId = node.mediaId.orEmpty()
        val server = currentServer()
        // Without a playable copy the route uses sourceType 0 and no local path; the server may be
        // null and is passed on as is.
        val cached = cacheRepository.getPlayableCache(mediaId, server)
        return VideoPlayerRoute(
            mediaId = mediaId,
            title = node.title,
            sourceType = if (cached != null) 2 else 0,
            danmuPool = node.danmuPool,
            animeTitle = node.animeTitle ?: folderAt(pathIndices)?.title,
            localPath = cached?.localPath,
            serverAddress = server,
            startPositionMs = startPositionMs,
            initialPlayTimeState = playTimeState
        )
    }
}
