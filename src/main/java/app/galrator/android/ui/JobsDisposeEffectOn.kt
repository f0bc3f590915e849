/*
 * Acts as a disposable-effect body that holds a job array and returns a PagedColumnOnDispose built
 * from those jobs, with its flag set to true.
 */
package app.galrator.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import kotlinx.coroutines.Job

internal class JobsDisposeEffectOn(private val jobs: Array<Job>) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        return PagedColumnOnDispose(jobs, true)
    }
}
