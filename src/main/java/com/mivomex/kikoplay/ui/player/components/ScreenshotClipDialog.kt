package com.mivomex.kikoplay.ui.player.components

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A clip runs this long from the current position. */
private const val CLIP_LENGTH_US = 10_000_000L

// Every static composable lambda of this file is one of those in `ComposableSingletons$ScreenshotClipDialogKt`.
private val labels = `ComposableSingletons$ScreenshotClipDialogKt`

/**
 * Takes the frame at the current position (PNG under the app's Pictures folder) or a clip of the following
 * ten seconds (MP4 under its Movies folder) from the media the player is playing, stream or file.
 */
@Composable
fun ScreenshotClipDialog(player: ExoPlayer, route: VideoPlayerRoute, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var clip by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(route.title) },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ModeButton(!clip, { clip = false }, labels.screenshotModeText)
                ModeButton(clip, { clip = true }, labels.clipModeText)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    val source = player.currentMediaItem?.localConfiguration?.uri?.toString() ?: return@TextButton
                    val positionMs = player.currentPosition
                    val name = "${route.title.filter { it.isLetterOrDigit() }}_$positionMs"
                    busy = true
                    // Back on the main thread for the toast and the dismissal, whichever dispatcher the scope has.
                    scope.launch(Dispatchers.Main) {
                        val saved = withContext(Dispatchers.IO) {
                            runCatching {
                                if (clip) saveClip(context, source, positionMs, name) else saveScreenshot(context, source, positionMs, name)
                            }.getOrNull()
                        }
                        Toast.makeText(context, saved?.let { "已保存到 ${it.path}" } ?: "截取失败", Toast.LENGTH_SHORT).show()
                        if (saved != null) onDismiss() else busy = false
                    }
                },
                content = labels.captureText
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = labels.cancelText) }
    )
}

/** The chosen mode is the filled button. */
@Composable
private fun ModeButton(selected: Boolean, onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    if (selected) Button(onClick = onClick, content = label) else OutlinedButton(onClick = onClick, content = label)
}

private fun saveScreenshot(context: Context, source: String, positionMs: Long, name: String): File {
    val retriever = MediaMetadataRetriever()
    try {
        if (source.startsWith("http")) retriever.setDataSource(source, emptyMap()) else retriever.setDataSource(context, Uri.parse(source))
        val frame = checkNotNull(retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST))
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir, "$name.png")
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    } finally {
        retriever.release()
    }
}

/** Copies the samples of every track from the sync frame before the position on, without re-encoding. */
private fun saveClip(context: Context, source: String, positionMs: Long, name: String): File {
    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir, "$name.mp4")
    val extractor = MediaExtractor()
    try {
        extractor.setDataSource(source)
        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            val tracks = (0 until extractor.trackCount).map {
                extractor.selectTrack(it)
                muxer.addTrack(extractor.getTrackFormat(it))
            }
            val startUs = positionMs * 1000
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            muxer.start()
            val buffer = ByteBuffer.allocate(4 shl 20)
            val info = MediaCodec.BufferInfo()
            var firstUs = -1L
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                val timeUs = extractor.sampleTime
                if (size < 0 || timeUs > startUs + CLIP_LENGTH_US) break
                if (firstUs < 0) firstUs = timeUs
                // The clip's own time starts at its first sample.
                info.set(0, size, (timeUs - firstUs).coerceAtLeast(0L), extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC)
                muxer.writeSampleData(tracks[extractor.sampleTrackIndex], buffer, info)
                extractor.advance()
            }
            muxer.stop()
        } finally {
            muxer.release()
        }
        return file
    } finally {
        extractor.release()
    }
}
