/*
 * Draws one row of the local video list: the name, then duration, file size and date added, with a
 * click handler supplied by the caller. VideoListItem passes its arguments on to VideoRow through
 * the cast function reference held in videoRow.
 */
package com.mivomex.kikoplay.ui.local

import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import com.mivomex.kikoplay.data.repository.LocalVideo

/**
 * VideoItemContent calls the row in its lowered form (video, onClick, composer, changed);
 * this hands those to the composable row through its function reference, which has that form.
 */
fun VideoListItem(video: LocalVideo, onClick: () -> Unit, composer: Composer, changed: Int) =
    videoRow(video, onClick, composer, changed)

/**
 * The unchecked cast lets VideoListItem hand the composer and change flags straight to VideoRow.
 */
@Suppress("UNCHECKED_CAST")
private val videoRow = ::VideoRow as Function4<LocalVideo, () -> Unit, Composer, Int, Unit>

@Composable
private fun VideoRow(video: LocalVideo, onClick: () -> Unit) {
    // Formatter needs the context for the size text.
    val context = LocalContext.current
    // duration is in milliseconds and dateAdded in seconds. 3 725 000 ms becomes 3725 s and shows
    // as "1:02:05", and dateAdded is multiplied by 1000 for the date format. The size uses the
    // units of the context's locale.
    ListItem(
        headlineContent = { Text(video.displayName, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text(
                "${DateUtils.formatElapsedTime(video.duration / 1000)} · " +
                    "${Formatter.formatFileSize(context, video.size)} · " +
                    DateFormat.format("yyyy-MM-dd", video.dateAdded * 1000)
            )
        },
        leadingContent = { Icon(Icons.Filled.Movie, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
