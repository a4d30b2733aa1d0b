/*
 * Builds one danmaku source card for a lazy-list index. Visibility comes from the hidden-id set,
 * and a remembered toggle action is passed to the card so it can report taps without knowing its
 * source.
 */
package com.mivomex.kikoplay.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuSourceCard
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuSourceSummary
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuTimelineEntry

/**
 * Binds one source to the toggle callback as a no-argument function. Calling it reports that
 * specific source.
 */
private class ToggleSourceVisibleAction(
    private val onToggleSourceVisible: (DanmakuSourceSummary) -> Unit,
    private val source: DanmakuSourceSummary
) : Function0<Unit> {
    override fun invoke() = onToggleSourceVisible(source)
}

class DanmakuSourceItemContent(
    private val items: List<DanmakuSourceSummary>,
    private val hiddenDanmakuSourceIds: Set<String>,
    private val currentPositionMs: Long,
    private val onToggleSourceVisible: (DanmakuSourceSummary) -> Unit,
    private val onUpdateDelay: (DanmakuSourceSummary, Long) -> Unit,
    private val onUpdateTimeline: (DanmakuSourceSummary, List<DanmakuTimelineEntry>) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val source = items[index]
        val visible = source.id !in hiddenDanmakuSourceIds
        // Keyed on both callback and source, the same action object survives recomposition until
        // either of them changes.
        val toggleVisibleAction = remember(onToggleSourceVisible, source) {
            ToggleSourceVisibleAction(onToggleSourceVisible, source)
        }
        DanmakuSourceCard(
            source = source,
            visible = visible,
            currentPositionMs = currentPositionMs,
            onToggleVisible = toggleVisibleAction,
            onUpdateDelay = onUpdateDelay,
            onUpdateTimeline = onUpdateTimeline
        )
    }
}
