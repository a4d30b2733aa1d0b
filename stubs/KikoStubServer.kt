/*
 * Answers the app's HTTP calls from a folder on disk. start registers one handler for every path
 * on a cached thread pool. handle logs each path into requests and sends /media/ paths to
 * serveMedia, which blocks while mediaGate is closed and answers Range headers with 206 or 416.
 * The /api/ paths are answered from a when, where a null result becomes 404 and an exception
 * becomes 400. A media id is the first 16 hex digits of the MD5 of a file's path relative to
 * mediaRoot, and every lookup walks the folder again. playTimes, delays, timelines and sentDanmaku
 * return the same concurrent collections the handlers write to.
 */
package com.mivomex.kikoplay.stubs

import com.mivomex.kikoplay.data.remote.model.DanmakuSourceInfo
import com.mivomex.kikoplay.data.remote.model.LocalDanmakuResponse
import com.mivomex.kikoplay.data.remote.model.PlaylistNode
import com.mivomex.kikoplay.data.remote.model.SendDanmakuRequest
import com.mivomex.kikoplay.data.remote.model.ServerInfo
import com.mivomex.kikoplay.data.remote.model.UpdateDelayRequest
import com.mivomex.kikoplay.data.remote.model.UpdateTimeRequest
import com.mivomex.kikoplay.data.remote.model.UpdateTimelineRequest
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray

/**
 * Stand-in for the desktop player's LAN server, which can't be had here: a small working
 * replacement written from the app's own calls (KikoPlayApi and the /media/{mediaId} URLs).
 * mediaRoot's folders are the playlist's folders and its video files the media items; play times,
 * danmaku delay/timeline edits and sent danmaku are kept in memory. Listens on 127.0.0.1 only.
 */
class KikoStubServer(private val mediaRoot: File, port: Int = 0) {
    private val json = Json { ignoreUnknownKeys = true }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor = Executors.newCachedThreadPool()
    private val times = ConcurrentHashMap<String, UpdateTimeRequest>()
    private val delayEdits = ConcurrentHashMap<Pair<String, Int>, Long>()
    private val timelineEdits = ConcurrentHashMap<Pair<String, Int>, String>()
    private val sent = CopyOnWriteArrayList<SendDanmakuRequest>()
    private val log = CopyOnWriteArrayList<String>()

    val port: Int get() = server.address.port
    val playTimes: Map<String, UpdateTimeRequest> get() = times
    val delays: Map<Pair<String, Int>, Long> get() = delayEdits
    val timelines: Map<Pair<String, Int>, String> get() = timelineEdits
    val sentDanmaku: List<SendDanmakuRequest> get() = sent
    val requests: List<String> get() = log

    /** While closed, /media requests wait for it to open: a test pauses the player before it has data to play. */
    @Volatile
    var mediaGate = CountDownLatch(0)

    fun start(): KikoStubServer {
        server.executor = executor
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** The sidecar danmaku file's shape: sources, and comments as [timeSeconds, mode, color, sourceId, text]. */
    @Serializable
    private class DanmuFile(val sources: List<DanmakuSourceInfo> = emptyList(), val comments: List<JsonArray> = emptyList())

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        log += path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
        try {
            if (path.startsWith("/media/")) {
                mediaGate.await()
                return serveMedia(ex, path.removePrefix("/media/"))
            }
            // null answers 404: an unknown path, media item, pool or subtitle.
            val answer: String? = when (path) {
                "/api/info" -> json.encodeToString(ServerInfo(version = 200100, name = "stub"))
                "/api/playlist" -> json.encodeToString(nodes(mediaRoot))
                "/api/updateTime" -> body<UpdateTimeRequest>(ex).let { r -> video(r.mediaId)?.let { times[r.mediaId] = r; "{}" } }
                "/api/subtitle" -> video(query["mediaId"])
                    ?.let { File(it.parentFile, "${it.nameWithoutExtension}.${query["format"]}") }
                    ?.takeIf { it.isFile }?.readText()
                "/api/danmu" -> query["pool"]?.let { pool -> danmuFile(pool)?.let { f ->
                    val own = sent.filter { it.danmuPool == pool }.map {
                        buildJsonArray { add(it.time / 1000.0); add(it.mode); add(it.color); add(0); add(it.text) }
                    }
                    json.encodeToString(LocalDanmakuResponse(comment = f.comments + own))
                } }
                "/api/danmu/sources" -> query["pool"]?.let { pool -> danmuFile(pool)?.let { f ->
                    val local = if (sent.any { it.danmuPool == pool }) listOf(DanmakuSourceInfo(0, "本机")) else emptyList()
                    json.encodeToString((f.sources + local).map {
                        it.copy(delay = delayEdits[pool to it.id] ?: it.delay, timeline = timelineEdits[pool to it.id] ?: it.timeline)
                    })
                } }
                "/api/danmu/delay" -> body<UpdateDelayRequest>(ex).let { r ->
                    video(r.danmuPool)?.let { delayEdits[r.danmuPool to r.source] = r.delay; "{}" }
                }
                "/api/danmu/timeline" -> body<UpdateTimelineRequest>(ex).let { r ->
                    video(r.danmuPool)?.let { timelineEdits[r.danmuPool to r.source] = r.timeline; "{}" }
                }
                "/api/danmu/launch" -> body<SendDanmakuRequest>(ex).let { r -> video(r.danmuPool)?.let { sent += r; "{}" } }
                else -> null
            }
            val type = if (path == "/api/subtitle") "text/plain" else "application/json"
            reply(ex, if (answer == null) 404 else 200, answer.orEmpty(), type)
        } catch (e: Exception) {
            // A malformed body or range; after the headers went out (a dropped stream) this throws too.
            runCatching { reply(ex, 400, e.message.orEmpty(), "text/plain") }
        }
    }

