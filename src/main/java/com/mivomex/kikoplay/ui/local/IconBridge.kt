@file:JvmName("IconKt")

package com.mivomex.kikoplay.ui.local

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Material3's Icon under a name Java can call: ComposableSingletons$LocalVideosScreenKt calls
 * IconKt.Icon_ww6aTOc, and the library's compiled name (Icon-ww6aTOc) is not a Java name.
 */
@Composable
@JvmName("Icon_ww6aTOc")
internal fun IconBridge(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current
) = Icon(imageVector, contentDescription, modifier, tint)
