/*
 * The tip page (Screen.Coffee): a note, a QR code of the tip page with its caption and short
 * address, and a button that opens the tip page in the browser.
 */
package app.galrator.android.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.text.TextMMD
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** The tip page's address, shown as a QR code and opened by the button. */
const val TIP_PAGE = "https://www.tipjar.example/coffee"

/** The tip page: note, QR code with caption and address, and the button that opens [TIP_PAGE]. */
@Composable
fun CoffeeScreen(nav: Nav) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.settings_coffee_title), nav)
        Note(Words.of(R.string.settings_coffee_note), Modifier.padding(top = 12.dp))
        Column(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            TipQrCode(200)
            TextMMD(
                Words.of(R.string.settings_coffee_scan), Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium,
            )
            // The page's short address, the same in every language.
            TextMMD(TIP_PAGE.substringAfter("://www."), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
            ButtonMMD(
                { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(TIP_PAGE))) } },
                Modifier.padding(top = 16.dp),
            ) { TextMMD(Words.of(R.string.settings_coffee_open), color = Color.White) }
        }
    }
}

/** A QR code of [TIP_PAGE], [size] dp wide, black modules on white, described as a QR code of it. */
@Composable
private fun TipQrCode(size: Int) {
    val matrix = remember { QRCodeWriter().encode(TIP_PAGE, BarcodeFormat.QR_CODE, 0, 0) }
    Canvas(Modifier.size(size.dp).background(Color.White).semantics { DocLambda(3)(this) }) {
        val cell = this.size.width / matrix.width
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix.get(x, y)) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell))
        }
    }
}
