package app.galrator.android.edit

/** Gemini's per-minute limit, with [seconds] to wait. */
internal class GeminiLimitMinute(val seconds: Long) : Gemini.Limit()
