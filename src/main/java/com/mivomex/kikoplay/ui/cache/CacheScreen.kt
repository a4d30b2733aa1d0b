/*
 * Lists cache download tasks on two swipeable pages under a tab row. The tab counts and the lists
 * come from CacheViewModel's flows, collected while the screen's lifecycle is at least started.
 * The tab row follows pagerState.currentPage, so a swipe moves the selection, and a tap scrolls
 * the pager from a composition-bound coroutine. Each page shows either an empty-state message or a
 * LazyColumn keyed by server plus media id. Rows render through TaskCard, which draws a progress
 * bar only for unfinished tasks with a known size.
 */
package com.mivomex.kikoplay.ui.cache

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import kotlinx.coroutines.launch

/**
 * Two pages: the downloads not finished yet (0) and the finished ones (1). onPlayCacheVideo gets
 * mediaId, title, danmuPool, localPath and serverAddress of the finished copy.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CacheScreen(
    initialTabIndex: Int,
    onPlayCacheVideo: (String, String, String?, String?, String) -> Unit,
    viewModel: CacheViewModel = hiltViewModel()
) {
    // The emptyList start value means the first frame shows both counts as 0 and the empty-state
    // text until the flows first emit.
    val activeTasks by viewModel.activeTasks.collectAsStateWithLifecycle(emptyList())
    val completedTasks by viewModel.completedTasks.collectAsStateWithLifecycle(emptyList())
    // Remembered, so initialTabIndex applies only on first composition; a later change of the
    // argument does not move the pager.
    val pagerState = rememberPagerState(initialPage = initialTabIndex) { 2 }
    // Tied to this composition, so a scroll still running when the screen leaves is cancelled with
    // it.
    val scope = rememberCoroutineScope()

    Scaffold(topBar = { TopAppBar(title = { Text("缓存管理") }) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            PrimaryTabRow(selectedTabIndex = pagerState.currentPage) {
                Tab(
                    selected = pagerState.currentPage == 0,
                    onClick = { scope.launch(block = CacheScrollToPage0(pagerState)) },
                    text = { Text("下载中 (${activeTasks.size})") }
                )
                Tab(
                    selected = pagerState.currentPage == 1,
                    onClick = { scope.launch(block = CacheScrollToPage1(pagerState)) },
                    text = { Text("已完成 (${completedTasks.size})") }
                )
            }
            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
                val tasks = if (page == 0) activeTasks else completedTasks
                if (tasks.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(if (page == 0) "没有正在缓存的视频" else "还没有缓存好的视频")
                    }
                    // Ends only this page's content, so an empty page never builds a LazyColumn.
                    return@HorizontalPager
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each page gets its own items call, with key and content-type lambdas built
                    // over that page's own list.
                    if (page == 0) {
                        // Keys come from taskKey, so the same episode cached from two servers
                        // still gets two distinct keys.
                        items(
                            count = tasks.size,
                            key = ActiveTaskKey(::taskKey, tasks),
                            contentType = ActiveTaskContentType(ActiveTaskNullContentType, tasks)
                        ) { index -> ActiveTaskItemContent(tasks, viewModel)(this, index) }
                    } else {
                        items(
                            count = tasks.size,
                            key = CompletedTaskKey(::taskKey, tasks),
                            contentType = CompletedTaskContentType(CompletedTaskNullContentType, tasks)
                        ) { index -> CompletedTaskItemContent(tasks, onPlayCacheVideo, viewModel)(this, index) }
                    }
                }
            }
        }
    }
}

// The same episode may be cached from two servers.
private fun taskKey(task: CacheTaskEntity): Any = "${task.serverAddress}/${task.mediaId}"

@Composable
fun ActiveTaskItem(
    task: CacheTaskEntity,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onCancel: () -> Unit
) {
    // Queued and downloading tasks offer pause. Paused, failed and any other state offer resume
    // instead.
    val running = task.state == CacheTaskEntity.STATE_QUEUED || task.state == CacheTaskEntity.STATE_DOWNLOADING
    // The else branch labels failed tasks and also any state value not listed here.
    val status = when (task.state) {
        CacheTaskEntity.STATE_QUEUED -> "等待中"
        CacheTaskEntity.STATE_DOWNLOADING -> "下载中"
        CacheTaskEntity.STATE_PAUSED -> "已暂停"
        else -> "下载失败"
    }
    // Example: 5242880 of 20971520 bytes while downloading gives "下载中  5.0 MB / 20.0 MB".
    TaskCard(task, "$status  ${formatSize(task.downloadedBytes)} / ${formatSize(task.totalBytes)}") {
        if (running) {
            IconButton(onClick = onPause) { Icon(Icons.Filled.Pause, contentDescription = "暂停") }
        } else {
            IconButton(onClick = onResume) { Icon(Icons.Filled.PlayArrow, contentDescription = "继续") }
        }
        // Cancel is shown in every state, next to pause or resume.
        IconButton(onClick = onCancel) { Icon(Icons.Filled.Close, contentDescription = "取消") }
    }
}

@Composable
fun CompletedTaskItem(
    task: CacheTaskEntity,
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    // The whole card plays on tap. The delete button consumes its own click, so deleting does not
    // also start playback.
    TaskCard(task, formatSize(task.totalBytes), Modifier.clickable(onClick = onPlay)) {
        IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "删除") }
    }
}

/** Title, anime title and detail line; a running download also shows its progress bar. */
@Composable
private fun TaskCard(
    task: CacheTaskEntity,
    detail: String,
    modifier: Modifier = Modifier,
    actions: @Composable () -> Unit
) {
    Card(modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(task.title, style = MaterialTheme.typography.titleSmall)
                task.animeTitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Text(detail, style = MaterialTheme.typography.bodySmall)
                // The totalBytes > 0 guard keeps the division below from dividing by zero when the
                // size is unknown. Completed tasks never get a bar.
                if (task.state != CacheTaskEntity.STATE_COMPLETED && task.totalBytes > 0) {
                    // Read at draw time. Example: 3145728 of 12582912 bytes gives 0.25.
                    LinearProgressIndicator(
                        progress = { task.downloadedBytes.toFloat() / task.totalBytes },
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    )
                }
            }
            // Placed after the weighted column, so the buttons keep their natural width at the
            // row's end.
            actions()
        }
    }
}

/**
 * Divides by 2^20 and keeps one decimal, so 1572864 gives "1.5 MB". The default locale sets the
 * decimal separator.
 */
private fun formatSize(bytes: Long) = "%.1f MB".format(bytes / 1048576.0)
