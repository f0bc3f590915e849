/*
 * Bundles several small callbacks into one function object. Each constructor fills four untyped
 * slots and a kind code, and invoke casts the slots back and runs the branch for that kind. The
 * branches do different jobs: building a JSON request config, reporting a limit wait as edit
 * progress, toggling a show's custom speed, setting button semantics, and adding items to paged
 * settings lists. The slot contents must match what the chosen branch casts them to, because every
 * read is an unchecked cast.
 */
package app.galrator.android.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import app.galrator.android.ActionsCallbacks
import app.galrator.android.LearnCallbacks
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.lib
import app.galrator.android.model.EditState
import app.galrator.android.model.Kinds
import app.galrator.android.model.Library
import app.galrator.android.model.Podcast
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.ComposableSingletonsScreensKt
import app.galrator.android.ui.ComposableSingletonsSettingsScreensKt
import app.galrator.android.ui.EpisodeChoiceRowsContent
import app.galrator.android.ui.EpisodeNoteContent
import app.galrator.android.ui.Feedback
import app.galrator.android.ui.FeedbackCallbacks
import app.galrator.android.ui.HomeScreenNavItem
import app.galrator.android.ui.HomeScreenStateItem
import app.galrator.android.ui.PagedScope
import app.galrator.android.ui.PlayingScreenItem
import app.galrator.android.ui.SettingsScreenItem
import app.galrator.android.ui.ShowSettingsChoiceContent
import app.galrator.android.ui.ShowSettingsKindItem
import app.galrator.android.ui.ShowSettingsPartItem
import app.galrator.android.ui.ShowSettingsScreenItem
import app.galrator.android.ui.SnipsRowItem
import app.galrator.android.ui.choices
import app.kompakt.podcasts.R
import com.calralin.mmd.`ThemeMMDKt$ThemeMMD$1`
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Several small callbacks in one class; [kind] picks the one [invoke] runs. */
class GeminiCallbacks private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : (Any?) -> Any? {

    /**
     * Stores rules in first, extra in second, library in third and showId in fourth, which is the
     * layout the kind 4 and kind 5 branches read back.
     */
    constructor(rules: ShowRules, library: Library, showId: String, extra: Any?, kind: Int) :
        this(kind, rules, extra, library, showId)

    /**
     * Keeps the named slots and puts the state in fourth, which is the layout used by kind 2 and
     * by the default branch.
     */
    constructor(first: Any?, third: Any?, second: Any?, state: MutableState<*>, kind: Int) :
        this(kind, first, second, third, state)

    /**
     * Puts function in second and text in fourth. Kinds 1 and 3 read this layout, with text as the
     * show id or the content description.
     */
    constructor(text: String, first: Serializable?, third: Any?, function: Function<*>, kind: Int) :
        this(kind, first, function, third, text)

    /**
     * Always uses kind 0. The BooleanRefs are read only when invoke runs, so the caller can still
     * change the flags after construction.
     */
    constructor(useSchema: Ref.BooleanRef, schema: JsonObject?, useThinking: Ref.BooleanRef, thinking: String) :
        this(0, useSchema, schema, useThinking, thinking)

