/*
 * Sends the sign-in WebView's navigation through handle, passing each URL along with the shared
 * scope, the finishing and message states, the pending sign-in and nav. Both callbacks consult
 * handle, so a URL is checked whether it arrives as a load override or as a page start.
 */
package app.galrator.android.ui

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import app.galrator.android.Nav
import app.galrator.android.edit.ChatGPT

import kotlinx.coroutines.CoroutineScope

internal class SignInWebViewClient(
    private val scope: CoroutineScope,
    private val finishingState: MutableState<Boolean>,
    private val messageState: MutableState<String?>,
    private val pending: ChatGPT.Pending,
    private val nav: Nav
) : WebViewClient() {
    override fun onPageStarted(
        view: WebView,
        url: String,
        favicon: Bitmap?
    ) {
        val none =
            handle(
                scope,
                finishingState,
                messageState,
                pending,
                nav,
                url
            )
        // onPageStarted cannot cancel the load through a return value, so a true result from
        // handle stops the page here instead.
        if (none)
            view.stopLoading()
    }

    // Only https pages may load inside the sign-in view
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ) =
        handle(
            scope,
            finishingState,
            messageState,
            pending,
            nav,
            request.url.toString()
        ) || request.url.scheme != "https"
}
