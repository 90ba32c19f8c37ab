/*
 * Holds the settings view model, which only exposes its UserPreferencesRepository, and three
 * suspend lambdas written as explicit state machines. ReadPreferencesTask goes from the fragment's
 * view model to the repository's DataStore, waits for the first Preferences emitted and turns it
 * into UserPreferences. The two night-mode lambdas call AppCompatDelegate.setDefaultNightMode and
 * return Unit without ever suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import com.dravobex.livewallpaper.ui.FragmentSettings
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// The settings screen's view model and the suspend lambdas it runs.

class SettingsViewModel(@JvmField val repository: UserPreferencesRepository) : ViewModel()

/** Reads the stored settings as [UserPreferences]. */
class ReadPreferencesTask(@JvmField val fragment: FragmentSettings, completion: Continuation<Any?>?) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    /**
     * The resume point: 0 on the first run, 1 once first() has suspended and the lambda is resumed
     * with the value it produced.
     */
    @JvmField var label = 0

    /**
     * Each call builds a fresh copy bound to the given continuation and runs it at once, so every
     * run starts from its own label of 0.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as ReadPreferencesTask).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = ReadPreferencesTask(fragment, completion as Continuation<Any?>)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val preferences: Any?
        when (label) {
            0 -> {
                result.getOrThrow()
                // Set before the call, so a resume after suspension lands in branch 1 instead of
                // reading the store a second time.
                label = 1
                preferences = CoroutineHelpers.first(fragment.viewModel.repository.dataStore.data, this)
                // The suspension marker is passed straight up; the Preferences then arrive later
                // as result, in branch 1.
                if (preferences === COROUTINE_SUSPENDED) return preferences
            }
            1 -> {
                preferences = result.getOrThrow()
            }
            else -> Failures.illegalState(RESUME_BEFORE_INVOKE)
        }
        // Both branches reach here with the same Preferences; for example, an empty store yields
        // the defaults userPreferences chooses, such as dark mode off.
        return UserPreferencesRepository.userPreferences(preferences as Preferences)
    }
}

/** Switches the app's night mode on or off at once. */
class ApplyPreviewLambda(@JvmField val enabled: Boolean, completion: Continuation<Any?>?) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as ApplyPreviewLambda).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = ApplyPreviewLambda(enabled, completion as Continuation<Any?>)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        // true gives MODE_NIGHT_YES and false gives MODE_NIGHT_NO, so this lambda cannot select
        // any other night mode.
        AppCompatDelegate.setDefaultNightMode(if (enabled) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        return Unit
    }
}

/** At app start: sets the app's night mode to [mode] (variant 0). */
class ApplicationTask(@JvmField val mode: Int, completion: Continuation<Any?>?, @JvmField val variant: Int) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as ApplicationTask).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = ApplicationTask(mode, completion as Continuation<Any?>, variant)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        // mode goes to setDefaultNightMode as it is, so it must already be one of
        // AppCompatDelegate's MODE_NIGHT constants.
        AppCompatDelegate.setDefaultNightMode(mode)
        return Unit
    }
}
