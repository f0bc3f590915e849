package app.galrator.android.edit

/** The free daily request cap. It resets at midnight Pacific. */
internal object GeminiLimitDaily : Gemini.Limit()
