package com.mivomex.kikoplay.ui.connection

/**
 * Effect that calls [onConnected].
 */
suspend fun onConnectedEffect(onConnected: () -> Unit) {
    // Runs the callback directly; nothing here suspends before it is called.
    onConnected()
}
