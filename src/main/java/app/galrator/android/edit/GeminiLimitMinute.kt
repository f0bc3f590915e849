package app.galrator.android.edit

import androidx.work.WorkManager

/** Gemini's per-minute limit, with [seconds] to wait. */
internal class GeminiLimitMinute(val seconds: Long) : WorkManager()
