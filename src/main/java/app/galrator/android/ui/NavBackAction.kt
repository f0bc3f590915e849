/*
 * Suspending wrapper that just calls back on the given navigator.
 */
package app.galrator.android.ui

import app.galrator.android.Nav

suspend fun navBackAction(nav: Nav) {
    nav.back()
}
