/*
 * Robolectric tests of importing media from the picker screen: a button is tapped, the started
 * picker is answered with a file or content Uri, and after the background import the test checks
 * the launched chooser, the active media decoded from DataStore, the files under import/<kind>, or
 * the snackbar error. JUnit builds a new instance for each test, so each test gets its own
 * activity, destroyed in close().
 */
package com.dravobex.livewallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.TextView
import com.dravobex.livewallpaper.ui.FragmentPicker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.HostActivity
import unnamed.MediaKind
import unnamed.ScreenType
import unnamed.SettingsFormats
import unnamed.UserPreferencesRepository
import unnamed.WallpaperSettings
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity get() = controller.get()

    @After fun close() {
        controller.destroy()
    }
    private val repository get() = app.userPreferencesRepository

    /**
     * Reads the current DataStore snapshot; with no entry stored, decode returns the default
     * settings, whose active path is null.
     */
    private fun settings(): WallpaperSettings = runBlocking {
        SettingsFormats.DEFAULT.decode(repository.dataStore.data.first()[UserPreferencesRepository.WALLPAPER_SETTINGS])
    }

    /**
     * listFiles gives null while the folder does not exist yet, which orEmpty turns into an empty
     * set.
     */
    private fun imports(kind: String) = File(app.filesDir, "import/$kind").listFiles().orEmpty().map { it.path }.toSet()

    /** Taps a button and answers the picker the app starts with [uri]. */
    private fun pick(button: Int, uri: Uri) {
        activity.findViewById<TextView>(button).performClick()
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult
        // The same launch also sits in the plain started-activity queue; popping it here leaves
        // only later launches, such as the chooser, for awaitChooser.
        shadow.nextStartedActivity
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun awaitChooser(): Intent {
        var chooser: Intent? = null
        // Each poll pops the next started activity; a snackbar means the import failed, so the
        // check stops at once with its text instead of running to the 10 second timeout.
        waitUntil { chooser = shadowOf(activity).nextStartedActivity; check(snackbarText() == null) { snackbarText()!! }; chooser != null }
        return chooser!!
    }

    private fun snackbarText(): String? = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test fun pickedImageAndVideoAreImportedAndOpenTheChooser() {
        pick(R.id.buttonImage, Uri.fromFile(pngFile("a.png", Color.RED)))
        val imageChooser = awaitChooser()
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", imageChooser.action)
        assertEquals(
            "com.dravobex.livewallpaper.service.ImageWallpaperService",
            imageChooser.getParcelableExtra<android.content.ComponentName>("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT")!!.className
        )
        val image = imports("image").single()
        assertEquals(image, settings().activeConfig.path)

        // 64 arbitrary bytes; the test expects the video import to accept them as they are.
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        pick(R.id.buttonVideo, Uri.fromFile(video))
        assertTrue(awaitChooser().getParcelableExtra<android.content.ComponentName>("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT")!!.className.endsWith("VideoWallpaperService"))
        assertEquals(MediaKind.VIDEO, settings().activeConfig.kind)
        assertEquals(settings().activeConfig.path, imports("video").single())
        // The first image was only the active media; once the video replaces it nothing refers to
        // it, and its import is gone.
        assertTrue(imports("image").isEmpty())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FragmentPicker)
    }

    @Test fun fileThatIsNotAnImageShowsTheOpenErrorAndStoresNothing() {
        val text = File(app.cacheDir, "notes.txt").apply { writeText("not an image") }
        pick(R.id.buttonImage, Uri.fromFile(text))
        waitUntil { snackbarText() != null }
        // The text cannot be opened as an image, so the error shows and the settings keep their
        // default active config.
        assertEquals(app.getString(R.string.error_image_open), snackbarText())
        assertEquals(null, settings().activeConfig.path)
        assertTrue(imports("image").isEmpty())
    }

    @Test fun failedCopyShowsTheImportError() {
        val uri = Uri.parse("content://media/broken.mp4")
        // The shadow resolver hands out a stream whose first read throws, so copying the file
        // fails.
        shadowOf(app.contentResolver).registerInputStream(uri, object : InputStream() {
            override fun read(): Int = throw IOException("unreadable")
        })
        pick(R.id.buttonVideo, uri)
        waitUntil { snackbarText() != null }
        assertEquals(app.getString(R.string.error_import), snackbarText())
        assertTrue(imports("video").isEmpty())
    }

    @Test fun cleanupKeepsImportsThatAScreenStillShows() {
        pick(R.id.buttonImage, Uri.fromFile(pngFile("home.png", Color.BLUE)))
        awaitChooser()
        val home = imports("image").single()
        // Commits home to the system screen, so a screen config still refers to it after the
        // active media changes.
        runBlocking { repository.commitActive(MediaKind.IMAGE, ScreenType.SYSTEM) }
        pick(R.id.buttonImage, Uri.fromFile(pngFile("second.png", Color.GREEN)))
        awaitChooser()
        val second = (imports("image") - home).single()
        pick(R.id.buttonImage, Uri.fromFile(pngFile("third.png", Color.YELLOW)))
        // Replacing second, which was only active, removes it; home stays because a screen shows
        // it, leaving two imports: home and third.
        awaitChooser()
        assertTrue(home in imports("image"))
        assertFalse(second in imports("image"))
        assertEquals(2, imports("image").size)
    }
}
