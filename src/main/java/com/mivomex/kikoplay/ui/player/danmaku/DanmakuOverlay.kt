/*
 * Draws the danmaku comments over the video at the current play position. Lanes are assigned by
 * layoutDanmaku once and remembered until the comments, sources, hidden sources, preferences,
 * height or line height change. Each recomposition then asks that result for the items on screen
 * at positionMs, and each Text places itself from its lane and progress.
 */
package com.mivomex.kikoplay.ui.player.danmaku

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.sp
import com.mivomex.kikoplay.ui.player.PlayerUiState
import kotlin.math.roundToInt

/** Draws the comments on screen at positionMs over the video, as the player preferences say. */
@Composable
fun DanmakuOverlay(uiState: PlayerUiState, positionMs: Long, modifier: Modifier) {
    if (!uiState.isDanmakuVisible) return
    val prefs = uiState.danmakuSettings
    // clipToBounds keeps scrolling text that has moved past an edge from drawing outside the
    // video, and the alpha applies to all comments at once.
    BoxWithConstraints(modifier.clipToBounds().alpha(prefs.danmakuAlpha)) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        val style = TextStyle(fontSize = 18.sp * prefs.danmakuTextScale, shadow = Shadow(Color.Black, blurRadius = 3f))
        // Lane pitch is 1.3 times the font size in pixels: 18sp at scale 1 on density 2 is 36px,
        // so the pitch is 46.8px.
        val lineHeight = with(LocalDensity.current) { style.fontSize.toPx() } * 1.3f
        val placed = remember(uiState.danmakuComments, uiState.danmakuSources, uiState.hiddenDanmakuSourceIds, prefs, height, lineHeight) {
            // Scrolling comments use only the danmakuArea share of the height and fixed ones use
            // all of it: 1080px, area 0.5 and pitch 46.8 give 11 and 23 lanes.
            layoutDanmaku(
                uiState.danmakuComments,
                uiState.danmakuSources,
                uiState.hiddenDanmakuSourceIds,
                prefs,
                scrollLanes = (height * prefs.danmakuArea / lineHeight).toInt().coerceAtLeast(1),
                fixedLanes = (height / lineHeight).toInt().coerceAtLeast(1)
            )
        }
        for ((item, progress) in placed.onScreenAt(positionMs, prefs)) {
            val comment = item.comment
            // The color keeps only the low 24 RGB bits and forces full opacity, so 0x12FF0000
            // becomes 0xFFFF0000; transparency comes only from the overlay alpha.
            Text(
                comment.text,
                color = Color(0xFF000000 or (comment.color.toLong() and 0xFFFFFF)),
                style = style,
                maxLines = 1,
                softWrap = false,
                modifier = Modifier.layout { measurable, _ ->
                    val text = measurable.measure(Constraints())
                    layout(text.width, text.height) {
                        // A scrolling comment enters at the right edge and has just left the left one at progress 1.
                        val x = if (comment.isFixed) (width - text.width) / 2 else width - progress * (width + text.width)
                        // Mode 2 fills lanes upward from the bottom edge, with lane 0 at height -
                        // lineHeight; other modes stack down from the top.
                        val y = if (comment.mode == 2) height - (item.lane + 1) * lineHeight else item.lane * lineHeight
                        text.place(x.roundToInt(), y.roundToInt())
                    }
                }
            )
        }
    }
}
