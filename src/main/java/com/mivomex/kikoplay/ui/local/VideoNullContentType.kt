/*
 * Content-type function that returns null for any video it is given.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

object VideoNullContentType : Function1<LocalVideo, Nothing?> {
    override fun invoke(video: LocalVideo): Nothing? = null
}
