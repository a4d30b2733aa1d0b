package com.mivomex.kikoplay.data.remote

import com.mivomex.kikoplay.data.remote.model.StartupReport
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** The stats server. Its address is a setting (SettingsRepository.statsServerUrl), hence @Url. */
interface StatsApi {
    @POST
    suspend fun reportStartup(@Url url: String, @Body report: StartupReport): ResponseBody
}
