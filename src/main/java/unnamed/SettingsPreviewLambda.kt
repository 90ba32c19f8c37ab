/*
 * Runs as a coroutine body that writes enabled to the repository of fragment.viewModel as a
 * BooleanSettingUpdate. Variants 0, 2, 3 and 4 each do one such update and differ only in its
 * third argument. Variant 1 runs a variant 0 copy on Dispatchers.IO and then ApplyPreviewLambda on
 * Dispatchers.Main. label records the step to resume at, and each awaited call receives this as
 * its continuation, so its completion re-enters invokeSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import com.dravobex.livewallpaper.ui.FragmentSettings
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// Suspend lambdas merged into one class that store a boolean setting; variant selects which one.
// Variant 1 stores the value off the main thread and then applies it on the main dispatcher.
class SettingsPreviewLambda(
    @JvmField val fragment: FragmentSettings,
    @JvmField val enabled: Boolean,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var label = 0

    /**
     * Each call builds a fresh copy through create and runs it with Unit as the first result.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope, completion as Continuation<*>) as SettingsPreviewLambda).invokeSuspend(Result.success(Unit))

    /**
     * Variants 0 to 3 keep their number and any other becomes 4, so variant 9 yields a copy with
     * variant 4, which runs the same else branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (variant) {
        0 -> SettingsPreviewLambda(fragment, enabled, completion as Continuation<Any?>, 0)
        1 -> SettingsPreviewLambda(fragment, enabled, completion as Continuation<Any?>, 1)
        2 -> SettingsPreviewLambda(fragment, enabled, completion as Continuation<Any?>, 2)
        3 -> SettingsPreviewLambda(fragment, enabled, completion as Continuation<Any?>, 3)
        else -> SettingsPreviewLambda(fragment, enabled, completion as Continuation<Any?>, 4)
    }

    /**
     * Every branch calls getOrThrow first, so a failure passed in on start or on resume is
     * rethrown before any further step runs.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                // Label 0 starts the update and label 1 is the resume after it, where getOrThrow
                // rethrows a failed update; any other label is rejected.
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val repository = fragment.viewModel.repository
                        label = 1
                        if (repository.update(BooleanSettingUpdate(enabled, null, 1), this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
                }
                return Unit
            }
            // Label 0 starts the store, label 1 resumes after it and falls through to the apply
            // step, and label 2 resumes after the apply.
            1 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Variant 0 of this class does the store, run on Dispatchers.IO and awaited before
                        // the apply step.
                        val store = SettingsPreviewLambda(fragment, enabled, null, 0)
                        label = 1
                        // If the store finishes without suspending, execution falls through to the
                        // apply step below with label already at 1.
                        if (CoroutineHelpers.withContext(Dispatchers.IO, store, this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    // Returning here keeps the apply step from running a second time after it
                    // resumes.
                    2 -> { result.getOrThrow(); return Unit }
                    else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
                }
                val apply = ApplyPreviewLambda(enabled, null)
                // Set before withContext so that the resume after the apply step ends in the label
                // 2 branch.
                label = 2
                if (CoroutineHelpers.withContext(Dispatchers.Main, apply, this) == suspended) return suspended
                return Unit
            }
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val repository = fragment.viewModel.repository
                        label = 1
                        // Same shape as variant 0, with a different third argument to
                        // BooleanSettingUpdate.
                        if (repository.update(BooleanSettingUpdate(enabled, null, 3), this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
                }
                return Unit
            }
            3 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val repository = fragment.viewModel.repository
                        label = 1
                        if (repository.update(BooleanSettingUpdate(enabled, null, 0), this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
                }
                return Unit
            }
            else -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val repository = fragment.viewModel.repository
                        label = 1
                        // Any variant above 3, or below 0, runs this branch.
                        if (repository.update(BooleanSettingUpdate(enabled, null, 2), this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
                }
                return Unit
            }
        }
    }
}
