package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

/** The orders of the sort menu; all but NAME put the newest, largest or longest first. */
enum class SortOption(val label: String, val comparator: Comparator<LocalVideo>) {
    DATE("按日期", compareByDescending { it.dateAdded }),
    NAME("按名称", compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName }),
    SIZE("按大小", compareByDescending { it.size }),
    DURATION("按时长", compareByDescending { it.duration })
}
