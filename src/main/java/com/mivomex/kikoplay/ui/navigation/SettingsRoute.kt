package com.mivomex.kikoplay.ui.navigation

import kotlinx.serialization.Serializable

/** Route without extra parameters. */
@Serializable object SettingsRoute
