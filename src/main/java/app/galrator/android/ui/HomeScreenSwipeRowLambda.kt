/*
 * Renders one swipeable home-screen row per lazy-list index and picks the playlist or show branch
 * from classId. The two constructors set classId by argument order alone: (items, library, nav)
 * gives 0 and (items, nav, library) gives 1. Each branch first works out whether its item scope
 * and index changed, and skips the body when neither did. Otherwise it casts items[i] to the
 * branch's model type and remembers play and snip callbacks keyed on the item and its
 * dependencies. It then wraps the action and content lambdas and hands everything to SwipeRow
 * under a key built from the item's id.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import app.galrator.android.Nav
import app.galrator.android.model.Library
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Lazy-list item content for the home screen's swipeable rows:
 * playlists when [classId] is 0, shows otherwise.
 */
class HomeScreenSwipeRowLambda private constructor(
    val classId: Int,
    val items: List<*>,
    val nav: Nav,
    val library: Library
) : Lambda<Unit>(4), Function4<LazyItemScopeImpl, Int, ComposerImpl, Int, Unit> {

    /**
     * Nav and Library are distinct types, so swapping them at a call site compiles and selects the
     * other constructor, which switches the row to the show branch instead of failing.
     */
    constructor(items: List<*>, nav: Nav, library: Library) : this(1, items, nav, library)

    constructor(items: List<*>, library: Library, nav: Nav) : this(0, items, nav, library)

    /**
     * Called with the item scope, an index into items, the composer and a changed mask that says
     * which arguments the caller already knows to be the same or different.
     */
    override fun invoke(item: LazyItemScopeImpl, i: Int, composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 -> {
                var dirty: Int = changed
                // Bits 6 describe the item scope; when the caller left them blank, the composer is
                // asked and the answer is stored as 4 (changed) or 2 (same).
                if ((changed and 6) == 0) {
                    dirty = (if (composer.changed(item)) 4 else 2) or changed
                }
                // Bits 0x30 do the same for the index, storing 0x20 (changed) or 0x10 (same).
                if ((changed and 0x30) == 0) {
                    dirty = dirty or if (composer.changed(i)) 0x20 else 0x10
                }
                // Example: an unchanged item gives 2 and an unchanged index gives 0x10; with 0x80
                // set by the caller and bit 0 clear, dirty and 0x93 is 0x92, which is 146, so a
                // skipping composer jumps past the row and keeps what it drew before.
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // i must lie within items, and the element there must be a Playlist, or the
                    // cast throws.
                    val playlist = items[i] as Playlist
                    composer.startReplaceGroup(-300843185)
                    // The prefix keeps playlist keys apart from the show branch's "show:" keys
                    // even when ids coincide.
                    val key = "playlist:" + playlist.id
                    composer.startReplaceGroup(-1118079882)
                    val lib = library
                    // The play callback is rebuilt only when the library or playlist instance
                    // differs from the last composition, or on first composition while the slot
                    // still holds Empty.
                    var invalid = composer.changedInstance(lib) or composer.changedInstance(playlist)
                    var remembered = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (invalid || remembered === empty) {
                        remembered = `ScreensKt$HomeScreen$3$1$9$1$8$1$1`(lib, playlist, 0)
                        composer.updateRememberedValue(remembered)
                    }
                    val onPlay = remembered as Function0<*>
                    // Each startReplaceGroup is closed by one end(false) in the same order,
                    // because remembered values are read back by slot position; moving or dropping
                    // a step misaligns every later read.
                    composer.end(false)
                    composer.startReplaceGroup(-1118077415)
                    val navigator = nav
                    // The snip callback also depends on the navigator, so a navigator that
                    // compares unequal to the previous one replaces it.
                    invalid = composer.changed(navigator) or composer.changedInstance(playlist)
                    remembered = composer.rememberedValue()
                    if (invalid || remembered === empty) {
                        remembered = `SnipsScreenKt$snipRows$2$3$1$1`(2, navigator, playlist)
                        composer.updateRememberedValue(remembered)
                    }
                    val onSnip = remembered as Function0<*>
                    composer.end(false)
                    val actions = ThreadMap_jvmKt.rememberComposableLambda(
                        673200421,
                        `PagedScope$items$1`(6, lib, playlist),
                        composer
                    )
                    val divider = `ComposableSingletons$ScreensKt`.lambda_3
                    val content = ThreadMap_jvmKt.rememberComposableLambda(
                        -1673236273,
                        `ScreensKt$ShowScreen$2$1$3$1$1`(1, playlist),
                        composer
                    )
                    // The key ties each row's swipe state to its playlist, and playlist.name is
                    // the visible title.
                    CommonKt.SwipeRow_J1qPv4o(
                        key, true, playlist.name, onPlay, onSnip, actions, divider, null,
                        null, 0.0f, content, composer, 1769520, 6, 896
                    )
                    // Closes the group opened before the key was built, so the non-skipping path
                    // leaves the composer balanced.
                    composer.end(false)
                }
            }
            else -> {
                var dirty: Int = changed
                if ((changed and 6) == 0) {
                    dirty = (if (composer.changed(item)) 4 else 2) or changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or if (composer.changed(i)) 0x20 else 0x10
                }
                // Same skip rule as the playlist branch: 146 under mask 0x93 with a skipping
                // composer drops the row body.
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Elements in this branch must be Podcast instances; the row title comes from
                    // show.title.
                    val show = items[i] as Podcast
                    composer.startReplaceGroup(-298385629)
                    val key = "show:" + show.id
                    composer.startReplaceGroup(-1118001654)
                    // Unlike the playlist play callback, this one depends on the show alone, so a
                    // new library instance does not rebuild it.
                    var invalid = composer.changedInstance(show)
                    var remembered = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (invalid || remembered === empty) {
                        remembered = `ScreensKt$HomeScreen$3$1$9$1$15$1$1`(show, 0)
                        composer.updateRememberedValue(remembered)
                    }
                    val onPlay = remembered as Function0<*>
                    composer.end(false)
                    composer.startReplaceGroup(-1117999568)
                    val navigator = nav
                    invalid = composer.changed(navigator) or composer.changedInstance(show)
                    remembered = composer.rememberedValue()
                    if (invalid || remembered === empty) {
                        remembered = `ScreensKt$HomeScreen$3$1$9$1$15$2$1`(navigator, show, 0)
                        composer.updateRememberedValue(remembered)
                    }
                    val onSnip = remembered as Function0<*>
                    composer.end(false)
                    val actions = ThreadMap_jvmKt.rememberComposableLambda(
                        189935781,
                        `ScreensKt$HomeScreen$3$1$9$1$15$3`(navigator, show, 0),
                        composer
                    )
                    val divider = `ComposableSingletons$ScreensKt`.lambda_6
                    // The content lambda receives both the show and the library.
                    val content = ThreadMap_jvmKt.rememberComposableLambda(
                        -710912325,
                        `ScreensKt$HomeScreen$3$1$9$1$9`(3, show, library),
                        composer
                    )
                    CommonKt.SwipeRow_J1qPv4o(
                        key, true, show.title, onPlay, onSnip, actions, divider, null,
                        null, 0.0f, content, composer, 1769520, 6, 896
                    )
                    composer.end(false)
                }
            }
        }
    }
}
