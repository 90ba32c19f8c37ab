package unnamed

import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import com.dravobex.livewallpaper.ui.FragmentSettings
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// The settings screen's view model and the suspend lambdas it runs.

class SettingsViewModel(@JvmField val repository: UserPreferencesRepository) : ViewModel()

/** Reads the stored settings as [UserPreferences]. */
class ReadPreferencesTask(@JvmField val fragment: FragmentSettings, completion: wp?) : xe1(2, completion), wb0 {
    @JvmField var label = 0

    override fun f(p1: Any?, p2: Any?): Any? = (k(p2 as wp, p1) as ReadPreferencesTask).m(Unit)

    override fun k(completion: wp, value: Any?): wp = ReadPreferencesTask(fragment, completion)

    override fun m(result: Any?): Any? {
        val preferences: Any?
        when (label) {
            0 -> {
                u05.q(result)
                label = 1
                preferences = CoroutineHelpers.first(fragment.viewModel.repository.dataStore.data, this)
                if (preferences === COROUTINE_SUSPENDED) return preferences
            }
            1 -> {
                u05.q(result)
                preferences = result
            }
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        return UserPreferencesRepository.userPreferences(preferences as Preferences)
    }
}

/** Switches the app's night mode on or off at once. */
class ApplyPreviewLambda(@JvmField val enabled: Boolean, completion: wp?) : xe1(2, completion), wb0 {
    override fun f(p1: Any?, p2: Any?): Any? = (k(p2 as wp, p1) as ApplyPreviewLambda).m(Unit)

    override fun k(completion: wp, value: Any?): wp = ApplyPreviewLambda(enabled, completion)

    override fun m(result: Any?): Any? {
        u05.q(result)
        AppCompatDelegate.setDefaultNightMode(if (enabled) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        return Unit
    }
}

/** At app start: sets the app's night mode to [mode] (variant 0). */
class ApplicationTask(@JvmField val mode: Int, completion: wp?, @JvmField val variant: Int) : xe1(2, completion), wb0 {
    override fun f(p1: Any?, p2: Any?): Any? = (k(p2 as wp, p1) as ApplicationTask).m(Unit)

    override fun k(completion: wp, value: Any?): wp = ApplicationTask(mode, completion, variant)

    override fun m(result: Any?): Any? {
        u05.q(result)
        AppCompatDelegate.setDefaultNightMode(mode)
        return Unit
    }
}
