/*
 * Shows one folder of the server playlist with breadcrumbs, search, a play-state filter and
 * multi-select, all read from PlaylistBrowserViewModel's state flow. The screen holds only list
 * scroll, snackbar and filter-menu state itself. Every other change goes through a view-model
 * method and comes back as new state. Each folder change first saves the list position under the
 * current path, and the effect keyed on pathStack then restores the position saved for the new
 * one, while messages are shown in a snackbar and then cleared in the view model.
 */
package com.mivomex.kikoplay.ui.playlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mivomex.kikoplay.ui.navigation.VideoPlayerRoute
import kotlinx.coroutines.Dispatchers

/** Kept per folder in the view model, so going back into a folder shows the same rows. */
internal fun saveCurrentScrollPosition(viewModel: PlaylistBrowserViewModel, listState: LazyListState) =
    viewModel.saveScrollPosition(ListScrollPosition(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset))

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistBrowserScreen(
    onBack: () -> Unit,
    onNavigate: (VideoPlayerRoute) -> Unit,
    viewModel: PlaylistBrowserViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // state is this composition's snapshot; lambdas such as goUp are rebuilt on each
    // recomposition, so they read the state that was last drawn.
    val state = uiState.value
    // One list state serves every folder; per-folder positions live in the view model and are
    // applied by the pathStack effect below.
    val listState = rememberLazyListState()
    // Navigation must run on the main thread, also when resolving the route resumed elsewhere.
    val coroutineScope = rememberCoroutineScope { Dispatchers.Main.immediate }
    val snackbarHostState = remember { SnackbarHostState() }
    var filterMenuOpen by remember { mutableStateOf(false) }

    // Runs again on coming back from the player, whose progress sync changes the play states.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // Runs after every pathStack change, including a fall back to the root after a refresh. It
    // reads the position saved for the view model's path at that moment, which is already the new
    // folder, and a folder never saved gets the default position.
    LaunchedEffect(state.pathStack) {
        val position = viewModel.savedScrollPosition()
        listState.scrollToItem(position.index, position.offset)
    }
    // showSnackbar suspends until the snackbar is gone, and only then is the message cleared. A
    // new message arriving meanwhile restarts the effect and cancels the shown snackbar, and
    // clearing to null restarts it with nothing to do.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.messageShown()
        }
    }

    // The position must be saved before navigating, because saveScrollPosition files it under the
    // view model's current path; saving afterwards would store it under the folder being opened.
    fun openDepth(depth: Int) {
        saveCurrentScrollPosition(viewModel, listState)
        viewModel.navigateToDepth(depth)
    }

    // Back leaves the selection, then the search, then the folder, and only then the screen.
    val goUp: () -> Unit = {
        when {
            state.isSelectionMode -> viewModel.toggleSelectionMode()
            state.isSearchActive -> viewModel.setSearchActive(false)
            // Depth size - 1 keeps all crumbs but the last, which is one folder up.
            state.pathStack.isNotEmpty() -> openDepth(state.pathStack.size - 1)
            else -> onBack()
        }
    }
    // Enabled only in the cases where goUp stays on this screen, so at the root with no mode
    // active the system back goes on to leave.
    BackHandler(enabled = state.isSelectionMode || state.isSearchActive || state.pathStack.isNotEmpty(), onBack = goUp)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (state.isSelectionMode) Text("已选择 ${state.selectedIndices.size} 项")
                    else Row(content = ComposableSingletons.titleText)
                },
                navigationIcon = {
                    IconButton(
                        onClick = goUp,
                        content = if (state.isSelectionMode) ComposableSingletons.cancelSelectionIcon else ComposableSingletons.backIcon
                    )
                },
                actions = {
                    if (state.isSelectionMode) {
                        // Select all toggles: when every shown media row is already selected, it
                        // clears the selection instead.
                        IconButton(onClick = viewModel::selectAll, content = ComposableSingletons.selectAllIcon)
                        IconButton(onClick = viewModel::markSelectedWatched, content = ComposableSingletons.markWatchedIcon)
                        IconButton(onClick = viewModel::cacheSelected, content = ComposableSingletons.downloadIcon)
                    } else {
                        // Opening search starts from an empty query and clears the selection.
                        TextButton(onClick = { viewModel.setSearchActive(true) }) { ComposableSingletons.searchButtonText() }
                        Box {
                            IconButton(onClick = { filterMenuOpen = true }, content = ComposableSingletons.filterIcon)
                            // The active filter carries a check, and choosing one closes the menu
                            // before applying it.
                            DropdownMenu(expanded = filterMenuOpen, onDismissRequest = { filterMenuOpen = false }) {
                                PlayStateFilter.entries.forEach { filter ->
                                    DropdownMenuItem(
                                        text = { Text(filter.label) },
                                        onClick = {
                                            filterMenuOpen = false
                                            viewModel.setPlayStateFilter(filter)
                                        },
                                        trailingIcon = {
                                            if (filter == state.playStateFilter) Icon(Icons.Default.Check, contentDescription = null)
                                        }
                                    )
                                }
                            }
                        }
                        IconButton(onClick = viewModel::refresh, content = ComposableSingletons.refreshIcon)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Shown only while searching; its close button clears the query as well as hiding the
            // field.
            if (state.isSearchActive) {
                OutlinedTextField(
                    value = state.searchQuery,
                    onValueChange = viewModel::setSearchQuery,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    placeholder = ComposableSingletons.searchPlaceholder,
                    leadingIcon = ComposableSingletons.searchIcon,
                    trailingIcon = {
                        IconButton(onClick = { viewModel.setSearchActive(false) }, content = ComposableSingletons.cancelSearchIcon)
                    },
                    singleLine = true
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The root crumb is depth 0 and crumb i opens depth i + 1, so with crumbs A and B,
                // tapping A keeps only A.
                TextButton(onClick = { openDepth(0) }) { Text("根目录") }
                state.pathStack.forEachIndexed { i, crumb ->
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
                    TextButton(onClick = { openDepth(i + 1) }) { Text(crumb.name) }
                }
                // Only a filter other than ALL gets a chip, placed after the breadcrumbs.
                if (state.playStateFilter != PlayStateFilter.ALL) {
                    // Tapping the chip drops the filter.
                    FilterChip(
                        selected = true,
                        onClick = { viewModel.setPlayStateFilter(PlayStateFilter.ALL) },
                        label = { Text(state.playStateFilter.label) },
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
            // An error shows above the list while the items from the last good load stay.
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
            }
            Box(modifier = Modifier.fillMaxSize()) {
                val items = state.currentItems
                when {
                    // The spinner shows only when there is nothing to list yet; a refresh over
                    // existing items keeps the list and shows no spinner.
                    items.isEmpty() && state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    items.isEmpty() -> Text("没有项目", modifier = Modifier.align(Alignment.Center))
                    else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                        // Row content gets the State object rather than the snapshot, plus the
                        // list state and the main-thread scope.
                        val itemContent = ItemsIndexedItemContent(items, uiState, viewModel, listState, coroutineScope, onNavigate)
                        // The spacer is the list's item 0, so row idx sits at list index idx + 1,
                        // and saved positions count the spacer too.
                        item(content = ComposableSingletons.listTopSpacer)
                        // Keys are positions in the unfiltered folder rather than in the shown
                        // list, so a row keeps its key when search or the filter moves it.
                        items(
                            count = items.size,
                            key = ItemsIndexedKey({ idx, _ -> state.currentItemSourceIndices[idx] }, items),
                            contentType = ItemsIndexedContentType(items)
                        ) { idx -> itemContent(this, idx) }
                    }
                }
            }
        }
    }
}
