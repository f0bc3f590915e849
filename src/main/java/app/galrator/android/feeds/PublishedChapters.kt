/*
 * Reads a publisher's chapters file (the podcast namespace's JSON chapters, linked from an item's
 * podcast:chapters tag) into chapters with start times in seconds.
 */
package app.galrator.android.feeds

import app.galrator.android.asTime
import app.galrator.android.model.Chapter

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object PublishedChapters {

    /** Where these chapters come from, as kept in [Chapter.source]. */
    const val SOURCE = "publisher"

    /**
     * Downloads the chapters file at [url] and returns its chapters by start. Entries without a
     * usable start time, and those marked `"toc": false` (marks that are not chapters, such as an
     * image change), are left out; a missing title becomes empty.
     */
    fun fetch(url: String): List<Chapter> {
        // A document without a chapters array gives no chapters.
        val array = (Json.parseToJsonElement(Http.getText(url)) as? JsonObject)?.get("chapters")?.jsonArray ?: return emptyList()
        return array.mapNotNull { element ->
            val obj = element.jsonObject
            if (obj["toc"]?.jsonPrimitive?.booleanOrNull == false) return@mapNotNull null
            val start = asTime(obj["startTime"]?.jsonPrimitive?.contentOrNull?.toDoubleOrNull()) ?: return@mapNotNull null
            Chapter(start, obj["title"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty(), SOURCE)
        }.sortedBy { it.start }
    }
}
