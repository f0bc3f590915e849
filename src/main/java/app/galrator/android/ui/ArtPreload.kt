/*
 * Warms ArtCache on the IO dispatcher for a batch of URLs that share one size.
 */
package app.galrator.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads each art URL in [artUrls] at the given size through [ArtCache] in the background.
 */
private suspend fun preloadArt(artUrls: Pair<List<String>, Int>) = withContext(Dispatchers.IO) {
    // URLs load one at a time in list order.
    for (url in artUrls.first) ArtCache.load(url, artUrls.second)
}
