/*
 * Bundles many unrelated one-argument functions into one callable class, and the constructor id
 * picks which one runs. They cover field getters, Episode and LibraryData copy transforms, Compose
 * layout and dispose callbacks, a file-name filter and pieces of a JSON Schema. The schema
 * branches nest by creating fresh instances with other ids and invoking them on inner builders, so
 * calling id 23 or 24 on an object builder expands a whole tree of property definitions. Branches
 * that only change a builder or a shared object return Unit, so every path satisfies the Any
 * return type.
 */
package app.galrator.android

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.unit.IntSize

import app.galrator.android.edit.SnipExport
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Kinds
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Line
import app.galrator.android.ui.Feedback

import java.io.File

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The id is fixed at construction, and any value not matched below, negative ones included, falls
 * into the last branch. p1 must be the type the chosen branch casts to, or the cast throws
 * ClassCastException.
 */
class LearnExternalSyntheticLambda4(val classId: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (classId) {
            // Returns only the text of a Line, which suits use as a mapping or sorting selector.
            0 -> (p1 as Line).text
            1 -> {
                val queue = p1 as Episode
                // Marks the episode as requested and sets a queued state.
                queue.copy(
                    editRequested = true,
                    requestedAt = if (queue.editRequested && queue.requestedAt != null) {
                        queue.requestedAt
                    } else {
                        System.currentTimeMillis()
                    },
                    state = EditState("queued"),
                )
            }
            2 -> {
                val data = p1 as LibraryData
                // Empties the episode list, while copy keeps every other field of the library data
                // as it was.
                data.copy(
                    episodes = emptyMap(),
                )
            }
            3 -> {
                val episode = p1 as Episode
                val state = episode.state
                // Only a state whose isBusy is true is swapped for a default EditState; any other
                // state passes through unchanged.
                episode.copy(
                    state = if (state.isBusy) EditState() else state,
                )
            }
            4 -> {
                val episode = p1 as Episode
                // Clears the request flag and resets the state unconditionally, unlike branch 5,
                // which keeps a state that is not busy.
                episode.copy(
                    editRequested = false,
                    state = EditState(),
                )
            }
            5 -> {
                val episode = p1 as Episode
                val state = episode.state
                // Sets the same flags as branch 4, but the existing state survives unless isBusy
                // is true.
                episode.copy(
                    editRequested = false,
                    state = if (state.isBusy) EditState() else state,
                )
            }
            6 -> (p1 as SnipExport.Tool).label
            7 -> {
                val episode = p1 as Episode
                // Calls Actions.requestEdit only when lib.hidesExplicit returns false for the
                // episode. The episode is neither copied nor returned, because this branch works
                // purely by side effect.
                if (!lib.hidesExplicit(episode)) {
                    Actions.requestEdit(episode, true)
                }
                Unit
            }
            8 -> {
                val size = p1 as IntSize
                // Writes the measured height into the shared Feedback.covering on every size
                // report, including a height of zero.
                Feedback.covering = size.height
                Unit
            }
            // Registers an empty dispose handler, which gives the effect the result it must return
            // while doing nothing on disposal.
            9 -> (p1 as DisposableEffectScope).onDispose { }
            10 -> {
                val height = (p1 as IntSize).height
                // Zero or negative heights are skipped, so Feedback.slot keeps its last positive
                // measurement; heights 120 then 0 leave slot at 120.
                if (height > 0) Feedback.slot = height
                Unit
            }
            // Filter predicate that is false for directories and for paths that don't exist.
            11 -> (p1 as File).isFile
            12 -> {
                val raw = p1 as String
                // Rejects two exact names, two prefixes and three suffixes, and passes every other
                // name. For example, "episode.mp3.part" gives false while "episode.mp3" gives
                // true. The checks are case-sensitive, which is why both spellings of the profile
                // prefix are listed.
                raw != "chatgpt-auth.json" &&
                    raw != "moved-out" &&
                    !raw.startsWith("profileInstalled") &&
                    !raw.startsWith("profileinstaller") &&
                    !raw.endsWith(".tmp") &&
                    !raw.endsWith(".part") &&
                    !raw.endsWith(".moving")
            }
            13 -> {
                val list = p1 as JsonArrayBuilder
                // Required list for the object built by branch 23. Each name here must also appear
                // in that branch's properties, because with additionalProperties false a required
                // key missing from properties could never validate.
                for (type2 in listOf("summary", "chapters", "segments", "scripture", "sexual")) {
                    list.add(JsonPrimitive(type2))
                }
                Unit
            }
            14 -> {
                val builder2 = p1 as JsonObjectBuilder
                // Property types for the turn item built by branch 25, where line and speaker are
                // both integers.
                builder2.put(
                    "line",
                    buildJsonObject { put("type", "integer") },
                )
                builder2.put(
                    "speaker",
                    buildJsonObject { put("type", "integer") },
                )
                Unit
            }
            15 -> {
                val builder3 = p1 as JsonObjectBuilder
                // Property types for the chapter item built by branch 28, where both fields are
                // plain strings.
                builder3.put(
                    "start",
                    buildJsonObject { put("type", "string") },
                )
                builder3.put(
                    "title",
                    buildJsonObject { put("type", "string") },
                )
                Unit
            }
            16 -> {
                val builder4 = p1 as JsonObjectBuilder
                // Properties for the items of the sexual array built by branch 26, with all three
                // fields typed as strings.
                for (key in listOf("start", "end", "label")) {
                    builder4.put(
                        key,
                        buildJsonObject { put("type", "string") },
                    )
                }
                Unit
            }
            17 -> {
                val list2 = p1 as JsonArrayBuilder
                // Required names for a scripture item. The same five keys appear in branch 18 and
                // in the last branch, and all three lists must stay in step.
                for (type5 in listOf("start", "end", "reference", "translation", "text")) {
                    list2.add(JsonPrimitive(type5))
                }
                Unit
            }
            18 -> {
                val builder5 = p1 as JsonObjectBuilder
                for (key2 in listOf("start", "end", "reference", "translation", "text")) {
                    builder5.put(
                        key2,
                        buildJsonObject { put("type", "string") },
                    )
                }
                Unit
            }
            19 -> {
                val list3 = p1 as JsonArrayBuilder
                // Required names matching the five properties that branch 20 defines; byRequest is
                // required even though it is the only boolean among them.
                for (type6 in listOf("start", "end", "kind", "label", "byRequest")) {
                    list3.add(JsonPrimitive(type6))
                }
                Unit
            }
            20 -> {
                val builder6 = p1 as JsonObjectBuilder
                builder6.put(
                    "start",
                    buildJsonObject { put("type", "string") },
                )
                builder6.put(
                    "end",
                    buildJsonObject { put("type", "string") },
                )
                // kind is limited to an enum that branch 22 builds from Kinds.all.
                builder6.putJsonObject("kind") {
                    LearnExternalSyntheticLambda4(22).invoke(this)
                }
                builder6.put(
                    "label",
                    buildJsonObject {
                            put("type", "string")
                            put(
                                "description",
                                "A 2-5 word name for what's cut, like \"NetSuite sponsor\" or \"Theme music\". A name only: no notes or reasoning.",
                            )
                        },
                )
                builder6.put(
                    "byRequest",
                    buildJsonObject { put("type", "boolean") },
                )
                Unit
            }
            21 -> {
                val builder7 = p1 as JsonObjectBuilder
                // Properties for the speaker item used by branch 27; the description on name
                // allows an empty string when the name is unclear.
                builder7.put(
                    "id",
                    buildJsonObject { put("type", "integer") },
                )
                builder7.put(
                    "name",
                    buildJsonObject {
                            put("type", "string")
                            put(
                                "description",
                                "Their name as the episode gives it, or empty when it isn't clear.",
                            )
                        },
                )
                Unit
            }
            22 -> {
                val builder8 = p1 as JsonObjectBuilder
                builder8.put("type", "string")
                // Builds the enum array from Kinds.all every time the schema is built, so a change
                // to that list changes the allowed values without any edit here.
                builder8.put("enum", JsonArray(Kinds.all.map { JsonPrimitive(it) }))
                Unit
            }
            23 -> {
                val builder9 = p1 as JsonObjectBuilder
                // Top-level properties, where each of the four array fields points its items at
                // another builder. Chapters use branch 28, segments use branches 19 and 20,
                // scripture uses the last branch through id 29, and sexual uses branch 26.
                builder9.put(
                    "summary",
                    buildJsonObject {
                            put("type", "string")
                            put(
                                "description",
                                "One or two sentences on what the episode is about, for a listener deciding what to play. Not about the edit.",
                            )
                        },
                )
                builder9.put(
                    "chapters",
                    buildJsonObject {
                            put("type", "array")
                            putJsonObject("items") {
                                LearnExternalSyntheticLambda4(28).invoke(this)
                            }
                        },
                )
                builder9.put(
                    "segments",
                    buildJsonObject {
                            put("type", "array")
                            putJsonObject("items") {
                                // The segment item: required names from branch 19, properties
                                // from branch 20, in the pattern of the item branches below.
                                put("type", "object")
                                put("additionalProperties", false)
                                putJsonArray("required") { LearnExternalSyntheticLambda4(19).invoke(this) }
                                putJsonObject("properties") { LearnExternalSyntheticLambda4(20).invoke(this) }
                            }
                        },
                )
                builder9.put(
                    "scripture",
                    buildJsonObject {
                            put("type", "array")
                            putJsonObject("items") {
                                LearnExternalSyntheticLambda4(29).invoke(this)
                            }
                        },
                )
                builder9.put(
                    "sexual",
                    buildJsonObject {
                            put("type", "array")
                            putJsonObject("items") {
                                LearnExternalSyntheticLambda4(26).invoke(this)
                            }
                        },
                )
                Unit
            }
            24 -> {
                val builder10 = p1 as JsonObjectBuilder
                // Properties for an object with speakers and turns arrays, whose item shapes come
                // from branches 27 and 25.
                builder10.put(
                    "speakers",
                    buildJsonObject {
                            put("type", "array")
                            putJsonObject("items") {
                                LearnExternalSyntheticLambda4(27).invoke(this)
                            }
                        },
                )
                builder10.put(
                    "turns",
                    buildJsonObject {
                            put("type", "array")
                            putJsonObject("items") {
                                LearnExternalSyntheticLambda4(25).invoke(this)
                            }
                        },
                )
                Unit
            }
            25 -> {
                val builder11 = p1 as JsonObjectBuilder
                // The item branches from 25 onward all follow one pattern: object type,
                // additionalProperties false, a required list, then properties filled by another
                // branch. Their required names and property names must match exactly.
                builder11.put("type", "object")
                builder11.put("additionalProperties", false)
                builder11.put(
                    "required",
                    buildJsonArray {
                        add(JsonPrimitive("line"))
                        add(JsonPrimitive("speaker"))
                    },
                )
                builder11.putJsonObject("properties") {
                    LearnExternalSyntheticLambda4(14).invoke(this)
                }
                Unit
            }
            26 -> {
                val builder12 = p1 as JsonObjectBuilder
                builder12.put("type", "object")
                builder12.put("additionalProperties", false)
                builder12.put(
                    "required",
                    buildJsonArray {
                        for (value in listOf("start", "end", "label")) {
                            add(JsonPrimitive(value))
                        }
                    },
                )
                builder12.putJsonObject("properties") {
                    LearnExternalSyntheticLambda4(16).invoke(this)
                }
                Unit
            }
            27 -> {
                val builder13 = p1 as JsonObjectBuilder
                builder13.put("type", "object")
                builder13.put("additionalProperties", false)
                builder13.put(
                    "required",
                    buildJsonArray {
                        add(JsonPrimitive("id"))
                        add(JsonPrimitive("name"))
                    },
                )
                builder13.putJsonObject("properties") {
                    LearnExternalSyntheticLambda4(21).invoke(this)
                }
                Unit
            }
            28 -> {
                val builder14 = p1 as JsonObjectBuilder
                builder14.put("type", "object")
                builder14.put("additionalProperties", false)
                builder14.put(
                    "required",
                    buildJsonArray {
                        add(JsonPrimitive("start"))
                        add(JsonPrimitive("title"))
                    },
                )
                builder14.putJsonObject("properties") {
                    LearnExternalSyntheticLambda4(15).invoke(this)
                }
                Unit
            }
            else -> {
                val segmentSchema = p1 as JsonObjectBuilder
                segmentSchema.put("type", "object")
                segmentSchema.put("additionalProperties", false)
                // Reached for id 29 and for any other id not matched above, so an unknown id
                // builds a scripture item instead of failing.
                segmentSchema.putJsonArray("required") {
                    for (value in listOf("start", "end", "reference", "translation", "text")) {
                        add(JsonPrimitive(value))
                    }
                }
                segmentSchema.putJsonObject("properties") {
                    LearnExternalSyntheticLambda4(18).invoke(this)
                }
                Unit
            }
        }
    }
}
