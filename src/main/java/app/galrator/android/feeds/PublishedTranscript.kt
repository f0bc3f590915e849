/*
 * Downloads the best parseable transcript from a feed's links and turns it into display lines.
 * fetch orders links by rank and calls parse, which sends JSON bodies to json and WebVTT or SRT
 * bodies to timed; both yield Cues that phrases merges into Lines with an optional "Speaker: "
 * prefix. fits checks lines against the audio length, and withSpeakers lifts such prefixes into
 * speaker and turn records.
 */
package app.galrator.android.feeds

import app.galrator.android.asTime
import app.galrator.android.model.Line
import app.galrator.android.model.Published
import app.galrator.android.model.Speaker
import app.galrator.android.model.TranscriptLink
import app.galrator.android.model.Turn

import java.net.URL

import kotlin.math.max

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Picks and parses a published transcript. Preference is JSON > WebVTT > SRT.
 */
object PublishedTranscript {

	val voice = Regex("""<v(?:\.[^ >]*)? ([^>]+)>""")
	val tag = Regex("""<[^>]+>""")
	/**
	 * A lead at line start: capital letter, up to 30 more name characters, then colon and space.
	 */
	val label = Regex("""^([A-Z][\w.'\- ]{0,30}): """)
	/**
	 * Names like "Speaker 2", "spk_1" or "Unknown speaker" are placeholders and get an empty
	 * display name.
	 */
	val numbered = Regex("""(?i)(speaker|spkr?|s)[ _-]?\d+|unknown( speaker)?""")

	data class Cue(val start: Double, val end: Double, val text: String, val speaker: String?)

	fun fetch(links: List<TranscriptLink>): List<Line>? {
		// Best format first; a file that fails to parse into at least five
		// lines falls through to the next rather than offering an empty transcript.
		for (link in links.filter { rank(it.type) != null }.sortedBy { rank(it.type)!! }) {
			// Read failures skip to the next link; sortedBy is stable, so equally ranked links
			// keep feed order.
			val body = runCatching { URL(link.url).readText() }.getOrNull() ?: continue
			val lines = runCatching { parse(body, link.type) }.getOrElse { emptyList<Line>() }
			if (lines.size >= 5) return lines
		}
		return null
	}

	/** A preference order, or null for unsupported types. */
	fun rank(type: String): Int? = when (type.substringBefore(';').trim().lowercase()) {
		"application/json+transcript", "application/json" -> 0
		"text/vtt" -> 1
		"application/srt", "application/x-subrip", "text/srt" -> 2
		else -> null
	}

	/**
	 * True when the last line ends at most 2 seconds after and at most 25 seconds before the
	 * audio: a last end of 1800 fits audio 1810 but not 1830. No lines or non-positive audio give
	 * false.
	 */
	fun fits(lines: List<Line>, audio: Double): Boolean {
		val end = lines.maxOfOrNull { it.end } ?: return false
		return audio > 0 && end <= audio + 2 && (audio - end) <= 25
	}

	fun parse(body: String, type: String): List<Line> = when {
		rank(type) == 0 -> phrases(json(body))
		rank(type) == 1 || rank(type) == 2 -> phrases(timed(body))
		else -> emptyList()
	}

	private fun json(body: String): List<Cue> = buildList {
		val array = (Json.parseToJsonElement(body) as? JsonObject)?.get("segments")?.jsonArray ?: return@buildList
		for (element in array) {
			val seg = element.jsonObject
			// A segment without a start that asTime accepts is dropped; a missing end falls back
			// to start, and end is never below start.
			val start = asTime((seg["startTime"] ?: seg["start"])?.jsonPrimitive?.content?.toDoubleOrNull()) ?: continue
			val end = asTime((seg["endTime"] ?: seg["end"])?.jsonPrimitive?.content?.toDoubleOrNull()) ?: start
			val text = (seg["body"] ?: seg["text"])?.jsonPrimitive?.contentOrNull?.trim() ?: continue
			if (text.isNotEmpty()) add(Cue(start, max(start, end), text, seg["speaker"]?.jsonPrimitive?.contentOrNull))
		}
	}

