/*
 * Collects Compose screens and parts for playlists, in-app documents, back handling and text
 * selection handles, along with byte-stream, bitmap, vector-image, camera, serializer and ASCII
 * string helpers, all as static members of one companion. Every composable here follows the same
 * protocol. It opens a restart group and folds per-argument change bits from composer.changed into
 * a flag word. It skips the body when those bits and composer.skipping allow, and keeps derived
 * objects in remembered slots. Last, it registers a block that reruns the same call with the same
 * arguments. DocumentScreen parses an asset into Doc blocks that DocBlock renders one by one, and
 * PlaylistScreen builds on BackHandler. Shared mutable state is limited to sHandler, which
 * getInstance fills lazily, and the bitmap, canvas and draw scope that createHandleImage caches in
 * CloseableKt.
 * The app's five screens (AddToPlaylistScreen, PlaylistScreen, DocumentScreen, DocBlock,
 * SettingsLegalScreen) now live in app/galrator/android/ui/PlaylistScreens.kt and Documents.kt;
 * the rest copies library internals and stays out of the build.
 */
package kotlin.io

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewParent
import android.widget.EdgeEffect
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.compose.`BackHandlerKt$BackHandler$backCallback$1$1`
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.camera2.internal.compat.quirk.FlashAvailabilityBufferUnderflowQuirk
import androidx.camera.core.`ImageAnalysis$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.selection.`ToggleableNode$1`
import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$SelectionHandle$1`
import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$SelectionHandle$semanticsModifier$1$1`
import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$drawSelectionHandle$1`
import androidx.compose.foundation.text.selection.HandlePositionProvider
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.foundation.text.selection.SelectionHandlesKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.focus.`FocusOwnerImpl$focusSearch$1`
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.GroupComponent
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathComponent
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorNode
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.InnerNodeCoordinator
import androidx.compose.ui.node.Snake
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.text.style.ResolvedTextDirection
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.window.AndroidPopup_androidKt
import androidx.compose.ui.window.PopupProperties
import androidx.core.widget.EdgeEffectCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.ParserException
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.exoplayer.`ExoPlayerImplInternal$$ExternalSyntheticLambda0`
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import androidx.startup.StartupException
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.impl.utils.futures.AbstractFuture
import androidx.work.impl.utils.futures.AbstractFuture.Listener
import androidx.work.impl.utils.futures.AbstractFuture.Waiter
import app.galrator.android.`Actions$$ExternalSyntheticLambda16`
import app.galrator.android.`Actions$$ExternalSyntheticLambda26`
import app.galrator.android.`Learn$$ExternalSyntheticLambda3`
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData
import app.galrator.android.ui.CommonKt
import app.galrator.android.ui.Doc
import app.galrator.android.ui.Document
import app.galrator.android.ui.`DocumentsKt$$ExternalSyntheticLambda2`
import app.galrator.android.ui.`EpisodeSearchKt$$ExternalSyntheticLambda8`
import app.galrator.android.ui.`PageItems$$ExternalSyntheticLambda0`
import app.galrator.android.ui.PagingKt
import app.galrator.android.ui.`PickingKt$$ExternalSyntheticLambda0`
import app.galrator.android.ui.`PlaylistScreensKt$PlaylistScreen$1$1`
import app.galrator.android.ui.SettingsScreensKt
import app.galrator.android.ui.Space
import app.kompakt.podcasts.R
import com.calralin.mmd.ThemeMMDKt
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.BufferUnderflowException
import kotlin.jvm.internal.Ref
import kotlin.math.MathKt
import kotlin.text.HexFormatKt
import kotlin.time.DurationKt
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.NullableSerializer

/**
 * Abstract: the instance methods at the end get their bodies from subclasses, while every
 * companion member is static and needs no instance; callbackFailAsync is the only concrete
 * instance method.
 */
abstract class ByteStreamsKt {

