// Stand-in for WorkManager constraint-tracking internals (BaseConstraintController, ConstraintTracker, ConstraintsState, Logger, TAG constants): only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import android.util.Log

/** BaseConstraintController. */
class ConstraintController(@JvmField val tracker: Tracker) {
    /**
     * Always false here; the real controller tests the tracked state against its constraint.
     */
    fun isConstrained(state: Any?): Boolean = false

    fun reason(): Int = 0

    /** ConstraintTracker. */
    class Tracker {
        @JvmField val lock = Any()
        @JvmField val listeners: MutableSet<Any?> = LinkedHashSet()
        @JvmField var currentState: Any? = null

        fun readSystemState(): Any? = null

        fun startTracking() {}
    }
}

/** ConstraintListener. */
class TrackerListener(@JvmField val controller: ConstraintController, @JvmField val scope: ProducerChannel)

/** The awaitClose block that removes the listener. */
class ConstraintControllerBlock(
    @JvmField val controller: ConstraintController,
    @JvmField val variant: Int,
    @JvmField val listener: TrackerListener
) : () -> Unit {
    override fun invoke() {}
}

/** Logger. */
class WorkLogger private constructor() {
    fun debug(tag: String, message: String) {
        // Always logs here; WorkManager's Logger drops messages below its minimum level, INFO by
        // default.
        Log.d(tag, message)
    }

    companion object {
        private val INSTANCE = WorkLogger()

        @JvmStatic fun get(): WorkLogger = INSTANCE
    }
}

object ConstraintTrackerLog {
    const val TAG: String = "WM-ConstraintTracker"
}

object NetworkConstraintLog {
    const val TAG: String = "WM-NetworkConstraint"
}

abstract class ConstraintsState

class ConstraintsNotMet(@JvmField val reason: Int) : ConstraintsState()

class ConstraintsMet private constructor() : ConstraintsState() {
    companion object {
        @JvmField val INSTANCE = ConstraintsMet()
    }
}
