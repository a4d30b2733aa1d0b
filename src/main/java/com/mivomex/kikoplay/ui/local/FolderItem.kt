/*
 * Draws a folder row with its name, its video count and a folder icon, and the whole row is
 * clickable. FolderItem takes an explicit Composer and change mask and forwards them, after the
 * three row arguments, to FolderRow through a function reference cast to a five-argument function
 * type.
 */
package com.mivomex.kikoplay.ui.local

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Lowered form for FolderItemContent, as VideoListItem. */
fun FolderItem(name: String, count: Int, onClick: () -> Unit, composer: Composer, changed: Int) =
    folderRow(name, count, onClick, composer, changed)

/**
 * The cast lets the composable FolderRow be called with the composer and the changed mask as plain
 * trailing parameters, in the order FolderItem passes them.
 */
@Suppress("UNCHECKED_CAST")
private val folderRow = ::FolderRow as Function5<String, Int, () -> Unit, Composer, Int, Unit>

@Composable
private fun FolderRow(name: String, count: Int, onClick: () -> Unit) {
    // The count is shown exactly as given, with no special text for zero.
    ListItem(
        headlineContent = { Text(name) },
        supportingContent = { Text("$count 个视频") },
        leadingContent = { Icon(Icons.Filled.Folder, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
