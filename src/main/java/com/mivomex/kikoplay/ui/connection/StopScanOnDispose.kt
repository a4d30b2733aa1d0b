/*
 * Disposable effect result that stops the view model's scan when the effect leaves composition or
 * restarts.
 */
package com.mivomex.kikoplay.ui.connection

import androidx.compose.runtime.DisposableEffectResult

class StopScanOnDispose(private val viewModel: ConnectionViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopScan()
    }
}
