package com.mivomex.kikoplay.ui.player

import androidx.lifecycle.viewModelScope
import com.mivomex.kikoplay.data.model.PlayerPreferences
import com.mivomex.kikoplay.data.remote.model.LocalDanmakuResponse
import com.mivomex.kikoplay.data.remote.model.SendDanmakuRequest
import com.mivomex.kikoplay.data.remote.model.UpdateDelayRequest
import com.mivomex.kikoplay.data.remote.model.UpdateTimelineRequest
import com.mivomex.kikoplay.service.CacheDownloadWorker
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuSourceSummary
import com.mivomex.kikoplay.ui.player.danmaku.DanmakuTimelineEntry
import com.mivomex.kikoplay.ui.player.danmaku.FullDanmakuComment
import com.mivomex.kikoplay.ui.player.danmaku.parseDanmakuTimeline
import com.mivomex.kikoplay.ui.player.danmaku.toTimelineText
import java.io.File
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive

/** Sent comments belong to the server's own source. */
private const val LOCAL_SOURCE_ID = "0"

/**
 * Loads the pool's comments and sources; without them the player simply plays without danmaku. A cached
 * copy takes its comments from the file saved beside it, so they show offline; comments stay when the
 * sources cannot be had.
 */
internal fun VideoPlayerViewModel.loadDanmaku() {
    val pool = route.danmuPool ?: return
    viewModelScope.launch {
        runCatching {
            // Each raw comment is [timeSeconds, mode, color, sourceId, text]; a malformed one is skipped.
            val comments = (savedDanmaku() ?: api.getDanmaku(pool)).comment.mapNotNull { raw ->
                runCatching {
                    FullDanmakuComment(
                        rawTimeMs = (raw[0].jsonPrimitive.content.toDouble() * 1000).roundToLong(),
                        mode = raw[1].jsonPrimitive.content.toInt(),
                        color = raw[2].jsonPrimitive.content.toInt(),
                        sourceId = raw[3].jsonPrimitive.content,
                        text = raw[4].jsonPrimitive.content
                    )
                }.getOrNull()
            }.sortedWith(FullDanmakuRawTimeComparator())
            _uiState.update { it.copy(danmakuComments = comments, hiddenDanmakuSourceIds = hiddenDanmakuSourceStore.hiddenIds(pool)) }
            val counts = SourceIdGrouping(comments).eachCount()
            val sources = api.getDanmakuSources(pool).map {
                val id = it.id.toString()
                DanmakuSourceSummary(id, it.name, counts[id] ?: 0, it.delay, parseDanmakuTimeline(it.timeline))
            }
            _uiState.update { it.copy(danmakuSources = sources) }
        }
    }
}

/** The comments CacheDownloadWorker saved beside a cached copy; null for other sources or when there are none. */
private suspend fun VideoPlayerViewModel.savedDanmaku(): LocalDanmakuResponse? {
    if (route.sourceType != 2) return null
    val path = route.localPath ?: cacheRepository.getByMediaId(route.mediaId)?.localPath ?: return null
    val file = File(path + CacheDownloadWorker.DANMAKU_SUFFIX)
    return withContext(Dispatchers.IO) { if (file.isFile) json.decodeFromString(LocalDanmakuResponse.serializer(), file.readText()) else null }
}

/** Hides a shown source or shows a hidden one; kept per pool. */
internal fun VideoPlayerViewModel.toggleDanmakuSource(sourceId: String) {
    val pool = route.danmuPool ?: return
    val hidden = _uiState.value.hiddenDanmakuSourceIds.let { if (sourceId in it) it - sourceId else it + sourceId }
    hiddenDanmakuSourceStore.setHiddenIds(pool, hidden)
    _uiState.update { it.copy(hiddenDanmakuSourceIds = hidden) }
}

/** The server keeps the delay; the drawn comments move once it has taken it. */
internal fun VideoPlayerViewModel.updateDanmakuDelay(sourceId: String, delayMs: Long) {
    val pool = route.danmuPool ?: return
    editDanmakuSource(sourceId, { it.copy(delayMs = delayMs) }) {
        api.updateDelay(UpdateDelayRequest(pool, delayMs, sourceId.toInt()))
    }
}

internal fun VideoPlayerViewModel.updateDanmakuTimeline(sourceId: String, entries: List<DanmakuTimelineEntry>) {
    val pool = route.danmuPool ?: return
    val sorted = entries.sortedBy { it.startMs }
    editDanmakuSource(sourceId, { it.copy(timeline = sorted) }) {
        api.updateTimeline(UpdateTimelineRequest(pool, sorted.toTimelineText(), sourceId.toInt()))
    }
}

private fun VideoPlayerViewModel.editDanmakuSource(
    sourceId: String,
    edit: (DanmakuSourceSummary) -> DanmakuSourceSummary,
    send: suspend () -> Unit
) {
    viewModelScope.launch {
        runCatching { send() }.onSuccess {
            _uiState.update { state ->
                state.copy(danmakuSources = state.danmakuSources.map { if (it.id == sourceId) edit(it) else it })
            }
        }
    }
}

/** Sends a white scrolling comment at positionMs and shows it at once when the server has it. */
internal fun VideoPlayerViewModel.sendDanmaku(text: String, positionMs: Long) {
    val pool = route.danmuPool ?: return
    viewModelScope.launch {
        runCatching { api.sendDanmaku(SendDanmakuRequest(pool, positionMs, text)) }.onSuccess {
            val comment = FullDanmakuComment(positionMs, 0, 0xFFFFFF, LOCAL_SOURCE_ID, text)
            _uiState.update {
                it.copy(danmakuComments = (it.danmakuComments + comment).sortedWith(FullDanmakuRawTimeComparator()))
            }
        }
    }
}

/** Player preferences are written to settings; PreferencesCollector brings them back into the state. */
internal fun VideoPlayerViewModel.updateDanmakuSettings(change: (PlayerPreferences) -> PlayerPreferences) {
    val preferences = change(_uiState.value.danmakuSettings)
    viewModelScope.launch { settingsRepository.setPlayerPreferences(preferences) }
}

internal fun VideoPlayerViewModel.setDanmakuVisible(visible: Boolean) =
    updateDanmakuSettings { it.copy(isDanmakuVisible = visible) }
