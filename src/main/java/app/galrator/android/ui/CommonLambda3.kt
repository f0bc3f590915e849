/*
 * Renders one of thirty fixed pieces of composable UI, chosen by an integer id, behind an
 * invoke operator so the companion's shared instances can be passed around as plain values. A caller invokes an instance with a payload; invoke draws Content(payload).
 * Content switches on id. Most branches show one localized string resolved through
 * text, while a few cast the payload to a Color, a Lesson or a list of strings and build richer
 * content from it, so the payload type must match the id.
 */
package app.galrator.android.ui

import com.calralin.mmd.components.text.TextMMD
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.galrator.android.Words
import app.galrator.android.model.Lesson
import app.kompakt.podcasts.R

/** Resolves a string from the app resources, or from the built-in English table while no resources are set. */
private fun text(id: Int, vararg args: Any?): String {
  val resources = Words.resources
  return if (resources == null) {
    // With no resources, the id is mapped to a name and the name to an English pattern, and format
    // applies args to that pattern; a name with no English string falls back to an empty pattern.
    Words.English.format(args, Words.English.strings[Words.English.names[id]] ?: "")
  } else if (args.isEmpty()) {
    // Calling the single-argument form when there are no args keeps a string from being run
    // through formatting, so a literal percent sign in it is not read as a format specifier.
    resources.getString(id)
  } else {
    resources.getString(id, *args)
  }
}

/** Shared composable content for several screens, chosen by [id]. */
/** Opens [link] through an ACTION_VIEW intent; when no installed app handles it, the tap does nothing. */
private fun openLink(context: Context, link: String) {
  try {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
  } catch (e: ActivityNotFoundException) {
  }
}

class CommonLambda3(val id: Int) {
  /** Draws the content of [id] for the payload [p1]. */
  @Composable
  operator fun invoke(p1: Any) {
    Content(p1)
  }

  @Composable
  private fun Content(p1: Any) {
    // Each branch that casts p1 throws ClassCastException if it receives a payload of another
    // type; branches that ignore p1 accept anything.
    when (id) {
      0 -> {
        // Id 0 draws a bold white letter centered on a black box with 2.dp rounded corners,
        // filling whatever size the caller's layout allows.
        Box(
            Modifier.fillMaxSize().background(Color.Black, RoundedCornerShape(2.dp)),
            contentAlignment = Alignment.Center,
        ) {
          TextMMD(
              "E",
              color = Color.White,
              fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.labelSmall,
          )
        }
      }
      1 -> TextMMD(text(R.string.settings_coffee_open))
      2 -> TextMMD(text(R.string.common_try_again))
      3 -> TextMMD(text(R.string.home_process_episode))
      // Only ids 4 and 5 add 8.dp of top padding to their note; the other Note branches pass no
      // modifier.
      4 -> Note(text(R.string.home_search_reading), Modifier.padding(top = 8.dp))
      5 -> Note(text(R.string.home_search_none), Modifier.padding(top = 8.dp))
      6 -> TextMMD(text(R.string.common_done))
      7 -> TextMMD(text(R.string.settings_instructions_clear))
      8 -> TextMMD(text(R.string.common_try_again))
      9 -> TextMMD(text(R.string.home_move_start_without))
      10 -> TextMMD(text(R.string.home_moved_open))
      11 -> TextMMD(text(R.string.home_moved_remove))
      12 -> TextMMD(text(R.string.common_delete), fontSize = 22.sp, fontWeight = FontWeight.Bold)
      13 -> MoreIcon(0.dp)
      14 -> {
        // Id 14 expects p1 to be a boxed Color, which tints the link icon.
        val tint = p1 as Color
        LinkIcon(tint, 0.dp)
      }
      15 -> TextMMD(text(R.string.common_cancel))
      16 -> Note(text(R.string.home_playlist_empty))
      17 -> TextMMD(text(R.string.common_play))
      18 -> SectionTitle(text(R.string.home_new_playlist))
      19 -> TextMMD(text(R.string.home_create_playlist))
      20 -> TextMMD(text(R.string.app_report_send))
      21 -> {
        val lesson = p1 as Lesson
        Column(Modifier.fillMaxWidth().padding(Space.Margin, 8.dp, Space.Margin, 8.dp)) {
          val label = lesson.label
          // For kind "keptCut", the message depends on whether a label exists and whether the text
          // is empty. For example, label "Intro" with empty text selects work_lesson_kept_cut with
          // only the label. Any kind other than keptCut or skippedChapter uses
          // work_lesson_skipped.
          val summary =
              when (lesson.kind) {
                "keptCut" ->
                    if (label != null && lesson.text.isEmpty()) {
                      text(R.string.work_lesson_kept_cut, label)
                    } else if (label != null) {
                      text(R.string.work_lesson_kept_cut_text, label, lesson.text)
                    } else if (lesson.text.isEmpty()) {
                      text(R.string.work_lesson_kept_a_cut)
                    } else {
                      text(R.string.work_lesson_kept_a_cut_text, lesson.text)
                    }
                "skippedChapter" -> text(R.string.work_lesson_switched_off, lesson.text)
                else -> text(R.string.work_lesson_skipped, lesson.text)
              }
          // The summary may wrap to three lines before it is cut with an ellipsis, while the
          // episode title below always stays on one line.
          TextMMD(
              summary,
              overflow = TextOverflow.Ellipsis,
              maxLines = 3,
              style = MaterialTheme.typography.bodyMedium,
          )
          TextMMD(
              lesson.episodeTitle,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
              style = MaterialTheme.typography.labelSmall,
          )
        }
        // The divider sits outside the Column, so it is emitted after the padded block as a
        // sibling in whatever layout hosts this content.
        RowDivider()
      }
      22 -> {
        @Suppress("UNCHECKED_CAST")
        val para = p1 as List<String>
        val context = LocalContext.current
        // remember is keyed on para, so the notes text is rebuilt only when a different list
        // arrives, not on every recomposition.
        val notes =
            remember(para) {
              // Each link passed to the callback is parsed as a URI and opened through an
              // ACTION_VIEW intent started from the current context.
              notesText(para) { link -> openLink(context, link) }
            }
        TextMMD(
            notes,
            Modifier.padding(horizontal = Space.Margin, vertical = 4.dp),
            style = MaterialTheme.typography.bodySmall,
        )
      }
      23 -> Note(text(R.string.home_downloads_empty))
      24 -> Note(text(R.string.home_empty_add))
      25 -> TextMMD(text(R.string.common_add))
      // Id 26 renders exactly the same content as id 22.
      26 -> {
        @Suppress("UNCHECKED_CAST")
        val para = p1 as List<String>
        val context = LocalContext.current
        val notes =
            remember(para) {
              notesText(para) { link -> openLink(context, link) }
            }
        TextMMD(
            notes,
            Modifier.padding(horizontal = Space.Margin, vertical = 4.dp),
            style = MaterialTheme.typography.bodySmall,
        )
      }
      27 -> TextMMD(text(R.string.settings_background_open_battery))
      28 -> TextMMD(text(R.string.settings_sign_out))
      else -> TextMMD(text(R.string.settings_add_import))
    }
  }

