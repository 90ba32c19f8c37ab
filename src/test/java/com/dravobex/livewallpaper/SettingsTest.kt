/*
 * Robolectric tests of the settings screen opened from the picker's menu: a switch and the image
 * scaling dropdown are changed and checked both in the stored preferences and after reopening, the
 * dark mode switch sets night mode, and an out-of-range scaling index is refused. close() also
 * resets the process-wide night mode.
 */
package com.dravobex.livewallpaper

import androidx.appcompat.app.AppCompatDelegate
import com.dravobex.livewallpaper.ui.FragmentPicker
import com.dravobex.livewallpaper.ui.FragmentSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.FitMode
import unnamed.HostActivity
import unnamed.ScaleTypeLambda
import unnamed.UserPreferences
import unnamed.UserPreferencesRepository

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity get() = controller.get()

    @After fun close() {
        controller.destroy()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun stored(): UserPreferences =
        runBlocking { UserPreferencesRepository.userPreferences(app.userPreferencesRepository.dataStore.data.first()) }

    private fun openSettings(): FragmentSettings {
        waitUntil { activity.menuRegistry.containers.isNotEmpty() }
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is FragmentSettings }
        // While settings are shown the activity has no menu registered.
        assertTrue(activity.menuRegistry.containers.isEmpty())
        return activity.supportFragmentManager.findFragmentById(R.id.container) as FragmentSettings
    }

    @Test fun changesAreStoredAndShownWhenReopened() {
        var settings = openSettings()
        // The dropdown text starts empty and is filled later, so the check waits for it.
        waitUntil { settings.autoCompleteImageScaling.text.isNotEmpty() }
        assertEquals(app.getString(R.string.scale_fit_crop), settings.autoCompleteImageScaling.text.toString())
        settings.switchVideoAudio.isChecked = true
        // Position 2 in FitMode's order FIT_CROP, FIT_TO_SCREEN, CENTER, ORIGINAL is CENTER, which
        // the wait below expects to be stored.
        settings.autoCompleteImageScaling.onItemClickListener.onItemClick(null, null, 2, 2)
        waitUntil { stored().videoAudio && stored().imageScaling == FitMode.CENTER }

        // Going back shows the picker, so the next openSettings builds a new fragment that has to
        // read the stored values.
        activity.onBackPressed()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is FragmentPicker }
        settings = openSettings()
        waitUntil { settings.switchVideoAudio.isChecked }
        assertEquals(app.getString(R.string.scale_center), settings.autoCompleteImageScaling.text.toString())
    }

    @Test fun darkModeSwitchStoresAndAppliesNightMode() {
        val settings = openSettings()
        waitUntil { settings.autoCompleteImageScaling.text.isNotEmpty() }
        settings.switchDarkMode.isChecked = true
        waitUntil { stored().darkMode && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun invalidScaleTypeIndexIsReportedAndNothingStored() {
        val settings = openSettings()
        // Index 4 is one past the last of FitMode's four entries (0 to 3), so running the block
        // throws and the stored scaling stays at its FIT_CROP default.
        val store = ScaleTypeLambda(settings, 4, null, 0) as suspend CoroutineScope.() -> Any?
        val error = assertThrows(IllegalArgumentException::class.java) { runBlocking { store(this) } }
        assertEquals("Invalid image scale type index 4", error.message)
        assertTrue(stored().imageScaling == FitMode.FIT_CROP)
    }
}
