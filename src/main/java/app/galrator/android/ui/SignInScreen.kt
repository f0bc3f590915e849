/*
 * The ChatGPT sign-in page (Screen.SignIn): a WebView opens the sign-in page of ChatGPT.start, and
 * SignInWebViewClient catches the redirect to ChatGPT.REDIRECT_URI, whose code SignInFinish
 * exchanges for a session. Errors show above the page; the WebView is torn down when the page goes.
 */
package app.galrator.android.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.ChatGPT
import app.kompakt.podcasts.R

/** The sign-in page: the message of a failed finish, then the sign-in WebView. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SignInScreen(nav: Nav) {
    val pending = remember { ChatGPT.start() }
    val finishing = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.settings_sign_in), nav)
        message.value?.let { Note(it) }
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = SignInWebViewClient(scope, finishing, message, pending, nav)
                    loadUrl(pending.url)
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { it.stopLoading(); it.destroy() },
        )
    }
}
