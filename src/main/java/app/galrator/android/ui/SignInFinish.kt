/*
 * Completes a pending ChatGPT sign-in using the URL the web view reached, and catches any failure
 * from ChatGPT.finish.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.ChatGPT
import app.galrator.android.model.Problems
import app.kompakt.podcasts.R

internal suspend fun SignInFinish(
    pending: ChatGPT.Pending,
    url: String,
    nav: Nav,
    messageState: MutableState<String?>,
    finishingState: MutableState<Boolean>
) {
    runCatching {
        ChatGPT
            .finish(
                pending,
                url
            )
    }
        .onSuccess {
            nav.back()
        }
        .onFailure {
                error ->
            if (error.message == ChatGPT.PLAN_NOT_ALLOWED)
                nav.back()
            else {
                Problems.note("ChatGPT sign-in", error)
                // Shows the error text, or the generic sign-in failure string when it has none,
                // and resets finishingState to false.
                messageState.value =
                    error.message
                        ?: Words.of(R.string.settings_signin_failed)
                finishingState.value = false
            }
        }
}
