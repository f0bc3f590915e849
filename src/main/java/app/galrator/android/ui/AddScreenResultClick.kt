/*
 * Click handler for one search result, written as a no-argument function. It hides the keyboard,
 * then opens the show by feed URL if subscribed is true, or otherwise opens a preview built from
 * the whole result.
 */
package app.galrator.android.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.feeds.SearchResult

internal class AddScreenResultClick(
    private val nav: Nav,
    private val subscribed: Boolean,
    private val result: SearchResult,
    private val keyboard: SoftwareKeyboardController?,
    private val focus: FocusManager,
) : () -> Unit {
    override fun invoke() {
        putKeyboardAway(keyboard, focus)
        // subscribed is fixed when the handler is built and does not change afterwards.
        nav.open(if (subscribed) Screen.Show(result.feedUrl) else Screen.ShowPreview(result))
        }
    }
