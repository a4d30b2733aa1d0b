/*
 * Orders full danmaku comments by ascending rawTimeMs; comments with equal times compare as zero.
 */
package com.mivomex.kikoplay.ui.player

import com.mivomex.kikoplay.ui.player.danmaku.FullDanmakuComment

internal class FullDanmakuRawTimeComparator : Comparator<FullDanmakuComment> {
    override fun compare(o1: FullDanmakuComment, o2: FullDanmakuComment): Int =
        compareValues(o1.rawTimeMs, o2.rawTimeMs)
}
