/*
 * Wraps the view model's manual-connect call as a no-argument function object that callers can
 * pass around.
 */
package com.mivomex.kikoplay.ui.connection

class ConnectManualAction(private val viewModel: ConnectionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.connectManual()
    }
}
