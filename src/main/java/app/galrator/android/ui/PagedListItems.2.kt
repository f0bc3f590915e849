/*
 * Declares lazy-list items for two list screens. The show list places a header first, adds a
 * navigation row only for a positive count, then adds one row per clip. The scripture list adds
 * indexed rows, passing each row its position together with the callbacks, last-read value and
 * player UI.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed

import app.galrator.android.Nav
import app.galrator.android.model.Podcast
import app.galrator.android.play.PlayerHub

fun LazyListScope.OfShowPagedListItems(count: Int, items: List<Clip>, podcast: Podcast, nav: Nav, picking: Picking) {
    item { app.galrator.android.ui.ShowHeaderContent(podcast) }
    if (count > 0) item { app.galrator.android.ui.BrowseNavContent(count, nav) }
    // Keys come from clip ids, so ids must be unique within the list, because a lazy list rejects
    // duplicate keys.
    items(
        items = items,
        key = { it.id },
    ) { clip ->
        app.galrator.android.ui.SnipRowsContent(clip, nav, picking)
    }
}

fun LazyListScope.OfScripturePagedListItems(
    items: List<PlaySource>,
    onVerse: (Int) -> Unit,
    onReview: (Int) -> Unit,
    lastRead: Int,
    ui: PlayerHub.Ui,
) {
    // The index goes to each row along with lastRead, and rows are keyed by clip id, which must be
    // unique.
    itemsIndexed(
        items = items,
        key = { _, clip -> clip.id },
    ) { index, clip ->
        app.galrator.android.ui.ScriptureRowContent(index, clip, onVerse, onReview, lastRead, ui)
    }
}
