/*
 * Draws one of two link rows in a show's settings. Each row summarises the show's own rules, falls
 * back to app-wide settings where the show has none, and opens a deeper screen when clicked.
 * classId 0 gives the new-episodes row, and any other value gives the listening row. Each click
 * opens that part of the show's settings.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.kompakt.podcasts.R

/** A string from the loaded resources, or from the built-in English table while there are none. */
private fun plainString(id: Int): String {
  val resources = Words.resources
  return if (resources == null) English.format(arrayOf<Any>(), English.strings[English.names[id]] ?: "") else resources.getString(id)
}

/** One link row of a show's settings, picked by [classId]: new episodes and the feed, or listening. */
internal class ShowSettingsDetailsLambda(private val rules: ShowRules, private val nav: Nav, private val id: String, private val settings: MutableState<Settings.Values>, private val classId: Int) {
  @Composable
  operator fun invoke() {
    when (classId) {
      0 -> {
        // A show without its own feed limit uses the app-wide limit from settings.
        val limit = rules.feedLimit ?: settings.value.feedLimit
        val left = Words.of(R.string.home_show_new_episodes)
        // The feed part is left out when new episodes are set to "ignore". A negative limit shows
        // the whole-feed text. Otherwise the limit picks the plural form and is shown as the
        // number, so 5 reads as up to 5.
        val right = policyLabel(rules.newEpisodes, "edit") + if (rules.newEpisodes == "ignore") "" else " · " + if (limit < 0) Words.of(R.string.home_feed_all) else Words.many(R.plurals.home_feed_up_to, limit, Words.number(limit))
        val toFeed = remember(nav, id) { { nav.open(Screen.ShowSettingsPart(id, "feed")) }  }
        SettingsLink(left, right, toFeed)
      }
      else -> {
        // With no per-show speed, the usual-speed text is shown. A speed of exactly 1 shows the
        // normal text, and any other speed, such as 1.5, is formatted by speedText.
        val speed = rules.speed?.let { if (it == 1f) plainString(R.string.home_speed_normal) else speedText(it) } ?: plainString(R.string.home_speed_usual)
        // Clean listening falls back to the app-wide setting when the show has no value of its
        // own.
        val clean = (rules.cleanListening ?: settings.value.cleanListening)
        val left2 = plainString(R.string.home_show_listening)
        // The summary joins the speed text and the clean or not-clean label with a dot separator.
        val right2 = speed + " · ${if (clean) plainString(R.string.home_clean) else plainString(R.string.home_not_clean)}"
        val toListening = remember(nav, id) { { nav.open(Screen.ShowSettingsPart(id, "listening")) }  }
        SettingsLink(left2, right2, toListening)
      }
    }
  }
}
