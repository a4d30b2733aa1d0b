package com.mivomex.kikoplay.ui.player.danmaku

import com.mivomex.kikoplay.data.model.PlayerPreferences

/** One comment as the server keeps it; mode 0 scrolling, 1 top, 2 bottom; color 0xRRGGBB. */
data class FullDanmakuComment(
    val rawTimeMs: Long,
    val mode: Int,
    val color: Int,
    val sourceId: String,
    val text: String
) {
    val isFixed: Boolean get() = mode == 1 || mode == 2
}

/** Comments at or after startMs move by shiftMs (the entries of one source add up). */
data class DanmakuTimelineEntry(val startMs: Long, val shiftMs: Long)

data class DanmakuSourceSummary(
    val id: String,
    val name: String,
    val count: Int,
    val delayMs: Long,
    val timeline: List<DanmakuTimelineEntry>
)

/** Parses the server's "startMs,shiftMs;startMs,shiftMs" form; malformed entries are skipped. */
fun parseDanmakuTimeline(text: String): List<DanmakuTimelineEntry> = text.split(';').mapNotNull { entry ->
    val parts = entry.split(',').mapNotNull { it.trim().toLongOrNull() }
    if (parts.size == 2) DanmakuTimelineEntry(parts[0], parts[1]) else null
}

fun List<DanmakuTimelineEntry>.toTimelineText(): String = joinToString(";") { "${it.startMs},${it.shiftMs}" }

/** A top or bottom comment stays this long. */
const val FIXED_DANMAKU_MS = 4_000L

/** A comment placed once for the whole video: when it appears and in which row. */
data class PlacedDanmaku(val comment: FullDanmakuComment, val startMs: Long, val lane: Int)

/**
 * Places every shown comment in display order (raw time + source delay + timeline shifts), so a comment keeps
 * its row while it is on screen. A scrolling one takes the first of [scrollLanes] rows whose last comment
 * started a quarter of the scroll time before; a top or bottom one the first row left free; with no free row
 * it is dropped, as on a crowded screen.
 */
fun layoutDanmaku(
    comments: List<FullDanmakuComment>,
    sources: List<DanmakuSourceSummary>,
    hiddenSourceIds: Set<String>,
    prefs: PlayerPreferences,
    scrollLanes: Int,
    fixedLanes: Int
): List<PlacedDanmaku> {
    val byId = sources.associateBy { it.id }
    val scrollMs = (prefs.danmakuScrollDurationSec * 1000).toLong()
    val shown = comments.filter {
        it.sourceId !in hiddenSourceIds && when (it.mode) {
            1 -> prefs.showTopDanmaku
            2 -> prefs.showBottomDanmaku
            else -> prefs.showScrollDanmaku
        }
    }.map { comment ->
        val source = byId[comment.sourceId]
        val shift = source?.let { s -> s.delayMs + s.timeline.filter { it.startMs <= comment.rawTimeMs }.sumOf { it.shiftMs } }
        comment to comment.rawTimeMs + (shift ?: 0L)
    }.sortedBy { it.second }
    // Start time of the last comment in each row, for scrolling, top and bottom comments.
    val rows = listOf(scrollLanes, fixedLanes, fixedLanes).map { LongArray(it) { Long.MIN_VALUE / 2 } }
    return shown.mapNotNull { (comment, start) ->
        val lastStarts = rows[if (comment.isFixed) comment.mode else 0]
        val gap = if (comment.isFixed) FIXED_DANMAKU_MS else scrollMs / 4
        val lane = lastStarts.indexOfFirst { it <= start - gap }
        if (lane < 0) return@mapNotNull null
        lastStarts[lane] = start
        PlacedDanmaku(comment, start, lane)
    }
}

/**
 * The placed comments on screen at [positionMs], each with how far its time on screen has gone (0..1): for a
 * scrolling one, how far it has crossed from the right edge.
 */
fun List<PlacedDanmaku>.onScreenAt(positionMs: Long, prefs: PlayerPreferences): List<Pair<PlacedDanmaku, Float>> {
    val scrollMs = (prefs.danmakuScrollDurationSec * 1000).toLong().coerceAtLeast(1L)
    val earliest = positionMs - maxOf(scrollMs, FIXED_DANMAKU_MS)
    // Never equal, so this gives the insertion point: the first comment that started after earliest.
    val from = -binarySearch { if (it.startMs <= earliest) -1 else 1 } - 1
    return subList(from, size).asSequence().takeWhile { it.startMs <= positionMs }.mapNotNull {
        val length = if (it.comment.isFixed) FIXED_DANMAKU_MS else scrollMs
        val progress = (positionMs - it.startMs).toFloat() / length
        if (progress < 1f) it to progress else null
    }.toList()
}
