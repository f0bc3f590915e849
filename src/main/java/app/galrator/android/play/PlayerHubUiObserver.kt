package app.galrator.android.play

// mirrors every ui state into the loaded state.
suspend fun PlayerHub.observeUi(): Nothing = ui.collect(
    PlayerHubCollectors(0, this),
)