    companion object {
        @JvmField
        var _send: ImageVector? = null

        @JvmField
        @Volatile
        var sHandler: Handler? = null

        /**
         * Returns true only when i equals 7; the two-argument overload below compares any two
         * values the same way.
         */
        @JvmStatic
        fun equals_impl0(i: Int): Boolean {
            return 7 == i
        }

        @JvmStatic
        fun equals_impl0(i: Int, i2: Int): Boolean {
            return i == i2
        }

        /**
         * Registers a back-press callback with the activity's dispatcher for as long as this call
         * stays in composition. The callback object is created once and calls whatever function
         * the latest composition passed, through rememberUpdatedState. A side effect, rebuilt when
         * z changes, receives the callback and z2 after each composition. A disposable effect
         * keyed on the lifecycle owner and dispatcher receives the dispatcher, lifecycle owner and
         * callback, and restarts whenever either key changes. The owner comes from a composition
         * local, then the view tree, then the context chain; if none is found, composition fails.
         */
        @JvmStatic
        fun BackHandler(z: Boolean, function: () -> Unit, composer: ComposerImpl, i: Int, i2: Int) {
            var i3: Int
            var z2 = z
            composer.startRestartGroup(-361453782)
            // Bit 0 of i2 marks z as omitted. Its slot is then filled with 6 and no change check
            // runs for it, and z2 later takes the default true.
            if ((i2 and 1) != 0) {
                i3 = i or 6
            } else if ((i and 6) == 0) {
                i3 = (if (composer.changed(z)) 4 else 2) or i
            } else {
                i3 = i
            }
            // function is compared by instance, so a new lambda object marks the slot changed even
            // if its code is the same.
            if ((i and 48) == 0) {
                i3 = (if (composer.changedInstance(function)) 32 else 16) or i3
            }
            // The body is skipped only when both slots read unchanged (2 and 16), bit 0 of i3 is
            // clear, and the composer is skipping.
            if ((i3 and 19) == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if ((i2 and 1) != 0) {
                    z2 = true
                }
                // The state's value always holds the most recent function, so the callback created
                // once below never calls a stale lambda.
                val rememberUpdatedState = AnchoredGroupPath.rememberUpdatedState(function, composer)
                var rememberedValue: Any? = composer.rememberedValue()
                if (rememberedValue == Composer.Empty) {
                    // Created only on the first composition; later passes reuse this callback
                    // object, so the dispatcher keeps a single registration even as z2 or function
                    // change.
                    rememberedValue = `BackHandlerKt$BackHandler$backCallback$1$1`(z2, rememberUpdatedState)
                    composer.updateRememberedValue(rememberedValue)
                }
                val backCallback = rememberedValue as `BackHandlerKt$BackHandler$backCallback$1$1`
                // Reads z's slot bits directly: the side-effect object is rebuilt only when z
                // changed, while SideEffect itself runs it after every applied composition.
                val enabledChanged = (i3 and 0xe) == 4
                var rememberedValue2: Any? = composer.rememberedValue()
                if (enabledChanged || rememberedValue2 == Composer.Empty) {
                    rememberedValue2 = `ToggleableNode$1`(backCallback, z2, 1)
                    composer.updateRememberedValue(rememberedValue2)
                }
                AnchoredGroupPath.SideEffect(rememberedValue2 as Function0<*>, composer)
                // The first source is the composition local; a null result falls through to the
                // view walk and then to the context walk.
                var owner = composer.consume(LocalOnBackPressedDispatcherOwner.LocalOnBackPressedDispatcherOwner)
                        as OnBackPressedDispatcherOwner?
                if (owner == null) {
                    // Each branch opens a replace group with its own key, so the slot table stays
                    // consistent whichever path this pass takes.
                    composer.startReplaceGroup(544166745)
                    // walk up the view tree looking for a dispatcher owner
                    var view: View? = composer.consume(AndroidCompositionLocals_androidKt.LocalView) as View
                    while (view != null) {
                        // The owner is looked up through a tag on each view, so any view in the
                        // chain can supply it, not only the root.
                        owner = view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner) as? OnBackPressedDispatcherOwner
                        if (owner != null) {
                            break
                        }
                        var parent: ViewParent? = view.parent
                        // When a view has no parent, the disjoint-parent tag supplies one, so the
                        // walk can go on from there; a missing tag ends the walk with owner still
                        // null.
                        if (parent == null) {
                            parent = view.getTag(R.id.view_tree_disjoint_parent) as? ViewParent
                        }
                        view = parent as? View
                    }
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(544164296)
                    composer.end(false)
                }
                if (owner == null) {
                    composer.startReplaceGroup(544168748)
                    var context: Context? = null
                    var context1: Context? = composer.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
                    // Unwraps ContextWrapper layers until one is itself an owner. A base context
                    // that is not a ContextWrapper ends the loop, and context stays null.
                    while (context1 is ContextWrapper) {
                        if (context1 is OnBackPressedDispatcherOwner) {
                            context = context1
                            break
                        }
                        context1 = context1.baseContext
                    }
                    owner = context as OnBackPressedDispatcherOwner?
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(544164377)
                    composer.end(false)
                }
                // Reached only when the local, the view tree and the context chain all failed to
                // supply an owner.
                if (owner == null) {
                    throw IllegalStateException("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
                }
                // The dispatcher is read through the owner interface, so any owner type, not only
                // an activity, supplies it.
                val dispatcher: OnBackPressedDispatcher = owner.onBackPressedDispatcher
                val lifecycleOwner = composer.consume(AndroidCompositionLocals_androidKt.getLocalLifecycleOwner()) as LifecycleOwner
                // A new dispatcher or lifecycle owner instance rebuilds the effect body, and the
                // DisposableEffect below is keyed on the same pair.
                val changed = composer.changedInstance(dispatcher) or composer.changedInstance(lifecycleOwner)
                var rememberedValue3: Any? = composer.rememberedValue()
                if (changed || rememberedValue3 == Composer.Empty) {
                    rememberedValue3 = `FocusOwnerImpl$focusSearch$1`(dispatcher, lifecycleOwner, backCallback, 1)
                    composer.updateRememberedValue(rememberedValue3)
                }
                AnchoredGroupPath.DisposableEffect(lifecycleOwner, dispatcher, rememberedValue3 as Function1<*, *>, composer)
            }
            val endRestartGroup = composer.endRestartGroup()
            if (endRestartGroup != null) {
                // The rerun passes z2, which already holds the default when bit 0 of i2 was set,
                // together with the original i and i2.
                endRestartGroup.block = { c: ComposerImpl, _: Int ->
                    BackHandler(z2, function, c, i, i2)
                    kotlin.Unit
                }
            }
        }

        /**
         * Builds a ResourceFont for resource id i, with weight defaulting to Normal and i2
         * defaulting to 0, and always with empty font variation settings.
         */
        @JvmStatic
        fun Font_YpTlLL0(i: Int, weight: FontWeight = FontWeight.Normal, i2: Int = 0): ResourceFont {
            return ResourceFont(i, weight, i2, FontVariation.Settings(), 0)
        }

        /**
         * Shows composableLambdaImpl in a popup placed by a HandlePositionProvider that combines
         * alignment with offsetProvider. The provider is remembered and rebuilt when the alignment
         * or offsetProvider change bits report a change. The popup gets a fixed set of
         * PopupProperties each pass.
         */
        @JvmStatic
        fun HandlePopup(
            offsetProvider: OffsetProvider,
            alignment: Alignment,
            composableLambdaImpl: ComposableLambdaImpl,
            composer: ComposerImpl,
            i: Int
        ) {
            var i2: Int
            val i3: Int
            composer.startRestartGroup(476043083)
            if ((i and 6) == 0) {
                // Bit value 8 in i selects changedInstance (identity) rather than changed
                // (equality) to fill offsetProvider's slot.
                i2 =
                    (if (if ((i and 8) == 0) composer.changed(offsetProvider) else composer.changedInstance(offsetProvider)) 4 else 2) or i
            } else {
                i2 = i
            }
            if ((i and 48) == 0) {
                i2 = (if (composer.changed(alignment)) 32 else 16) or i2
            }
            if ((i and 384) == 0) {
                i3 = (if (composer.changedInstance(composableLambdaImpl)) 256 else 128) or i2
            } else {
                i3 = i2
            }
            // Mask 147 keeps bit 0 and the unchanged bit of all three slots; only 146 (2 + 16 +
            // 128: all unchanged) with a skipping composer skips the body.
            if ((i3 and 147) != 146 || !composer.skipping) {
                // alignment counts as changed from its slot bits alone. offsetProvider counts as
                // changed when its slot reads 4, or when bit 8 is set and the composer reports a
                // change.
                val changed = ((i3 and 0x70) == 32) or
                        ((i3 and 0xe) == 4 || (i3 and 8) != 0 && composer.changed(offsetProvider))
                var rememberedValue: Any? = composer.rememberedValue()
                if (changed || rememberedValue == Composer.Empty) {
                    rememberedValue = HandlePositionProvider(alignment, offsetProvider)
                    composer.updateRememberedValue(rememberedValue)
                }
                // content's bits move from slot 2 (128 or 256) to slot 3 (1024 or 2048) by shl 3
                // under mask 7168, because it is Popup's fourth argument.
                AndroidPopup_androidKt.Popup(
                    rememberedValue as HandlePositionProvider,
                    null,
                    PopupProperties(false, true, true, 1, true, false),
                    composableLambdaImpl,
                    composer,
                    (i3 shl 3 and 7168) or 384,
                    2
                )
            } else {
                composer.skipToGroupEnd()
            }
            val endRestartGroup = composer.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = { c: ComposerImpl, _: Int ->
                    HandlePopup(offsetProvider, alignment, composableLambdaImpl, c, i)
                    kotlin.Unit
                }
            }
        }

