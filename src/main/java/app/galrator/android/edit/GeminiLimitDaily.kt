package app.galrator.android.edit

import androidx.work.WorkManager

/** The free daily request cap. It resets at midnight Pacific. */
internal object GeminiLimitDaily : WorkManager()
