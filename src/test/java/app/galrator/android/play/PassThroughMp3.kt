/*
 * Test helper: Robolectric decodes no MP3, so the player's tests register a decoder that lets the
 * stand-in's audio through as silence of the same length.
 */
package app.galrator.android.play

import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/** A pass-through MP3 decoder: each 22.05 kHz mono frame becomes 576 samples of silence. */
fun addPassThroughMp3Decoder() {
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3").setIsEncoder(false)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }).build()).build())
    ShadowMediaCodec.addDecoder("test.mp3", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
        input.position(input.limit()); repeat(minOf(output.remaining(), 1152)) { output.put(0) }
    })
}
