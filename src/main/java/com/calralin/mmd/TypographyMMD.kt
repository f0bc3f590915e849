/*
 * Defines one Material 3 typography for the e-ink theme. It is built once, when the top-level
 * value is first read. Every style uses a single Lato family at Medium weight, with sizes from 28
 * sp down to 14 sp.
 */
package com.calralin.mmd

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.kompakt.podcasts.R

val eInkTypography: Typography = run {
    // Ten Lato faces cover the regular, thin, light, bold and black weights, each with an italic.
    // No Medium face is listed, so the Medium requests below are resolved by Compose's weight
    // matching to one of these faces.
    val tvFF = FontFamily(
        Font(R.font.lato_regular),
        Font(R.font.lato_italic, style = FontStyle.Italic),
        Font(R.font.lato_thin, FontWeight.Thin),
        Font(R.font.lato_thin_italic, FontWeight.Thin, FontStyle.Italic),
        Font(R.font.lato_bold, FontWeight.Bold),
        Font(R.font.lato_bold_italic, FontWeight.Bold, FontStyle.Italic),
        Font(R.font.lato_light, FontWeight.Light),
        Font(R.font.lato_light_italic, FontWeight.Light, FontStyle.Italic),
        Font(R.font.lato_black, FontWeight.Black),
        Font(R.font.lato_black_italic, FontWeight.Black, FontStyle.Italic)
    )
    // Only the ten listed slots are set; the display styles and the other headline sizes keep
    // Material 3's default values.
    Typography(
        headlineLarge  = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        titleLarge     = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        titleMedium    = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        titleSmall     = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        bodyLarge      = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        bodyMedium     = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        bodySmall      = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        labelLarge     = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        labelMedium    = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
        labelSmall     = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = tvFF),
    )
}
