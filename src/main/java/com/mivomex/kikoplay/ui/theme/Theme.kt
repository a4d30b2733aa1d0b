/*
 * Wraps content in MaterialTheme with one of two fixed color schemes, chosen only by the darkTheme
 * flag the caller passes; nothing here reads the system setting.
 */
package com.mivomex.kikoplay.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The same purple and teal as res/values/colors.xml.
private val DarkColors = darkColorScheme(
    primary = Color(0xFFBB86FC),
    secondary = Color(0xFF03DAC5),
    tertiary = Color(0xFF3700B3)
)

/**
 * Shares its tertiary color with DarkColors; only primary and secondary differ between the two
 * schemes.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF6200EE),
    secondary = Color(0xFF018786),
    tertiary = Color(0xFF3700B3)
)

@Composable
fun KikoPlayTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
