/*
 * Shows the device's videos from LocalVideosViewModel, asking for the read permission first and
 * reading the store again each time the grant changes to allowed. The view model's state decides
 * what the body shows: a permission prompt, a spinner, an empty note, the folder list, or the
 * videos of the whole store or of one open folder. The top bar buttons call the view model
 * directly to toggle folder view, sort and refresh. The video list receives onVideoClick. Back
 * closes an open folder before it leaves the screen.
 */
package com.mivomex.kikoplay.ui.local

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * The phone's videos, flat or by folder. Every composable lambda here captures something: the
 * static ones are the icons of `ComposableSingletons$LocalVideosScreenKt`.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalVideosScreen(
    onVideoClick: (String, String, String) -> Unit,
    viewModel: LocalVideosViewModel = hiltViewModel()
) {
    // Collected only while the lifecycle is at least started, so a hidden screen does not
    // recompose when the store is read.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // From API 33, READ_MEDIA_VIDEO covers reading video media; older systems still need
    // READ_EXTERNAL_STORAGE.
    val permission = if (Build.VERSION.SDK_INT >= 33) {
        Manifest.permission.READ_MEDIA_VIDEO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }
    // Seeded from the current grant, so an already allowed screen loads at once; after that, only
    // the launcher result below changes it.
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
    }
    // The result writes granted, which is the key of the effect below, so a grant restarts that
    // effect and starts the first read.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted = it
    }
    // Reads the store on every entry, so videos added meanwhile show up.
    LaunchedEffect(granted) {
        // A denial leaves granted false, so the key does not change and the request is not
        // launched again on its own; the prompt text in the body lets the user ask again.
        if (granted) viewModel.refresh() else permissionLauncher.launch(permission)
    }
    val folder = uiState.currentFolder
    // Enabled only while a folder is open, so back first returns to the folder list and only then
    // leaves the screen.
    BackHandler(enabled = folder != null, onBack = viewModel::closeFolder)
    var sortMenuOpen by remember { mutableStateOf(false) }
    // Holds the back, sort and refresh icon lambdas; each one is cast below to the content type
    // IconButton takes.
    val icons = `ComposableSingletons$LocalVideosScreenKt`.INSTANCE

    // The title is the last path segment of the open folder (for example
    // "/storage/emulated/0/Movies" gives "Movies"), or the default title at the top level.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(folder?.substringAfterLast('/') ?: "本地视频") },
                navigationIcon = {
                    if (folder != null) {
                        IconButton(onClick = viewModel::closeFolder, content = icons.backIconLambda as @Composable () -> Unit)
                    }
                },
                actions = {
                    IconButton(onClick = viewModel::toggleFolderView) {
                        // The icon shows the view a press switches to: the list icon while folders
                        // are shown, the folder icon while the flat list is shown.
                        if (uiState.isFolderView) {
                            Icon(Icons.AutoMirrored.Filled.List, contentDescription = "列表视图")
                        } else {
                            Icon(Icons.Filled.Folder, contentDescription = "文件夹视图")
                        }
                    }
                    Box {
                        // The menu sits in the same Box as its button, so it opens anchored to
                        // that button.
                        IconButton(onClick = { sortMenuOpen = true }, content = icons.sortIconLambda as @Composable () -> Unit)
                        DropdownMenu(expanded = sortMenuOpen, onDismissRequest = { sortMenuOpen = false }) {
                            // One item per sort order, in enum order; the check marks the option
                            // held in uiState, and choosing an option closes the menu.
                            SortOption.entries.forEach { option ->
                                DropdownMenuItem(
                                    text = { Text(option.label) },
                                    onClick = {
                                        viewModel.setSortOption(option)
                                        sortMenuOpen = false
                                    },
                                    trailingIcon = {
                                        if (option == uiState.sortOption) Icon(Icons.Filled.Check, contentDescription = null)
                                    }
                                )
                            }
                        }
                    }
                    IconButton(onClick = viewModel::refresh, content = icons.refreshIconLambda as @Composable () -> Unit)
                }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // The branches are tried in order. A missing permission wins over everything else, and
            // the spinner shows only while no videos are loaded yet, so a refresh keeps the old
            // list on screen.
            when {
                !granted -> Text(
                    "需要读取视频的权限，点此授权",
                    Modifier.clickable { permissionLauncher.launch(permission) }.padding(16.dp)
                )
                uiState.isLoading && uiState.videos.isEmpty() -> CircularProgressIndicator()
                uiState.videos.isEmpty() -> Text("没有找到视频")
                // The folder list shows only at the top level of folder view; an open folder falls
                // through to the video list below.
                uiState.isFolderView && folder == null -> {
                    // groupBy keeps folders in the order they first appear in the sorted list, so
                    // the folder order follows the chosen sort; each pair is the folder path and
                    // its videos.
                    val folders = uiState.folders.toList()
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed with the folder path selector and built from the same
                        // folders snapshot that gives the count.
                        items(
                            folders.size,
                            FolderItemKey({ it.first }, folders),
                            FolderItemContentType(FolderNullContentType, folders),
                            FolderItemContent(folders, viewModel) as @Composable LazyItemScope.(Int) -> Unit
                        )
                    }
                }
                else -> {
                    // A folder missing from the map, for example one gone after a refresh, gives
                    // an empty list here rather than null.
                    val videos = if (folder != null) uiState.folders[folder].orEmpty() else uiState.videos
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Keyed by video id; each row receives onVideoClick to report a click.
                        items(
                            videos.size,
                            VideoItemKey({ it.id }, videos),
                            VideoItemContentType(VideoNullContentType, videos),
                            VideoItemContent(videos, onVideoClick) as @Composable LazyItemScope.(Int) -> Unit
                        )
                    }
                }
            }
        }
    }
}
