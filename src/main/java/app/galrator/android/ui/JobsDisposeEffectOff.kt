/*
 * Mirrors the true-flag effect: the same kind of job array goes to PagedColumnOnDispose, but with
 * the flag set to false.
 */
package app.galrator.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import kotlinx.coroutines.Job

internal class JobsDisposeEffectOff(private val jobs: Array<Job>) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        return PagedColumnOnDispose(jobs, false)
    }
}
