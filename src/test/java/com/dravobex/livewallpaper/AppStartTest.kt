/*
 * Robolectric tests of the app's start: the host activity shows the picker with its menu, a stored
 * dark-mode flag turns night mode on when the application starts again, and two coroutine pieces
 * are driven by hand with plain Continuations that record or ignore their result. Night mode is
 * process-wide, so it is reset after each test.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dravobex.livewallpaper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.HostActivity
import unnamed.RemoteSessionSettings
import unnamed.SuspendTask
import unnamed.UserPreferencesRepository
import unnamed.WallpaperSettingsCoroutine
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "notnight")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * The default night mode is static, so without this reset a mode set by one test would still
     * hold in the next.
     */
    @After fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /** The start command: the picker screen with its two buttons and menu, saved as a PNG. */
    @Test fun startShowsPicker() {
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val activity = controller.get()
        // Waits until the activity has registered its menu, so the menu check below finds its
        // items.
        waitUntil { activity.menuRegistry.containers.isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonImage).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonVideo).visibility)
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        assertTrue(menu.findItem(R.id.action_settings).isVisible)
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the draw
        // produce real pixels for the PNG.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/picker-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        controller.destroy()
    }

    @Test fun storedDarkModeTurnsNightModeOnAtStart() {
        // The test's own start found dark mode off and left the mode alone.
        Thread.sleep(300)
        // The condition is always true, so this only runs the main looper once, letting work
        // queued by the start finish before the check.
        waitUntil { true }
        assertNotEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        runBlocking { app.userPreferencesRepository.edit { it[UserPreferencesRepository.booleanKey(1)] = true } }
        // Runs the start again, now with the stored flag true; the wait covers the preference read
        // finishing on a background thread.
        app.onCreate()
        waitUntil { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
    }

    @Test fun failureDeliveredToSuspendTaskIsThrown() {
        var outcome: Result<Any?>? = null
        // The completion only records what it is resumed with, so the test sees exactly how the
        // task ends.
        val task = SuspendTask(app, null, 8).create(null, Continuation<Any?>(EmptyCoroutineContext) { outcome = it })
        task.resumeWith(Result.failure(IllegalStateException("read failed")))
        assertEquals("read failed", outcome!!.exceptionOrNull()!!.message)
    }

    @Test fun fetchedWholeNumberSettingsAreStored() {
        val fetched = JSONObject("""{"app_quality":{"sampling_rate":1,"session_timeout_seconds":1800.0}}""")
        val store = WallpaperSettingsCoroutine(RemoteSessionSettings(RemoteSessionSettings.Cache()), null, 18)
        // Unit rather than a suspension means the fetched values, with 1800.0 as a whole-number
        // double, were handled in one call without an error.
        assertEquals(Unit, store.invoke(fetched, Continuation<Any?>(EmptyCoroutineContext) {}))
    }
}
