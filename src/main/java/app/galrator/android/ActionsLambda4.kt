/*
 * Runs one of several captured zero-argument actions: classId picks the branch and first is the
 * single capture, cast to whatever that branch needs. Branches run restore callbacks, reset a
 * shared float holder, play a notice, forget podcast rules, and compute a descriptor's hash code
 * or build a map descriptor. User-facing messages come from Android resources when they are
 * available and otherwise from the bundled English templates.
 */
package app.galrator.android

import app.galrator.android.play.NoticeGate
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import app.galrator.android.model.ShowRules
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlin.jvm.internal.Ref.FloatRef

class ActionsLambda4(
    val classId: Int,
    val first: Any?
) : () -> Any?  {

    @OptIn(InternalSerializationApi::class)
    override fun invoke(): Any? {
        return when (classId) {
            // Every stored callback runs in list order before the restore message, so the message
            // shows only if none of them throws.
            0 -> {
                (first as ArrayList<()->Unit>).forEach { it() }
                // Without Android resources, fall back to the bundled English strings.
                val resources = Words.resources
                val text = if (resources == null) {
                    val template = Words.English.strings[Words.English.names[R.string.app_restored]]
                    Words.English.format(arrayOf<Any?>(), template ?: "")
                } else {
                    resources.getString(R.string.app_restored)
                }
                Feedback.show(text)
                Unit
            }
            1 -> {
                (first as FloatRef).element = 0f
                Unit
            }
            2 -> {
                // Plays the notice for this ticket, passing true as the second argument.
                Actions.playNotice((first as NoticeGate.Ticket).id, true)
                Unit
            }
            3 -> {
                // The rules of the show keyed by this string lose every lesson (LearnLambda case 0
                // with no lesson), and the forgotten message is shown afterwards.
                lib.updateRules((first as String)) { LearnLambda(0, null)(it) as ShowRules }
                val resources = Words.resources
                val text = if (resources == null) {
                    val template = Words.English.strings[Words.English.names[R.string.home_forgotten]]
                    Words.English.format(arrayOf<Any?>(), template ?: "")
                } else {
                    resources.getString(R.string.home_forgotten)
                }
                Feedback.show(text)
                Unit
            }
            4 -> {
                (first as SerialDescriptor).hashCode()
            }
            else -> {
                // Builds a MAP-kind descriptor whose key and value elements reuse the pair
                // serializer's key and value descriptors (its elements 0 and 1).
                buildSerialDescriptor("kotlin.collections.Map.Entry", StructureKind.MAP) {
                    element("key", (first as KSerializer<*>).descriptor.getElementDescriptor(0))
                    element("value", first.descriptor.getElementDescriptor(1))
                }
            }
        }
    }
}
