/*
 * Suspend wrapper around the imported read extension for files.
 */
package app.galrator.android.edit

import com.calralin.mmd.read

import java.io.File

suspend fun readFile(file: File) = file.read()
