/*
 * Feeds a Compose state with the size of the app-wide player's mute list for one episode.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ProduceStateScope
import app.galrator.android.GalratorApp
import app.galrator.android.model.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * How many segments the player mutes for [episode], or 0 when clean audio is off.
 */
internal suspend fun ProduceStateScope<Int>.loadMutedCount(clean: Boolean, episode: Episode) {
    // With clean audio off, the result is 0 without asking the player or switching threads.
    value = if (!clean) 0 else withContext(Dispatchers.Default) {
        GalratorApp.player.mutesFor(episode).size
    }
}
