/*
 * Test helpers, not app code: steps the UI tests share.
 */
package app.galrator.android.ui

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import app.galrator.android.MainActivity
import app.galrator.android.Screen

/** Feedback is app-wide: expires every banner left up (by earlier tests too), so a test sees only its own. */
fun clearBanners() {
    while (true) Feedback.queue.active?.let { Feedback.queue.expire(it.id) } ?: break
    Feedback.publish()
}

/** Pushes [screen] onto the activity's stack, as the app's links do, and waits for it to show. */
fun AndroidComposeTestRule<*, MainActivity>.open(screen: Screen) {
    runOnUiThread { activity.stack.add(screen) }
    waitForIdle()
}
