/*
 * Stores each danmaku pool's hidden source ids as a string set in private SharedPreferences, keyed
 * by pool.
 */
package com.mivomex.kikoplay.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The danmaku sources the user hid, per pool, kept across restarts. */
@Singleton
class HiddenDanmakuSourceStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences("hidden_danmaku_sources", Context.MODE_PRIVATE)

    /**
     * Copied because the set that getStringSet returns must not be modified; an unknown pool gives
     * an empty set.
     */
    fun hiddenIds(pool: String): Set<String> = prefs.getStringSet(pool, null).orEmpty().toSet()

    fun setHiddenIds(pool: String, ids: Set<String>) = prefs.edit().putStringSet(pool, ids).apply()
}
