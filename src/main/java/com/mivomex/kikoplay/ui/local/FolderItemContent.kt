/*
 * Renders one row of the folder list in a lazy list: it looks up the folder path and its videos at
 * the given index, shows the folder name with the video count, and attaches a click handler that
 * opens that folder through the view model. FolderItemKey and FolderItemContentType look up
 * entries in their list by index the same way.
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

class FolderItemContent(
    private val items: List<Pair<String, List<LocalVideo>>>,
    private val viewModel: LocalVideosViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller left the scope bits at zero, the composer is asked directly: 4 marks the
        // scope as changed and 2 as unchanged. Index uses 32 and 16 in the same way.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skipping needs the scope and index to be unchanged (2 and 16), caller bit 128 to be set
        // and bit 0 to be clear. Example: changed 0 with nothing changed gives dirty 18, and 18
        // and 0x93 is 18, not 146, so the row is drawn.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The index must lie within items, or this lookup throws.
            val pair = items[index]
            composer.startReplaceGroup(-2070835380)
            sourceInformation(composer, "C*179@7363L32,176@7167L254:LocalVideosScreen.kt#kdp0gm")
            val (folderPath, folderVideos) = pair
            // For "/sd/Movies" the name is "Movies". For "/sd/Movies/" the text after the last
            // slash is empty, so the whole path is shown.
            val displayName = folderPath.substringAfterLast("/").ifBlank { folderPath }
            // Reuse the click handler across recompositions unless the view model or folder changed
            sourceInformationMarkerStart(composer, 348846905, "CC(remember):LocalVideosScreen.kt#9igjgp")
            // The non-short-circuit or makes both comparisons run on every pass, since each one
            // reads and stores its own slot. The view model is compared by identity.
            val invalid = composer.changedInstance(viewModel) or composer.changed(folderPath)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Empty) {
                remembered = OpenFolderAction(viewModel, folderPath)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            FolderItem(
                displayName,
                folderVideos.size,
                onClick,
                composer,
                0
            )
            // Closes the group opened before the row was built; it must come before the early
            // return.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
