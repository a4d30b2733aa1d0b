/*
 * Click handler that passes the video's id as a string, its display name and its path, in that
 * order, to the navigation callback.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

internal class PlayVideoAction(
    private val onNavigateToPlayer: (String, String, String) -> Unit,
    private val video: LocalVideo
) : Function0<Unit> {
    override fun invoke() {
        onNavigateToPlayer(
            video.id.toString(),
            video.displayName,
            video.path
            )
    }
}