        /**
         * Wraps elementSerializer in an ArrayListSerializer; each call returns a new wrapper.
         */
        @JvmStatic
        fun <E> ListSerializer(elementSerializer: KSerializer<E>): ArrayListSerializer<E> {
            return ArrayListSerializer(elementSerializer)
        }

        /**
         * Shows a selection handle in a popup at offsetProvider's position. The handle is aligned
         * to the top-right or top-left corner, chosen from z, the text direction and z2. The same
         * choice, with offsetProvider and z, feeds a remembered semantics modifier applied to the
         * handle. The popup content is a remembered composable lambda built from the view
         * configuration, the color, that choice, the modifier and offsetProvider.
         */
        @JvmStatic
        fun SelectionHandle_pzduO1o(
            offsetProvider: OffsetProvider, z: Boolean,
            resolvedTextDirection: ResolvedTextDirection, z2: Boolean,
            j: Long, modifier: Modifier, composer: ComposerImpl, i: Int
        ) {
            var color = j
            var i2: Int
            composer.startRestartGroup(-843755800)
            if ((i and 6) == 0) {
                i2 =
                    (if (if ((i and 8) == 0) composer.changed(offsetProvider) else composer.changedInstance(offsetProvider)) 4 else 2) or i
            } else {
                i2 = i
            }
            if ((i and 48) == 0) {
                i2 = i2 or if (composer.changed(z)) 32 else 16
            }
            if ((i and 384) == 0) {
                i2 = i2 or if (composer.changed(resolvedTextDirection)) 256 else 128
            }
            if ((i and 3072) == 0) {
                i2 = i2 or if (composer.changed(z2)) 2048 else 1024
            }
            // When the caller left color's slot empty, it is marked 8192 without any change check.
            if ((i and 24576) == 0) {
                i2 = i2 or 8192
            }
            if ((i and 196608) == 0) {
                i2 = i2 or if (composer.changed(modifier)) 131072 else 65536
            }
            // The skip value 74898 is 2 + 16 + 128 + 1024 + 8192 + 65536: the unchanged bit of all
            // six slots with bit 0 clear.
            if ((i2 and 74899) == 74898 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startDefaults()
                val i3: Int
                // Unless bit 0 of i is set and the composer's defaults are still valid, color is
                // replaced by a fixed default value; either way color's slot bits are cleared from
                // i3.
                if ((i and 1) != 0 && !composer.defaultsInvalid) {
                    composer.skipToGroupEnd()
                    i3 = i2 and 0xe000.inv()
                } else {
                    i3 = i2 and 0xe000.inv()
                    color = 9205357640488583168L
                }
                composer.endDefaults()
                // True for left-to-right text when z2 is false, or for right-to-left text when z2
                // is true.
                val directionMatches = resolvedTextDirection == ResolvedTextDirection.Ltr && !z2 ||
                        resolvedTextDirection == ResolvedTextDirection.Rtl && z2
                // z flips the result. With z true, Ltr and z2 false, z3 is true and the handle
                // aligns TopRight; with z false and the same direction, z3 is false and it aligns
                // TopLeft.
                val z3: Boolean = if (z) directionMatches else !directionMatches
                val alignment = if (z3) Actual_jvmKt.TopRight else Actual_jvmKt.TopLeft
                val i4 = i3 and 0xe
                // The semantics lambda is rebuilt when z's slot bits, offsetProvider (by instance)
                // or z3 change.
                val changed = ((i3 and 0x70) == 32) or
                        (i4 == 4 || (i3 and 8) != 0 && composer.changedInstance(offsetProvider)) or
                        composer.changed(z3)
                var rememberedValue: Any? = composer.rememberedValue()
                if (changed || rememberedValue == Composer.Empty) {
                    rememberedValue = `AndroidSelectionHandles_androidKt$SelectionHandle$semanticsModifier$1$1`(
                        offsetProvider, z, z3
                    )
                    composer.updateRememberedValue(rememberedValue)
                }
                val modifier1 = SemanticsModifierKt.`semantics$default`(modifier, rememberedValue as Function1<*, *>)
                val configuration = composer.consume(CompositionLocalsKt.LocalViewConfiguration) as ViewConfiguration
                // offsetProvider sits in slot 0 here and in HandlePopup, so i4 passes its bits
                // through unchanged, with 384 added to the content's slot.
                HandlePopup(
                    offsetProvider, alignment,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        280174801,
                        `AndroidSelectionHandles_androidKt$SelectionHandle$1`(
                            configuration, color, z3, modifier1, offsetProvider
                        ),
                        composer
                    ), composer, i4 or 384
                )
            }
            val endRestartGroup = composer.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = { c: ComposerImpl, _: Int ->
                    SelectionHandle_pzduO1o(
                        offsetProvider, z, resolvedTextDirection, z2, color, modifier,
                        c, i
                    )
                    kotlin.Unit
                }
            }
        }

        /**
         * Draws a handle of HandleWidth by HandleHeight as a Spacer whose composed modifier paints
         * it from function and z; the flag word follows the same three-slot layout as the other
         * composables, skipping only on 146.
         */
        @JvmStatic
        fun SelectionHandleIcon(modifier: Modifier, function: () -> Unit, z: Boolean, composer: ComposerImpl, i: Int) {
            var i2: Int
            composer.startRestartGroup(2111672474)
            if ((i and 6) == 0) {
                i2 = (if (composer.changed(modifier)) 4 else 2) or i
            } else {
                i2 = i
            }
            if ((i and 48) == 0) {
                i2 = i2 or if (composer.changedInstance(function)) 32 else 16
            }
            if ((i and 384) == 0) {
                i2 = i2 or if (composer.changed(z)) 256 else 128
            }
            if ((i2 and 147) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                SpacerKt.Spacer(
                    composer,
                    Actual_jvmKt.composed(
                        SizeKt.size_VpY3zN4(modifier, SelectionHandlesKt.HandleWidth, SelectionHandlesKt.HandleHeight),
                        `AndroidSelectionHandles_androidKt$drawSelectionHandle$1`(function, z)
                    )
                )
            }
            val endRestartGroup = composer.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = { c: ComposerImpl, _: Int ->
                    SelectionHandleIcon(modifier, function, z, c, i)
                    kotlin.Unit
                }
            }
        }

        /**
         * Tests whether point j falls inside the node's measured bounds in root coordinates, with
         * edges counted as inside. A node at (10, 20) of size 100 by 50 covers x 10 to 110 and y
         * 20 to 70, so the point (110, 70) counts. A detached node, or one whose coordinator tail
         * is detached, always gives false.
         */
        @JvmStatic
        fun `_access$contains_Uv8p0NA`(dragAndDropNode: DragAndDropNode, j: Long): Boolean {
            val isAttached = (dragAndDropNode as Modifier.Node).node.isAttached
            var contains = false
            if (isAttached) {
                val nodeCoordinator =
                    Snake.requireLayoutNode(dragAndDropNode).nodes.innerCoordinator as InnerNodeCoordinator
                if (nodeCoordinator.tail.isAttached) {
                    // measuredSize packs the width in the high 32 bits and the height in the low
                    // 32 bits, which the shifts and masks below unpack.
                    val measuredSize: Long = nodeCoordinator.measuredSize
                    val localToRoot: Long = nodeCoordinator.localToRoot_MK_Hz9U(0L)
                    val x: Float = Offset.getX_impl(localToRoot)
                    val y: Float = Offset.getY_impl(localToRoot)
                    val bottom: Float = (measuredSize and 4294967295L).toInt() + y
                    val x1: Float = Offset.getX_impl(j)
                    if (x <= x1 && x1 <= (measuredSize shr 32).toInt() + x) {
                        val y1: Float = Offset.getY_impl(j)
                        if (y <= y1 && y1 <= bottom) {
                            contains = true
                        }
                    }
                }
            }
            return contains
        }

        /**
         * Appends t to stringBuilder: a given function1 takes priority over any type check. A null
         * or a CharSequence goes in as a CharSequence, and a Char goes in as a single character.
         * Everything else goes in as its toString text. A null t with no function1 goes through
         * StringBuilder.append, which writes "null".
         */
        @JvmStatic
        @kotlin.jvm.Throws(
            IOException::class
        )
        fun appendElement(
            stringBuilder: StringBuilder,
            t: Any?,
            function1: ((Any?) -> CharSequence?)?
        ) {
            if (function1 != null) {
                stringBuilder.append(function1.invoke(t))
            } else if (t == null || t is CharSequence) {
                stringBuilder.append(t as CharSequence?)
            } else if (t is Char) {
                stringBuilder.append(t)
            } else {
                stringBuilder.append(t.toString() as CharSequence?)
            }
        }

        /**
         * Checks bounds before order. fromIndex 0, toIndex 6 and size 5 throws
         * IndexOutOfBoundsException, while fromIndex 2, toIndex 1 and size 5 throws
         * IllegalArgumentException. Equal indexes pass as an empty range.
         */
        @JvmStatic
        inline fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /**
         * Copies until the stream's read returns a negative count, and returns the total bytes
         * written. A read of 0 bytes is written as nothing and the loop goes on. Neither stream is
         * closed.
         */
        @JvmStatic
        @kotlin.jvm.Throws(
            IOException::class
        )
        inline fun InputStream.copyTo(stream: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
            var bytesCopied: Long = 0
            var buffer: ByteArray = ByteArray(bufferSize)
            var bytes: Int = read(buffer)
            while (bytes >= 0) {
                stream.write(buffer, 0, bytes)
                bytesCopied += bytes
                bytes = read(buffer)
            }
            return bytesCopied
        }

        /**
         * Mirrors vectorGroup's children into groupComponent: paths become PathComponents and
         * groups become GroupComponents filled by recursion, each inserted at the same index as
         * its source. Every property copy is followed by its dirty flag and invalidate, so the
         * path, stroke, trim or matrix is rebuilt when next drawn. Children of any other type are
         * skipped.
         */
        @JvmStatic
        fun createGroupComponent(groupComponent: GroupComponent, vectorGroup: VectorGroup) {
            var i = 0
            val size = vectorGroup.children.size
            while (i < size) {
                val vectorNode = vectorGroup.children[i] as VectorNode
                if (vectorNode is VectorPath) {
                    val pathComponent = PathComponent()
                    pathComponent.pathData = vectorNode.pathData
                    pathComponent.isPathDirty = true
                    pathComponent.invalidate()
                    pathComponent.renderPath.setFillType_oQ8Xj4U(vectorNode.pathFillType)
                    pathComponent.invalidate()
                    pathComponent.invalidate()
                    pathComponent.fill = vectorNode.fill
                    pathComponent.invalidate()
                    pathComponent.fillAlpha = vectorNode.fillAlpha
                    pathComponent.invalidate()
                    pathComponent.stroke = vectorNode.stroke
                    pathComponent.invalidate()
                    pathComponent.strokeAlpha = vectorNode.strokeAlpha
                    pathComponent.invalidate()
                    pathComponent.strokeLineWidth = vectorNode.strokeLineWidth
                    pathComponent.isStrokeDirty = true
                    pathComponent.invalidate()
                    pathComponent.strokeLineCap = vectorNode.strokeLineCap
                    pathComponent.isStrokeDirty = true
                    pathComponent.invalidate()
                    pathComponent.strokeLineJoin = vectorNode.strokeLineJoin
                    pathComponent.isStrokeDirty = true
                    pathComponent.invalidate()
                    pathComponent.strokeLineMiter = vectorNode.strokeLineMiter
                    pathComponent.isStrokeDirty = true
                    pathComponent.invalidate()
                    pathComponent.trimPathStart = vectorNode.trimPathStart
                    pathComponent.isTrimPathDirty = true
                    pathComponent.invalidate()
                    pathComponent.trimPathEnd = vectorNode.trimPathEnd
                    pathComponent.isTrimPathDirty = true
                    pathComponent.invalidate()
                    pathComponent.trimPathOffset = vectorNode.trimPathOffset
                    pathComponent.isTrimPathDirty = true
                    pathComponent.invalidate()
                    // Inserting at i keeps the source order only while every earlier child was
                    // inserted too; a skipped child leaves a gap between the source and target
                    // indexes.
                    groupComponent.insertAt(i, pathComponent)
                } else if (vectorNode is VectorGroup) {
                    val groupComponent2 = GroupComponent()
                    groupComponent2.name = vectorNode.name
                    groupComponent2.invalidate()
                    groupComponent2.rotation = vectorNode.rotation
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.scaleX = vectorNode.scaleX
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.scaleY = vectorNode.scaleY
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.translationX = vectorNode.translationX
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.translationY = vectorNode.translationY
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.pivotX = vectorNode.pivotX
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.pivotY = vectorNode.pivotY
                    groupComponent2.isMatrixDirty = true
                    groupComponent2.invalidate()
                    groupComponent2.clipPathData = vectorNode.clipPathData
                    groupComponent2.isClipPathDirty = true
                    groupComponent2.invalidate()

                    // Recursively build nested components
                    createGroupComponent(groupComponent2, vectorNode)
                    // The nested group is filled before it is inserted, so its subtree is complete
                    // when it joins its parent.
                    groupComponent.insertAt(i, groupComponent2)
                }
                i++
            }
        }

        /**
         * Draws a handle shape into a square bitmap whose side is twice ceil(f), and returns that
         * bitmap. The bitmap, canvas and draw scope are cached in CloseableKt and shared by every
         * call. The bitmap is replaced only when it is too small. The shared scope's density,
         * direction, canvas and size are saved, swapped for this call and restored afterwards, so
         * the next caller finds them unchanged.
         */
        @JvmStatic
        fun createHandleImage(cacheDrawScope: CacheDrawScope, f: Float): AndroidImageBitmap {
            // For f = 10.3, ceil gives 11 and the side is 22; a cached bitmap that is 22 by 22
            // then serves any f up to 11.
            val ceil: Int = Math.ceil(f.toDouble()).toFloat().toInt() * 2
            var imageBitmap = CloseableKt.imageBitmap
            var canvas = CloseableKt.canvas
            var canvasDrawScope = CloseableKt.canvasDrawScope
            // the cached bitmap is reused while it is large enough
            if (imageBitmap == null || canvas == null || ceil > imageBitmap.bitmap.width ||
                ceil > imageBitmap.bitmap.height
            ) {
                // A new bitmap also gets a new canvas, so the cached canvas always draws into the
                // cached bitmap.
                imageBitmap = ColorKt.`ImageBitmap_x___hDU$default`(ceil, ceil, 1)
                CloseableKt.imageBitmap = imageBitmap
                canvas = ColorKt.Canvas(imageBitmap)
                CloseableKt.canvas = canvas
            }
            // The draw scope is created once and kept regardless of bitmap size.
            if (canvasDrawScope == null) {
                canvasDrawScope = CanvasDrawScope()
                CloseableKt.canvasDrawScope = canvasDrawScope
            }
            val layoutDirection = cacheDrawScope.cacheParams.layoutDirection
            val bitmap = imageBitmap.bitmap
            val size11 = ThemeMMDKt.Size(bitmap.width.toFloat(), bitmap.height.toFloat())
            val drawParams = canvasDrawScope.drawParams
            val density = drawParams.density
            val layoutDirection1 = drawParams.layoutDirection
            val canvas1 = drawParams.canvas
            val size = drawParams.size
            // Drawing uses this cache scope's density and layout direction on the cached canvas,
            // with the whole bitmap as the drawing size.
            drawParams.density = cacheDrawScope
            drawParams.layoutDirection = layoutDirection
            drawParams.canvas = canvas
            drawParams.size = size11
            canvas.save()
            // Draws a rectangle over the whole bitmap, then an f by f square at the top-left
            // corner and a circle of radius f centred at (f, f), so the shape fits the 2f by 2f
            // area.
            DrawScope.`drawRect_n_J9OG0$default`(
                canvasDrawScope, Color.Black, 0L, canvasDrawScope.getSize_NH_jbRc(), null, 58
            )
            DrawScope.`drawRect_n_J9OG0$default`(
                canvasDrawScope, ColorKt.Color(4278190080L), 0L, ThemeMMDKt.Size(f, f), null, 120
            )
            DrawScope.`drawCircle_VaOC9Bg$default`(
                canvasDrawScope, ColorKt.Color(4278190080L), f, TextStreamsKt.Offset(f, f), null, 120
            )
            // The save and restore wrap all three draws, so the canvas state is the same for the
            // next call.
            canvas.restore()
            drawParams.density = density
            drawParams.layoutDirection = layoutDirection1
            drawParams.canvas = canvas1
            drawParams.size = size
            return imageBitmap
        }

        /**
         * Decodes the first i bytes of bArr into a Bitmap, shrinking by powers of two when i2 is
         * not -1, then rotating by the image's orientation tag. A result that fails to decode
         * throws ParserException. A missing or unreadable orientation leaves the image unrotated.
         */
        @JvmStatic
        @kotlin.jvm.Throws(
            IOException::class
        )
        fun decode(bArr: ByteArray, i: Int, i2: Int): Bitmap {
            var rotation = 0
            var orientation = 1
            val options: BitmapFactory.Options?
            if (i2 == -1) {
                options = null
            } else {
                val bitmap: BitmapFactory.Options = BitmapFactory.Options()
                // The first pass reads only the dimensions, so no pixels are allocated before the
                // sample size is chosen.
                bitmap.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(bArr, 0, i, bitmap)
                var max: Int = Math.max(bitmap.outWidth, bitmap.outHeight)
                bitmap.inJustDecodeBounds = false
                bitmap.inSampleSize = 1
                // halve the size until the longer side fits
                while (max > i2) {
                    // Each step doubles the sample size and halves the longer side. A 4000-pixel
                    // side with i2 = 1000 goes to 2000, then 1000, ending with inSampleSize 4.
                    bitmap.inSampleSize *= 2
                    max /= 2
                }
                options = bitmap
            }
            val decodeByteArray: Bitmap? = BitmapFactory.decodeByteArray(bArr, 0, i, options)
            if (options != null) {
                options.inSampleSize = 1
            }
            if (decodeByteArray == null) {
                throw ParserException.createForMalformedContainer(
                    IllegalStateException(),
                    "Could not decode image data"
                )
            }
            // The orientation tag is read from the whole array through a stream that is closed
            // right after parsing.
            val exifInterface = ByteArrayInputStream(bArr).use { ExifInterface(it) }
            val exifAttribute = exifInterface.getExifAttribute("Orientation")
            if (exifAttribute != null) {
                try {
                    // A value that cannot be parsed as a number is ignored, leaving orientation at
                    // 1 and the image unrotated.
                    orientation = exifAttribute.getIntValue(exifInterface.mExifByteOrder)
                } catch (e: NumberFormatException) {
                }
            }
            // Orientations 3 and 4 turn 180 degrees, 5 and 8 turn 270, 6 and 7 turn 90; any other
            // value, including 1, leaves rotation at 0.
            when (orientation) {
                3, 4 -> rotation = 180
                5, 8 -> rotation = 270
                6, 7 -> rotation = 90
            }
            // Rotation builds a new Bitmap from the full decoded image; with no rotation, the
            // decoded bitmap itself is returned.
            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                return Bitmap.createBitmap(
                    decodeByteArray, 0, 0,
                    decodeByteArray.width, decodeByteArray.height,
                    matrix, false
                )
            }
            return decodeByteArray
        }

        // compares ASCII letters without regard to case
        @JvmStatic
        fun equalsIgnoreCase(str: String, str2: String): Boolean {
            val length: Int = str.length
            // The same instance is equal without a scan; a length mismatch is unequal without one.
            if (str === str2) {
                return true
            }
            if (length != str2.length) {
                return false
            }
            var i = 0
            while (i < length) {
                val charAt: Char = str[i]
                val charAt2: Char = str2[i]
                if (charAt != charAt2) {
                    // OR 0x20 folds upper case onto lower, and minus 97 maps 'a' to 'z' onto 0 to
                    // 25. For '@' and '`', both fold to 96 and give -1, which as a Char is far
                    // above 0x1a, so the pair is rejected instead of matching.
                    val c: Char = ((charAt.code or 0x20) - 97).toChar()
                    if (c >= '\u001a' || c != ((charAt2.code or 0x20) - 97).toChar()) {
                        return false
                    }
                }
                i++
            }
            return true
        }

        /**
         * Before API 31 there is no stored pull distance to read, so 0 is returned.
         */
        @JvmStatic
        fun getDistance(edgeEffect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompat.Api31Impl.getDistance(edgeEffect)
            }
            return 0.0f
        }

        /**
         * Joins the names of the set bits with "|", always in the order IMAGE_CAPTURE, PREVIEW,
         * VIDEO_CAPTURE: i = 5 gives "IMAGE_CAPTURE|PREVIEW", and i = 7 gives all three names.
         */
        @JvmStatic
        fun getHumanReadableName(i: Int): String {
            val arrayList = ArrayList<String>()
            if ((i and 4) != 0) {
                arrayList.add("IMAGE_CAPTURE")
            }
            if ((i and 1) != 0) {
                arrayList.add("PREVIEW")
            }
            if ((i and 2) != 0) {
                arrayList.add("VIDEO_CAPTURE")
            }
            return java.lang.String.join("|", arrayList)
        }

        /**
         * Returns the shared Handler and creates it at most once with double-checked locking. The
         * first check skips the lock once sHandler is set. The second check, made under the class
         * lock, stops two threads that both saw null from each creating one. The value comes from
         * WorkManager.createAsync on the main looper.
         */
        @JvmStatic
        fun getInstance(): Handler? {
            if (sHandler != null) {
                return sHandler
            }
            synchronized(ByteStreamsKt::class.java) {
                if (sHandler == null) {
                    sHandler = WorkManager.createAsync(Looper.getMainLooper())
                }
            }
            return sHandler
        }

        /**
         * Returns the serializer unchanged when its descriptor already allows null; otherwise
         * wraps it in a NullableSerializer, so a serializer is never wrapped twice.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getNullable(kSerializer: KSerializer<*>): KSerializer<*> {
            var serializer: KSerializer<*> = kSerializer
            if (!serializer.descriptor.isNullable) {
                serializer = NullableSerializer(serializer as KSerializer<Any>)
            }
            return serializer
        }

        /**
         * Caches one FrameworkSQLiteDatabase in refHolder.mValues and reuses it while it wraps the
         * same SQLiteDatabase instance; a different database, compared by reference, replaces the
         * cached wrapper.
         */
        @JvmStatic
        fun getWrappedDb(
            refHolder: Data.Builder, sqLiteDatabase: SQLiteDatabase
        ): FrameworkSQLiteDatabase {
            var b = refHolder.mValues as FrameworkSQLiteDatabase?
            if (b == null || b.delegate != sqLiteDatabase) {
                b = FrameworkSQLiteDatabase(sqLiteDatabase)
                refHolder.mValues = b
            }
            return b
        }

        /**
         * Folds the high 32 bits onto the low 32 bits with XOR and keeps the low half: for j = 1
         * shl 32, j ushr 32 is 1, the XOR is (1 shl 32) or 1, and the result is 1.
         */
        @JvmStatic
        fun hashCode(j: Long): Int {
            val j2: Long = j xor (j ushr 32)
            return j2.toInt()
        }

        /**
         * Reads FLASH_INFO_AVAILABLE from the camera characteristics held by lambda and returns
         * it, treating any failure as no flash. A BufferUnderflowException is logged at debug
         * level for devices listed with FlashAvailabilityBufferUnderflowQuirk, and at error level
         * with the exception for all others. A missing key logs a warning.
         */
        @JvmStatic
        fun isFlashAvailable(lambda: `ImageAnalysis$$ExternalSyntheticLambda0`): Boolean {
            var bool: Boolean?
            try {
                val key: CameraCharacteristics.Key<Boolean> = CameraCharacteristics.FLASH_INFO_AVAILABLE
                // The first captured value of lambda is cast to CameraCharacteristicsCompat; any
                // other type fails here, outside the catch.
                bool = (lambda.`f$0` as CameraCharacteristicsCompat).get(key) as Boolean?
            } catch (bufferUnderflowException: BufferUnderflowException) {
                if (DeviceQuirks.sQuirks.get(FlashAvailabilityBufferUnderflowQuirk::class.java) != null) {
                    DurationKt.d(
                        "FlashAvailability", String.format(
                            "Device is known to throw an exception while checking flash availability. "
                                    + "Flash is not available. [Manufacturer: %s, Model: %s, API Level: %d].",
                            *listOf<Any>(
                                Build.MANUFACTURER, Build.MODEL,
                                Build.VERSION.SDK_INT
                            ).toTypedArray()
                        )
                    )
                } else {
                    val str =
                        "Exception thrown while checking for flash availability on device not known to "
                    val str2 = "throw exceptions during this check. Please file an issue at "
                    val str3 = "https://issuetracker.google.com/issues/new?component=618491"
                    val str4 = "&template=1257717"
                    DurationKt.e(
                        "FlashAvailability", String.format(
                            str + str2 + str3 + str4
                                    + " with this error message [Manufacturer: %s, Model: %s, API Level: %d].\n"
                                    + "Flash is not available.",
                            *listOf<Any>(
                                Build.MANUFACTURER, Build.MODEL,
                                Build.VERSION.SDK_INT
                            ).toTypedArray()
                        ), bufferUnderflowException as Throwable
                    )
                }
                // After either log, the result is forced to false, so the null check below does
                // not log a second time.
                bool = false
            }
            if (bool == null) {
                DurationKt.w(
                    "FlashAvailability",
                    "Characteristics did not contain key FLASH_INFO_AVAILABLE. Flash is not available."
                )
            }
            return if (bool == null) false else bool
        }

        /**
         * From API 31 the platform reports how much of f it consumed. Before that, onPull is
         * called and f is returned as if it were fully consumed.
         */
        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, f: Float, f2: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompat.Api31Impl.onPullDistance(edgeEffect, f, f2)
            }
            EdgeEffectCompat.Api21Impl.onPull(edgeEffect, f, f2)
            return f
        }

        /**
         * Reads the stream to its end into a new array; the initial buffer is at least 8192 bytes,
         * or larger when available() reports more, and the buffer still grows past that if needed.
         */
        @JvmStatic
        @kotlin.jvm.Throws(
            IOException::class
        )
        fun InputStream.readBytes(): ByteArray {
            val buffer = ByteArrayOutputStream(Math.max(8192, available()))
            copyTo(buffer)
            return buffer.toByteArray()
        }

        /**
         * Reads a PCR (Program Clock Reference) value from a transport stream packet.
         *
         * @param packetBuffer The byte buffer containing the packet.
         * @param position The starting position of the packet within the buffer.
         * @param pid The expected PID of the packet.
         * @return The PCR value, or -9223372036854775807 if no PCR is present or the PID doesn't match.
         */
        @JvmStatic
        fun readPcrFromPacket(packetBuffer: ParsableByteArray, position: Int, pid: Int): Long {
            packetBuffer.setPosition(position)
            // Fewer than 5 bytes cannot hold the 4-byte header plus the adaptation field length,
            // so there is nothing to read.
            if (packetBuffer.bytesLeft() < 5) {
                return -9223372036854775807L
            }
            val tsPacketHeader = packetBuffer.readInt()
            // The transport error bit is set, so the packet is ignored.
            if ((tsPacketHeader and 0x00800000) != 0) {
                return -9223372036854775807L
            }
            // The 13-bit PID sits below the top byte. A header of 0x47010030 gives (0x47010030 and
            // 0x1FFF00) shr 8 = 0x100, which is 256.
            val packetPid = (tsPacketHeader and 0x001FFF00) shr 8
            if (packetPid != pid) {
                return -9223372036854775807L
            }
            val adaptationFieldControl = (tsPacketHeader and 0x00000020) != 0
            if (adaptationFieldControl) {
                val adaptationFieldLength = packetBuffer.readUnsignedByte()
                // The flags byte plus 6 PCR bytes need a field length of at least 7, and the
                // buffer must still hold 7 bytes.
                if (adaptationFieldLength >= 7 && packetBuffer.bytesLeft() >= 7) {
                    val flags = packetBuffer.readUnsignedByte()
                    val pcrFlag = (flags and 0x10) != 0
                    if (pcrFlag) {
                        val pcrBytes = ByteArray(6)
                        packetBuffer.readBytes(pcrBytes, 0, pcrBytes.size)
                        // Only the 33-bit base is assembled: four whole bytes plus the top bit of
                        // the fifth. The bytes 00 00 00 01 80 give (1 shl 1) or (0x80 shr 7) = 3.
                        val pcrBaseHigh =
                            (pcrBytes[0].toLong() and 0xFF) shl 25 or
                                    ((pcrBytes[1].toLong() and 0xFF) shl 17) or
                                    ((pcrBytes[2].toLong() and 0xFF) shl 9) or
                                    ((pcrBytes[3].toLong() and 0xFF) shl 1) or
                                    ((pcrBytes[4].toLong() and 0xFF) shr 7)
                        return pcrBaseHigh
                    }
                }
            }
            return -9223372036854775807L
        }

        /**
         * Rounds each edge on its own with Math.round, where halves go up: 1.5 becomes 2 and -1.5
         * becomes -1, so width and height can differ by one from the rounded original size.
         */
        @JvmStatic
        fun roundToIntRect(rect: Rect): IntRect {
            return IntRect(
                Math.round(rect.left),
                Math.round(rect.top),
                Math.round(rect.right),
                Math.round(rect.bottom)
            )
        }

        /**
         * Leaves non-ASCII characters untouched. When no character is in 'A' to 'Z', the same
         * String instance is returned and nothing is copied.
         */
        @JvmStatic
        fun toLowerCase(str: String): String {
            val length: Int = str.length
            var i = 0
            while (i < length) {
                val charAt: Char = str[i]
                if (charAt >= 'A' && charAt <= 'Z') {
                    // The copy starts only at the first upper-case letter, and converting carries
                    // on from there; earlier characters are already known to need no change.
                    val charArray: CharArray = str.toCharArray()
                    var i2 = i
                    while (i2 < length) {
                        val c: Char = charArray[i2]
                        if (c >= 'A' && c <= 'Z') {
                            // Flipping bit 0x20 lowers an ASCII capital: 'A' (65) becomes 97,
                            // which is 'a'.
                            charArray[i2] = (c.code xor 0x20).toChar()
                        }
                        i2++
                    }
                    return String(charArray)
                }
                ++i
            }
            return str
        }

        /**
         * Mirrors toLowerCase for 'a' to 'z': it returns the same instance when nothing needs
         * changing, and otherwise copies once and flips bit 0x20 from the first lower-case letter
         * on.
         */
        @JvmStatic
        fun toUpperCase(str: String): String {
            val length: Int = str.length
            var i = 0
            while (i < length) {
                val charAt: Char = str[i]
                if (charAt >= 'a' && charAt <= 'z') {
                    val charArray: CharArray = str.toCharArray()
                    var i2 = i
                    while (i2 < length) {
                        val c: Char = charArray[i2]
                        if (c >= 'a' && c <= 'z') {
                            charArray[i2] = (c.code xor 0x20).toChar()
                        }
                        i2++
                    }
                    return String(charArray)
                }
                ++i
            }
            return str
        }

    }

    /**
     * Posts a callback built from this and i to the main looper, so it runs later on the main
     * thread instead of within the caller's stack. A new Handler is made on every call.
     */
    fun callbackFailAsync(i: Int) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(`ExoPlayerImplInternal$$ExternalSyntheticLambda0`(this, i, 5))
    }

    /**
     * Subclasses supply the bodies of this and the other abstract members below; this class
     * defines only their signatures.
     */
    abstract fun casWaiters(
        abstractFuture: AbstractFuture<*>?,
        waiter: Waiter?,
        waiter2: Waiter?
    ): Boolean

    abstract fun casListeners(abstractFuture: AbstractFuture<*>?, listener: Listener?, listener2: Listener?): Boolean

    abstract fun casValue(abstractFuture: AbstractFuture<*>?, obj: Any?, obj2: Any?): Boolean

    abstract fun putThread(waiter: Waiter?, thread: Thread?)

    abstract fun putNext(waiter: Waiter?, waiter2: Waiter?)
    abstract fun onFontRetrieved(typeface: Typeface?)
    abstract fun onFontRetrievalFailed(i: Int)
}
