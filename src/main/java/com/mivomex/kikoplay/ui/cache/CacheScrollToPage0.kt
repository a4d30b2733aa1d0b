/*
 * Suspending action that animates the captured pager to page 0, returning once the scroll
 * animation ends.
 */
package com.mivomex.kikoplay.ui.cache

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class CacheScrollToPage0(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(0)
    }
}
