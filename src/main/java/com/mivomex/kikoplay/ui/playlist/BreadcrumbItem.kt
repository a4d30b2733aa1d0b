package com.mivomex.kikoplay.ui.playlist

/**
 * 面包屑导航项
 */
data class BreadcrumbItem(
    val name: String,
    val index: Int
)
