/*
 * Provides one Compose content lambda for each classId from 0 to 29. Each lambda is a small piece
 * of common UI: an icon, a note, a section title, a value row, a plus or minus glyph, or a column
 * holding a QR code. The composer calls invoke with its change flags, and invoke branches on
 * classId to either emit that piece or skip the group when nothing changed. Localized text comes
 * from Words.resources when it is set, and from the English table in Words.English otherwise. The
 * companion keeps one shared instance for each classId, and invoke reads no state other than
 * classId.
 */
package app.galrator.android.ui

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.work.WorkManager
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import kotlin.io.ByteStreamsKt
import kotlin.math.MathKt
import kotlin.text.RegexKt

/** Composable lambdas of the common UI; [classId] selects which one runs. */
public class CommonLambda1(val classId: Int) : Function2<ComposerImpl, Int, Unit> {
  /**
   * Every branch starts with the same skip test. The low two bits of changed equal 2 only when the
   * caller reports no change, and the content is skipped only if the composer also allows
   * skipping. For example, changed = 6 gives 6 and 3 = 2, so a skipping composer jumps to the
   * group end; changed = 1 gives 1, so the content is emitted again.
   */
  public override fun invoke(composer: ComposerImpl, changed: Int) {
    // Several ids emit identical content: 7 and 22, 8 and 23, 9 and 24, 13 and 14, 16 and 27, and
    // 17 and 28. Editing one of them leaves its twin unchanged. Any id not listed falls through to
    // the last branch.
    when (this.classId) {
      0 -> {
        // Ids 0 and 3 emit nothing. When the skip test fails the branch simply returns, so these
        // ids act as empty content.
        if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        }
      }

      1 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          // Without resources, fall back to the bundled English strings
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            // The resource id is mapped to a key through names, and that key to the English text
            // through strings. A null result becomes an empty string, so Note always receives a
            // non-null String.
            val english: String? = Words.English.strings[Words.English.names[R.string.settings_coffee_note]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.settings_coffee_note)
          }
          // The note sits 12 dp below whatever precedes it.
          CommonKt.Note(text, Modifier.padding(top = 12.dp), composer, 48, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Builds a full-width column by hand, 16 dp below the previous content, with its children
      // centered horizontally: a QR code, a localized caption and a fixed label.
      2 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val modifier: Modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
          val arrangement: Arrangement.Vertical = Arrangement.Top
          val alignment: Alignment.Horizontal = Alignment.CenterHorizontally
          // The measure policy depends only on the arrangement and alignment, so it can be
          // computed before the node exists and applied to the node afterwards.
          val column: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, 48)
          // The key hash, the composition locals and the materialized modifier are captured before
          // the node group opens, then written into the node by the setters below.
          val keyHash: Int = composer.compoundKeyHash
          val currentCompositionLocalMap: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
          val materialized: Modifier = composer.materializeModifier(modifier)
          val constructor = ComposeUiNode.Constructor
          // Opens the node group. It must be matched by composer.end(true) after the children, or
          // the composer's group structure is left unbalanced.
          composer.startReusableNode()
          // On first composition a new layout node is created. On recomposition the existing node
          // is reused, and only the setters below update it.
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          AnchoredGroupPath.set_impl(composer, column, ComposeUiNode.SetMeasurePolicy)
          AnchoredGroupPath.set_impl(composer, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
          val setKeyHash = ComposeUiNode.SetCompositeKeyHash
          // The key hash is written to the node only on insertion or when it differs from the
          // remembered value, so an unchanged hash triggers no apply call on recomposition.
          if (composer.inserting || composer.rememberedValue() != keyHash) {
            composer.updateRememberedValue(keyHash)
            composer.apply(keyHash, setKeyHash)
          }
          // The modifier is set last, once the measure policy, locals and key hash are in place.
          AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.SetModifier)
          // Everything emitted from here up to composer.end becomes a child of this column.
          MathKt.QrCode_ziNgDLE(200, composer, 54)
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            val english: String? = Words.English.strings[Words.English.names[R.string.settings_coffee_scan]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.settings_coffee_scan)
          }
          val local = TypographyKt.LocalTypography
          // Typography is read from the LocalTypography composition local, so the caption follows
          // whatever theme the caller provides.
          val bodyMedium: TextStyle = (composer.consume(local) as Typography).bodyMedium
          // The caption sits 8 dp below the QR code and is centered to line up with the column's
          // centered alignment.
          TextMMD(text, Modifier.padding(top = 8.dp), 0L, 0L, null, null, null, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null, bodyMedium, composer, 48, 0, 65020)
          val labelMedium: TextStyle = (composer.consume(local) as Typography).labelMedium
          // This label is a fixed literal that does not go through Words, so it is the same in
          // every language.
          TextMMD("maker.example/coffee", null, 0L, 0L, null, null, null, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null, labelMedium, composer, 6, 0, 65022)
          // Closes the node group opened by startReusableNode.
          composer.end(true)
        } else {
          composer.skipToGroupEnd()
        }
      }

      3 -> {
        if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        }
      }

      // Ids 4 through 9 each draw a single icon. Ids 5 and 6 differ only in the boolean passed to
      // PlayPauseIcon_rAjV9yQ.
      4 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.StopIcon_kHDZbjc(0f, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      5 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.PlayPauseIcon_rAjV9yQ(true, 18, composer, 54)
        } else {
          composer.skipToGroupEnd()
        }
      }

      6 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.PlayPauseIcon_rAjV9yQ(false, 18, composer, 54)
        } else {
          composer.skipToGroupEnd()
        }
      }

      7 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.DownloadIcon_kHDZbjc(0f, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      8 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.ChapterListIcon__orJrPs(20, 6, 2, composer, false)
        } else {
          composer.skipToGroupEnd()
        }
      }

      9 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.ScissorsIcon_kHDZbjc(0f, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Ids 10 and 11 pair a label with a value in a ValueRow. Both strings come from Words.of
      // instead of the inline resources-or-English lookup used by the other branches.
      10 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          SettingsScreensKt.ValueRow(Words.of(R.string.settings_made_by), Words.of(R.string.settings_made_by_value), composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      11 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          SettingsScreensKt.ValueRow(Words.of(R.string.settings_questions), Words.of(R.string.settings_questions_value), composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      12 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            val english: String? = Words.English.strings[Words.English.names[R.string.settings_doc_in_english]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.settings_doc_in_english)
          }
          // The localized text is wrapped as a Note block and rendered through DocBlock.
          ByteStreamsKt.DocBlock(Doc.Block.Note(text), composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Ids 13 and 14 both draw CloseX with no modifier.
      13 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          CommonKt.CloseX(null, composer, 0, 1)
        } else {
          composer.skipToGroupEnd()
        }
      }

      14 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          CommonKt.CloseX(null, composer, 0, 1)
        } else {
          composer.skipToGroupEnd()
        }
      }

      15 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.TranscriptIcon__orJrPs(26, 6, 2, composer, false)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Ids 16 and 17, and again 27 and 28, draw a bold minus or plus sign in the theme's
      // titleMedium style. The minus is the typographic minus sign, not an ASCII hyphen.
      16 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val titleMedium: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
          TextMMD("−", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleMedium, composer, 196614, 0, 65502)
        } else {
          composer.skipToGroupEnd()
        }
      }

      17 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val titleMedium: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
          TextMMD("+", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleMedium, composer, 196614, 0, 65502)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Ids 18 and 19 each show one localized string as plain text, with every style argument left
      // at its default.
      18 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            val english: String? = Words.English.strings[Words.English.names[R.string.home_playlist_name]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.home_playlist_name)
          }
          TextMMD(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        } else {
          composer.skipToGroupEnd()
        }
      }

      19 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            val english: String? = Words.English.strings[Words.English.names[R.string.app_report_placeholder]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.app_report_placeholder)
          }
          TextMMD(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        } else {
          composer.skipToGroupEnd()
        }
      }

      20 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          WorkManager.Magnifier_kHDZbjc(24, composer, 6, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Draws a hairline 8 dp below the previous content, then the localized section title beneath
      // it.
      21 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          CommonKt.Hairline(Modifier.padding(top = 8.dp), composer, 6, 0)
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            val english: String? = Words.English.strings[Words.English.names[R.string.home_latest_episodes]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.home_latest_episodes)
          }
          CommonKt.SectionTitle(text, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      22 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.DownloadIcon_kHDZbjc(0f, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      23 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.ChapterListIcon__orJrPs(20, 6, 2, composer, false)
        } else {
          composer.skipToGroupEnd()
        }
      }

      24 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          RegexKt.ScissorsIcon_kHDZbjc(0f, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Follows the same hand-built column sequence as id 2, but with a plain modifier and start
      // alignment. Its children are a section title followed by a note.
      25 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val modifier: Modifier = Modifier.Companion
          val rowOrColumnMeasurePolicy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
          val keyHash: Int = composer.compoundKeyHash
          val currentCompositionLocalMap: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
          val materialized: Modifier = composer.materializeModifier(modifier)
          val constructor = ComposeUiNode.Constructor
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          AnchoredGroupPath.set_impl(composer, rowOrColumnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
          AnchoredGroupPath.set_impl(composer, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
          val setKeyHash = ComposeUiNode.SetCompositeKeyHash
          // As in id 2, the key hash is pushed to the node only when it is new or has changed.
          if (composer.inserting || composer.rememberedValue() != keyHash) {
            composer.updateRememberedValue(keyHash)
            composer.apply(keyHash, setKeyHash)
          }
          AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.SetModifier)
          CommonKt.SectionTitle(Words.of(R.string.home_also_playlist), composer, 0)
          CommonKt.Note(Words.of(R.string.home_also_playlist_none), null, composer, 0, 2)
          // Pairs with the startReusableNode call above; without it the column group would stay
          // open.
          composer.end(true)
        } else {
          composer.skipToGroupEnd()
        }
      }

      // Id 26 shows only a localized section title, using the same resources-or-English lookup.
      26 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val resources: Resources? = Words.resources
          val text: String = if (resources == null) {
            val english: String? = Words.English.strings[Words.English.names[R.string.home_learned]]
            Words.English.format(arrayOf<Any>(), english ?: "")
          } else {
            resources.getString(R.string.home_learned)
          }
          CommonKt.SectionTitle(text, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
      }

      27 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val titleMedium: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
          TextMMD("−", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleMedium, composer, 196614, 0, 65502)
        } else {
          composer.skipToGroupEnd()
        }
      }

      28 -> {
        if ((changed and 3) != 2 || !composer.skipping) {
          val titleMedium: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
          TextMMD("+", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleMedium, composer, 196614, 0, 65502)
        } else {
          composer.skipToGroupEnd()
        }
      }

      else -> {
        // Reached for classId 29 and any other id not listed above. It draws a Hairline with no
        // modifier.
        if ((changed and 3) != 2 || !composer.skipping) {
          CommonKt.Hairline(null, composer, 0, 1)
        } else {
          composer.skipToGroupEnd()
        }
      }
    }
  }

  /**
   * Holds one shared instance per id from 0 to 29. INSTANCE holds id 0, and each of the others
   * carries its id in its name. Because invoke depends on nothing but classId, the same instance
   * can be passed from every call site.
   */
  public companion object {
    @JvmField
    public val INSTANCE: CommonLambda1 = CommonLambda1(0)

    @JvmField
    public val INSTANCE1: CommonLambda1 = CommonLambda1(1)

    @JvmField
    public val INSTANCE10: CommonLambda1 = CommonLambda1(10)

    @JvmField
    public val INSTANCE11: CommonLambda1 = CommonLambda1(11)

    @JvmField
    public val INSTANCE12: CommonLambda1 = CommonLambda1(12)

    @JvmField
    public val INSTANCE13: CommonLambda1 = CommonLambda1(13)

    @JvmField
    public val INSTANCE14: CommonLambda1 = CommonLambda1(14)

    @JvmField
    public val INSTANCE15: CommonLambda1 = CommonLambda1(15)

    @JvmField
    public val INSTANCE16: CommonLambda1 = CommonLambda1(16)

    @JvmField
    public val INSTANCE17: CommonLambda1 = CommonLambda1(17)

    @JvmField
    public val INSTANCE18: CommonLambda1 = CommonLambda1(18)

    @JvmField
    public val INSTANCE19: CommonLambda1 = CommonLambda1(19)

    @JvmField
    public val INSTANCE2: CommonLambda1 = CommonLambda1(2)

    @JvmField
    public val INSTANCE20: CommonLambda1 = CommonLambda1(20)

    @JvmField
    public val INSTANCE21: CommonLambda1 = CommonLambda1(21)

    @JvmField
    public val INSTANCE22: CommonLambda1 = CommonLambda1(22)

    @JvmField
    public val INSTANCE23: CommonLambda1 = CommonLambda1(23)

    @JvmField
    public val INSTANCE24: CommonLambda1 = CommonLambda1(24)

    @JvmField
    public val INSTANCE25: CommonLambda1 = CommonLambda1(25)

    @JvmField
    public val INSTANCE26: CommonLambda1 = CommonLambda1(26)

    @JvmField
    public val INSTANCE27: CommonLambda1 = CommonLambda1(27)

    @JvmField
    public val INSTANCE28: CommonLambda1 = CommonLambda1(28)

    /**
     * Id 29 has no branch of its own, so it takes the else branch in invoke.
     */
    @JvmField
    public val INSTANCE29: CommonLambda1 = CommonLambda1(29)

    @JvmField
    public val INSTANCE3: CommonLambda1 = CommonLambda1(3)

    @JvmField
    public val INSTANCE4: CommonLambda1 = CommonLambda1(4)

    @JvmField
    public val INSTANCE5: CommonLambda1 = CommonLambda1(5)

    @JvmField
    public val INSTANCE6: CommonLambda1 = CommonLambda1(6)

    @JvmField
    public val INSTANCE7: CommonLambda1 = CommonLambda1(7)

    @JvmField
    public val INSTANCE8: CommonLambda1 = CommonLambda1(8)

    @JvmField
    public val INSTANCE9: CommonLambda1 = CommonLambda1(9)
  }
}
