package com.mivomex.kikoplay.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Effect result whose disposal undoes nothing.
 */
class KeepScreenOnEffectDisposable : DisposableEffectResult {

    // Nothing to release when the effect leaves composition.
    override fun dispose() {
    }
}
