/*
 * Pairs the optional groq and gemini strings inside SetupQr.Keys.
 */
package app.galrator.android.model

object SetupQr {
    data class Keys(val groq: String?, val gemini: String?)
}
