/*
 * Function object that forwards each invocation to the view model's disconnect call.
 */
package com.mivomex.kikoplay.ui.connection

class DisconnectAction(private val viewModel: ConnectionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.disconnect()
    }
}
