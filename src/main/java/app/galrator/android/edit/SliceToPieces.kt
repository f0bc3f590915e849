package app.galrator.android.edit

import java.io.File

// Cuts the file into 600 s pieces named with the "piece-" prefix in dir.
internal fun sliceToPieces(file: File, dir: File): CloudTranscribe.Sliced? =
    sliceMp3(file, dir, 600.0, "piece-", true)
