/*
 * Wraps the shared common_save label body once so the speaker name screen can reuse it.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

public object SpeakerNameScreenSingletons {
  @JvmField public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda1.SPEAKER_NAME_SAVE_LABEL, false, -1514841869)
}
