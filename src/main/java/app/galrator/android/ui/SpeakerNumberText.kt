/*
 * Shows a speaker id as text by putting Words.number of it into the player_speaker_number string
 * resource.
 */
package app.galrator.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.galrator.android.Words
import app.kompakt.podcasts.R

@Composable
internal fun SpeakerNumberText(speakerId: Int) {
    Text(Words.of(R.string.player_speaker_number, Words.number(speakerId)))
}
