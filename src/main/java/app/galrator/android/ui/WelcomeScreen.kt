/*
 * The Welcome page, shown once over Home on the first launch while no podcast is followed: it
 * offers to add a podcast or to set up AI editing (the Welcome lambda's cases 0 and default).
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.text.TextMMD

/** The first-launch page: add a podcast, or set up AI editing (WelcomeScreen lambda cases 0 and default). */
@Composable
fun WelcomeScreen(nav: Nav) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.home_welcome_title), nav)
        Column(Modifier.padding(Space.Margin), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Note(Words.of(R.string.home_welcome_intro))
            ButtonMMD(onClick = remember(nav) { OpenScreenAction(0, nav) as () -> Unit }) {
                TextMMD(Words.of(R.string.home_add_podcast), color = Color.White)
            }
            SectionTitle(Words.of(R.string.home_welcome_ai_title))
            OutlinedButtonMMD(onClick = remember(nav) { OpenScreenAction(-1, nav) as () -> Unit }) {
                TextMMD(Words.of(R.string.home_welcome_set_up_ai))
            }
        }
    }
}
