/*
 * Shows the notice sheet when the pending ticket belongs to this episode; otherwise it closes only
 * an open notice sheet.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import app.galrator.android.model.Episode
import app.galrator.android.play.NoticeGate

suspend fun noticeSheetSync(episode: Episode, notice: MutableState<NoticeGate.Ticket?>, sheet: MutableState<Sheet?>) {
    if (notice.value?.episode == episode.id) sheet.value = Sheet.Notice
    else if (sheet.value == Sheet.Notice) sheet.value = null
}