  /**
   * Each id from 0 to 29 has one shared instance. INSTANCE is id 0, and INSTANCE29 is the only
   * instance that reaches the else branch of Content.
   */
  companion object {
    @JvmField val INSTANCE = CommonLambda3(0)
    @JvmField val INSTANCE1 = CommonLambda3(1)
    @JvmField val INSTANCE2 = CommonLambda3(2)
    @JvmField val INSTANCE3 = CommonLambda3(3)
    @JvmField val INSTANCE4 = CommonLambda3(4)
    @JvmField val INSTANCE5 = CommonLambda3(5)
    @JvmField val INSTANCE6 = CommonLambda3(6)
    @JvmField val INSTANCE7 = CommonLambda3(7)
    @JvmField val INSTANCE8 = CommonLambda3(8)
    @JvmField val INSTANCE9 = CommonLambda3(9)
    @JvmField val INSTANCE10 = CommonLambda3(10)
    @JvmField val INSTANCE11 = CommonLambda3(11)
    @JvmField val INSTANCE12 = CommonLambda3(12)
    @JvmField val INSTANCE13 = CommonLambda3(13)
    @JvmField val INSTANCE14 = CommonLambda3(14)
    @JvmField val INSTANCE15 = CommonLambda3(15)
    @JvmField val INSTANCE16 = CommonLambda3(16)
    @JvmField val INSTANCE17 = CommonLambda3(17)
    @JvmField val INSTANCE18 = CommonLambda3(18)
    @JvmField val INSTANCE19 = CommonLambda3(19)
    @JvmField val INSTANCE20 = CommonLambda3(20)
    @JvmField val INSTANCE21 = CommonLambda3(21)
    @JvmField val INSTANCE22 = CommonLambda3(22)
    @JvmField val INSTANCE23 = CommonLambda3(23)
    @JvmField val INSTANCE24 = CommonLambda3(24)
    @JvmField val INSTANCE25 = CommonLambda3(25)
    @JvmField val INSTANCE26 = CommonLambda3(26)
    @JvmField val INSTANCE27 = CommonLambda3(27)
    @JvmField val INSTANCE28 = CommonLambda3(28)
    @JvmField val INSTANCE29 = CommonLambda3(29)
  }
}
