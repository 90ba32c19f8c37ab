/*
 * Robolectric tests that drive the image and video wallpaper engines directly: each engine gets a
 * wrapper through attached() so it runs as a set wallpaper rather than a preview, media is put in
 * place through the repository, and the tests check drawn pixels, the placement rectangle of each
 * FitMode, dropping a missing file, and when the video plays or pauses. Native graphics mode makes
 * canvas drawing produce real pixels.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import com.dravobex.livewallpaper.service.ImageWallpaperService
import com.dravobex.livewallpaper.service.VideoWallpaperService
import com.dravobex.livewallpaper.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperEngineTest {

    @Test
    fun imageEngineShowsTheSetImageAndDropsAMissingFile() {
        val service = Robolectric.buildService(ImageWallpaperService::class.java).create().get()
        val file = File(service.filesDir, "import/image/red.png").apply { parentFile!!.mkdirs() }
        val image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val repository = service.userPreferencesRepository
        runBlocking { repository.setActiveMedia(file.path, MediaKind.IMAGE) }

        // The set (not preview) engine commits the picked image to its screen and shows it.
        val engine = attached(service.onCreateEngine()) as ImageWallpaperEngine
        engine.onCreate(engine.surfaceHolder)
        // The renderer appears only after the settings load on a background thread, so the test
        // polls for it.
        waitUntil { engine.renderer != null }
        val renderer = engine.renderer!!
        assertEquals(FitMode.FIT_CROP, engine.settings!!.mode)
        assertEquals(40, (renderer.content as Drawable).intrinsicWidth)
        // Cropped to fill: a 40x20 image covers all of an 80x80 surface.
        val frame = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)
        // With a crop scale of max(80/40, 80/20) = 4 the image is drawn 160x80 from x = -40, so
        // both corners land on red.
        renderer.draw(Canvas(frame))
        assertEquals(Color.RED, frame.getPixel(0, 0))
        assertEquals(Color.RED, frame.getPixel(79, 79))

        val missing = File(service.filesDir, "import/image/missing.png").path
        runBlocking {
            repository.setActiveMedia(missing, MediaKind.IMAGE)
            // The missing file becomes the last applied image for the system screen, so the engine
            // drops its renderer.
            repository.commitActive(MediaKind.IMAGE, ScreenType.SYSTEM)
        }
        waitUntil { engine.renderer == null }
        engine.onDestroy()
    }

    @Test
    fun scaleTypesPlaceTheImage() {
        // Places a 100x50 image on a 200x200 surface.
        fun place(mode: FitMode) = ImageRenderer.destination(mode, 100f, 50f, 200f, 200f)
        // Crop scales by max(2, 4) = 4 to 400x200, centred at x = -100; stretching fills the
        // surface.
        assertEquals(RectF(-100f, 0f, 300f, 200f), place(FitMode.FIT_CROP))
        assertEquals(RectF(0f, 0f, 200f, 200f), place(FitMode.FIT_TO_SCREEN))
        // Fitting inside scales by min(2, 4) = 2 to 200x100, centred at y = 50; at its own size
        // the image is centred at (50, 75).
        assertEquals(RectF(0f, 50f, 200f, 150f), place(FitMode.CENTER))
        assertEquals(RectF(50f, 75f, 150f, 125f), place(FitMode.ORIGINAL))
    }

    @Test
    fun videoPausesOnDoubleTapAndWhileHidden() {
        val engine = videoEngine(doubleTapToPause = true, playOffscreen = false)
        val renderer = engine.renderer!!
        assertTrue(renderer.isPlaying())
        doubleTap(engine)
        assertFalse(renderer.isPlaying())
        // Paused by the user, it stays paused when shown again.
        engine.onVisibilityChanged(false)
        engine.onVisibilityChanged(true)
        assertFalse(renderer.isPlaying())
        doubleTap(engine)
        assertTrue(renderer.isPlaying())
        // Once the user has resumed, hiding pauses and showing again resumes.
        engine.onVisibilityChanged(false)
        assertFalse(renderer.isPlaying())
        engine.onVisibilityChanged(true)
        assertTrue(renderer.isPlaying())
        engine.onDestroy()
    }

    @Test
    fun videoIgnoresDoubleTapAndPlaysOffscreenWhenSet() {
        val engine = videoEngine(doubleTapToPause = false, playOffscreen = true)
        val renderer = engine.renderer!!
        doubleTap(engine)
        assertTrue(renderer.isPlaying())
        engine.onVisibilityChanged(false)
        // With play offscreen set, hiding leaves the video playing.
        assertTrue(renderer.isPlaying())
        engine.onDestroy()
    }

    /** A visible, set video engine of a fresh video service, once it plays the imported video. */
    private fun videoEngine(doubleTapToPause: Boolean, playOffscreen: Boolean): VideoWallpaperEngine {
        val service = Robolectric.buildService(VideoWallpaperService::class.java).create().get()
        // The file holds a few text bytes; the shadow player is told below that this source is a
        // 1000 ms clip, so it can be prepared.
        val file = File(service.filesDir, "import/video/clip.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val repository = service.userPreferencesRepository
        runBlocking {
            repository.edit {
                it[UserPreferencesRepository.booleanKey(2)] = doubleTapToPause
                // Keys 2 and 3 carry this helper's double tap and offscreen arguments.
                it[UserPreferencesRepository.booleanKey(3)] = playOffscreen
            }
            repository.setActiveMedia(file.path, MediaKind.VIDEO)
        }
        val engine = attached(service.onCreateEngine()) as VideoWallpaperEngine
        engine.onCreate(engine.surfaceHolder)
        // Made visible so playback can start.
        engine.onVisibilityChanged(true)
        waitUntil { engine.renderer?.isPlaying() == true }
        return engine
    }

    private fun doubleTap(engine: VideoWallpaperEngine) {
        val time = SystemClock.uptimeMillis()
        // Two taps at the same point, 150 ms apart from down to down, each 50 ms long.
        listOf(0 to MotionEvent.ACTION_DOWN, 50 to MotionEvent.ACTION_UP, 150 to MotionEvent.ACTION_DOWN, 200 to MotionEvent.ACTION_UP)
            .forEach { (delay, action) -> engine.onTouchEvent(MotionEvent.obtain(time, time + delay, action, 10f, 10f, 0)) }
    }

    /**
     * The engine as the system attaches it (not a preview, home screen); only the wrapper object
     * that isPreview() and getWallpaperFlags() read is given, without a window.
     */
    private fun attached(engine: WallpaperService.Engine): WallpaperService.Engine {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        // allocateInstance makes the wrapper without running its constructor, so its fields stay
        // zero, false or null: the engine then reads not-preview and flags 0, which
        // WallpaperTarget.fromFlags maps to SYSTEM.
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        // mIWallpaperEngine is a private field declared on Engine, so it is set by reflection on
        // that class.
        ReflectionHelpers.setField(WallpaperService.Engine::class.java, engine, "mIWallpaperEngine", wrapper)
        return engine
    }
}
