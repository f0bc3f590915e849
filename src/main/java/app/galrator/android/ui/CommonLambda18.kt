/*
 * A content lambda that shows one captured string as a SectionTitle, a ListLabel or, for any other
 * classId, a Title from the imported library.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import com.calralin.mmd.Title

internal class CommonLambda18(
    private val string: String,
    private val i: Int,
    private val classId: Int,
) : Function2<ComposerImpl,Int,Unit> {
    override fun invoke(composer: ComposerImpl, integer: Int) {
        when (classId) {
            // Each branch sets bit 0 on the captured flags before updateChangedFlags and ignores
            // the integer given to invoke.
            0 -> SectionTitle(string, composer, updateChangedFlags(i or 0x1))
            1 -> ListLabel(string, composer, updateChangedFlags(i or 0x1))
            else -> Title(string, composer, updateChangedFlags(i or 0x1))
        }
    }
}
