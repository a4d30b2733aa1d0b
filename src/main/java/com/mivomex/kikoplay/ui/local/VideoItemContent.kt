/*
 * Renders one row of the flat video list in a lazy list: it looks up the video at the given index
 * and shows it with a click handler that starts playback through the navigation callback. It
 * follows the same dirty-flag and skip logic as the folder rows, so changed 0 with an unchanged
 * scope and index still draws the row.
 */
package com.mivomex.kikoplay.ui.local

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.mivomex.kikoplay.data.repository.LocalVideo

class VideoItemContent(
    private val items: List<LocalVideo>,
    private val onNavigateToPlayer: (String, String, String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 1 and 2 cover the scope, and bits 4 and 5 cover the index. A field the caller left
        // at zero is resolved here by asking the composer.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The index must be within items, or this lookup throws.
            val video = items[index]
            composer.startReplaceGroup(-1831226157)
            sourceInformation(composer, "CN(video)*198@8126L276,196@8030L398:LocalVideosScreen.kt#kdp0gm")
            // Reuse the click handler across recompositions unless the callback or video changed
            sourceInformationMarkerStart(composer, -474710858, "CC(remember):LocalVideosScreen.kt#9igjgp")
            // Unlike the folder rows, the callback is compared with changed rather than by
            // instance. Both checks run every pass because or does not short-circuit, which keeps
            // the slots aligned.
            val invalid = composer.changed(onNavigateToPlayer) or composer.changed(video)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Empty) {
                remembered = PlayVideoAction(onNavigateToPlayer, video)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            VideoListItem(
                video,
                onClick,
                composer,
                0
            )
            // This must match the startReplaceGroup above on the drawing path.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // The skip path: the row drawn last time is kept.
        composer.skipToGroupEnd()
    }
}
