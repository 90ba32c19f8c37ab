@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// Decodes an image source into a Drawable (variant 0, the image wallpaper's decode on IO).
class DecodeDrawableLambda(
    @JvmField val source: ImageDecoder.Source,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope, completion as Continuation<*>) as DecodeDrawableLambda).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = DecodeDrawableLambda(source, completion as Continuation<Any?>, variant)

    // Nothing here suspends, so the body runs in one step.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        return ImageDecoderCompat.decode(source)
    }
}

object ImageDecoderCompat {
    /** The decoded image; throws (an IOException) when the source is not a decodable image. */
    @JvmStatic fun decode(source: ImageDecoder.Source): Drawable = ImageDecoder.decodeDrawable(source)
}
