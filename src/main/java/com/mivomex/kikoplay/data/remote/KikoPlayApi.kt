package com.mivomex.kikoplay.data.remote

import com.mivomex.kikoplay.data.remote.model.DanmakuSourceInfo
import com.mivomex.kikoplay.data.remote.model.LocalDanmakuResponse
import com.mivomex.kikoplay.data.remote.model.PlaylistNode
import com.mivomex.kikoplay.data.remote.model.SendDanmakuRequest
import com.mivomex.kikoplay.data.remote.model.ServerInfo
import com.mivomex.kikoplay.data.remote.model.UpdateDelayRequest
import com.mivomex.kikoplay.data.remote.model.UpdateTimeRequest
import com.mivomex.kikoplay.data.remote.model.UpdateTimelineRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The desktop player's LAN server. The host and port of every call come from BaseUrlInterceptor.
 * Media files themselves are plain GETs of MediaUrlBuilder's URL (http://host:port/media/{mediaId}).
 */
interface KikoPlayApi {
    /** Reachability check made on connecting; tells the server's version. */
    @GET("api/info")
    suspend fun getServerInfo(): ServerInfo

    /** The whole playlist tree. */
    @GET("api/playlist")
    suspend fun getPlaylist(): List<PlaylistNode>

    /** Play time in seconds and play state (0 unplayed, 1 partly played, 2 finished) of one item. */
    @POST("api/updateTime")
    suspend fun updatePlayTime(@Body request: UpdateTimeRequest): ResponseBody

    /** Subtitle text of a media item in the given format ("srt", "ass", ...); 404 when none. */
    @GET("api/subtitle")
    suspend fun getSubtitle(@Query("format") format: String, @Query("mediaId") mediaId: String): ResponseBody

    /** Every comment of a danmaku pool, each a raw array [timeSeconds, mode, color, sourceId, text]. */
    @GET("api/danmu")
    suspend fun getDanmaku(@Query("pool") danmuPool: String): LocalDanmakuResponse

    /** The pool's sources with their current delay and timeline. */
    @GET("api/danmu/sources")
    suspend fun getDanmakuSources(@Query("pool") danmuPool: String): List<DanmakuSourceInfo>

    @POST("api/danmu/delay")
    suspend fun updateDelay(@Body request: UpdateDelayRequest): ResponseBody

    @POST("api/danmu/timeline")
    suspend fun updateTimeline(@Body request: UpdateTimelineRequest): ResponseBody

    @POST("api/danmu/launch")
    suspend fun sendDanmaku(@Body request: SendDanmakuRequest): ResponseBody
}
