/*
 * Forwards each edited host string unchanged to the view model's manual-host update.
 */
package com.mivomex.kikoplay.ui.connection

class UpdateManualHostAction(private val viewModel: ConnectionViewModel) : (String) -> Unit {
    override fun invoke(host: String) {
        viewModel.updateManualHost(host)
    }
}
