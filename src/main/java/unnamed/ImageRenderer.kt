package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Movie
import android.graphics.RectF
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.SurfaceHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.File

/**
 * Draws an image onto a wallpaper surface: mode 0 a Drawable decoded by ImageDecoder (possibly an
 * AnimatedImageDrawable), any other mode a Movie. Static content is drawn once, animated content
 * on every pass of the redraw loop.
 */
class ImageRenderer(
    @JvmField val surfaceHolder: SurfaceHolder,
    @JvmField val file: File,
    @JvmField val settings: ImageSettings,
    @JvmField val mode: Int
) {
    /** A Drawable or a Movie, set by the caller before prepare(); null draws black. */
    @JvmField var content: Any? = null
    @JvmField var running = false
    @JvmField var drawn = false
    private var animated = false
    private var startTime = 0L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loop: Job? = null

    fun prepare() {
        val content = content
        animated = content is AnimatedImageDrawable || (content is Movie && content.duration() > 0)
        startTime = SystemClock.uptimeMillis()
        drawn = false
    }

    /** Runs the redraw loop, drawing the content again; a loop that is still running is kept. */
    fun start() {
        running = true
        drawn = false
        if (loop?.isActive != true) {
            loop = TaskLauncher.launch(scope, null, null, SuspendTask(this, null, 0), 3)
        }
    }

    /** The loop ends at its next pass; start() resumes drawing. */
    fun pause() {
        running = false
    }

    fun release() {
        running = false
        scope.cancel()
        (content as? AnimatedImageDrawable)?.stop()
        content = null
    }

    fun draw(canvas: Canvas) {
        canvas.drawColor(Color.BLACK)
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()
        when (val content = content) {
            is Drawable -> {
                val target = destination(settings.mode, content.intrinsicWidth.toFloat(), content.intrinsicHeight.toFloat(), width, height)
                content.setBounds(target.left.toInt(), target.top.toInt(), target.right.toInt(), target.bottom.toInt())
                content.draw(canvas)
            }
            is Movie -> {
                val target = destination(settings.mode, content.width().toFloat(), content.height().toFloat(), width, height)
                if (content.duration() > 0) {
                    content.setTime(((SystemClock.uptimeMillis() - startTime) % content.duration()).toInt())
                }
                canvas.save()
                canvas.translate(target.left, target.top)
                canvas.scale(target.width() / content.width(), target.height() / content.height())
                content.draw(canvas, 0f, 0f)
                canvas.restore()
            }
        }
    }

    companion object {
        /** One frame on the holder's surface; only animated content needs another. */
        @JvmStatic fun draw(renderer: ImageRenderer) {
            val canvas = renderer.surfaceHolder.lockCanvas() ?: return
            try {
                renderer.draw(canvas)
            } finally {
                renderer.surfaceHolder.unlockCanvasAndPost(canvas)
            }
            renderer.drawn = !renderer.animated
        }

        /** Where content of [width] x [height] goes on a [surfaceWidth] x [surfaceHeight] surface. */
        @JvmStatic fun destination(mode: FitMode, width: Float, height: Float, surfaceWidth: Float, surfaceHeight: Float): RectF {
            val scale = when (mode) {
                // Fills the surface keeping the aspect ratio; the overflow is cropped.
                FitMode.FIT_CROP -> maxOf(surfaceWidth / width, surfaceHeight / height)
                FitMode.FIT_TO_SCREEN -> return RectF(0f, 0f, surfaceWidth, surfaceHeight)
                // Fits inside the surface keeping the aspect ratio.
                FitMode.CENTER -> minOf(surfaceWidth / width, surfaceHeight / height)
                FitMode.ORIGINAL -> 1f
            }
            val left = (surfaceWidth - width * scale) / 2
            val top = (surfaceHeight - height * scale) / 2
            return RectF(left, top, left + width * scale, top + height * scale)
        }
    }
}
