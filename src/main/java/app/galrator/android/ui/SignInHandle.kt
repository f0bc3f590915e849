/*
 * Watches the URLs the ChatGPT sign-in WebView is sent to for the redirect that ends the sign-in:
 * that URL is never loaded, and its code is exchanged once, through SignInFinish.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Nav
import app.galrator.android.edit.ChatGPT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * True when [url] is the sign-in redirect ([ChatGPT.REDIRECT_URI]), which the WebView must not
 * load. The first time it comes (both WebView callbacks see it), [finishingState] is set and
 * SignInFinish runs on [scope]; a failed finish clears the state again.
 */
internal fun handle(
    scope: CoroutineScope,
    finishingState: MutableState<Boolean>,
    messageState: MutableState<String?>,
    pending: ChatGPT.Pending,
    nav: Nav,
    url: String,
): Boolean {
    if (!url.startsWith(ChatGPT.REDIRECT_URI)) return false
    if (!finishingState.value) {
        finishingState.value = true
        scope.launch { SignInFinish(pending, url, nav, messageState, finishingState) }
    }
    return true
}
