/*
 * Runs as a coroutine body that looks up the scale type at index and stores it through the
 * repository of fragment.viewModel. Variant 0 reads ImageScaleType.entriesList and every other
 * variant reads VideoScaleType.entriesList, and each branch passes its own third argument to
 * ValueSettingUpdate. The update call receives this as its continuation. If it suspends, it later
 * resumes invokeSuspend at label 1, which only rethrows a failure and returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import com.dravobex.livewallpaper.ui.FragmentSettings
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// Stores the selected scale type (variant 0 image, otherwise video) by its index.
class ScaleTypeLambda(
    @JvmField val fragment: FragmentSettings,
    @JvmField val index: Int,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var label = 0

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope, completion as Continuation<*>) as ScaleTypeLambda).invokeSuspend(Result.success(Unit))

    /**
     * Variant 0 stays 0 and any other becomes 1, so variant 5 yields a copy with variant 1, which
     * still takes the video branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (variant) {
        0 -> ScaleTypeLambda(fragment, index, completion as Continuation<Any?>, 0)
        else -> ScaleTypeLambda(fragment, index, completion as Continuation<Any?>, 1)
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val repository = fragment.viewModel.repository
                        // An index outside the list stops here with a message containing the
                        // index, and nothing is stored.
                        val scaleType = ImageScaleType.entriesList.getOrNull(index)
                            ?: throw IllegalArgumentException("Invalid image scale type index $index")
                        // Set before update so that a resume goes to branch 1 and does not repeat
                        // the lookup and the store.
                        label = 1
                        if (repository.update(ValueSettingUpdate(scaleType, null, 7), this) == suspended) return suspended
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
                        // Checked the same way as the image index, with video named in the
                        // message.
                        val scaleType = VideoScaleType.entriesList.getOrNull(index)
                            ?: throw IllegalArgumentException("Invalid video scale type index $index")
                        label = 1
                        // When update returns without suspending, execution falls through to
                        // return Unit.
                        if (repository.update(ValueSettingUpdate(scaleType, null, 10), this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
                }
                return Unit
            }
        }
    }
}
