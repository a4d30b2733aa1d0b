package com.mivomex.kikoplay

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.mivomex.kikoplay.stubs.KikoStubServer
import com.mivomex.kikoplay.stubs.StatsStubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test

/**
 * Not a test: the README's start command. Starts the stub server on a media folder
 * (-Dkikoplay.media=DIR, else the sample library of AppTestBase) and the stats stand-in, lets the
 * app start against them, connects, and prints what each screen holds.
 */
class AppRun : AppTestBase() {
    override fun prepareMedia(root: File) {
        val dir = System.getProperty("kikoplay.media")
        if (dir == null) super.prepareMedia(root) else File(dir).copyRecursively(root, overwrite = true)
    }

    @Test
    fun run() {
        val stats = StatsStubServer().start()
        try {
            runBlocking { activity.settingsRepository.setStatsServerUrl(stats.url) }
            // Started again so that the daily start-up report goes to the stand-in.
            compose.activityRule.scenario.recreate()
            waitUntil { stats.reports.isNotEmpty() }
            println("== 统计: ${stats.reports}")
            println("== 首页\n" + compose.onRoot().printToString())
            connectToStub()
            compose.waitForIdle()
            println("== 已连接 ${stub.port}\n" + compose.onRoot().printToString())
        } finally {
            stats.stop()
        }
    }
}
