package app.galrator.android.edit

import java.io.IOException

/** The free daily limit was reached; it resets at midnight Pacific. */
internal class GeminiDailyLimit(val until: Long) : IOException("Free daily limit reached. It resets at midnight Pacific.")
