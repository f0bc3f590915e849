/*
 * Short top-level names for the app's process-wide objects, which GalratorApp.start() creates:
 * code anywhere reads lib, settings, snips and player (and app) without going through GalratorApp.
 */
package app.galrator.android

import app.galrator.android.model.Library
import app.galrator.android.model.Settings
import app.galrator.android.model.SnipStore
import app.galrator.android.play.PlayerHub

/** The running app. */
val app: GalratorApp get() = GalratorApp.app

/** The library. */
val lib: Library get() = GalratorApp.lib

/** The user's settings. */
val settings: Settings get() = GalratorApp.settings

/** The saved snips. */
val snips: SnipStore get() = GalratorApp.snips

/** The player. */
val player: PlayerHub get() = GalratorApp.player
