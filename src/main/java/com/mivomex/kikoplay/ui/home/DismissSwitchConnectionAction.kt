/*
 * Returns a bound no-argument reference that calls dismissSwitchConnection on the given view
 * model.
 */
package com.mivomex.kikoplay.ui.home

internal fun dismissSwitchConnectionAction(viewModel: HomeViewModel): () -> Unit =
    viewModel::dismissSwitchConnection
