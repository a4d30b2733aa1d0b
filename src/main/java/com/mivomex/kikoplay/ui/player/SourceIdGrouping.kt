/*
 * Groups full danmaku comments by sourceId, so standard Grouping operations such as eachCount or
 * fold can work per source in one pass.
 */
package com.mivomex.kikoplay.ui.player

import com.mivomex.kikoplay.ui.player.danmaku.FullDanmakuComment

internal class SourceIdGrouping(private val source: Iterable<FullDanmakuComment>) : Grouping<FullDanmakuComment, String> {
    override fun sourceIterator(): Iterator<FullDanmakuComment> = source.iterator()
    override fun keyOf(element: FullDanmakuComment): String = element.sourceId
}
