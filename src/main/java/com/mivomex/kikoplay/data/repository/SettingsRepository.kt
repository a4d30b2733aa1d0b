/*
 * Keeps the app's settings in a Preferences DataStore file named "settings" and exposes each as a
 * Flow mapped from store.data, with a fixed default while the key has never been written. Each
 * setter is a suspend edit of one key, and the change reaches readers through store.data. Because
 * the flows are plain maps, every collector re-emits on an edit to any key, even one it does not
 * read. PlayerPreferences is kept as one JSON string, encoded on write and decoded on read.
 */
package com.mivomex.kikoplay.data.repository

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.mivomex.kikoplay.data.model.PlayerPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** Every setting the screens read, kept in a DataStore across restarts. */
@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext context: Context
) {
    // One store per application component (the class is a singleton), opened on the app's own file.
    private val store = PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }
    /**
     * ignoreUnknownKeys lets a stored string that carries a field PlayerPreferences lacks still
     * decode, instead of dropping to the defaults.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** "system", "dark" or "light". */
    val themeMode: Flow<String> = store.data.map { it[THEME_MODE] ?: "system" }
    val smallWindowPlayback: Flow<Boolean> = store.data.map { it[SMALL_WINDOW_PLAYBACK] ?: false }
    val backgroundPlayback: Flow<Boolean> = store.data.map { it[BACKGROUND_PLAYBACK] ?: false }
    /**
     * Unlike the toggles above it, which read false until set, syncPlayProgress defaults to true.
     */
    val debugInfoEnabled: Flow<Boolean> = store.data.map { it[DEBUG_INFO] ?: false }
    val syncPlayProgress: Flow<Boolean> = store.data.map { it[SYNC_PLAY_PROGRESS] ?: true }
    /**
     * A missing entry and text that fails to decode both give PlayerPreferences(), because
     * runCatching turns the exception into null. The bad text stays stored until the next
     * setPlayerPreferences.
     */
    val playerPreferences: Flow<PlayerPreferences> = store.data.map { prefs ->
        prefs[PLAYER_PREFERENCES]?.let { runCatching { json.decodeFromString<PlayerPreferences>(it) }.getOrNull() }
            ?: PlayerPreferences()
    }
    /** Where the daily start-up report goes; empty means nowhere. */
    val statsServerUrl: Flow<String> = store.data.map { it[STATS_SERVER_URL] ?: "" }

    /**
     * The mode is stored unchecked, and themeMode emits it back as given.
     */
    suspend fun setThemeMode(mode: String) = store.edit { it[THEME_MODE] = mode }
    suspend fun setSmallWindowPlayback(enabled: Boolean) = store.edit { it[SMALL_WINDOW_PLAYBACK] = enabled }
    suspend fun setBackgroundPlayback(enabled: Boolean) = store.edit { it[BACKGROUND_PLAYBACK] = enabled }
    suspend fun setDebugInfoEnabled(enabled: Boolean) = store.edit { it[DEBUG_INFO] = enabled }
    suspend fun setSyncPlayProgress(enabled: Boolean) = store.edit { it[SYNC_PLAY_PROGRESS] = enabled }
    /**
     * Writes the whole object as one string, so a save replaces every player field at once.
     */
    suspend fun setPlayerPreferences(preferences: PlayerPreferences) =
        store.edit { it[PLAYER_PREFERENCES] = json.encodeToString(PlayerPreferences.serializer(), preferences) }
    suspend fun setStatsServerUrl(url: String) = store.edit { it[STATS_SERVER_URL] = url }

    private companion object {
        /**
         * These strings are the keys on disk: renaming one leaves the old value unread and the
         * setting back at its default.
         */
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val SMALL_WINDOW_PLAYBACK = booleanPreferencesKey("small_window_playback")
        val BACKGROUND_PLAYBACK = booleanPreferencesKey("background_playback")
        val DEBUG_INFO = booleanPreferencesKey("debug_info")
        val SYNC_PLAY_PROGRESS = booleanPreferencesKey("sync_play_progress")
        val PLAYER_PREFERENCES = stringPreferencesKey("player_preferences")
        val STATS_SERVER_URL = stringPreferencesKey("stats_server_url")
    }
}
