/*
 * Runs one of eleven coroutine bodies as a hand-built state machine on top of SuspendLambda, with
 * kind choosing the body and target supplying the object it works on. The caller invokes it, which
 * makes a fresh instance through create and enters invokeSuspend. There, each body handles label 0
 * by setting label to 1 and calling a suspend function with this instance as its continuation. If
 * that call returns COROUTINE_SUSPENDED, the marker is passed up, and a later resume re-enters
 * invokeSuspend in the label-1 branch to finish. The only shared state is label and target.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.dravobex.livewallpaper.ReibuApplication
import com.dravobex.livewallpaper.ui.FragmentSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda shared by several call sites; [kind] selects which body runs on [target].
 * [label] records the suspension point to resume from (0 = not started yet).
 */
class SuspendTask(
    target: Any?,
    continuation: Continuation<Any?>?,
    val kind: Int
) : SuspendLambda(2, continuation), (Any?, Any?) -> Any? {
    /**
     * Label is 0 before the first call and 1 after the first suspending call. Only kind 8 uses 2,
     * for its second call. A resume with any other label goes through Failures.illegalState and
     * returns null.
     */
    var label: Int = 0
    /**
     * Each branch casts this to the type its kind needs, so pairing a kind with the wrong target
     * type fails at that cast with a ClassCastException.
     */
    val target: Any? = target

    /**
     * Each call builds a new instance through create so it starts at label 0, then runs it with
     * Unit as the first result.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        // The value handed back is either COROUTINE_SUSPENDED, in which case the caller waits for
        // this continuation to be resumed, or the body's final value.
        return (create(scope, continuation as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The scope value is ignored, and only target and kind are carried over; label is not
        // copied, which is what resets the new instance.
        return SuspendTask(target, completion as Continuation<Any?>, kind)
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Any kind outside 0 to 9 falls through to the else branch, which treats target as a
        // Cleaner.
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    // A failure passed in before any work has started is rethrown here, outside
                    // the try below, so it is neither logged nor reported.
                    result.getOrThrow()
                } else if (label != 1) {
                    Failures.illegalState(RESUME_BEFORE_INVOKE)
                    return null
                }
                try {
                    if (label == 1) {
                        // When resumed after the delay, a failed result is rethrown inside the
                        // try. A cancellation therefore ends in Unit, and any other error is
                        // logged and reported.
                        result.getOrThrow()
                    }
                    val renderer = target as ImageRenderer
                    // Redraw roughly every 16 ms while the surface is valid and the renderer is
                    // running
                    while (renderer.surfaceHolder.surface.isValid && renderer.running) {
                        // The drawn flag skips redrawing, while the loop keeps waking every 16 ms
                        // to recheck the surface and the running flag.
                        if (!renderer.drawn) {
                            ImageRenderer.draw(renderer)
                        }
                        // Label is set before delay, so a resume enters the label-1 branch and
                        // then re-evaluates the while condition, continuing the loop.
                        label = 1
                        // A 16 ms pause caps the loop at about 1000 / 16 = 62.5 passes per second,
                        // not counting the time spent drawing.
                        if (CoroutineHelpers.delay(16L, this) === suspended) {
                            return suspended
                        }
                    }
                } catch (e: CancellationException) {
                    return Unit
                } catch (e: Exception) {
                    // Any other failure stops the redraw loop for good. Both handlers return
                    // Unit, so the caller sees normal completion.
                    Log.e("ERROR", e.message.toString(), e)
                    ErrorReporter.instance().report(e)
                }
                // Reached when the surface is no longer valid or running has become false.
                return Unit
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val controller = target as PlaybackController
                    label = 1
                    // prepare runs only on the first entry, and a resume after play suspends skips
                    // straight to Unit.
                    controller.prepare(null)
                    if (controller.play(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            2 -> {
                if (label != 0) {
                    if (label == 1) {
                        // Unlike most kinds, kinds 2, 7 and 9 return the awaited call's own result
                        // instead of Unit.
                        return result.getOrThrow()
                    }
                    Failures.illegalState(RESUME_BEFORE_INVOKE)
                    return null
                }
                result.getOrThrow()
                val worker = target as ConstraintTrackingWorker
                label = 1
                // The result, including a suspended marker, is returned unchanged with no check.
                return ConstraintTrackingWorker.setupAndRunConstraintTrackingWork(worker, this)
            }
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val repository = target as SettingsRepository
                    label = 1
                    // Completes only when the collected flow finishes; each emitted value goes to
                    // NopCollector.
                    if (repository.collect(NopCollector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            4 -> {
                // The cast comes before the label check, so a resumed run also requires a
                // FragmentSettings target.
                val fragment = target as FragmentSettings
                val suspended = COROUTINE_SUSPENDED
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    // ReadPreferencesTask reads the preferences under Dispatchers.IO. Its result
                    // is either returned directly or arrives on resume in the label-1 branch.
                    value = CoroutineHelpers.withContext(Dispatchers.IO, ReadPreferencesTask(fragment, null), this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val preferences = value as UserPreferences

                fragment.switchDarkMode.isChecked = preferences.darkMode
                // labelRes supplies a string resource id. Passing false to setText sets the text
                // without filtering the dropdown list.
                fragment.autoCompleteImageScaling.setText(fragment.requireContext().getString(preferences.imageScaling.labelRes()), false)
                fragment.switchVideoAudio.isChecked = preferences.videoAudio
                fragment.switchDoubleTapToPause.isChecked = preferences.doubleTapToPause
                fragment.switchPlayOffscreen.isChecked = preferences.playOffscreen
                fragment.autoCompleteVideoScaling.setText(fragment.requireContext().getString(preferences.videoScaling.labelRes()), false)
                return Unit
            }
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val updater = target as Updater
                    label = 1
                    // Only the completion of update matters, because its result is discarded and
                    // the lambda returns Unit.
                    if (updater.update(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val data = (target as WallpaperDataSource).preferencesRepository.dataStore.data
                    label = 1
                    // Takes the first emission of the data store flow, or null if the flow
                    // completes without one.
                    value = CoroutineHelpers.firstOrNull(data, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val preferences = value as Preferences?
                return if (preferences != null) preferences.asMap() else emptyMap<Any?, Any?>()
            }
            7 -> {
                if (label != 0) {
                    if (label == 1) {
                        return result.getOrThrow()
                    }
                    Failures.illegalState(RESUME_BEFORE_INVOKE)
                    return null
                }
                result.getOrThrow()
                val cache = (target as CacheHolder).cache
                label = 1
                // The outcome of load is the lambda's result, and the suspended marker passes
                // through.
                return cache.load(this)
            }
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        // Label 2 means the Main-thread task has finished. Any failure it produced
                        // is rethrown here, and otherwise the body ends.
                        if (label == 2) {
                            result.getOrThrow()
                            return Unit
                        }
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val userPreferencesRepository: UserPreferencesRepository =
                        (target as ReibuApplication).userPreferencesRepository
                    label = 1
                    val data = userPreferencesRepository.dataStore.data
                    // The first value of the mapped flow is used, and the cast below requires it
                    // to be a Boolean.
                    value = CoroutineHelpers.first(MappedPreferencesFlow(data, 1), this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // ApplicationTask runs on Dispatchers.Main only when the flag is true. Label 2 is
                // set first, so a suspension resumes at the label-2 check.
                if (value as Boolean) {
                    label = 2
                    if (CoroutineHelpers.withContext(Dispatchers.Main, ApplicationTask(2, null, 0), this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            9 -> {
                if (label != 0) {
                    if (label == 1) {
                        return result.getOrThrow()
                    }
                    Failures.illegalState(RESUME_BEFORE_INVOKE)
                    return null
                }
                result.getOrThrow()
                val controller = target as CompletableTask
                label = 1
                // Whatever awaitCompletion produces, or its suspended marker, becomes the lambda's
                // result.
                return controller.awaitCompletion(this)
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState(RESUME_BEFORE_INVOKE)
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val cleaner = target as Cleaner
                    label = 1
                    // Same shape as kinds 1, 3 and 5: a single suspending call whose result is
                    // ignored, ending with Unit.
                    if (cleaner.clean(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
