package com.mivomex.kikoplay

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.mivomex.kikoplay.data.local.AppDatabase
import com.mivomex.kikoplay.stubs.KikoStubServer
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app from its start: the stub server runs on a temporary media folder, then the compose rule
 * starts MainActivity (the manifest's application with the real Hilt graph, Room and OkHttp).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule(order = 0)
    val tmp = TemporaryFolder()

    lateinit var media: File
    lateinit var stub: KikoStubServer

    @get:Rule(order = 1)
    val stubRule = object : ExternalResource() {
        override fun before() {
            media = tmp.newFolder("media")
            prepareMedia(media)
            stub = KikoStubServer(media).start()
            beforeAppStart()
        }

        override fun after() = stub.stop()
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    val activity: MainActivity get() = compose.activity

    /**
     * The default library: one series folder with two episodes (the first with danmaku and a
     * subtitle) and one loose file. Tests that need another layout override this.
     */
    open fun prepareMedia(root: File) {
        val series = File(root, "番剧A").apply { mkdirs() }
        File(series, "第1集.mp4").writeBytes(ByteArray(4096) { it.toByte() })
        File(series, "第2集.mp4").writeBytes(ByteArray(2048) { (it * 3).toByte() })
        File(series, "第1集.danmu.json").writeText(
            """{"sources":[{"id":1,"name":"源一"},{"id":2,"name":"源二"}],
               "comments":[[1.0,0,16777215,1,"第一条"],[2.5,1,16711680,2,"第二条"],[4.0,2,65280,1,"第三条"]]}"""
        )
        File(series, "第1集.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\n你好\n")
        File(root, "电影.mp4").writeBytes(ByteArray(1024) { 7 })
    }

    /** The stub's id of a media file, from its path under the media folder. */
    fun mediaId(path: String): String =
        MessageDigest.getInstance("MD5").digest(path.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)

    /** A second handle on the app's database; usable before the app starts too. */
    fun <T> db(block: suspend (AppDatabase) -> T): T {
        val db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "kikoplay.db").build()
        try {
            return runBlocking { block(db) }
        } finally {
            db.close()
        }
    }

    /** Runs once the stub is up, before MainActivity starts. */
    open fun beforeAppStart() {}

    /** Connects the way the app does (ConnectionRepository), to the stub. */
    fun connectToStub() = runBlocking {
        activity.connectionRepository.connect("127.0.0.1", stub.port).getOrThrow()
    }

    /** compose's waitUntil only sleeps between checks; coroutines resumed on the main looper need it idled. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) = waitUntil(timeoutMs) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
