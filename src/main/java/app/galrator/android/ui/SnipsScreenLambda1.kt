/*
 * Draws small text composables, each chosen by an integer id. Most ids put a localized label into
 * a row through TextMMD, while ids 0, 7 and 9 draw a Note instead. The companion creates one
 * instance per id, and the screen singleton objects wrap those instances in ComposableLambdaImpl.
 * Compose then calls invoke with a scope or string id, the Composer and the change flags. Every
 * branch runs in the same order: cast the arguments, use the flags and composer.skipping to draw
 * or skip, then resolve the text through Words with an English fallback.
 */
package app.galrator.android.ui

import com.calralin.mmd.components.text.TextMMD
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`

import app.galrator.android.Words
import app.kompakt.podcasts.R

import kotlin.jvm.functions.Function3

/**
 * One class serves as fourteen different three-argument composable bodies. classId is a val fixed
 * at construction, so the shared companion instances always run the same branch wherever they are
 * reused.
 */
public class SnipsScreenLambda1(
  // Selects which composable body this instance runs.
  public val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {
  /**
   * Compose passes the receiver scope (for id 9, a string resource id) as p0, the Composer as p1
   * and the change flags as p2. Each cast throws ClassCastException when a caller passes another
   * type.
   */
  override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
    // Ids 1 to 6, 8 and 10 to 12 run identical code apart from the string resource. Ids 3, 5 and
    // 11 all show common_save, and ids 4 and 6 both show settings_key_remove, yet each stays a
    // separate instance.
    when (classId) {
      0 -> {
        // Ids 0 and 7 cast p0 to LazyItemScope, so they must be invoked as lazy list item content.
        val scope: LazyItemScope = p0 as LazyItemScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        // Infix and/xor bind tighter than != and group left to right, so this reads (changed and
        // 0b10001) xor 0b10000 != 0. The result is zero only when bit 4 is set and bit 0 is clear.
        // With changed = 0b10000 the result is 0, so the body is skipped if the composer is
        // skipping. With changed = 0b10001 or 0 the result is nonzero, and the note is drawn.
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          // The text comes from Words.resources when it is non-null. Otherwise m is called with
          // this id and Words.English's names and strings, and its result (or an empty string when
          // that is null) is passed to Words.English.format with an empty argument array.
          Note(
            Words.resources?.getString(R.string.snips_none) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.snips_none, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null,
            composer,
            0,
            2,
          )
        } else {
          // Skipping leaves what was emitted on the previous composition in place.
          composer.skipToGroupEnd()
        }
      }
      1 -> {
        // Label branches cast p0 to RowScope, so they can only be invoked as row-scoped content.
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          // Every label branch passes its text followed by the same fixed arguments. A change to
          // how labels are drawn must be repeated in each branch.
          TextMMD(
            Words.resources?.getString(R.string.common_open) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.common_open, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      2 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.common_add) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.common_add, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      3 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.common_save) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.common_save, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      4 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.settings_key_remove) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_key_remove, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      5 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.common_save) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.common_save, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      6 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.settings_key_remove) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_key_remove, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      7 -> {
        val scope: LazyItemScope = p0 as LazyItemScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          // Unlike ids 0 and 9, this note passes an 8 dp top padding modifier instead of null.
          Note(
            Words.resources?.getString(R.string.settings_search_none) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_search_none, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            Modifier.padding(top = 8.dp),
            composer,
            0b00110000,
            0,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      8 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.snips_connect) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.snips_connect, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      9 -> {
        // Id 9 receives a string resource id as p0 rather than a scope. This lets STRING_NOTE show
        // any string through the same lookup and fallback as the fixed notes.
        val text: Int = (p0 as Number).toInt()
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        // When bits 1 and 2 of changed are both clear, composer.changed compares text with the
        // value stored at this position. A different value sets 0b0100 and an equal one sets
        // 0b0010. For example, changed = 0b10000 with an unchanged text gives dirty = 0b10010.
        val dirty: Int = if (changed and 0b0110 == 0) {
          changed or (if (composer.changed(text)) 0b0100 else 0b0010)
        } else {
          changed
        }
        // Skipping needs bits 1 and 4 set and bit 0 clear. dirty = 0b10010 gives 0b10010 xor
        // 0b10010 = 0, so the body may skip. dirty = 0b10100 gives 0b10000 xor 0b10010 = 0b10, so
        // a changed text redraws.
        if (dirty and 0b1_0011 xor 0b10010 != 0 || !composer.skipping) {
          Note(
            Words.resources?.getString(text) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(text, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null,
            composer,
            0,
            2,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      10 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.snips_disconnect) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.snips_disconnect, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      11 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.common_save) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.common_save, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      12 -> {
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.home_add_podcast) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.home_add_podcast, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
      else -> {
        // The else branch serves id 13 and any id outside 0 to 12. For example, classId 99 also
        // shows home_welcome_set_up_ai.
        val scope: RowScope = p0 as RowScope
        val composer: Composer = p1 as Composer
        val changed: Int = (p2 as Number).toInt()
        if (changed and 0b0001_0001 xor 0b00010000 != 0 || !composer.skipping) {
          TextMMD(
            Words.resources?.getString(R.string.home_welcome_set_up_ai) ?: Words.English.format(
              arrayOf(),
              `NetworkType$EnumUnboxingLocalUtility`.m(R.string.home_welcome_set_up_ai, Words.English.names, Words.English.strings) as String? ?: "",
            ),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            0,
            0,
            131070,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
    }
    // Every path returns Unit, since the bodies only emit UI.
    return Unit
  }

  public companion object {
    @JvmField public val OPEN_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(1)

    @JvmField public val ADD_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(2)

    @JvmField public val SAVE_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(3)

    @JvmField public val REMOVE_KEY_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(4)

    @JvmField public val SAVE_LABEL_ALT: SnipsScreenLambda1 = SnipsScreenLambda1(5)

    @JvmField public val REMOVE_KEY_LABEL_ALT: SnipsScreenLambda1 = SnipsScreenLambda1(6)

    @JvmField public val SEARCH_NONE_NOTE: SnipsScreenLambda1 = SnipsScreenLambda1(7)

    @JvmField public val CONNECT_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(8)

    /**
     * Callers must invoke this with an Int string id as the first argument, not a scope.
     */
    @JvmField public val STRING_NOTE: SnipsScreenLambda1 = SnipsScreenLambda1(9)

    @JvmField public val DISCONNECT_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(10)

    /**
     * Id 0 is the snips_none note wrapped by SnipsScreenSingletons.lambda_1.
     */
    @JvmField public val INSTANCE: SnipsScreenLambda1 = SnipsScreenLambda1(0)

    /**
     * SpeakerNameScreenSingletons uses this for the common_save label.
     */
    @JvmField public val SPEAKER_NAME_SAVE_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(11)

    @JvmField public val ADD_PODCAST_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(12)

    @JvmField public val SET_UP_AI_LABEL: SnipsScreenLambda1 = SnipsScreenLambda1(13)
  }
}
