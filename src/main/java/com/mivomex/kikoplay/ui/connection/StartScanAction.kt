/*
 * Function object that starts the view model's scan each time it is invoked.
 */
package com.mivomex.kikoplay.ui.connection

class StartScanAction(private val viewModel: ConnectionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startScan()
    }
}
