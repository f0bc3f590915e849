package app.galrator.android.model

/**
 * Book, chapter and verse of a reference, used when filling skipped verses.
 */
data class Parts(val book: String, val chapter: Int, val verse: Int)
