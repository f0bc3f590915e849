/*
 * Triggers the notes read held on the app-wide GalratorApp.lib object.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp

// Start a read of the notes.
fun startNotesRead() {
    GalratorApp.lib.notesRead.start()
}
