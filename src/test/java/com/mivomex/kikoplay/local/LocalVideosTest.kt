/*
 * Checks the local-videos tab against three videos inserted before each test into a provider
 * registered under the media store's authority. grant gives the read permission through
 * Robolectric's shadow, openLocalTab switches tabs and sortBy picks an order from the sort menu.
 * assertOrder then compares the on-screen tops of the named rows. The tests cover sorting, playing
 * a file from its path, the folder view with refresh finding a video added later, and the
 * permission prompt.
 */
package com.mivomex.kikoplay.local

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.contentValuesOf
import com.mivomex.kikoplay.AppTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Job 12: the phone's videos. Robolectric has no media store, so a small in-memory provider stands
 * in for it: the test inserts rows through the ContentResolver and the app queries them back.
 */
class LocalVideosTest : AppTestBase() {

    /**
     * Rows stay in memory in insertion order; query ignores selection, arguments and sort order
     * and returns every row, so any order the app shows is its own, and a null projection throws
     * at projection!!.
     */
    class MediaStoreStandIn : ContentProvider() {
        private val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The id is the row's 1-based position, taken before the append; the returned URI
            // carries the same number because rows.size has grown by one.
            rows += ContentValues(values!!).apply { put(MediaStore.Video.Media._ID, rows.size + 1L) }
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row.get(it) }) } }
        override fun getType(uri: Uri): String? = null
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun mediaStore() {
        // Registering under MediaStore.AUTHORITY routes the resolver's media-store URIs, both the
        // inserts below and the app's queries, to this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        // Newest, smallest and last by name differ, so each order is told apart.
        addVideo("b.mp4", "Movies", date = 300, size = 1)
        addVideo("c.mp4", "Camera", date = 100, size = 3)
        addVideo("a.mp4", "Movies", date = 200, size = 2)
    }

    /**
     * The folder the app groups by comes from the DATA path /sdcard/<dir>/<name>; every video gets
     * the same 90-second duration.
     */
    private fun addVideo(name: String, dir: String, date: Long, size: Long) {
        activity.contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            contentValuesOf(
                MediaStore.Video.Media.DISPLAY_NAME to name,
                MediaStore.Video.Media.DATA to "/sdcard/$dir/$name",
                MediaStore.Video.Media.DATE_ADDED to date,
                MediaStore.Video.Media.SIZE to size,
                MediaStore.Video.Media.DURATION to 90_000L
            )
        )
    }

    private fun grant() = shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)

    private fun openLocalTab() {
        compose.onNodeWithText("本地").performClick()
        compose.waitForIdle()
    }

    /** The rows with these texts are shown top to bottom in this order. */
    private fun assertOrder(vararg texts: String) {
        waitForText(texts[0])
        val tops = texts.map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Equal to its own sorted copy means the tops never decrease, so the rows run top to
        // bottom in the given order.
        assertEquals(tops.sorted(), tops)
    }

    private fun sortBy(label: String) {
        compose.onNodeWithContentDescription("排序").performClick()
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun listsSortsAndPlaysAVideo() {
        grant()
        openLocalTab()
        // The default is newest first by DATE_ADDED: b (300), a (200), c (100).
        assertOrder("b.mp4", "a.mp4", "c.mp4")
        // By name: a, b, c.
        sortBy("按名称")
        assertOrder("a.mp4", "b.mp4", "c.mp4")
        // By size, largest first: c (3), a (2), b (1).
        sortBy("按大小")
        assertOrder("c.mp4", "a.mp4", "b.mp4")

        // The player's debug line shows what it opens: the file itself, not a server URL.
        runBlocking { activity.settingsRepository.setDebugInfoEnabled(true) }
        compose.onNodeWithText("a.mp4").performClick()
        // The leading newline anchors the path at the start of a line of the debug text.
        waitForText("\n/sdcard/Movies/a.mp4", substring = true)
        // The bottom tab is gone, so the player covers the whole screen.
        compose.onNodeWithText("本地").assertDoesNotExist()
    }

    @Test
    fun foldersOpenAndRefreshFindsNewVideos() {
        grant()
        openLocalTab()
        compose.onNodeWithContentDescription("文件夹视图").performClick()
        // Movies holds a.mp4 and b.mp4, so its folder entry counts two.
        waitForText("2 个视频")
        compose.onNodeWithText("Movies").performClick()
        assertOrder("b.mp4", "a.mp4")
        // Inside Movies only its own videos are listed.
        compose.onNodeWithText("c.mp4").assertDoesNotExist()
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("Camera")

        addVideo("d.mp4", "Download", date = 400, size = 4)
        compose.onNodeWithContentDescription("刷新").performClick()
        // d.mp4 shows up only after refresh; the folders then follow the dates of their newest
        // videos: Download (400), Movies (300), Camera (100).
        assertOrder("Download", "Movies", "Camera")
    }

    @Test
    fun withoutPermissionItAsksAndListsOnceGranted() {
        openLocalTab()
        // Without the permission the tab shows this prompt instead of any video.
        waitForText("需要读取视频的权限，点此授权")
        compose.onNodeWithText("b.mp4").assertDoesNotExist()
        grant()
        // Tapping the prompt after the grant lists the videos without reopening the tab.
        compose.onNodeWithText("需要读取视频的权限，点此授权").performClick()
        waitForText("b.mp4")
    }
}
