/*
 * Checks how stored WallpaperSettings move between active and applied media through the
 * repository, and that each numbered edit case changes only its own part of the settings.
 */
package com.dravobex.livewallpaper

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FitMode
import unnamed.FitOption
import unnamed.ManualFitMode
import unnamed.ManualFitOption
import unnamed.MediaFilter
import unnamed.MediaFilterOption
import unnamed.MediaKind
import unnamed.MediaKindOption
import unnamed.ScreenConfig
import unnamed.ScreenType
import unnamed.SettingsFormats
import unnamed.StateMachineTask
import unnamed.UserPreferencesRepository
import unnamed.WallpaperSettings
import unnamed.WallpaperSettingsFlow
import unnamed.WallpaperTarget

@RunWith(RobolectricTestRunner::class)
class WallpaperConfigTest {
    private val repository get() = app.userPreferencesRepository

    /**
     * Reads the first value for image media; the assertions show a preview gets the active config
     * and a set engine an applied one.
     */
    private fun media(preview: Boolean) = runBlocking {
        WallpaperSettingsFlow(repository.dataStore.data, preview, MediaKind.IMAGE, SettingsFormats.DEFAULT).first() as ScreenConfig?
    }

    @Test fun appliedMediaStaysWithItsScreen() = runBlocking {
        repository.setActiveMedia("/files/import/image/first", MediaKind.IMAGE)
        assertEquals("/files/import/image/first", media(preview = true)!!.path)
        // Nothing has been applied yet, so a set engine finds no media.
        assertEquals(null, media(preview = false))

        repository.commitActive(MediaKind.IMAGE, ScreenType.SYSTEM)
        // Committing moves the active media to the system screen and clears the active config.
        assertEquals(null, media(preview = true))
        assertEquals(WallpaperTarget.SYSTEM, media(preview = false)!!.target)

        repository.setActiveMedia("/files/import/image/second", MediaKind.IMAGE)
        // The active media is an image, so committing it as video changes nothing, as the next
        // check shows.
        repository.commitActive(MediaKind.VIDEO, ScreenType.LOCK)
        assertEquals("/files/import/image/second", media(preview = true)!!.path)
        repository.commitActive(MediaKind.IMAGE, ScreenType.LOCK)
        val stored = SettingsFormats.DEFAULT.decode(repository.dataStore.data.first()[UserPreferencesRepository.WALLPAPER_SETTINGS])
        assertEquals(
            listOf(WallpaperTarget.SYSTEM to "/files/import/image/first", WallpaperTarget.LOCK to "/files/import/image/second"),
            stored.screenConfigs.map { it.target to it.path })
        assertEquals(ScreenConfig(), stored.activeConfig)
    }

    @Test fun eachEditChangesJustItsPart() {
        // Applied and active paths differ, so an edit that touched the wrong config would break
        // the equality.
        val base = WallpaperSettings(screenConfigs = listOf(ScreenConfig(path = "/a")), activeConfig = ScreenConfig(path = "/b"))
        // Runs the edit for the given option and case number on base and returns the resulting
        // settings.
        fun edit(option: Any, case: Int) = StateMachineTask(option, null, case).invoke(base, null) as WallpaperSettings
        assertEquals(base.copy(fitSettings = unnamed.FitSettings(FitMode.CENTER)), edit(FitOption.CENTER, 7))
        assertEquals(base.copy(activeConfig = base.activeConfig.copy(kind = MediaKind.VIDEO)), edit(MediaKindOption.VIDEO, 8))
        assertEquals(base.copy(activeConfig = base.activeConfig.copy(filter = MediaFilter.VIDEO)), edit(MediaFilterOption.VIDEO, 9))
        assertEquals(base.copy(manualSettings = base.manualSettings.copy(mode = ManualFitMode.ORIGINAL)), edit(ManualFitOption.ORIGINAL, 10))
        val nothingActive = base.copy(activeConfig = ScreenConfig())
        // Case 6 with nothing active leaves the settings unchanged.
        assertEquals(nothingActive, StateMachineTask(ScreenType.LOCK, null, 6).invoke(nothingActive, null))
    }
}
