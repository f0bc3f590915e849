/*
 * Cover art: ArtCache fetches an image URL once, scales it down to the asked size and keeps it in
 * memory; Artwork draws a cover from it with rounded corners (a grey square until it is loaded or
 * when it can't be); shortShowName shortens a show's title for one-line captions.
 */
package app.galrator.android.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.galrator.android.feeds.Http
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decoded cover images by URL and size, fetched at most once each while they stay cached. */
object ArtCache {
    /** Connect and read timeout for one image. */
    private const val TIMEOUT_MS = 20000

    /** Images kept, counted in kilobytes; an eighth of the heap. */
    private val images = object : LruCache<String, ImageBitmap>((Runtime.getRuntime().maxMemory() / 8192).toInt()) {
        override fun sizeOf(key: String, value: ImageBitmap) = value.width * value.height * 4 / 1024
    }

    /** The image at [url], scaled so neither side exceeds [sizePx]; null when it can't be had. */
    suspend fun load(url: String, sizePx: Int): ImageBitmap? {
        val key = "$sizePx $url"
        images.get(key)?.let { return it }
        val image = withContext(Dispatchers.IO) { runCatching { fetch(url, sizePx) }.getOrNull() } ?: return null
        images.put(key, image)
        return image
    }

    /** Downloads and decodes [url] with a sample size that keeps it near [sizePx]. */
    private fun fetch(url: String, sizePx: Int): ImageBitmap? {
        val conn = Http.open(TIMEOUT_MS, url)
        val bytes = try {
            if (conn.responseCode !in 200..299) return null
            conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        while (sizePx > 0 && maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= sizePx) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val side = maxOf(bitmap.width, bitmap.height)
        val scaled = if (sizePx in 1 until side) {
            Bitmap.createScaledBitmap(bitmap, bitmap.width * sizePx / side, bitmap.height * sizePx / side, true)
        } else bitmap
        return scaled.asImageBitmap()
    }
}

/** Draws the cover at [artworkUrl] cut to [modifier]'s size with [corner] rounding, loaded at [sizePx]. */
@Composable
fun Artwork(artworkUrl: String?, modifier: Modifier, corner: Dp = 0.dp, sizePx: Int) {
    val image by produceState<ImageBitmap?>(null, artworkUrl, sizePx) {
        value = artworkUrl?.let { ArtCache.load(it, sizePx) }
    }
    val shape = RoundedCornerShape(corner)
    val shown = image
    if (shown == null) {
        Box(modifier.clip(shape).background(Color(0xFFE0E0E0)))
    } else {
        Image(shown, null, modifier.clip(shape), contentScale = ContentScale.Crop)
    }
}

/** [title] up to its first " - ", " | " or ": " break, when something is left before it. */
fun shortShowName(title: String): String {
    val cut = listOf(" - ", " | ", ": ", " – ", " — ").mapNotNull { sep -> title.indexOf(sep).takeIf { it > 0 } }.minOrNull()
    return (if (cut != null) title.substring(0, cut) else title).trim()
}