    /**
     * Every branch returns Unit. A slot or argument of the wrong type throws ClassCastException at
     * the cast, and any kind outside 0 to 5 falls to the last branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val builder = o as JsonObjectBuilder
                builder.put("responseMimeType", "application/json")
                builder.put("temperature", 0.2)
                // The schema slot is cast only when this flag is set, so it may be null while the
                // flag is off.
                if ((first as Ref.BooleanRef).element) {
                    builder.put("responseJsonSchema", second as JsonObject)
                }
                if ((third as Ref.BooleanRef).element) {
                    builder.putJsonObject("thinkingConfig", LearnCallbacks(fourth as String, 3))
                }
                return Unit
            }
            1 -> {
                val waitSeconds = o as Int
                // Progress is the done count over the list size, so 3 of 12 gives 0.25. With an
                // empty list the Double division gives a non-finite value instead of throwing.
                val progress = (first as Ref.IntRef).element.toDouble() / (third as List<*>).size
                val state = EditState("running", "Waiting for Groq's free limit", progress, waitSeconds = waitSeconds)
                EditRunner.setState(fourth as String, state, second as (EditState) -> Unit)
                return Unit
            }
            2 -> {
                val podcast = first as Podcast
                val hub = third as PlayerHub
                val ui = second as PlayerHub.Ui
                val settings = fourth as MutableState<Settings.Values>
                val custom = o as Boolean
                // Saves the new custom flag into this show's rules first, then, when custom is
                // turned off, puts the player back to the global speed from settings.
                lib.updateRules(podcast.id, ActionsCallbacks(custom, ui, 3))
                if (!custom) {
                    hub.setSpeed(settings.value.speed)
                }
                val message = if (custom) R.string.player_custom_speed_on else R.string.player_custom_speed_off
                val args = arrayOf<Any?>(podcast.title)
                val resources = Words.resources
                // Without loaded resources, the text comes from the English word table formatted
                // with the podcast title. Otherwise it comes from the resource string with the
                // same argument.
                val text = if (resources == null) {
                    val english = `NetworkType$EnumUnboxingLocalUtility`.m(
                        message, Words.English.names, Words.English.strings
                    ) as String?
                    Words.English.format(args, english ?: "")
                } else {
                    `NetworkType$EnumUnboxingLocalUtility`.m(args, 1, resources, message, "getString(...)")
                }
                Feedback.show(text)
                return Unit
            }
            3 -> {
                val configuration = o as SemanticsConfiguration
                configuration.role = Role.Button
                configuration.contentDescription = fourth as String
                // The state description and selected flag are set only when given, so null leaves
                // them unset on the node.
                val state = first as String?
                if (state != null) {
                    configuration.stateDescription = state
                }
                val isSelected = third as Boolean?
                if (isSelected != null) {
                    configuration.selected = isSelected
                }
                // The click action wraps the callback stored in second.
                configuration.onClick(action = FeedbackCallbacks(second as () -> Unit, 8))
                return Unit
            }
            4 -> {
                val scope = o as PagedScope
                val rules = first as ShowRules
                val showId = fourth as String
                // Adds one item per entry of Kinds.all, in that order, before the screen item.
                for (part in Kinds.all) {
                    val library = third as Library
                    val content = ShowSettingsKindItem(part as String, rules, library, showId)
                    scope.item(null, false, ComposableLambdaImpl(content, true, 434041172))
                }
                val nav = second as Nav
                val screenItem = ShowSettingsScreenItem(rules, nav, showId, 1)
                scope.item(null, false, ComposableLambdaImpl(screenItem, true, -1555843982))
                // The lessons header, rows and note appear only when the rules have lessons. The
                // rows are shown in reverse of their stored order, so [a, b, c] lists c first.
                if (rules.lessons.isNotEmpty()) {
                    scope.item(null, true, ComposableSingletonsScreensKt.lessonsHeader)
                    val list = rules.lessons.reversed()
                    scope.items(list, null, ComposableSingletonsScreensKt.lessonRow)
                    val note = EpisodeNoteContent(showId, 2)
                    scope.item(null, false, ComposableLambdaImpl(note, true, 2055423300))
                }
                return Unit
            }
            5 -> {
                val scope = o as PagedScope
                val speedTitle = Words.of(R.string.home_speed)
                // The first choice is null, ahead of five fixed speeds, so the list offers a
                // no-value option as well as the speeds.
                val speeds = listOf<Float?>(null, 1.0f, 1.2f, 1.5f, 1.8f, 2.0f)
                val library = third as Library
                val rules = first as ShowRules
                val showId = fourth as String
                val state = second as MutableState<*>
                val speedRows = EpisodeChoiceRowsContent(rules, library, showId, state, 2)
                choices(scope, speedTitle, speeds, ComposableLambdaImpl(speedRows, true, 1701644826))
                val skipTitle = Words.of(R.string.home_always_skip)
                // Offers exactly two skip choices, on and off.
                val skipChoices = listOf(true, false)
                val skipRows = ShowSettingsChoiceContent(rules, library, showId, 3)
                choices(scope, skipTitle, skipChoices, ComposableLambdaImpl(skipRows, true, 367439773))
                val snips = SnipsRowItem(rules, showId, state, 4)
                scope.item(null, false, ComposableLambdaImpl(snips, true, -1110336687))
                val part = ShowSettingsPartItem(rules, library, showId, 0)
                scope.item(null, false, ComposableLambdaImpl(part, true, 738260104))
                // The second part item, variant 1, is added only when rules.scripture is set.
                // Variant 0 is always added.
                if (rules.scripture) {
                    val scripture = ShowSettingsPartItem(rules, library, showId, 1)
                    scope.item(null, false, ComposableLambdaImpl(scripture, true, 945284268))
                }
                return Unit
            }
            else -> {
                val scope = o as PagedScope
                val settings = first as MutableState<Settings.Values>
                // The two state items, variants 11 and 12, always come first, whichever editor is
                // chosen.
                val firstItem = HomeScreenStateItem(settings, 11)
                scope.item(null, false, ComposableLambdaImpl(firstItem, true, -1420079438))
                val secondItem = HomeScreenStateItem(settings, 12)
                scope.item(null, false, ComposableLambdaImpl(secondItem, true, -1135061079))
                // Only the exact editor string "gemini" selects the single nav item. Any other
                // value shows the session section instead.
                val isGemini = settings.value.editor == "gemini"
                val nav = third as Nav
                if (isGemini) {
                    val geminiItem = HomeScreenNavItem(nav, settings, 5)
                    scope.item(null, false, ComposableLambdaImpl(geminiItem, true, -1873557299))
                } else {
                    val session = second as MutableState<ChatGPT.Session?>
                    val value = session.value
                    // With no session, only a sign-in item is shown. With a session, the account
                    // item comes first, then the plan notice only if planAllowed rejects it, then
                    // the footer.
                    if (value == null) {
                        val signIn = SettingsScreenItem(4, nav)
                        scope.item(null, false, ComposableLambdaImpl(signIn, true, 1881803633))
                    } else {
                        val account = `ThemeMMDKt$ThemeMMD$1`(5, value)
                        scope.item(null, false, ComposableLambdaImpl(account, true, 1338410490))
                        if (!ChatGPT.planAllowed(value)) {
                            scope.item(null, false, ComposableSingletonsSettingsScreensKt.planNotAllowed)
                        }
                        scope.item(null, false, ComposableSingletonsSettingsScreensKt.sessionFooter)
                    }
                    // Reads session.value again, not the captured value. The models item is added
                    // only when a session exists and the model list is not empty.
                    if (session.value != null) {
                        val models = fourth as MutableState<List<*>>
                        if (models.value.isNotEmpty()) {
                            val modelsItem = PlayingScreenItem(2, models, settings)
                            scope.item(null, false, ComposableLambdaImpl(modelsItem, true, 2027344552))
                        }
                    }
                }
                return Unit
            }
        }
    }
}
