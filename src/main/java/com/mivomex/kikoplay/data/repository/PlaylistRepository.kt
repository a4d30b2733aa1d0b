/*
 * Keeps one playlist tree per server in memory, fetched through KikoPlayApi on a miss or on
 * refresh. A play-state update goes to the server first, then patches that server's kept tree, so
 * the next read shows it.
 */
package com.mivomex.kikoplay.data.repository

import com.mivomex.kikoplay.data.remote.ConnectionManager
import com.mivomex.kikoplay.data.remote.KikoPlayApi
import com.mivomex.kikoplay.data.remote.model.PlaylistNode
import com.mivomex.kikoplay.data.remote.model.UpdateTimeRequest
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** The current server's playlist tree, kept in memory per server ("host:port"). */
@Singleton
class PlaylistRepository @Inject constructor(
    private val api: KikoPlayApi,
    private val connectionManager: ConnectionManager
) {
    private val trees = ConcurrentHashMap<String, List<PlaylistNode>>()

    private fun currentServer() = connectionManager.connection.value?.let { "${it.host}:${it.port}" }

    suspend fun getPlaylist(refresh: Boolean = false): List<PlaylistNode> {
        val server = currentServer()
        // With no connection, server is null, so nothing is read or kept and the request reaches
        // BaseUrlInterceptor, which throws.
        if (!refresh) server?.let { trees[it] }?.let { return it }
        return api.getPlaylist().also { tree -> server?.let { trees[it] = tree } }
    }

    /** Sends the play state to the server, then mirrors it in the kept tree so no refetch is needed. */
    suspend fun updatePlayState(mediaId: String, playTimeSeconds: Double, state: Int) {
        api.updatePlayTime(UpdateTimeRequest(mediaId = mediaId, playTime = playTimeSeconds, playTimeState = state))
        // Reached only when the POST succeeded; a server with no kept tree is left without one.
        currentServer()?.let { server ->
            trees.computeIfPresent(server) { _, tree -> tree.withPlayState(mediaId, playTimeSeconds, state) }
        }
    }

    private fun List<PlaylistNode>.withPlayState(mediaId: String, seconds: Double, state: Int): List<PlaylistNode> = map {
        when {
            // Recursion rebuilds folders, so a matching item at any depth gets the new values.
            it.children != null -> it.copy(children = it.children.withPlayState(mediaId, seconds, state))
            it.mediaId == mediaId -> it.copy(playTime = seconds, playTimeState = state)
            else -> it
        }
    }
}