	private fun timed(body: String): List<Cue> {
		val cues = mutableListOf<Cue>()
		// Blocks with no "-->" row, such as the WebVTT header, are skipped.
		for (block in body.replace("\r\n", "\n").split("\n\n")) {
			val rows = block.split("\n").filter { it.isNotEmpty() }
			val arrow = rows.indexOfFirst { it.contains("-->") }
			if (arrow < 0) continue
			val timing = rows[arrow].split("-->")
			if (timing.size != 2) continue
			val start = clock(timing[0]) ?: continue
			// Only the first token after the arrow is the end time, so WebVTT cue settings are
			// ignored.
			val end = clock(timing[1].trim().split(" ").first()) ?: continue
			val payload = rows.drop(arrow + 1).joinToString(" ")
			var speaker = voice.find(payload)?.groupValues?.get(1)
			var text = payload.replace(tag, "").trim()
			val colon = text.indexOf(':')
			// Without a voice tag, a short capitalised lead before a colon becomes the speaker:
			// "Ana Diaz: Hi" gives speaker "Ana Diaz" and text "Hi".
			if (speaker == null && colon in 1..<31) {
				val head = text.substring(0, colon)
				if (head.split(" ").size <= 3 && text[0].isUpperCase()) {
					speaker = text.substring(0, colon)
					text = text.substring(colon + 1).trim()
				}
			}
			if (text.isNotEmpty()) cues.add(Cue(start, end, text, speaker))
		}
		return cues
	}

	/** Malformed clocks yield null for that cue, never a crash. */
	fun clock(value: String): Double? {
		// Any unparseable part rejects the whole clock; "01:02:03,500" folds to (1*60+2)*60+3.5 =
		// 3723.5 when asTime keeps each part.
		val parts = value.trim().replace(",", ".").split(":").map { asTime(it.toDoubleOrNull()) ?: return null }
		if (parts.isEmpty()) return null
		return asTime(parts.fold(0.0) { acc, part -> acc * 60 + part })
	}

	/**
	 * Merges cues into phrases: a cue joins the open one while its speaker matches, it starts
	 * within 10 seconds and the open text hasn't ended a sentence.
	 */
	fun phrases(cues: List<Cue>): ArrayList<Line> {
		val lines = ArrayList<Line>()
		var open: Cue? = null

		fun flush() {
			val pending = open ?: return
			val prefix = pending.speaker?.let { "$it: " } ?: ""
			lines.add(Line(pending.start, pending.end, "$prefix${pending.text}"))
			open = null
		}

		for (cue in cues.sortedBy { it.start }) {
			val current = open
			// A cue without a speaker joins any open phrase. "Hello there" at 0 s and "friend." at
			// 3 s merge; the next cue starts a new phrase since the text ends with a period.
			if (current != null && (cue.speaker == null || cue.speaker == current.speaker) &&
				cue.start - current.start < 10 && !".?!".contains(current.text.last())
			) {
				open = Cue(current.start, max(current.end, cue.end), "${current.text} ${cue.text}", current.speaker)
			} else {
				flush()
				open = cue
			}
		}
		flush()
		return lines
	}

	/**
	 * When no speakers are known and more than a third of the lines start with "Name: ",
	 * turns those leads into speakers and turns; otherwise returns the transcript unchanged.
	 */
	fun withSpeakers(published: Published): Published {
		if (published.speakers.isNotEmpty() || published.transcript.isEmpty()) return published
		val leads = published.transcript.map { label.find(it.text) }
		// With 10 lines, size / 3 is 3, so at least 4 labelled lines are needed.
		if (leads.count { it != null } <= published.transcript.size / 3) return published
		val speakers = mutableMapOf<String, Int>()
		val found = mutableListOf<Speaker>()
		val turns = mutableListOf<Turn>()
		val lines = published.transcript.mapIndexed { index, line ->
			val lead = leads[index] ?: return@mapIndexed line
			val name = lead.groupValues[1].trim()
			// Ids are 1-based, in order of first appearance.
			val id = speakers.getOrPut(name) {
				found.add(Speaker((found.size + 1), if (numbered.matches(name)) "" else name))
				found.size
			}
			if (turns.lastOrNull()?.speaker != id) turns.add(Turn(line.start, id))
			Line(line.start, line.end, line.text.substring(lead.range.last + 1).trim())
		}
		return published.copy(transcript = lines, speakers = found, turns = turns)
	}
}
