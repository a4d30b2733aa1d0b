/*
 * Content-type function that ignores the folder entry it receives and returns null for each one.
 */
package com.mivomex.kikoplay.ui.local

import com.mivomex.kikoplay.data.repository.LocalVideo

object FolderNullContentType : Function1<Pair<String, List<LocalVideo>>, Nothing?> {
    override fun invoke(item: Pair<String, List<LocalVideo>>): Nothing? = null
}
