/*
 * Four play-state filter options, each paired with a Chinese-language label.
 */
package com.mivomex.kikoplay.ui.playlist

enum class PlayStateFilter(val label: String) {
    ALL("全部"),
    UNWATCHED("未播放"),
    WATCHING("未看完"),
    WATCHED("已看完")
}
