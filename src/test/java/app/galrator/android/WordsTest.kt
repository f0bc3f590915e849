/*
 * Words reads the app's strings and plurals, with their arguments, from the resources that aapt
 * built, and answers from its English tables while no resources are set.
 */
package app.galrator.android

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.kompakt.podcasts.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Plain Application as the app class means no app-wide setup runs, yet the resources aapt built
 * are still loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WordsTest {
    /**
     * Words.resources is shared static state; clearing it after each test keeps one test's
     * resources from leaking into the next, whose English-table case needs it null.
     */
    @After
    fun clear() {
        Words.resources = null
    }

    @Test
    fun stringsAndPluralsComeFromTheResourcesWithTheirArguments() {
        Words.resources = ApplicationProvider.getApplicationContext<Application>().resources
        // With resources set, the string is formatted with its argument in place of its
        // placeholder.
        assertEquals("Couldn't follow the show: timeout", Words.of(R.string.app_couldnt_subscribe, "timeout"))
        assertEquals("1 episode", Words.many(R.plurals.home_episodes, 1, "1"))
        // The count 12345 selects the "other" plural, and number formats it with a grouping
        // separator in the test locale, giving "12,345".
        assertEquals("12,345 episodes", Words.many(R.plurals.home_episodes, 12345, Words.number(12345)))
    }

    @Test
    fun withoutResourcesTheEnglishTablesAnswerAndUnknownIdsAreEmpty() {
        val name = "app_couldnt_subscribe"
        // The value is written in escaped resource form, with outer quotes and a backslash before
        // the apostrophe; plain has to unescape it for the assertion below to pass.
        Words.English.strings[name] = Words.English.plain("\"Couldn\\'t follow: %1\$s\"")
        Words.English.plurals["home_episodes"] = mapOf("one" to "%1\$s episode", "other" to "%1\$s episodes")
        assertEquals("Couldn't follow: x", Words.of(R.string.app_couldnt_subscribe, "x"))
        // In English, zero takes the "other" form, so the result is "0 episodes" and not the
        // singular.
        assertEquals("0 episodes", Words.many(R.plurals.home_episodes, 0, "0"))
        // An id that matches no string gives an empty result, not an exception.
        assertEquals("", Words.of(0))
    }
}
