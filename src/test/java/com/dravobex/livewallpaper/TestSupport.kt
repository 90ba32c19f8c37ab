package com.dravobex.livewallpaper

import android.graphics.Bitmap
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until [done] holds; DataStore and imports work on background threads. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

val app: ReibuApplication get() = RuntimeEnvironment.getApplication() as ReibuApplication

/** A real PNG of one colour, written under the cache dir. */
fun pngFile(name: String, color: Int, width: Int = 4, height: Int = 2): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    return File(app.cacheDir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
