package com.mivomex.kikoplay.data.repository

import android.content.Context
import com.mivomex.kikoplay.data.remote.StatsApi
import com.mivomex.kikoplay.data.remote.model.StartupReport
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Sends the start-up report to the stats server at most once a day. */
@Singleton
class StatsRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val statsApi: StatsApi,
    private val settingsRepository: SettingsRepository
) {
    private val prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE)

    // MainActivity calls this on every creation (rotation too): two sends in flight at once would
    // both pass the day check.
    private val lock = Mutex()

    // NonCancellable: a rotation cancels the activity's scope, and a report the server already got
    // must still be marked.
    suspend fun reportDailyStartup(startupDurationMs: Long) = withContext(NonCancellable) {
        lock.withLock { send(startupDurationMs) }
    }

    private suspend fun send(startupDurationMs: Long) {
        val url = settingsRepository.statsServerUrl.first()
        if (url.isBlank()) return
        val today = LocalDate.now().toString()
        if (prefs.getString(LAST_REPORTED_DAY, null) == today) return
        // The day is marked only after the server took the report, so a failed send is retried
        // at the next start.
        runCatching { statsApi.reportStartup(url, StartupReport(today, startupDurationMs)).close() }
            .onSuccess { prefs.edit().putString(LAST_REPORTED_DAY, today).apply() }
    }

    private companion object {
        const val LAST_REPORTED_DAY = "last_reported_day"
    }
}
