/*
 * Queries the iTunes Search API for podcasts matching a free-text term and turns the JSON reply
 * into SearchResult rows, one per distinct feed URL. When a two-letter country code can be found,
 * it narrows the store, and a request with it that fails is retried once without it.
 */
package app.galrator.android.ui

import android.telephony.TelephonyManager

import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.feeds.Http.getText
import app.galrator.android.feeds.SearchResult
import app.kompakt.podcasts.R

import java.net.URLEncoder
import java.util.Locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun searchPodcasts(q: String): List<SearchResult> {
    val base = "https://itunes.apple.com/search?media=podcast&entity=podcast&limit=30&term=" + URLEncoder.encode(q, "UTF-8")
    // store-front from the SIM/network; fall back to locale if there's none
    val tm = runCatching { GalratorApp.app.getSystemService(TelephonyManager::class.java) }.getOrNull()
    // Candidates are tried in order SIM, network, locale, each trimmed and lowercased, and the
    // first exactly two letters a to z wins: an empty SIM value with network "DE" gives "de".
    val cc = listOfNotNull(tm?.runCatching { simCountryIso }?.getOrNull(), tm?.runCatching { networkCountryIso }?.getOrNull(), Locale.getDefault().country)
        .map { it.trim().lowercase(Locale.ROOT) }
        .firstOrNull { it.length == 2 && it.all { ch -> ch in 'a'..'z' } }
    val text = if (cc != null) runCatching { getText("$base&country=$cc") }.getOrElse { getText(base) } else getText(base)
    // A reply without a results key gives an empty list rather than an error.
    val arr = Json.parseToJsonElement(text).jsonObject["results"] ?: return emptyList()
    return arr.jsonArray.mapNotNull { o ->
        val obj = o.jsonObject
        // Entries lacking feedUrl are dropped, since that URL is what results are deduplicated by.
        val feed = obj["feedUrl"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
        val title = obj["collectionName"]?.jsonPrimitive?.contentOrNull
            ?: Words.resources?.getString(R.string.work_untitled)
            ?: Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.work_untitled]] ?: "")
        val author = obj["artistName"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val artwork = obj["artworkUrl600"]?.jsonPrimitive?.contentOrNull
        // Either explicitness field equal to "explicit" marks the result explicit.
        val explicit = listOf("trackExplicitness", "collectionExplicitness")
            .any { obj[it]?.jsonPrimitive?.contentOrNull == "explicit" }
        SearchResult(title, author, feed, artwork, explicit)
    }.distinctBy { it.feedUrl }
}
