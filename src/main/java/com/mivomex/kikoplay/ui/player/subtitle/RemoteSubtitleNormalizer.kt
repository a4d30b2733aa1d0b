package com.mivomex.kikoplay.ui.player.subtitle

/** Makes the server's subtitle text readable by the player's parsers. */
object RemoteSubtitleNormalizer {
    // SubRip times must use a comma before the milliseconds; some files use a dot.
    private val srtTime = Regex("""(\d{1,2}:\d{2}:\d{2})\.(\d{1,3})""")

    /** Drops a byte order mark and turns CRLF / CR line ends into LF. */
    fun normalize(format: String, raw: String): String {
        val text = raw.removePrefix("\uFEFF").replace("\r\n", "\n").replace('\r', '\n')
        return if (format.equals("srt", ignoreCase = true)) text.replace(srtTime, "$1,$2") else text
    }
}