    /** Folders first, then video files, each sorted by name. */
    private fun nodes(dir: File): List<PlaylistNode> {
        val (dirs, files) = dir.listFiles().orEmpty().sortedBy { it.name }.partition { it.isDirectory }
        return dirs.map { PlaylistNode(title = it.name, children = nodes(it)) } +
            files.filter(::isVideo).map { f ->
                val id = idOf(f)
                val t = times[id]
                PlaylistNode(
                    title = f.nameWithoutExtension, mediaId = id, danmuPool = id,
                    playTime = t?.playTime ?: 0.0, playTimeState = t?.playTimeState ?: 0
                )
            }
    }

    private fun isVideo(f: File) = f.isFile && f.extension.lowercase() in VIDEO_EXTENSIONS

    private fun idOf(f: File): String = MessageDigest.getInstance("MD5")
        .digest(f.relativeTo(mediaRoot).invariantSeparatorsPath.toByteArray())
        .joinToString("") { "%02x".format(it) }.take(16)

    private fun video(mediaId: String?): File? = mediaRoot.walk().firstOrNull { isVideo(it) && idOf(it) == mediaId }

    /** The pool of a known item (pool = mediaId); an item with no sidecar file has no danmaku. */
    private fun danmuFile(pool: String): DanmuFile? = video(pool)?.let { v ->
        File(v.parentFile, "${v.nameWithoutExtension}.danmu.json").takeIf { it.isFile }
            ?.let { json.decodeFromString<DanmuFile>(it.readText()) } ?: DanmuFile()
    }

    private inline fun <reified T> body(ex: HttpExchange): T =
        json.decodeFromString(ex.requestBody.readBytes().decodeToString())

    private fun reply(ex: HttpExchange, code: Int, text: String, type: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** The whole file (200) for downloads, or one "bytes=a-b" / "a-" / "-n" range (206) for streaming. */
    private fun serveMedia(ex: HttpExchange, mediaId: String) {
        val file = video(mediaId) ?: return reply(ex, 404, "", "text/plain")
        val length = file.length()
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d*)-(\d*)""").matchEntire(it.trim()) }
        val a = range?.groupValues?.get(1).orEmpty()
        val b = range?.groupValues?.get(2).orEmpty()
        val start = if (range == null) 0 else if (a.isEmpty()) maxOf(0, length - b.toLong()) else a.toLong()
        val end = if (a.isEmpty() || b.isEmpty()) length - 1 else minOf(b.toLong(), length - 1)
        ex.responseHeaders.set("Accept-Ranges", "bytes")
        if (range != null && (start > end || start >= length)) {
            ex.responseHeaders.set("Content-Range", "bytes */$length")
            return reply(ex, 416, "", "text/plain")
        }
        ex.responseHeaders.set("Content-Type", if (file.extension.lowercase() == "mkv") "video/x-matroska" else "video/mp4")
        if (range != null) ex.responseHeaders.set("Content-Range", "bytes $start-$end/$length")
        val count = end - start + 1
        ex.sendResponseHeaders(if (range != null) 206 else 200, if (count > 0) count else -1)
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(start)
            val buffer = ByteArray(64 * 1024)
            var left = count
            while (left > 0) {
                val n = raf.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (n < 0) break
                ex.responseBody.write(buffer, 0, n)
                left -= n
            }
        }
    }

    private companion object {
        val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "avi", "mov", "flv", "webm", "m4v", "ts", "wmv", "rmvb")
    }
}
