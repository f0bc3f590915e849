/*
 * The first launch: with no podcasts the app opens on Welcome over Home, whose buttons lead to
 * adding a podcast and to the AI settings; back pops a screen.
 */
package app.galrator.android.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.galrator.android.AppRun
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    private val ui = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(AppRun()).around(ui)

    private val stack get() = ui.activity.stack.toList()

    @Test
    fun welcomeLeadsToAddingAPodcastOrToTheAiSettingsAndBackPops() {
        assertEquals(listOf(Screen.Home, Screen.Welcome), stack)
        ui.onNodeWithText("Add a podcast").performClick()
        assertEquals(listOf(Screen.Home, Screen.Add), stack)
        ui.runOnUiThread { ui.activity.onBackPressedDispatcher.onBackPressed() }
        ui.waitForIdle()
        assertEquals(listOf<Screen>(Screen.Home), stack)
        // Welcome shows once; opened again, its other button leads to the AI settings.
        ui.runOnUiThread { ui.activity.stack.add(Screen.Welcome) }
        ui.onNodeWithText("Set up AI editing").performClick()
        assertEquals(listOf(Screen.Home, Screen.Settings, Screen.SettingsAi), stack)
    }
}
