package com.mivomex.kikoplay.data.model

import kotlinx.serialization.Serializable

/**
 * Player and danmaku display preferences, edited on the settings screen and in the player, kept by
 * SettingsRepository as one JSON value.
 */
@Serializable
data class PlayerPreferences(
    val isDanmakuVisible: Boolean = true,
    /** 0..1 */
    val danmakuAlpha: Float = 1f,
    /** Multiplies the base text size. */
    val danmakuTextScale: Float = 1f,
    /** Seconds a scrolling comment takes to cross the screen. */
    val danmakuScrollDurationSec: Float = 8f,
    /** Share of the height that scrolling comments may use, 0..1. */
    val danmakuArea: Float = 1f,
    val showScrollDanmaku: Boolean = true,
    val showTopDanmaku: Boolean = true,
    val showBottomDanmaku: Boolean = true,
    /** Subtitles are shown when the media has any. */
    val subtitlesEnabled: Boolean = true
)
