/*
 * Wraps the shared common_save label body once so the speaker name screen can reuse it.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

public object SpeakerNameScreenSingletons {
  @JvmField public val lambda_1: @Composable RowScope.() -> Unit = { SnipsScreenLambda1.SPEAKER_NAME_SAVE_LABEL(this) }
}
