/*
 * Runs the app's zero-argument callbacks, each picked by the integer given at construction, in one
 * `when`. Some cases change shared state (settings, the player, the feedback queue, the ChatGPT
 * session, WebView storage). Others build values: Compose state holders, an icon, a tiled brush, a
 * map of resource ids. Cases with no `return` of their own end at the shared `return Unit`. Cases
 * 16 to 18 build a new instance with another id and call it through `Feedback.onMain`, so the
 * queue logic stays in cases 14 and 15.
 */
package app.galrator.android

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.galrator.android.edit.ChatGPT
import app.galrator.android.ui.Feedback
import app.galrator.android.ui.Pane
import app.galrator.android.ui.reopenPane
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** Zero-argument callbacks, picked by [classId]. */
internal class ActionsLambda6(private val classId: Int) : () -> Any? {
  override fun invoke(): Any? {
    when (classId) {
      0 -> {}
      1 -> {
        // Every configured key and session token
        val v = settings.v
        val session = ChatGPT.session
        return listOf(v.groqKey, v.geminiKey, v.notionKey, v.readwiseKey) +
          listOfNotNull(session.value?.accessToken, session.value?.refreshToken)
      }
      2 -> return settings.v.hideExplicit
      3 -> player.toggle()
      4 -> {
        // Reads the English strings from the res XML and maps resource ids to their names
        val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        // If the folder is missing, `listFiles` returns null and the empty array makes the loop do
        // nothing, so `names` may still be filled.
        val files = File("src/main/res/values").listFiles { file -> file.extension == "xml" } ?: emptyArray()
        for (file in files) {
          val childNodes = builder.parse(file).documentElement.childNodes
          for (i in 0 until childNodes.length) {
            // Text and comment nodes between entries are skipped; only elements are read.
            val element = childNodes.item(i) as? Element ?: continue
            when (element.tagName) {
              "string" ->
                Words.English.strings[element.getAttribute("name")] = Words.English.plain(element.textContent)
              "plurals" ->
                Words.English.plurals[element.getAttribute("name")] =
                  (0 until element.childNodes.length)
                    .mapNotNull { element.childNodes.item(it) as? Element }
                    .associate { it.getAttribute("quantity") to Words.English.plain(it.textContent) }
            }
          }
        }
        val names = HashMap<Int, String>()
        for (kind in listOf("string", "plurals")) {
          // A missing `R` inner class throws inside `runCatching` and is skipped, so the other
          // kind is still mapped.
          runCatching {
            for (field in Class.forName("app.kompakt.podcasts.R\$$kind").fields) {
              names[field.getInt(null)] = field.name
            }
          }
        }
        return names
      }
      5 -> return false
      6 -> return emptyList<Any>()
      7 -> {
        // Three horizontal tracks, each with a round knob
        val builder = ImageVector.Builder("Sliders", 24.dp, 24.dp, 24f, 24f)
        // Each pair is a track's y and its knob's x. For (6, 15) the track runs from 3 to 12.8,
        // leaves a gap, and goes on from 17.2 to 21.
        for ((y, knob) in listOf(6f to 15f, 12f to 9f, 18f to 14f)) {
          builder.path(stroke = SolidColor(Color.Black), strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round) {
            moveTo(3f, y)
            lineTo(knob - 2.2f, y)
            moveTo(knob + 2.2f, y)
            lineTo(21f, y)
            moveTo(knob - 2.2f, y)
            // Two half-circle arcs of radius 2.2 go from the left edge of the gap to the right
            // edge and back, drawing the knob in the gap.
            arcToRelative(2.2f, 2.2f, 0f, true, true, 2 * 2.2f, 0f)
            arcToRelative(2.2f, 2.2f, 0f, true, true, -2 * 2.2f, 0f)
            close()
          }
        }
        return builder.build()
      }
      8 -> player.toggle()
      9 -> {
        // The stored session is cleared first, so it is gone even if clearing the WebView stores
        // below throws and is swallowed.
        ChatGPT.store(null)
        runCatching {
          val cookies = CookieManager.getInstance()
          cookies.removeAllCookies(null)
          cookies.flush()
          WebStorage.getInstance().deleteAllData()
        }
      }
      10 -> settings.update { copy(hideExplicit = !hideExplicit) }
      11 -> settings.update { copy(autoTranscribe = !autoTranscribe) }
      12 -> return mutableStateOf("")
      13 -> {
        val queue = Feedback.queue
        // The active entry is dropped only if it is protected, while every pending offer is
        // dropped.
        val dropped = listOfNotNull(queue.active).filter { it.protected } + queue.offers.toList()
        // The queue is emptied before any `onExpire` runs, so those callbacks see an empty queue.
        queue.active = null
        queue.offers.clear()
        queue.notice = null
        for (entry in dropped) {
          entry.onExpire?.invoke()
        }
        Feedback.publish()
      }
      14 -> {
        val queue = Feedback.queue
        val entry = queue.active?.takeIf { it.protected }
        if (entry != null) {
          // The queue moves on before the action runs, so an action that adds new feedback does
          // not have it replaced by this advance.
          queue.advance()
          entry.onAction?.invoke()
        }
        Feedback.publish()
      }
      15 -> {
        val queue = Feedback.queue
        val active = queue.active
        // A protected active entry stays until case 14 or case 13 removes it.
        if (active == null || !active.protected) queue.advance()
        Feedback.publish()
      }
      16 -> Feedback.onMain { ActionsLambda6(15)() }
      17 -> Feedback.onMain { ActionsLambda6(14)() }
      18 -> Feedback.onMain { ActionsLambda6(15)() }
      19 -> {}
      20 -> return null
      21 -> {}
      22 -> {
        val state = mutableStateOf(reopenPane ?: Pane.Art)
        // The pending pane is used once; the next call starts at `Pane.Art` unless it is set
        // again.
        reopenPane = null
        return state
      }
      23 -> {
        // Repeating 4x4 tile with two black dots
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, 0xFF000000.toInt())
        bitmap.setPixel(2, 2, 0xFF000000.toInt())
        return ShaderBrush(BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT))
      }
      24 -> {}
      25 -> {
        val v = settings.v
        var tab = 0
        if (!v.tabOn(0)) {
          // Tabs 3 and 4 are never picked as the fallback. With tabOrder [3, 1, 2], tab 0 off and
          // tab 1 on, the result is 1. With no match it stays 0.
          tab = v.tabOrder.firstOrNull { it !in setOf(3, 4) && v.tabOn(it) } ?: 0
        }
        return mutableIntStateOf(tab)
      }
      26 -> return mutableStateOf(false)
      27 -> Actions.refresh()
      28 -> Actions.refresh()
      else -> return Icons.AutoMirrored.Filled.KeyboardArrowLeft
    }
    return Unit
  }
}
