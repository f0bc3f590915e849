/*
 * Compose screens share this one callback class. Each instance holds a MutableState and a fixed
 * `$r8$classId`, and invoke runs the one branch that number selects. Most branches write the
 * incoming value into the state, some after trimming it, dropping newlines or capping its length.
 * Other branches read the state to fill in accessibility text, set layer alpha, add items to a
 * paged settings list, build a new Settings.Values or draw a bottom border. Text for the semantics
 * branches comes from stringFor, and invoke returns Unit except in the branches that return a
 * value.
 */
package app.galrator.android.ui

import android.net.Uri
import androidx.activity.compose.`BackHandlerKt$BackHandler$2$1$invoke$$inlined$onDispose$1`
import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Settings
import app.galrator.android.play.NoticeGate
import app.galrator.android.play.PlayerHub
import app.galrator.android.settings
import app.kompakt.podcasts.R

// Looks up a string from the app resources, or from the bundled English table when no Resources are set.
private fun stringFor(id: Int, vararg args: Any?): String {
    val resources = Words.resources
    // Without Resources, the arguments are copied into a fresh array for the English formatter, so
    // the same placeholder arguments work on both paths.
    return if (resources == null) {
        val english = `NetworkType$EnumUnboxingLocalUtility`.m(id, Words.English.names, Words.English.strings) as String?
        Words.English.format(arrayOf(*args), english ?: "")
    } else if (args.isEmpty()) {
        resources.getString(id)
    } else {
        resources.getString(id, *args)
    }
}

/**
 * Both fields are fixed at construction, so an instance always runs the same branch against the
 * same state.
 */
class `ScreensKt$$ExternalSyntheticLambda3`(
    @JvmField val `f$0`: MutableState<Any?>,
    @JvmField val `$r8$classId`: Int,
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        // Every branch casts its argument and the state value without checking, so `$r8$classId`
        // must match the state's type or a ClassCastException follows; any id above 21 reaches the
        // drawing branch.
        when (`$r8$classId`) {
            // Returns the tabOn result for the Int index and leaves the state unchanged.
            0 -> return (`f$0`.value as Settings.Values).tabOn(arg as Int)
            1 -> {
                val configuration = arg as SemanticsConfiguration
                // The label is rebuilt whenever semantics are recomputed: it reads pause while the
                // loaded player is playing and play otherwise.
                configuration.contentDescription =
                    if ((`f$0`.value as PlayerHub.Loaded).playing) {
                        stringFor(R.string.common_pause)
                    } else {
                        stringFor(R.string.common_play)
                    }
            }
            // Newlines are removed before the 60-character cap, so 70 characters with two newlines
            // leave 68, and the first 60 of those are kept.
            2 -> `f$0`.value = (arg as String).replace("\n", "").take(60)
            3 -> {
                // A null ticket is allowed; the returned object is then built with tag 11 and a
                // null id.
                val ticket = `f$0`.value as NoticeGate.Ticket?
                return `BackHandlerKt$BackHandler$2$1$invoke$$inlined$onDispose$1`(11, ticket?.id)
            }
            4 -> `f$0`.value = arg as Sheet
            5 -> `f$0`.value = arg as String
            6 -> `f$0`.value = arg as String
            7 -> `f$0`.value = (arg as String).trim()
            8 -> {
                val scope = arg as PagedScope
                // These ten items are always added, in this order, before the optional item.
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_43)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_44)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_45)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_46)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_47)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_48)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_49)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_50)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_51)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_52)
                // isBlank treats a key made only of whitespace as absent, so the extra item
                // appears only when the key has visible characters.
                if (!(`f$0`.value as Settings.Values).groqKey.isBlank()) {
                    scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_54)
                }
            }
            9 -> `f$0`.value = (arg as String).trim()
            10 -> {
                val scope = arg as PagedScope
                // Thirteen fixed items come first, followed by one more only when the other key
                // field is not blank.
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_26)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_27)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_28)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_29)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_30)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_31)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_32)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_33)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_34)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_35)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_36)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_37)
                scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_38)
                if (!(`f$0`.value as Settings.Values).geminiKey.isBlank()) {
                    scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_40)
                }
            }
            11 -> `f$0`.value = arg as String
            12 -> {
                val values = arg as Settings.Values
                // Returns a changed copy instead of writing state; the key is used exactly as
                // stored, with no trimming at this step.
                return values.copy(aiProvider = "groq", groqKey = `f$0`.value as String)
            }
            // Newlines are removed as in branch 2, but the cap here is 40 characters.
            13 -> `f$0`.value = (arg as String).replace("\n", "").take(40)
            14 -> {
                val configuration = arg as SemanticsConfiguration
                configuration.contentDescription =
                    if (`f$0`.value as Boolean) {
                        stringFor(R.string.common_pause)
                    } else {
                        stringFor(R.string.snips_edit_play_chosen)
                    }
            }
            15 -> {
                val uri = arg as Uri?
                if (uri != null) {
                    // runCatching turns any exception from connecting the folder into a status
                    // message; a message-less exception falls back to the generic
                    // could-not-use-folder string.
                    val connected = runCatching { SnipExport.connectObsidian(uri) }
                    `f$0`.value = connected.fold(
                        onSuccess = {
                            stringFor(R.string.snips_obsidian_saved_in, settings.v.obsidianFolderName)
                        },
                        onFailure = { it.message ?: stringFor(R.string.snips_couldnt_use_folder) },
                    )
                    // Feedback is shown only on success, so a failure changes nothing but the
                    // status text.
                    if (connected.isSuccess) {
                        Feedback.show(stringFor(R.string.snips_obsidian_folder_chosen))
                    }
                }
            }
            16 -> `f$0`.value = (arg as String).trim()
            17 -> `f$0`.value = arg as String
            18 -> {
                val configuration = arg as SemanticsConfiguration
                val id = if (`f$0`.value as Boolean) {
                    R.string.player_following_playback
                } else {
                    R.string.player_reading
                }
                // This sets stateDescription, so the element's content description is kept and
                // only its spoken state changes.
                configuration.stateDescription = stringFor(id)
            }
            19 -> {
                val scope = arg as ReusableGraphicsLayerScope
                // Branches 19 to 21 share one body: the state may hold any Number, and it is
                // converted to Float for alpha.
                scope.alpha = (`f$0`.value as Number).toFloat()
            }
            20 -> {
                val scope = arg as ReusableGraphicsLayerScope
                scope.alpha = (`f$0`.value as Number).toFloat()
            }
            21 -> {
                val scope = arg as ReusableGraphicsLayerScope
                scope.alpha = (`f$0`.value as Number).toFloat()
            }
            else -> {
                val scope = arg as LayoutNodeDrawScope
                // The content is drawn first, so the border line paints over it.
                scope.drawContent()
                // Border line along the bottom edge, centred on the stroke width
                val strokeWidth = scope.toPx((`f$0`.value as BorderStroke).width)
                val canvasDrawScope = scope.canvasDrawScope
                // With a 2px stroke on a node 100px tall, y is 99, so the line covers 98 to 100
                // and stays inside the bounds.
                val y = canvasDrawScope.size.height - strokeWidth / 2
                scope.drawLine(
                    (`f$0`.value as BorderStroke).brush,
                    Offset(0.0f, y),
                    Offset(canvasDrawScope.size.width, y),
                    strokeWidth,
                )
            }
        }
        return Unit
    }
}
