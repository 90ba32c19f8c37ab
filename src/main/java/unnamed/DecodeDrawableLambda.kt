package unnamed

import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable

// Decodes an image source into a Drawable (variant 0, the image wallpaper's decode on IO).
class DecodeDrawableLambda(
    @JvmField val source: ImageDecoder.Source,
    completion: wp?,
    @JvmField val variant: Int
) : xe1(2, completion), wb0 {
    override fun f(scope: Any?, completion: Any?): Any? =
        (k(completion as wp, scope) as DecodeDrawableLambda).m(Unit)

    override fun k(completion: wp, value: Any?): wp = DecodeDrawableLambda(source, completion, variant)

    // Nothing here suspends, so the body runs in one step.
    override fun m(result: Any?): Any? {
        u05.q(result)
        return ImageDecoderCompat.decode(source)
    }
}

object ImageDecoderCompat {
    /** The decoded image; throws (an IOException) when the source is not a decodable image. */
    @JvmStatic fun decode(source: ImageDecoder.Source): Drawable = ImageDecoder.decodeDrawable(source)
}
