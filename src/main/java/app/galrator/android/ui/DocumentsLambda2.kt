/*
 * Serves two roles chosen by classId. With 0 it fills a paged scope with one item per Document,
 * keyed by the document's id and opening the chosen screen through nav, then adds a privacy
 * heading and its text. Any other id opens the argument as a Screen.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.kompakt.podcasts.R

internal class DocumentsLambda2(private val classId: Int, private val nav: Nav) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        when (this.classId) {
        0 ->  {val pager = p1 as PagedScope
                for (document in Document.entries) {
                    pager.item(key = document.id) { documentItem(document) {nav.open(it)} } }
                pager.item {SectionTitle(stringResource(R.string.guide_privacy_heading))}
                pager.item {Text(stringResource(R.string.guide_privacy), style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = Space.Margin))}
            }
            else -> {
            // Throws ClassCastException if the argument is not a Screen.
            nav.open(p1 as Screen)
            }
        }
    }
}

/** The row of [document]: its title; a tap hands its Screen.LegalDoc to [onOpen]. */
@Composable
private fun documentItem(document: Document, onOpen: (Screen) -> Unit) {
    SettingsLink(stringResource(document.titleId), null) { onOpen(Screen.LegalDoc(document.id)) }
}
