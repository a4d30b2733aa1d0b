package com.mivomex.kikoplay

import android.app.Application
import android.os.Process
import android.os.SystemClock
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/** WorkManager gets Hilt's worker factory, so CacheDownloadWorker receives its dependencies. */
@HiltAndroidApp(Application::class)
class KikoPlayApplication : Hilt_KikoPlayApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    companion object {
        /** Time since the process started, the start-up duration MainActivity reports. */
        fun elapsedSinceProcessStartMs(): Long =
            SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
    }
}
