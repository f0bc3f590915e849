package app.galrator.android.ui
