// Stand-in for library and app-side types whose owner the first commit does not reveal (a snapshot publisher, resource pair parts, request handlers, cleanup jobs, playback and state controllers, a media view model, window insets): only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation

/** Publishes snapshots read from its source on its executor. */
class SnapshotPublisher(
    @JvmField val source: SnapshotSource,
    @JvmField val tag: String?,
    @JvmField val options: Any?,
    @JvmField val executor: Executor
) {
    @JvmField val latest: AtomicReference<Snapshot?> = AtomicReference()
}

interface SnapshotSource {
    fun read(): Any?
}

class Snapshot(@JvmField val value: Any?, @JvmField val tag: String?, @JvmField val options: Any?)

class ResourceBuffer

class ResourceBarrier

class RequestHolder(@JvmField val handler: Handler) {
    interface Handler {
        fun handle(payload: RequestPayload, continuation: Continuation<Any?>): Any?
    }
}

class RequestPayload

interface CompletionSignal {
    fun complete()
}

class CleanupJob {
    companion object {
        @JvmStatic fun execute(job: CleanupJob, continuation: Continuation<Any?>): Any? = emptySet<Any?>()
    }
}

class StringTaskRunner {
    companion object {
        @JvmStatic fun process(runner: StringTaskRunner, key: String, continuation: Continuation<Any?>): Any? = null
    }
}

interface Updater {
    fun update(continuation: Continuation<Any?>): Any?
}

class CacheHolder(@JvmField val cache: Cache) {
    interface Cache {
        fun load(continuation: Continuation<Any?>): Any?
    }
}

interface Cleaner {
    fun clean(continuation: Continuation<Any?>): Any?
}

/** A flow collected only through launchIn (collect with the no-op collector). */
interface SettingsRepository {
    fun collect(collector: CpsFlowCollector, continuation: Continuation<Any?>): Any?
}

/** WindowInsetsCompat. */
class InsetsSnapshot

interface PlaybackController {
    fun prepare(source: Any?)
    fun play(continuation: Continuation<Any?>): Any?
}

class StateController {
    @JvmField var lastState: ControllerState? = null
    @JvmField var needsReset: Boolean = false

    fun reset() {}

    companion object {
        @JvmStatic fun apply(controller: StateController, value: Any?, category: UpdateCategory, continuation: Continuation<Any?>): Any? = null
    }
}

class ControllerState(@JvmField val config: Config) {
    class Config(@JvmField val value: Any?)
}

enum class UpdateCategory { GENERAL }

class MediaViewModel(@JvmField val uiState: UiState) {
    class UiState(@JvmField val value: Any?)

    companion object {
        @JvmStatic fun load(viewModel: MediaViewModel, force: Boolean, continuation: Continuation<Any?>): Any? = null
    }
}

class LoadingState
