/*
 * An IOException subtype that carries only its message.
 */
package app.galrator.android.edit

import java.io.IOException

internal class GeminiGone(message: String) : IOException(message)
