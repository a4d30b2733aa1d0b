/*
 * Forwards each port text input, still a string, to the view model's manual-port update.
 */
package com.mivomex.kikoplay.ui.connection

class UpdateManualPortAction(private val viewModel: ConnectionViewModel) : (String) -> Unit {
    override fun invoke(port: String) {
        viewModel.updateManualPort(port)
    }
}
