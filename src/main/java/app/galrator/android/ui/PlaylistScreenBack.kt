package app.galrator.android.ui

import app.galrator.android.Nav
import kotlinx.coroutines.CoroutineScope

// Effect block for the playlist screen that navigates back.
internal fun playlistBack(nav: Nav): suspend CoroutineScope.() -> Unit = { nav.back() }
