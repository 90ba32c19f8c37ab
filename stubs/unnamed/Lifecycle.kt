// Stand-in for androidx.lifecycle internals (LifecycleCoroutineScopeImpl and its lifecycle, Lifecycle.State) and an unidentified scoped action: only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import androidx.lifecycle.LifecycleObserver

/** LifecycleCoroutineScopeImpl: an observer of its own lifecycle. */
class LifecycleObserverScope : LifecycleObserver {
    @JvmField val lifecycle = ScopeLifecycle()

    class ScopeLifecycle {
        @JvmField var state: LifecycleState = LifecycleState.INITIALIZED

        fun addObserver(observer: LifecycleObserver) {}
    }
}

/** Lifecycle.State. */
enum class LifecycleState { INITIALIZED }

/** A suspend CoroutineScope.() -> Nothing whose body is not in the files. */
interface ScopedAction
