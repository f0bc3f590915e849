/*
 * Turns one Snip into pieces of JSON for export. Each instance pairs a snip with a numeric
 * selector. Invoking it either returns the snip, for selector 0, or writes fields into the
 * JsonObjectBuilder or JsonArrayBuilder it is handed and then returns Unit. The caller must pass
 * the builder kind the selector expects, because the argument is cast without a check and a
 * mismatch throws ClassCastException. Long text is cut with take rather than rejected, and blank
 * values are skipped only where the code tests for them.
 */
package app.galrator.android

import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Snip
import app.galrator.android.model.TimeFormat
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Builds the parts of a snip's export JSON; [classId] selects which part. */
class SnipJsonLambda(private val snip: Snip, private val classId: Int) : (Any?) -> Any? {
    /**
     * Dispatches on the classId fixed at construction. Any value outside 0 to 11, negatives
     * included, falls to the else branch.
     */
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            // Returns the captured snip unchanged and ignores p1, so this selector needs no
            // builder.
            0 -> snip
            1 -> {
                p1 as kotlinx.serialization.json.JsonObjectBuilder

                p1.putJsonObject("select") {
                    // Commas become spaces before the 100-character cap, so "Tech, Life" is
                    // written as "Tech  Life" with two spaces. The cap counts characters after the
                    // replacement.
                    put("name", snip.showTitle.replace(",", " ").take(100))
                }
                Unit
            }
            2 -> {
                p1 as kotlinx.serialization.json.JsonObjectBuilder

                // take keeps at most the first 1900 characters, so a 2500-character quote loses
                // its last 600. Shorter text passes through whole, and an empty quote is written
                // as an empty string.
                p1.put("content", snip.quote.take(1900))
                Unit
            }
            3 -> {
                p1 as kotlinx.serialization.json.JsonObjectBuilder

                p1.put("content", snip.summary.take(1900))
                Unit
            }
            4 -> {
                p1 as JsonObjectBuilder

                // Writes a full property map in one call: Title and Show are nested objects built
                // inline, while Episode, Time and Summary are values produced by
                // SnipExport.text.
                p1.putJsonObject("Title") {
                    putJsonArray("title") {
                        add(buildJsonObject {
                            put("type", "text")
                            putJsonObject("text") {
                                put("content", snip.title)
                            }
                        })
                    }
                }
                p1.putJsonObject("Show") {
                    putJsonObject("select") {
                        // Applies the same comma-to-space and 100-character rule as selector 1, so
                        // both parts name the show identically.
                        put("name", snip.showTitle.replace(",", " ").take(100))
                    }
                }
                p1.put("Episode", SnipExport.text(snip.episodeTitle))
                p1.put("Time", SnipExport.text(TimeFormat.format(snip.start)))
                p1.put("Summary", SnipExport.text(snip.summary))
                p1.putJsonObject("Date") {
                    putJsonObject("date") {
                        put("start", SnipExport.iso(snip.createdAt))
                    }
                }
                Unit
            }
            5 -> {
                p1 as JsonArrayBuilder

                // Each block is added only when its text is not blank, so a snip with neither
                // quote nor summary leaves the array untouched. When both are present, the quote
                // block always comes before the paragraph block.
                if (snip.quote.isNotBlank()) {
                    p1.add(buildJsonObject {
                        put("object", "block")
                        put("type", "quote")
                        putJsonObject("quote") {
                            putJsonArray("rich_text") {
                                add(buildJsonObject {
                                    put("type", "text")
                                    putJsonObject("text") {
                                        put("content", snip.quote.take(1900))
                                    }
                                })
                            }
                        }
                    })
                }
                if (snip.summary.isNotBlank()) {
                    p1.add(buildJsonObject {
                        put("object", "block")
                        put("type", "paragraph")
                        putJsonObject("paragraph") {
                            putJsonArray("rich_text") {
                                add(buildJsonObject {
                                    put("type", "text")
                                    putJsonObject("text") {
                                        put("content", snip.summary.take(1900))
                                    }
                                })
                            }
                        }
                    })
                }
                Unit
            }
            6 -> {
                p1 as JsonObjectBuilder

                // Falls back to the title when the quote is blank. Otherwise the quote is capped
                // at 8000 characters, a larger limit than the 1900 used elsewhere.
                p1.put("text", if (snip.quote.isBlank()) snip.title else snip.quote.take(8000))
                p1.put("title", snip.episodeTitle)
                p1.put("author", snip.showTitle)
                p1.put("category", "podcasts")
                p1.put("source_type", "galrator")
                p1.put(
                    "note",
                    listOf(snip.title, snip.summary)
                        .filter { it.isNotBlank() }
                        .joinToString(" — "),
                )
                // The start offset is written as an Int through toInt and is read together with
                // the time_offset location_type set below.
                p1.put("location", snip.start.toInt())
                p1.put("location_type", "time_offset")
                p1.put("highlighted_at", SnipExport.iso(snip.createdAt))
                Unit
            }
            7 -> {
                p1 as JsonArrayBuilder

                // Adds exactly one text element holding the full title, with no length cap, unlike
                // the quote and summary parts.
                p1.add(buildJsonObject {
                    put("type", "text")
                    putJsonObject("text") {
                        put("content", snip.title)
                    }
                })
                Unit
            }
            8 -> {
                p1 as JsonObjectBuilder

                // Selectors 8 and 9 wrap one text element in a rich_text array on the given
                // object, whereas 10 and 11 add the same element straight into an array builder.
                p1.putJsonArray("rich_text") {
                    add(buildJsonObject {
                        put("type", "text")
                        putJsonObject("text") {
                            put("content", snip.quote.take(1900))
                        }
                    })
                }
                Unit
            }
            9 -> {
                p1 as JsonObjectBuilder

                p1.putJsonArray("rich_text") {
                    add(buildJsonObject {
                        put("type", "text")
                        putJsonObject("text") {
                            put("content", snip.summary.take(1900))
                        }
                    })
                }
                Unit
            }
            10 -> {
                p1 as JsonArrayBuilder

                p1.add(buildJsonObject {
                    put("type", "text")
                    putJsonObject("text") {
                        put("content", snip.quote.take(1900))
                    }
                })
                Unit
            }
            11 -> {
                p1 as JsonArrayBuilder

                p1.add(buildJsonObject {
                    put("type", "text")
                    putJsonObject("text") {
                        put("content", snip.summary.take(1900))
                    }
                })
                Unit
            }
            else -> {
                p1 as JsonObjectBuilder

                // Fallback for every other selector: it writes the uncapped title as content into
                // an object builder.
                p1.put("content", snip.title)
                Unit
            }
        }
    }
}
