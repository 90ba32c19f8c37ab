package unnamed

import com.dravobex.livewallpaper.ui.FragmentSettings

// Stores the selected scale type (variant 0 image, otherwise video) by its index.
class ScaleTypeLambda(
    @JvmField val fragment: FragmentSettings,
    @JvmField val index: Int,
    completion: wp?,
    @JvmField val variant: Int
) : xe1(2, completion), wb0 {
    @JvmField
    var label = 0

    override fun f(scope: Any?, completion: Any?): Any? =
        (k(completion as wp, scope as oq) as ScaleTypeLambda).m(uk1.a)

    /**
     * Variant 0 copies as image and every other variant as video, each with its own label.
     */
    override fun k(completion: wp, value: Any?): wp = when (variant) {
        0 -> ScaleTypeLambda(fragment, index, completion, 0)
        else -> ScaleTypeLambda(fragment, index, completion, 1)
    }

    override fun m(result: Any?): Any? {
        val suspended = pq.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        u05.q(result)
                        val repository = fragment.viewModel.repository
                        // A null lookup stops here: m50.l gets a message containing the index and
                        // nothing is stored.
                        val scaleType = am.c0(index, ImageScaleType.entriesList) as ImageScaleType? ?: run {
                            m50.l(d81.p(index, "Invalid image scale type index ")); return null
                        }
                        // The label is set before suspending, so a resume goes to the label 1
                        // branch.
                        label = 1
                        // Setting number 7 is the image scale type; the video branch uses 10.
                        if (repository.update(ValueSettingUpdate(scaleType, null, 7), this) == suspended) return suspended
                    }
                    1 -> u05.q(result)
                    else -> { ha.f("call to 'resume' before 'invoke' with coroutine"); return null }
                }
                return uk1.a
            }
            else -> {
                when (label) {
                    0 -> {
                        u05.q(result)
                        val repository = fragment.viewModel.repository
                        // Same guard as the image branch, against the video list.
                        val scaleType = am.c0(index, VideoScaleType.entriesList) as VideoScaleType? ?: run {
                            m50.l(d81.p(index, "Invalid video scale type index ")); return null
                        }
                        label = 1
                        if (repository.update(ValueSettingUpdate(scaleType, null, 10), this) == suspended) return suspended
                    }
                    1 -> u05.q(result)
                    else -> { ha.f("call to 'resume' before 'invoke' with coroutine"); return null }
                }
                return uk1.a
            }
        }
    }
}
