/*
 * Draws small text composables, each chosen by an integer id. Most ids put a localized label into
 * a row through TextMMD, while ids 0, 7 and 9 draw a Note instead. The companion creates one
 * instance per id, and the screen singleton objects wrap those instances in composable lambdas.
 * Compose then calls invoke with a scope or string id. Every branch runs in the same order: cast
 * the argument, then resolve the text through Words with an English fallback.
 */
package app.galrator.android.ui

import com.calralin.mmd.components.text.TextMMD
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.galrator.android.Words
import app.kompakt.podcasts.R

/**
 * One class serves as fourteen different one-argument composable bodies. classId is a val fixed
 * at construction, so the shared companion instances always run the same branch wherever they are
 * reused.
 */
public class SnipsScreenLambda1(
  // Selects which composable body this instance runs.
  public val classId: Int,
) {
  /**
   * Compose passes the receiver scope (for id 9, a string resource id) as p0. Each cast throws
   * ClassCastException when a caller passes another type.
   */
  @Composable
  operator fun invoke(p0: Any?) {
    // Ids 1 to 6, 8 and 10 to 12 run identical code apart from the string resource. Ids 3, 5 and
    // 11 all show common_save, and ids 4 and 6 both show settings_key_remove, yet each stays a
    // separate instance.
    when (classId) {
      0 -> {
        // Ids 0 and 7 cast p0 to LazyItemScope, so they must be invoked as lazy list item content.
        val scope: LazyItemScope = p0 as LazyItemScope
        // The text comes from Words.resources when it is non-null. Otherwise the id is looked
        // up in Words.English's names and strings, and the text found (or an empty string when
        // that is null) is passed to Words.English.format with an empty argument array.
        Note(
          Words.resources?.getString(R.string.snips_none) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.snips_none]] ?: "",
          ),
        )
      }
      1 -> {
        // Label branches cast p0 to RowScope, so they can only be invoked as row-scoped content.
        val scope: RowScope = p0 as RowScope
        // Every label branch passes its text followed by the same fixed arguments. A change to
        // how labels are drawn must be repeated in each branch.
        TextMMD(
          Words.resources?.getString(R.string.common_open) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.common_open]] ?: "",
          ),
        )
      }
      2 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.common_add) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.common_add]] ?: "",
          ),
        )
      }
      3 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.common_save) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.common_save]] ?: "",
          ),
        )
      }
      4 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.settings_key_remove) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.settings_key_remove]] ?: "",
          ),
        )
      }
      5 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.common_save) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.common_save]] ?: "",
          ),
        )
      }
      6 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.settings_key_remove) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.settings_key_remove]] ?: "",
          ),
        )
      }
      7 -> {
        val scope: LazyItemScope = p0 as LazyItemScope
        // Unlike ids 0 and 9, this note passes an 8 dp top padding modifier instead of null.
        Note(
          Words.resources?.getString(R.string.settings_search_none) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.settings_search_none]] ?: "",
          ),
          Modifier.padding(top = 8.dp),
        )
      }
      8 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.snips_connect) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.snips_connect]] ?: "",
          ),
        )
      }
      9 -> {
        // Id 9 receives a string resource id as p0 rather than a scope. This lets STRING_NOTE show
        // any string through the same lookup and fallback as the fixed notes.
        val text: Int = (p0 as Number).toInt()
        Note(
          Words.resources?.getString(text) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[text]] ?: "",
          ),
        )
      }
      10 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.snips_disconnect) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.snips_disconnect]] ?: "",
          ),
        )
      }
      11 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.common_save) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.common_save]] ?: "",
          ),
        )
      }
      12 -> {
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.home_add_podcast) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.home_add_podcast]] ?: "",
          ),
        )
      }
      else -> {
        // The else branch serves id 13 and any id outside 0 to 12. For example, classId 99 also
        // shows home_welcome_set_up_ai.
        val scope: RowScope = p0 as RowScope
        TextMMD(
          Words.resources?.getString(R.string.home_welcome_set_up_ai) ?: Words.English.format(
            arrayOf(),
            Words.English.strings[Words.English.names[R.string.home_welcome_set_up_ai]] ?: "",
          ),
        )
      }
    }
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
