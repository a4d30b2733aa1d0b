/*
 * Click handler that asks the view model to open the folder path it was built with.
 */
package com.mivomex.kikoplay.ui.local

internal class OpenFolderAction(
    private val viewModel: LocalVideosViewModel,
    private val folder: String
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openFolder(folder)
    }
}
